// Stand-in for Rong IMKit 2.x's UIConversation (not served here): a conversation as the list shows it.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private final Conversation conversation;
    private final String title;

    public UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    /** The partner's name from the user-info cache, else the target id. */
    public String getUIConversationTitle() {
        return title;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    /** Content of the newest message, or null. */
    public MessageContent getMessageContent() {
        return conversation.getLatestMessage() == null ? null : conversation.getLatestMessage().getContent();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }
}
