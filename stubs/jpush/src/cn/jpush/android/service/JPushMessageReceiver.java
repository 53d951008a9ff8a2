// Stand-in for JPush's JPushMessageReceiver (not served here): receives RECEIVE_MESSAGE broadcasts and dispatches them
// to the overridable callbacks below.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushMessageReceiver";

    public JPushMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(JPushInterface.EXTRA_KIND);
        if (JPushInterface.KIND_MESSAGE.equals(kind)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            message.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushInterface.KIND_NOTIFICATION.equals(kind)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            message.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
            message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onNotifyMessageArrived(context, message);
        } else if (JPushInterface.KIND_ALIAS.equals(kind)) {
            // Always passes error code 0, so every setAlias or deleteAlias looks successful in
            // this stub, unlike JPush, whose callback carries a nonzero error code when the
            // operation fails.
            onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                    intent.getStringExtra(JPushInterface.EXTRA_ALIAS), 0));
        }
    }

    /** A custom (pass-through) message arrived. */
    public void onMessage(Context context, CustomMessage message) {
        Log.i(TAG, "onMessage " + message);
    }

    /** A notification was posted. */
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.i(TAG, "onNotifyMessageArrived " + message);
    }

    /** setAlias / deleteAlias finished. */
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "onAliasOperatorResult " + message.getAlias());
    }
}
