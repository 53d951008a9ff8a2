// Stand-in for Rong IMKit 2.x's SightMessageItemProvider (not served here): a short-video message; a tap plays it.
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.SightMessage;

@ProviderTag(messageContent = SightMessage.class)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    public SightMessageItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setTextColor(0xFF333333);
        return view;
    }

    /**
     * Shows only a text line with the length in seconds. The library's provider shows the video's
     * thumbnail, and a tap there opens its own player.
     */
    @Override
    public void bindView(View view, int position, SightMessage content, UIMessage message) {
        ((TextView) view).setText("[小视频] " + content.getDuration() + "\"");
    }

    @Override
    public CharSequence getContentSummary(Context context, SightMessage content) {
        return "[小视频]";
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
        if (content.getLocalUri() == null) {
            return;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(content.getLocalUri(), "video/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
