// Stand-in for Rong IMKit 2.x's RongContext (not served here): the app context plus the conversation view's options.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private boolean showUnreadMessageIcon;
    private boolean showNewMessageIcon;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context app) {
        instance = new RongContext(app);
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    /** On opening a conversation, show how many messages were unread. */
    public void showUnreadMessageIcon(boolean show) {
        showUnreadMessageIcon = show;
    }

    /** When a message arrives while the list is scrolled up, show a "new message" tip instead of jumping. */
    public void showNewMessageIcon(boolean show) {
        showNewMessageIcon = show;
    }

    public boolean isShowUnreadMessageIcon() {
        return showUnreadMessageIcon;
    }

    public boolean isShowNewMessageIcon() {
        return showNewMessageIcon;
    }
}
