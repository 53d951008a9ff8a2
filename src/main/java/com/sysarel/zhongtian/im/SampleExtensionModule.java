/*
 * Keeps the SDK's default extension behaviour, including its emoticon tabs through super, while
 * offering no input plugins of its own. ImRongHelper registers it together with
 * CustomExtensionModule after removing the stock modules.
 */
package com.sysarel.zhongtian.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SampleExtensionModule extends DefaultExtensionModule {

    /**
     * Replaced with a new empty list on every getPluginModules call.
     */
    private List<IPluginModule> mPluginModules;
    private String mTargetId;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
        // super is called first so the default module still attaches its own features.
        mTargetId = extension.getTargetId();
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // No plugins from the default module; they come from CustomExtensionModule
        mPluginModules = new ArrayList<>();
        return mPluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Returns the default module's emoticon tabs unchanged.
        return super.getEmoticonTabs();
    }
}
