// Stand-in for Rong IMKit 2.x's RongMentionManager (not served here): passes "@" typed in a group chat to the app.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public class RongMentionManager {
    private static RongMentionManager instance = new RongMentionManager();
    private IMentionedInputListener listener;

    public static RongMentionManager getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new RongMentionManager();
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    /** Called by the input bar; false when no listener handled it. */
    public boolean onMentionedInput(Conversation.ConversationType type, String targetId) {
        return listener != null && listener.onMentionedInput(type, targetId);
    }
}
