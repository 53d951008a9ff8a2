// Stand-in for Rong IMKit 2.x's RongExtension (not served here): the conversation's input bar (text box, send button,
// emoticon panel and the "+" panel of the extension modules' plugins).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<IExtensionModule> attached = new ArrayList<>();
    private final List<IPluginModule> plugins = new ArrayList<>();
    private final EditText input;
    private final LinearLayout pluginPanel;
    private final LinearLayout emoticonPanel;
    private final View emoticonToggle;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension_bar, this, true);
        input = findViewById(R.id.rc_edit_text);
        pluginPanel = findViewById(R.id.rc_plugin_panel);
        emoticonPanel = findViewById(R.id.rc_emoticon_panel);
        emoticonToggle = findViewById(R.id.rc_emoticon_toggle);
        findViewById(R.id.rc_send).setOnClickListener(v -> sendText());
        findViewById(R.id.rc_plugin_toggle).setOnClickListener(v -> toggle(pluginPanel, emoticonPanel));
        emoticonToggle.setOnClickListener(v -> toggle(emoticonPanel, pluginPanel));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "@" typed in a group chat goes to the app's mention listener
                if (count == 1 && s.charAt(start) == '@' && conversationType == Conversation.ConversationType.GROUP) {
                    RongMentionManager.getInstance().onMentionedInput(conversationType, targetId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** Binds the bar to a conversation: each extension module is attached, then its plugins and emoticon tabs shown. */
    public void setConversation(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        attached.clear();
        attached.addAll(RongExtensionManager.getInstance().getExtensionModules());
        for (IExtensionModule module : attached) {
            module.onAttachedToExtension(this);
        }
        plugins.clear();
        pluginPanel.removeAllViews();
        emoticonPanel.removeAllViews();
        for (IExtensionModule module : attached) {
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null) {
                plugins.addAll(list);
            }
            List<IEmoticonTab> tabs = module.getEmoticonTabs();
            if (tabs != null) {
                for (IEmoticonTab tab : tabs) {
                    emoticonPanel.addView(tab.obtainTabPager(getContext(), input));
                }
            }
        }
        emoticonToggle.setVisibility(emoticonPanel.getChildCount() > 0 ? VISIBLE : GONE);
        for (IPluginModule plugin : plugins) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.rc_ext_plugin_item, pluginPanel, false);
            ((ImageView) item.findViewById(R.id.rc_plugin_icon)).setImageDrawable(plugin.obtainDrawable(getContext()));
            ((TextView) item.findViewById(R.id.rc_plugin_title)).setText(plugin.obtainTitle(getContext()));
            item.setOnClickListener(v -> {
                pluginPanel.setVisibility(GONE);
                plugin.onClick(this.fragment, this);
            });
            pluginPanel.addView(item);
        }
    }

    /** The plugins of the "+" panel, in order. */
    public List<IPluginModule> getPluginModules() {
        return new ArrayList<>(plugins);
    }

    /** Starts an activity for a plugin; its result goes to that plugin's onActivityResult (requestCode 0..255). */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = plugins.indexOf(plugin);
        if (index < 0 || fragment == null) {
            throw new IllegalArgumentException("plugin not in this extension");
        }
        fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
    }

    /** Called by the conversation fragment with every activity result. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    /** The conversation view is going away: modules are detached. */
    public void onDestroy() {
        for (IExtensionModule module : attached) {
            module.onDetachedFromExtension();
        }
        attached.clear();
    }

    private void toggle(View show, View hide) {
        hide.setVisibility(GONE);
        show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (text.isEmpty() || targetId == null) {
            return;
        }
        input.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), text, null, null);
    }
}
