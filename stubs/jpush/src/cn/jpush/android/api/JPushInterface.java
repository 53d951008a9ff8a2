// Stand-in for JPush's JPushInterface (not served here): keeps the alias in the app's SharedPreferences "jpush" and
// hands pushed messages to the app's manifest receivers. deliverMessage / deliverNotification play the push server.
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jiguang.dy.Protocol;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    // (stand-in) RECEIVE_MESSAGE says what kind of event it is, for JPushMessageReceiver
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_ALIAS = "alias";
    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";
    private static final String CHANNEL = "jpush";

    private static boolean debugMode;
    private static Context initialized;
    private static int nextId = 1;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = app;
        Protocol.mContext = app;
        log("init " + app.getPackageName());
    }

    /** Keeps the alias (SharedPreferences "jpush", key "alias"); the result goes to the JPushMessageReceiver. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias " + alias);
        sendAliasResult(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias");
        sendAliasResult(context, sequence, null);
    }

    /**
     * Stand-in only (the push server): a custom message for alias (null = every device). Delivered only if JPush was
     * initialised in this app and the alias is this device's: RECEIVE_MESSAGE (JPushMessageReceiver.onMessage) and
     * MESSAGE_RECEIVED broadcasts. Returns whether it was delivered.
     */
    public static boolean deliverMessage(Context context, String alias, String title, String message, String extras) {
        if (!accepts(context, alias)) {
            return false;
        }
        String msgId = String.valueOf(nextId++);
        Intent intent = new Intent().putExtra(EXTRA_MSG_ID, msgId).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras);
        broadcast(context, new Intent(intent).setAction(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, KIND_MESSAGE));
        broadcast(context, new Intent(intent).setAction(ACTION_MESSAGE_RECEIVED));
        return true;
    }

    /**
     * Stand-in only (the push server): a notification for alias (null = every device). As deliverMessage, and it is
     * posted in the status bar (a tap opens the app): RECEIVE_MESSAGE (onNotifyMessageArrived) and
     * NOTIFICATION_RECEIVED broadcasts. Returns whether it was delivered.
     */
    public static boolean deliverNotification(Context context, String alias, String title, String alert, String extras) {
        if (!accepts(context, alias)) {
            return false;
        }
        int id = nextId++;
        Context app = context.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(app.getApplicationInfo().icon).setContentTitle(title).setContentText(alert).setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(app, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        nm.notify(id, builder.build());
        Intent intent = new Intent().putExtra(EXTRA_MSG_ID, String.valueOf(id)).putExtra(EXTRA_NOTIFICATION_ID, id)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_EXTRA, extras);
        broadcast(context, new Intent(intent).setAction(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, KIND_NOTIFICATION));
        broadcast(context, new Intent(intent).setAction(ACTION_NOTIFICATION_RECEIVED));
        return true;
    }

    private static boolean accepts(Context context, String alias) {
        if (initialized != context.getApplicationContext()) {
            log("not initialised, push dropped");
            return false;
        }
        return alias == null || alias.equals(prefs(context).getString(KEY_ALIAS, null));
    }

    private static void sendAliasResult(Context context, int sequence, String alias) {
        broadcast(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, KIND_ALIAS)
                .putExtra(EXTRA_SEQUENCE, sequence).putExtra(EXTRA_ALIAS, alias));
    }

    /** To this app's receivers only, with the category they register (the package name). */
    private static void broadcast(Context context, Intent intent) {
        String pkg = context.getPackageName();
        context.sendBroadcast(intent.addCategory(pkg).setPackage(pkg));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d("JPush", msg);
        }
    }
}
