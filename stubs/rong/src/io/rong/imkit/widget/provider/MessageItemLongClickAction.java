// Stand-in for Rong IMKit 2.x's MessageItemLongClickAction (not served here): one entry of a message's long-press menu.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {
    private final int titleResId;
    private final MessageItemLongClickListener listener;
    private final Filter filter;

    private MessageItemLongClickAction(Builder builder) {
        titleResId = builder.titleResId;
        listener = builder.listener;
        filter = builder.filter;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    /** Whether the menu of this message offers the action. */
    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    /** Runs the action; true = handled. */
    public boolean onClick(Context context, UIMessage message) {
        return listener != null && listener.onMessageItemLongClick(context, message);
    }

    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public static class Builder {
        private int titleResId;
        private MessageItemLongClickListener listener;
        private Filter filter;

        public Builder titleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
