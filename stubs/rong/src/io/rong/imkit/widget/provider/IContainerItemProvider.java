// Stand-in for Rong IMKit 2.x's IContainerItemProvider (not served here): MessageProvider draws one message type
// (named by @ProviderTag) in the conversation view and gives its one-line summary for the conversation list.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        /** The content view of one message (the row around it shows sender, time and state). */
        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** One line for the conversation list. */
        public abstract CharSequence getContentSummary(Context context, T content);

        /** A tap on the message. */
        public void onItemClick(View view, int position, T content, UIMessage message) {
        }

        // used by the conversation views: the content is of this provider's type
        @SuppressWarnings("unchecked")
        public final void bindMessage(View view, int position, UIMessage message) {
            bindView(view, position, (T) message.getContent(), message);
        }

        @SuppressWarnings("unchecked")
        public final CharSequence getSummary(Context context, MessageContent content) {
            return getContentSummary(context, (T) content);
        }

        @SuppressWarnings("unchecked")
        public final void clickMessage(View view, int position, UIMessage message) {
            onItemClick(view, position, (T) message.getContent(), message);
        }
    }
}
