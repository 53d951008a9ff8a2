/*
 * Singleton that wraps the Rong IM SDK for the app. init must run first to initialise the SDK;
 * initRongIm then replaces the extension modules, registers the score and text message templates,
 * adds a recall long-press action and installs this object as the listener for sending, receiving,
 * connection, unread-count, conversation-click and user-info events. Login, send, insert, delete,
 * clear and remove pass each SDK callback on to an RxJava Observer through onNext or onError only,
 * never onSubscribe or onComplete. The current user's data comes from an OnConstCallback supplied
 * by the app. Rong user ids carry a "u" prefix for employees and an "o" prefix for owners.
 */
package com.sysarel.zhongtian.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.helper.Logger;

import com.google.gson.JsonObject;
import com.luck.picture.lib.tools.ToastUtils;
import com.sysarel.zhongtian.R;
import com.sysarel.zhongtian.app.ZTApplication;
import com.sysarel.zhongtian.helper.Constants;
import com.sysarel.zhongtian.im.message.RCScoreMessage;
import com.sysarel.zhongtian.im.message.RCScoreMessageProvider;
import com.sysarel.zhongtian.im.message.TextMessageItemProvider;
import com.sysarel.zhongtian.net.AppService;
import com.sysarel.zhongtian.net.HttpResult;
import com.sysarel.zhongtian.net.JavaSimpleSubscriber;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ImRongHelper implements RongIMClient.OnReceiveMessageListener, RongIM.OnSendMessageListener,
        RongIMClient.ConnectionStatusListener, IUnReadMessageObserver, RongIM.ConversationListBehaviorListener,
        RongIM.UserInfoProvider, RongIM.ConversationClickListener, IMentionedInputListener {
    /**
     * Set by init and handed to RongIM.init.
     */
    private static Context context;
    /**
     * Created lazily by getInstance.
     */
    private static ImRongHelper instance;
    /**
     * The user types understood by getRongUserId; any other value leaves the id without a prefix.
     */
    public static final int USER_TYPE_OWNER = 1;
    public static final int USER_TYPE_EMPLOYEE = 2;

    /**
     * Bound to the main looper so that quit runs logout on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until setConstCallback is called. Until then, getUserInfo() returns an empty
     * ZTUser, setCurrentUserInfo does nothing and a token error is not retried.
     */
    private OnConstCallback constCallback = null;
    /**
     * Holds the id of the message most recently stored by insertMessage.
     */
    private int securityMessageId;

    private ImRongHelper() {
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static ImRongHelper getInstance() {
        if (instance == null) {
            synchronized (ImRongHelper.class) {
                if (instance == null) {
                    instance = new ImRongHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before initRongIm, loginIM or any other method that goes through
     * RongIM.getInstance.
     */
    public static void init(Context context) {
        ImRongHelper.context = context;
        RongIM.init(ImRongHelper.context);
    }
    /**
     * Builds a new AppService from the application's Retrofit on every call; getUserInfo(String)
     * calls this once per lookup.
     */
    public AppService appService() {
        return ZTApplication.Companion.getInstance().retrofit(300L, true)
                .createClazz(AppService.class);
    }

    /**
     * Removes a one-letter role prefix: "u42" gives "42", "o7" gives "7" and "42" stays "42". Any
     * id that happens to start with o or u also loses its first character.
     */
    public String getUserId(String rongId) {
        if (rongId.startsWith("o") || rongId.startsWith("u")) {
            return rongId.substring(1);
        }
        return rongId;
    }

    /**
     * Both checks use the userType argument: an employee id "42" gives "u42", an owner id "42"
     * gives "o42". Otherwise the id is returned bare.
     */
    public String getRongUserId(String userId, int userType) {
        if (userType == USER_TYPE_EMPLOYEE) {
            return "u" + userId;
        } else if (userType == USER_TYPE_OWNER) {
            return "o" + userId;
        } else {
            return userId;
        }
    }

    /**
     * Never returns null. When there is no callback, or the callback has no user, it falls back to
     * a new empty ZTUser.
     */
    private ZTUser getUserInfo() {
        if(constCallback!=null){
            ZTUser user = constCallback.getZTUser();
            if (user != null) {
                return user;
            }
        }
        return new ZTUser();
    }

    public void setConstCallback(OnConstCallback constCallback) {
        this.constCallback = constCallback;
    }

    public OnConstCallback getConstCallback() {
        return constCallback;
    }

    // 初始化
    public void initRongIm() {
        // The stock extension modules are replaced first, so the app's plugins are in place before
        // any conversation opens.
        setMyExtensionModule();
        // Makes the SDK attach the sender's user info to outgoing messages.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        RongIM.getInstance().setSendMessageListener(this);
        // 注册展示消息类型
        RongIM.registerMessageType(RCScoreMessage.class);
        RongIM.registerMessageTemplate(new RCScoreMessageProvider());
        RongIM.registerMessageTemplate(new TextMessageItemProvider());
        RongContext.getInstance().showUnreadMessageIcon(true);
        RongContext.getInstance().showNewMessageIcon(true);
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
        RongIM.registerMessageTemplate(new RecallMessageItemProvider());
        RongIM.setConversationListBehaviorListener(this);
        // Adds the recall entry to the message long-press menu.
        initMessageItemLongClickAction();
        // Registers the receive listener, the user info provider and the conversation click
        // listener.
        setInputProvider();
        RongIM.setConnectionStatusListener(this);
        RongMentionManager.getInstance().setMentionedInputListener(this);
        // Watches the unread count of group, private and system conversations, which triggers
        // onCountChanged.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, Conversation.ConversationType.GROUP, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
    }

    /**
     * Ignores the count it receives and asks the SDK for the total again through
     * getUnreadMsgCount.
     */
    @Override
    public void onCountChanged(int i) {
        getUnreadMsgCount();
    }

    /**
     * An empty token reports false at once, without connecting. When already connected it reports
     * true without using uid or token. A token the server rejects reports false, while any other
     * connect error goes to onError.
     */
    public void loginIM(final String uid, final String token, final Observer<Boolean> observer) {
        if (TextUtils.isEmpty(token)) {
            observer.onNext(false);
            return;
        }
        if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Logger.e("connection-------------------------->", "聊天服务器连接成功");
                    // Runs before the observer is told, so the SDK already has the current user
                    // when the caller continues.
                    setCurrentUserInfo(uid, token);
                    observer.onNext(true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    observer.onError(new Throwable(errorCode.getMessage()));
                }

                @Override
                public void onTokenIncorrect() {
                    observer.onNext(false);
                }
            });
        } else {
            observer.onNext(true);
        }
    }

    public void setCurrentUserInfo(String uid, String token) {
        // Does nothing unless connected and a callback with a user is set. An empty portrait becomes
        // a null Uri rather than an empty one.
        if (RongIM.getInstance().getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // The id is uid with the prefix for the user's type: uid "42" with USER_TYPE_OWNER
            // becomes "o42".
            ZTUser userInfo = constCallback != null ? constCallback.getZTUser() : null;
            if (userInfo != null) {
                UserInfo currentUserInfo = new UserInfo(getRongUserId(uid, userInfo.getUserType()), userInfo.getUserName(),
                        TextUtils.isEmpty(userInfo.getPortrait()) ? null : Uri.parse(userInfo.getPortrait()));
                // The cache is refreshed as well as the current user being set, so chat views show
                // the new name and portrait.
                RongIM.getInstance().refreshUserInfoCache(currentUserInfo);
                RongIM.getInstance().setCurrentUserInfo(currentUserInfo);
            }
        }
    }


    /**
     * Fetches the total unread count over private, group and system conversations. The result is
     * only logged, and errors are ignored.
     */
    public void getUnreadMsgCount() {
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Logger.e("getUnreadMsgCount\u2014\u2014\u2014\u2014\u2014\u2014\u2014>>", integer + "");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM);
    }

    /**
     * Reports true on success and false on any SDK error, never onError. pushContent and pushData
     * go to the SDK with the message for its push notification.
     */
    public void sendMessage(String targetId, Conversation.ConversationType chatType, MessageContent content, String pushContent, String pushData, Observer<Boolean> observer) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, chatType, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                observer.onNext(true);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    public void insertSecurityMessage(String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        // Looks up to 10 stored messages of type RC:SecurityTips in this conversation. When some
        // exist, they are deleted before the new tip is inserted, so repeated calls replace
        // earlier tips instead of piling them up.
        RongIM.getInstance().getHistoryMessages(conversationType, targetId, "RC:SecurityTips", -1, 10, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    //本地数据库中有，需要删除id，重新插入本地数据库
                    int[] ids = new int[messages.size()];
                    // Copies the message ids into an array, so three found messages give an int[3]
                    // for deleteMessages.
                    for (int i = 0; i < messages.size(); i++) {
                        ids[i] = messages.get(i).getMessageId();
                    }
                    deleteMessageAndInsert(ids, targetId, conversationType, content, observer);
                } else {
                    insertMessage(targetId, conversationType, content, observer);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    /**
     * The insert happens only after the delete succeeds. A delete error goes to the caller's
     * onError, and nothing is inserted.
     */
    public void deleteMessageAndInsert(int[] ids, String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        deleteMessage(ids, new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                insertMessage(targetId, conversationType, content, observer);
            }

            @Override
            public void onError(Throwable e) {
                observer.onError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reports true whenever the SDK calls onSuccess, whatever Boolean it passes.
     */
    public void deleteMessage(int[] ids, Observer<Boolean> observer) {
        RongIM.getInstance().deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    /**
     * Stores the content as an outgoing message already marked SENT in the given conversation, and
     * keeps its new id in securityMessageId.
     */
    public void insertMessage(String targetId, Conversation.ConversationType conversationType, MessageContent content, Observer<Boolean> observer) {
        RongIM.getInstance().insertOutgoingMessage(conversationType, targetId, Message.SentStatus.SENT, content, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                securityMessageId = message.getMessageId();
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onError(new Throwable(errorCode.getMessage()));
            }
        });
    }

    public void loginOut() {
        RongIM.getInstance().logout();
    }

    // 跳转会话页面
    public void startConversation(Context context, Conversation.ConversationType chatType, String toUserId, String title, Bundle bundle) {
        if (TextUtils.isEmpty(toUserId)) {
            throw new IllegalArgumentException();
        }
        // Locale.US keeps the lowercased type name the same whatever the device language.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath(chatType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", toUserId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CLEAR_TOP with SINGLE_TOP reuses a matching activity already on the back stack instead
        // of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    /**
     * On a token error, it reconnects once with the token from the current ZTUser and ignores the
     * outcome. Being kicked off by another client logs out. Every other status is ignored.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) { //Token 错误
            if (constCallback == null)
                return;
            ZTUser userInfo = getUserInfo();
            String token = userInfo.getToken();
            if (!TextUtils.isEmpty(token)) {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                    }

                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            } else {
                Log.e("seal", "token is empty, can not reconnect");
            }
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            quit();
        }
    }

    private void quit() {
        handler.post(() -> {
            RongIM.getInstance().logout();
        });
    }

    /**
     * Always returns null at once. The name and avatar arrive later and are pushed with
     * refreshUserInfoCache when the server status is 200. Missing or null fields stay null, and an
     * empty avatar gives a null Uri.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        JavaSimpleSubscriber<JsonObject> subscriber = new JavaSimpleSubscriber<>();
        // The request runs on the io scheduler, and its result arrives on the main thread.
        appService().getUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        subscriber.callback(result -> {
            if (result.getStatus() == Constants.RESPONSE_OK) {
                JsonObject data = result.getData();
                if (data != null) {
                    // Checking has and isJsonNull first keeps getAsString from being called on a
                    // missing or JSON-null field.
                    String name = data.has("name") && !data.get("name").isJsonNull() ? data.get("name").getAsString() : null;
                    String avatar = data.has("avatar") && !data.get("avatar").isJsonNull() ? data.get("avatar").getAsString() : null;
                    UserInfo userInfo = new UserInfo(userId, name, !TextUtils.isEmpty(avatar) ? Uri.parse(avatar) : null);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }
        });
        return null;
    }

    // 清除消息记录
    public void clearMessages(Conversation.ConversationType chatType, String targetId, Observer<Boolean> observer) {
        RongIM.getInstance().clearMessages(chatType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    // 删除会话
    public void removeConversation(Conversation.ConversationType chatType, String targetId, Observer<Boolean> observer) {
        RongIM.getInstance().removeConversation(chatType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                observer.onNext(true);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                observer.onNext(false);
            }
        });
    }

    public void loadUser(String userId) {

    }

    private void setInputProvider() {
        RongIM.setOnReceiveMessageListener(this);
        // The true argument asks the SDK to cache user info, which getUserInfo(String) fills later
        // through refreshUserInfoCache.
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationClickListener(this);
    }

    /**
     * The click handlers that return false leave the event to the SDK's default handling.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onReceived(Message message, int i) {
        return false;
    }

    @Override
    public boolean onMentionedInput(Conversation.ConversationType conversationType, String s) {
        return false;
    }

    /**
     * Passes every outgoing message through unchanged.
     */
    @Override
    public Message onSend(Message message) {
        return message;
    }

    @Override
    public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        return true;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }

    /**
     * Returns true, marking a tap on a user's avatar as handled, so the SDK's default reaction is
     * skipped; no other action is taken.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return true;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    // Replaces all registered extension modules with the app's own ones
    private void setMyExtensionModule() {
        Iterator<IExtensionModule> iterator = RongExtensionManager.getInstance().getExtensionModules().iterator();
        while (iterator.hasNext()) {
            IExtensionModule module = iterator.next();
            // Each module is removed through the iterator and also unregistered, so every stock
            // module is gone before the two app modules are added.
            iterator.remove();
            RongExtensionManager.getInstance().unregisterExtensionModule(module);
        }
        RongExtensionManager.getInstance().registerExtensionModule(new SampleExtensionModule());
        RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
    }

    /**
     * Builds the push text for a recall from the sender's cached name. An unknown sender gives an
     * empty name in the message.
     */
    private String getPushContent(Context context, UIMessage message) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        String name = userInfo != null ? userInfo.getName() : "";
        return context.getString(R.string.rc_user_recalled_message, name);
    }

    // 消息撤回
    private void initMessageItemLongClickAction() {
        MessageItemLongClickAction action = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rc_dialog_item_message_recall)
                .actionListener((context, message) -> {
                    // With no network, it only shows a toast and returns true without recalling.
                    if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
                        ToastUtils.s(context, context.getResources().getString(R.string.rc_recall_failed_for_network_unavailable));
                        return true;
                    }
                    RongIM.getInstance().recallMessage(message.getMessage(), getPushContent(context, message));
                    return true;
                })
                .showFilter(uiMessage -> {
                        // Only text and image messages can be recalled; every other content type
                        // hides the menu item.
                        if (uiMessage.getContent() instanceof TextMessage || uiMessage.getContent() instanceof ImageMessage) {
                            if (uiMessage.getSentStatus() == Message.SentStatus.CANCELED) {
                                return false;
                            }
                            if (uiMessage.getConversationType() != Conversation.ConversationType.GROUP && uiMessage.getConversationType() != Conversation.ConversationType.PRIVATE) {
                                return false;
                            }
                            long deltaTime = RongIM.getInstance().getDeltaTime();
                            // The local clock is shifted by the SDK's delta time so it can be
                            // compared with the message's sent time.
                            long recallTime = (System.currentTimeMillis() - deltaTime);
                            int recallInterval = -1;
                            boolean isEnableSendMessage;
                            if (uiMessage.getSentStatus() != Message.SentStatus.SENDING && uiMessage.getSentStatus() != Message.SentStatus.FAILED) {
                                isEnableSendMessage = true;
                            } else {
                                isEnableSendMessage = false;
                            }
                            boolean isEnableMessageRecall = false;

                            // If either config resource is missing, recall stays disabled, so the
                            // item is hidden.
                            try {
                                isEnableMessageRecall = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
                                recallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);
                            } catch (Resources.NotFoundException e) {
                                Logger.e("RongMessageItemLongClickActionManager", "rc_message_recall_interval not configure in rc_config.xml");
                                e.printStackTrace();
                            }
                            // The interval is in seconds: with 120, a message sent 100 s ago still
                            // shows the item, while one sent 130 s ago does not. Messages still
                            // sending or failed are excluded too.
                            if (!isEnableSendMessage || !isEnableMessageRecall || recallTime - uiMessage.getSentTime() > (long) (recallInterval * 1000)) {
                                return false;
                            } else {
                                // In group conversations, messages from any member pass this
                                // check; in private conversations, only the current user's own
                                // messages do.
                                if (TextUtils.equals(uiMessage.getSenderUserId(), RongIM.getInstance().getCurrentUserId()) || uiMessage.getConversationType() == Conversation.ConversationType.GROUP) {
                                    if (uiMessage.getConversationType() != Conversation.ConversationType.CUSTOMER_SERVICE
                                            && uiMessage.getConversationType() != Conversation.ConversationType.APP_PUBLIC_SERVICE
                                            && uiMessage.getConversationType() != Conversation.ConversationType.PUBLIC_SERVICE
                                            && uiMessage.getConversationType() != Conversation.ConversationType.SYSTEM
                                            && uiMessage.getConversationType() != Conversation.ConversationType.CHATROOM) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        } else {
                            return false;
                        }
                })
                .build();

        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(action);
    }

    /**
     * Supplied by the app through setConstCallback. getZTUser may return null, which this class
     * treats as having no current user.
     */
    public interface OnConstCallback {
        ZTUser getZTUser();

        Class<? extends Activity> getOptionSucActivity();
    }
}
