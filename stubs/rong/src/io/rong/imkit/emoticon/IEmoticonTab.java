// Stand-in for Rong IMKit 2.x's IEmoticonTab (not served here): a page of the input bar's emoticon panel.
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public interface IEmoticonTab {
    /** The page; a picked emoticon goes into input. */
    View obtainTabPager(Context context, EditText input);
}
