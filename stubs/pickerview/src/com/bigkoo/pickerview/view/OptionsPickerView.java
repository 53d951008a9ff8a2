// Stand-in for Android-PickerView's OptionsPickerView (not served here): one wheel of options;
// returnData() reports the picked row to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final List<T> items = new ArrayList<>();

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = wheel("options1", "optionspicker");
        fill(wheel1, new String[0], 0);
        // Only one level of options is used; the second and third wheels stay hidden.
        for (String name : new String[]{"options2", "options3"}) {
            View v = findNamed(name);
            if (v != null) v.setVisibility(View.GONE);
        }
        customLayout();
    }

    public void setPicker(List<T> optionsItems) {
        items.clear();
        if (optionsItems != null) items.addAll(optionsItems);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = items.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        fill(wheel1, labels, wheel1.getValue());
    }

    /** Fires the select listener with the current wheel row; nothing happens while there are no options. */
    public void returnData() {
        if (items.isEmpty() || mPickerOptions.optionsSelectListener == null) return;
        mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), 0, 0, contentView);
    }
}
