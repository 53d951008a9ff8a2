// Stand-in for JPush's internal cn.jiguang.dy.Protocol (not served here): holds the app context once JPush is initialised.
package cn.jiguang.dy;

import android.content.Context;

public class Protocol {
    /** The application context, set by JPushInterface.init; null before. */
    public static Context mContext;
}
