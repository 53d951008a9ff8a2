/*
 * Renders plain text chat messages in one TextView each. newView fixes padding, text colour and
 * size once. bindView sets the text and the background on every bind, because a recycled view may
 * last have shown a message from the other side.
 */
package com.sysarel.zhongtian.im.message

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * Text bubble: green for one's own messages, white for the other side's.
 */
@ProviderTag(messageContent = TextMessage::class)
class TextMessageItemProvider : IContainerItemProvider.MessageProvider<TextMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        return TextView(context).apply {
            setPadding(pad, pad, pad, pad)
            setTextColor(Color.parseColor("#333333"))
            textSize = 15f
        }
    }

    override fun bindView(view: View, position: Int, content: TextMessage, message: UIMessage) {
        (view as TextView).text = content.content
        // Only direction SEND counts as one's own; any other direction, received included, gets
        // the white background.
        val mine = message.messageDirection == Message.MessageDirection.SEND
        view.setBackgroundColor(Color.parseColor(if (mine) "#9EEA6A" else "#FFFFFF"))
    }

    override fun getContentSummary(context: Context, content: TextMessage): CharSequence {
        // content can be null, and the summary is then an empty string.
        return content.content ?: ""
    }
}
