// Stand-in for Rong IMKit 2.x's image message provider (not served here): shows the picture; a tap opens it.
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        ImageView view = new ImageView(context);
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @Override
    public void bindView(View view, int position, ImageMessage content, UIMessage message) {
        try {
            ((ImageView) view).setImageURI(content.getLocalUri());
        } catch (RuntimeException e) {
            // the picture is gone or no longer readable
            ((ImageView) view).setImageResource(android.R.drawable.ic_menu_report_image);
        }
    }

    @Override
    public CharSequence getContentSummary(Context context, ImageMessage content) {
        return "[图片]";
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        if (content.getLocalUri() == null) {
            return;
        }
        // A tap hands the picture to any app that views images. The library's provider opens its
        // own picture viewer instead.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(content.getLocalUri(), "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
