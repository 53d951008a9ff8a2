// Stand-in for Rong IMKit 2.x's RecallMessageItemProvider (not served here): the notice a recalled message leaves.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

@ProviderTag(messageContent = RecallNotificationMessage.class, centerInHorizontal = true)
public class RecallMessageItemProvider extends IContainerItemProvider.MessageProvider<RecallNotificationMessage> {

    public RecallMessageItemProvider() {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setTextSize(12);
        view.setTextColor(0xFF999999);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void bindView(View view, int position, RecallNotificationMessage content, UIMessage message) {
        ((TextView) view).setText(getContentSummary(view.getContext(), content));
    }

    /** "你撤回了一条消息" for one's own recall, else "<name>撤回了一条消息". */
    @Override
    public CharSequence getContentSummary(Context context, RecallNotificationMessage content) {
        if (TextUtils.equals(content.getOperatorId(), RongIM.getInstance().getCurrentUserId())) {
            return context.getString(R.string.rc_you_recalled_a_message);
        }
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(content.getOperatorId());
        String name = user != null && user.getName() != null ? user.getName() : content.getOperatorId();
        return context.getString(R.string.rc_user_recalled_message, name);
    }
}
