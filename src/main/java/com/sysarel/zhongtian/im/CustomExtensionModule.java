/*
 * Rong extension module that records the conversation's target id when it is attached to an input
 * bar, and then chooses input plugins from it. The image plugin is always offered. The score
 * plugin is added only when the target id starts with "o" and the logged-in id starts with "u",
 * the owner and employee prefixes that ImRongHelper.getRongUserId adds.
 */
package com.sysarel.zhongtian.im;

import com.sysarel.zhongtian.im.message.ScorePlugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class CustomExtensionModule implements IExtensionModule {

    private String mTargetId;

    @Override
    public void onInit(String s) {

    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        // getPluginModules reads this id, so the module must be attached before plugins are
        // requested.
        mTargetId = extension.getTargetId();
    }

    @Override
    public void onDetachedFromExtension() {

    }

    @Override
    public void onReceivedMessage(Message message) {

    }

    @Override
    public void onConnect(String s) {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
        List<IPluginModule> mPluginModules = new ArrayList<>();
        mPluginModules.add(new ImagePlugin());
        // For example, target "o42" with current user "u7" gives [image, score], while target "u8"
        // gives only [image].
        if(mTargetId.startsWith("o") && RongIM.getInstance().getCurrentUserId().startsWith("u")){
            mPluginModules.add(new ScorePlugin());
        }
        return mPluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {

        // Contributes no emoticon tabs.
        return null;
    }
}
