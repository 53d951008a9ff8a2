// Stand-in for Rong IMKit 2.x's ConversationFragment (not served here): one conversation's messages, each drawn by
// its registered provider, with the input bar; a long press offers the registered long-click actions.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.rong.imkit.ImStore;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rebuilds its whole message list from ImStore on every change, where IMKit loads history from the
 * client's storage a page at a time. Rows carry no portraits, so the sender name is the only place
 * a portrait click can come from.
 */
public class ConversationFragment extends Fragment {
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private ListView list;
    private TextView tip;
    private RongExtension extension;
    private final MessageAdapter adapter = new MessageAdapter();
    private final Runnable watcher = this::refresh;

    public static ConversationFragment newInstance(Conversation.ConversationType type, String targetId) {
        Bundle args = new Bundle();
        args.putString("conversationType", type.name());
        args.putString("targetId", targetId);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RongExtension getRongExtension() {
        return extension;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rc_fr_conversation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conversationType = Conversation.ConversationType.valueOf(requireArguments().getString("conversationType"));
        targetId = requireArguments().getString("targetId");
        list = view.findViewById(R.id.rc_list);
        tip = view.findViewById(R.id.rc_unread_tip);
        extension = view.findViewById(R.id.rc_extension);
        extension.setConversation(this, conversationType, targetId);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> onMessageClick(row, position));
        list.setOnItemLongClickListener((parent, row, position, id) -> onMessageLongClick(row, position));
        tip.setOnClickListener(v -> {
            tip.setVisibility(View.GONE);
            list.setSelection(adapter.getCount() - 1);
        });
        ImStore.getInstance().addWatcher(watcher);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        int unread = ImStore.getInstance().openConversation(conversationType, targetId);
        if (unread > 0 && RongContext.getInstance() != null && RongContext.getInstance().isShowUnreadMessageIcon()) {
            tip.setText(unread + "条新消息");
            tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        ImStore.getInstance().closeConversation(conversationType, targetId);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        ImStore.getInstance().removeWatcher(watcher);
        extension.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    private void refresh() {
        List<Message> messages = ImStore.getInstance().getMessages(conversationType, targetId);
        int before = adapter.items.size();
        boolean atBottom = list.getChildCount() == 0 || list.getLastVisiblePosition() >= before - 1;
        adapter.items.clear();
        for (Message m : messages) {
            adapter.items.add(new UIMessage(m));
        }
        adapter.notifyDataSetChanged();
        boolean incoming = messages.size() > before && messages.get(messages.size() - 1).getMessageDirection() == Message.MessageDirection.RECEIVE;
        if (incoming && !atBottom && RongContext.getInstance() != null && RongContext.getInstance().isShowNewMessageIcon()) {
            tip.setText("新消息");
            tip.setVisibility(View.VISIBLE);
        } else if (messages.size() > before) {
            list.setSelection(messages.size() - 1);
        }
    }

    private void onMessageClick(View row, int position) {
        UIMessage message = adapter.items.get(position);
        RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
        if (listener != null && listener.onMessageClick(requireContext(), row, message.getMessage())) {
            return;
        }
        IContainerItemProvider.MessageProvider<?> provider = RongIM.getMessageTemplate(message.getContent().getClass());
        if (provider != null) {
            provider.clickMessage(((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0), position, message);
        }
    }

    private boolean onMessageLongClick(View row, int position) {
        UIMessage message = adapter.items.get(position);
        RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
        if (listener != null && listener.onMessageLongClick(requireContext(), row, message.getMessage())) {
            return true;
        }
        List<MessageItemLongClickAction> actions = RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
        if (actions.isEmpty()) {
            return false;
        }
        String[] titles = new String[actions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = actions.get(i).getTitle(requireContext());
        }
        new AlertDialog.Builder(requireContext())
                .setItems(titles, (dialog, which) -> actions.get(which).onClick(requireContext(), message))
                .show();
        return true;
    }

    private class MessageAdapter extends BaseAdapter {
        final List<UIMessage> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UIMessage getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getMessage().getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            UIMessage message = items.get(position);
            IContainerItemProvider.MessageProvider<?> provider = RongIM.getMessageTemplate(message.getContent().getClass());
            View row = convertView != null && convertView.getTag() == (provider == null ? this : provider) ? convertView : null;
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
                row.setTag(provider == null ? this : provider);
                FrameLayout content = row.findViewById(R.id.rc_content);
                content.addView(provider != null ? provider.newView(context, content) : new TextView(context));
            }
            View contentView = ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0);
            if (provider != null) {
                provider.bindMessage(contentView, position, message);
            } else {
                ((TextView) contentView).setText("[未知消息]");
            }
            bindFrame(row, position, message, provider);
            return row;
        }

        /** Time, sender name, side and send state around the provider's view. */
        private void bindFrame(View row, int position, UIMessage message, IContainerItemProvider.MessageProvider<?> provider) {
            TextView time = row.findViewById(R.id.rc_time);
            boolean showTime = position == 0 || message.getSentTime() - items.get(position - 1).getSentTime() > TIME_GAP;
            time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // Always uses month-day hour:minute, where IMKit changes the time format by how long
            // ago the message was sent.
            time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getSentTime())));

            ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
            boolean center = tag != null && tag.centerInHorizontal();
            boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
            View layout = row.findViewById(R.id.rc_layout);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout.getLayoutParams();
            lp.gravity = center ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START;
            layout.setLayoutParams(lp);

            TextView name = row.findViewById(R.id.rc_title);
            if (center || mine) {
                name.setVisibility(View.GONE);
            } else {
                UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                name.setVisibility(View.VISIBLE);
                name.setText(user != null && user.getName() != null ? user.getName() : message.getSenderUserId());
                name.setOnClickListener(v -> {
                    RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
                    if (listener != null) {
                        listener.onUserPortraitClick(v.getContext(), conversationType, user, targetId);
                    }
                });
            }

            // Send state is plain text with no tap action, where IMKit shows a progress indicator
            // while sending and a failure icon that resends the message when tapped.
            TextView status = row.findViewById(R.id.rc_sent_status);
            Message.SentStatus sent = message.getSentStatus();
            status.setVisibility(mine && (sent == Message.SentStatus.SENDING || sent == Message.SentStatus.FAILED) ? View.VISIBLE : View.GONE);
            status.setText(sent == Message.SentStatus.FAILED ? "发送失败" : "发送中");
        }
    }
}
