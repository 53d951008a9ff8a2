// Stand-in for the Rong IM server and IMLib's local message store (not served here): one in-memory store per app.
// Tests make another user's message arrive with receiveMessage(...), and change the link with setConnectionStatus(...).
package io.rong.imkit;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImStore {
    private static ImStore instance = new ImStore();

    /** Conversations and messages of one signed-in user. */
    private static class Box {
        final Map<String, Conversation> conversations = new LinkedHashMap<>();
        final Map<String, List<Message>> messages = new HashMap<>();
    }

    private final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private final Map<String, Box> boxes = new HashMap<>();
    private final Map<String, UserInfo> userCache = new HashMap<>();
    private final Set<String> askedUsers = new HashSet<>();
    private final Set<String> revokedTokens = new HashSet<>();
    private final List<Runnable> watchers = new ArrayList<>();
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private String currentUserId;
    private String openKey;
    private int nextMessageId = 1;

    public static ImStore getInstance() {
        return instance;
    }

    /** A new, empty store (RongIM.init does this when a new app process starts). */
    static void reset() {
        instance = new ImStore();
    }

    // ---- test hooks: what the server would do ----

    /**
     * Another user's message arrives: it goes over the wire (encode, then decode by its registered type), is stored
     * in the conversation (type, targetId), counts as unread unless that conversation is open, and reaches the
     * OnReceiveMessageListener, the extension modules, the unread observers and the views.
     * For a private chat targetId is the sender. Returns the stored message (id 0 if its type is not persisted).
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        MessageContent copy = transmit(content);
        if (copy == null) {
            throw new IllegalArgumentException("message type not registered: " + content.getClass().getName());
        }
        if (copy.getUserInfo() != null && RongIM.cacheUserInfo) {
            userCache.put(copy.getUserInfo().getUserId(), copy.getUserInfo());
        }
        Message message = Message.obtain(targetId, type, copy);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSentTime(System.currentTimeMillis());
        int flag = flagOf(copy);
        if ((flag & MessageTag.ISPERSISTED) != 0) {
            store(message);
            if ((flag & MessageTag.ISCOUNTED) != 0 && !key(type, targetId).equals(openKey)) {
                Conversation c = box().conversations.get(key(type, targetId));
                c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            }
        }
        RongIM.dispatchReceived(message);
        changed();
        return message;
    }

    /** The server reports a new link state (e.g. NETWORK_UNAVAILABLE, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT). */
    public void setConnectionStatus(ConnectionStatus newStatus) {
        status = newStatus;
        RongIM.dispatchStatus(newStatus);
    }

    /** The server no longer accepts this token: connect with it reports onTokenIncorrect. */
    public void revokeToken(String token) {
        revokedTokens.add(token);
    }

    // ---- reads (views and tests) ----

    /** Conversations of the current user, newest first. */
    public List<Conversation> getConversations() {
        List<Conversation> list = new ArrayList<>(box().conversations.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    /** Messages of one conversation, oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = box().messages.get(key(type, targetId));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conversation c = box().conversations.get(key(type, targetId));
        return c == null ? 0 : c.getUnreadMessageCount();
    }

    public ConnectionStatus getStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Runs after every change (messages, conversations, unread counts, user info). */
    public void addWatcher(Runnable watcher) {
        watchers.add(watcher);
    }

    public void removeWatcher(Runnable watcher) {
        watchers.remove(watcher);
    }

    /** The conversation is on screen: its unread count is cleared and stays 0 until closed. Returns the count cleared. */
    public int openConversation(Conversation.ConversationType type, String targetId) {
        openKey = key(type, targetId);
        int unread = getUnreadCount(type, targetId);
        if (unread > 0) {
            box().conversations.get(openKey).setUnreadMessageCount(0);
            changed();
        }
        return unread;
    }

    public void closeConversation(Conversation.ConversationType type, String targetId) {
        if (key(type, targetId).equals(openKey)) {
            openKey = null;
        }
    }

    // ---- operations behind RongIM ----

    void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no (byte[]) constructor", e);
        }
        types.put(tag.value(), type);
    }

    boolean connect(String token) {
        if (token == null || token.isEmpty() || revokedTokens.contains(token)) {
            return false;
        }
        status = ConnectionStatus.CONNECTED;
        askedUsers.clear();
        changed();
        return true;
    }

    void logout() {
        status = ConnectionStatus.DISCONNECTED;
        openKey = null;
    }

    void setCurrentUser(UserInfo user) {
        currentUserId = user.getUserId();
        userCache.put(user.getUserId(), user);
        changed();
    }

    /** Stores an outgoing message as SENDING (the sender is the current user). */
    void attach(Message message, String pushContent) {
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setPushContent(pushContent);
        store(message);
        changed();
    }

    /** Relays a stored message if connected and its type is registered; null = sent, else why it failed. */
    RongIMClient.ErrorCode relay(Message message) {
        RongIMClient.ErrorCode error = null;
        if (status != ConnectionStatus.CONNECTED) {
            error = RongIMClient.ErrorCode.NOT_CONNECTED;
        } else if (transmit(message.getContent()) == null) {
            error = RongIMClient.ErrorCode.UNKNOWN_MESSAGE_TYPE;
        }
        message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        changed();
        return error;
    }

    Message insertOutgoing(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(sentStatus);
        message.setSentTime(System.currentTimeMillis());
        store(message);
        changed();
        return message;
    }

    /** Newest first, only objectName (null = any), older than oldestId (-1 = from the newest), at most count. */
    List<Message> history(Conversation.ConversationType type, String targetId, String objectName, int oldestId, int count) {
        List<Message> all = getMessages(type, targetId);
        List<Message> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            Message m = all.get(i);
            if ((oldestId < 0 || m.getMessageId() < oldestId) && (objectName == null || objectName.equals(m.getObjectName()))) {
                out.add(m);
            }
        }
        return out;
    }

    boolean deleteMessages(int[] ids) {
        if (ids == null || ids.length == 0) {
            return false;
        }
        Set<Integer> set = new HashSet<>();
        for (int id : ids) {
            set.add(id);
        }
        for (Map.Entry<String, List<Message>> e : box().messages.entrySet()) {
            Iterator<Message> it = e.getValue().iterator();
            while (it.hasNext()) {
                if (set.contains(it.next().getMessageId())) {
                    it.remove();
                }
            }
            refreshLatest(e.getKey());
        }
        changed();
        return true;
    }

    boolean clearMessages(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        List<Message> list = box().messages.get(key);
        if (list != null) {
            list.clear();
            refreshLatest(key);
        }
        changed();
        return true;
    }

    boolean removeConversation(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        box().conversations.remove(key);
        box().messages.remove(key);
        changed();
        return true;
    }

    /** The message's content becomes a recall notice. False when offline or the message is not stored. */
    boolean recall(Message message, String pushContent) {
        if (status != ConnectionStatus.CONNECTED || message == null) {
            return false;
        }
        Message stored = null;
        for (Message m : getMessages(message.getConversationType(), message.getTargetId())) {
            if (m.getMessageId() == message.getMessageId()) {
                stored = m;
            }
        }
        if (stored == null) {
            return false;
        }
        RecallNotificationMessage notice = new RecallNotificationMessage(currentUserId, System.currentTimeMillis(), stored.getObjectName());
        stored.setContent(notice);
        stored.setPushContent(pushContent);
        message.setContent(notice);
        changed();
        return true;
    }

    int unreadCount(Conversation.ConversationType... conversationTypes) {
        List<Conversation.ConversationType> wanted = Arrays.asList(conversationTypes);
        int count = 0;
        for (Conversation c : box().conversations.values()) {
            if (wanted.isEmpty() || wanted.contains(c.getConversationType())) {
                count += c.getUnreadMessageCount();
            }
        }
        return count;
    }

    /** Cached info, else the app's UserInfoProvider is asked (once per id until refreshed or reconnected). */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = userCache.get(userId);
        if (info != null || RongIM.userInfoProvider == null || (RongIM.cacheUserInfo && askedUsers.contains(userId))) {
            return info;
        }
        askedUsers.add(userId);
        info = RongIM.userInfoProvider.getUserInfo(userId);
        if (info != null && RongIM.cacheUserInfo) {
            userCache.put(userId, info);
        }
        return info;
    }

    void refreshUserInfo(UserInfo info) {
        userCache.put(info.getUserId(), info);
        askedUsers.remove(info.getUserId());
        changed();
    }

    // ---- internals ----

    private Box box() {
        String owner = currentUserId == null ? "" : currentUserId;
        Box box = boxes.get(owner);
        if (box == null) {
            box = new Box();
            boxes.put(owner, box);
        }
        return box;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    /** The content as the other side gets it: encoded, then decoded by its registered type; null if not registered. */
    private MessageContent transmit(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> type = tag == null ? null : types.get(tag.value());
        if (type == null) {
            return null;
        }
        try {
            MessageContent copy = type.getConstructor(byte[].class).newInstance((Object) content.encode());
            copy.setUserInfo(content.getUserInfo());
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + tag.value(), e);
        }
    }

    private void store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Box box = box();
        Conversation c = box.conversations.get(key);
        if (c == null) {
            c = new Conversation(message.getConversationType(), message.getTargetId());
            box.conversations.put(key, c);
        }
        List<Message> list = box.messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            box.messages.put(key, list);
        }
        message.setMessageId(nextMessageId++);
        list.add(message);
        c.setLatestMessage(message);
    }

    private void refreshLatest(String key) {
        Conversation c = box().conversations.get(key);
        List<Message> list = box().messages.get(key);
        if (c != null) {
            c.setLatestMessage(list == null || list.isEmpty() ? null : list.get(list.size() - 1));
        }
    }

    private void changed() {
        for (Runnable watcher : new ArrayList<>(watchers)) {
            watcher.run();
        }
        RongIM.dispatchUnread();
    }
}
