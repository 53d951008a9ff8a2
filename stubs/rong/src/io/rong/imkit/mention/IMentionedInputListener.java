// Stand-in for Rong IMKit 2.x's IMentionedInputListener (not served here).
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    /** "@" typed in a group conversation; true = handled by the app. */
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
