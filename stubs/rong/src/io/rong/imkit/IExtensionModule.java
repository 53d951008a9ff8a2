// Stand-in for Rong IMKit 2.x's IExtensionModule (not served here): a module that adds plugins and emoticon tabs
// to the conversation input bar and hears IM events.
package io.rong.imkit;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public interface IExtensionModule {
    void onInit(String appKey);

    void onConnect(String userId);

    void onAttachedToExtension(RongExtension extension);

    void onDetachedFromExtension();

    void onReceivedMessage(Message message);

    /** Plugins shown in the input bar's "+" panel; null = none. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

    /** null = none. */
    List<IEmoticonTab> getEmoticonTabs();

    void onDisconnect();
}
