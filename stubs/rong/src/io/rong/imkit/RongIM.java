// Stand-in for Rong IMKit 2.x's RongIM (not served here): the app-facing IM facade over the in-process ImStore,
// keeping the listeners, the registered message types and their view providers, and the unread observers.
package io.rong.imkit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {
    private static RongIM instance = new RongIM();
    private static Context appContext;
    static String appKey;

    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private static ConversationListBehaviorListener conversationListBehaviorListener;
    private static ConversationClickListener conversationClickListener;
    private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private static RongIMClient.ConnectionStatusListener connectionStatusListener;
    static UserInfoProvider userInfoProvider;
    static boolean cacheUserInfo = true;

    private OnSendMessageListener sendMessageListener;
    private boolean messageAttachedUserInfo;
    private UserInfo currentUserInfo;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    private final Map<IUnReadMessageObserver, Integer> reportedUnread = new HashMap<>();

    /** Sets up the IM for this app; a new app (process) starts with an empty store and the built-in types. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == appContext) {
            return;
        }
        appContext = app;
        instance = new RongIM();
        templates.clear();
        conversationListBehaviorListener = null;
        conversationClickListener = null;
        receiveMessageListener = null;
        connectionStatusListener = null;
        userInfoProvider = null;
        cacheUserInfo = true;
        appKey = readAppKey(app);
        ImStore.reset();
        RongContext.init(app);
        RongExtensionManager.reset();
        RongMessageItemLongClickActionManager.reset();
        RongMentionManager.reset();
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(RecallNotificationMessage.class);
        registerMessageTemplate(new ImageMessageItemProvider());
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** Succeeds for any non-empty token the server has not revoked (ImStore.revokeToken). */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        ImStore store = ImStore.getInstance();
        if (!store.connect(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onConnect(store.getCurrentUserId());
        }
        dispatchStatus(ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(store.getCurrentUserId());
        }
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        ImStore.getInstance().registerType(type);
    }

    /** The provider draws every message whose content is its @ProviderTag messageContent. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The registered provider for this content type, or null. */
    public static IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<?> contentType) {
        return templates.get(contentType);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** isCacheUserInfo: keep what the provider returns, and ask it once per id until refreshed. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    // ---- instance methods ----

    /** Sent messages carry the current user's info; receivers cache it. */
    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** Reports the unread total of these types now and whenever it changes. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        unreadObservers.put(observer, types);
        reportedUnread.remove(observer);
        dispatchUnread();
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return ImStore.getInstance().getStatus();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            ImStore.getInstance().refreshUserInfo(userInfo);
        }
    }

    /** The signed-in user: its id is the sender of outgoing messages and selects the user's conversations. */
    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        if (userInfo != null) {
            ImStore.getInstance().setCurrentUser(userInfo);
        }
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        callback.onSuccess(ImStore.getInstance().unreadCount(types));
    }

    /** Stores the message in its conversation (onAttached), then relays it: onSuccess, or onError if offline. */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        if (message.getContent() == null || message.getTargetId() == null || message.getConversationType() == null) {
            if (callback != null) {
                callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        if (messageAttachedUserInfo && currentUserInfo != null) {
            message.getContent().setUserInfo(currentUserInfo);
        }
        ImStore store = ImStore.getInstance();
        store.attach(message, pushContent);
        if (callback != null) {
            callback.onAttached(message);
        }
        RongIMClient.ErrorCode error = store.relay(message);
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, error);
            }
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, error == null ? null : SentMessageErrorCode.valueOf(error.name()));
        }
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int oldestMessageId,
                                   int count, RongIMClient.ResultCallback<List<Message>> callback) {
        callback.onSuccess(ImStore.getInstance().history(type, targetId, objectName, oldestMessageId, count));
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        boolean ok = ImStore.getInstance().deleteMessages(messageIds);
        if (callback != null) {
            if (ok) {
                callback.onSuccess(true);
            } else {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
        }
    }

    /** Stores a local outgoing message with the given status; nothing is relayed. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        if (content == null || targetId == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        Message message = ImStore.getInstance().insertOutgoing(type, targetId, sentStatus, content);
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void logout() {
        ImStore.getInstance().logout();
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onDisconnect();
        }
        dispatchStatus(ConnectionStatus.DISCONNECTED);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        boolean ok = ImStore.getInstance().clearMessages(type, targetId);
        if (callback != null) {
            callback.onSuccess(ok);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        boolean ok = ImStore.getInstance().removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(ok);
        }
    }

    /** Null until setCurrentUserInfo has named the signed-in user. */
    public String getCurrentUserId() {
        return ImStore.getInstance().getCurrentUserId();
    }

    /** The stored message's content becomes a RecallNotificationMessage (only while connected). */
    public void recallMessage(Message message, String pushContent) {
        ImStore.getInstance().recall(message, pushContent);
    }

    /** Local clock minus server clock: 0, the server runs in this process. */
    public long getDeltaTime() {
        return 0L;
    }

    // ---- dispatch from the store ----

    static void dispatchReceived(Message message) {
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            module.onReceivedMessage(message);
        }
    }

    static void dispatchStatus(ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    static void dispatchUnread() {
        RongIM im = instance;
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : new ArrayList<>(im.unreadObservers.entrySet())) {
            int count = ImStore.getInstance().unreadCount(e.getValue());
            Integer last = im.reportedUnread.get(e.getKey());
            if (last == null || last != count) {
                im.reportedUnread.put(e.getKey(), count);
                e.getKey().onCountChanged(count);
            }
        }
    }

    private static String readAppKey(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- nested types ----

    public enum SentMessageErrorCode {NOT_CONNECTED, UNKNOWN_MESSAGE_TYPE}

    public interface OnSendMessageListener {
        /** May change the message; null cancels the send. */
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        /** false: the conversation opens. */
        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    public interface UserInfoProvider {
        /** null if not known yet; refreshUserInfoCache may deliver it later. */
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        /** false: the long-press actions are offered. */
        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
