/*
 * Turns an RCScoreMessage into a chat row. The ProviderTag binds this provider to that message
 * type: newView builds one TextView with fixed padding, colours and size, and bindView only sets
 * its text, so a reused view keeps the same look.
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

/**
 * Draws the points message as an orange bubble: "赠送了N积分".
 */
@ProviderTag(messageContent = RCScoreMessage::class)
class RCScoreMessageProvider : IContainerItemProvider.MessageProvider<RCScoreMessage>() {

    override fun newView(context: Context, group: ViewGroup): View {
        // 10 dp converted to pixels for this screen and truncated; at density 3 the padding is 30
        // px.
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        return TextView(context).apply {
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.parseColor("#FF9800"))
            setTextColor(Color.WHITE)
            textSize = 15f
        }
    }

    override fun bindView(view: View, position: Int, content: RCScoreMessage, message: UIMessage) {
        (view as TextView).text = "赠送了${content.content}积分"
    }

    override fun getContentSummary(context: Context, content: RCScoreMessage): CharSequence {
        // The points text is inserted as stored, so an empty content gives "[积分]赠送了积分".
        return "[积分]赠送了${content.content}积分"
    }
}
