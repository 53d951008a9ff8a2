// Stand-in for Rong IMKit 2.x's ConversationListFragment (not served here): the signed-in user's conversations
// (title, last message summary, time, unread count); a tap opens the conversation's rong:// link.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.rong.imkit.ImStore;
import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rebuilds the whole list from ImStore on every change, and rows show no portraits as IMKit's do.
 */
public class ConversationListFragment extends Fragment {
    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Runnable watcher = this::refresh;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rc_fr_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.rc_conversation_list);
        list.setEmptyView(view.findViewById(R.id.rc_conversation_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            UIConversation conversation = adapter.items.get(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(requireContext(), row, conversation)) {
                open(conversation);
            }
        });
        // With no listener, or one that returns false, a long press does nothing here, where IMKit
        // opens its own menu to pin or delete the conversation.
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(requireContext(), row, adapter.items.get(position));
        });
        ImStore.getInstance().addWatcher(watcher);
        refresh();
    }

    @Override
    public void onDestroyView() {
        ImStore.getInstance().removeWatcher(watcher);
        super.onDestroyView();
    }

    private void refresh() {
        adapter.items.clear();
        for (Conversation c : ImStore.getInstance().getConversations()) {
            adapter.items.add(new UIConversation(c, titleOf(c)));
        }
        adapter.notifyDataSetChanged();
    }

    private static String titleOf(Conversation c) {
        if (c.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
            if (user != null && user.getName() != null) {
                return user.getName();
            }
        }
        return c.getTargetId();
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.., the link the conversation screen answers. */
    private void open(UIConversation conversation) {
        Context context = requireContext();
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(conversation.getConversationType().getName())
                .appendQueryParameter("targetId", conversation.getConversationTargetId())
                .appendQueryParameter("title", conversation.getUIConversationTitle()).build();
        startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    private class ConversationAdapter extends BaseAdapter {
        final List<UIConversation> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
            UIConversation conversation = items.get(position);
            ((TextView) row.findViewById(R.id.rc_conversation_title)).setText(conversation.getUIConversationTitle());
            MessageContent content = conversation.getMessageContent();
            IContainerItemProvider.MessageProvider<?> provider = content == null ? null : RongIM.getMessageTemplate(content.getClass());
            CharSequence summary = content == null ? "" : provider == null ? "[未知消息]" : provider.getSummary(context, content);
            ((TextView) row.findViewById(R.id.rc_conversation_content)).setText(summary);
            long time = conversation.getUIConversationTime();
            String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
            ((TextView) row.findViewById(R.id.rc_conversation_time)).setText(time == 0 ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time)));
            TextView unread = row.findViewById(R.id.rc_unread_message);
            int count = conversation.getUnReadMessageCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            return row;
        }
    }
}
