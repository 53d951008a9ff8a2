// Stand-in for Rong IMKit 2.x's IPluginModule (not served here): an entry of the input bar's "+" panel.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** currentFragment is the conversation fragment hosting the input bar. */
    void onClick(Fragment currentFragment, RongExtension extension);

    /** Result of a RongExtension.startActivityForPluginResult started by this plugin. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
