// Stand-in for org.jaaksi.pickerview's BasePicker (not served here): columns of PickerViews shown in a
// DefaultPickerDialog; the Interceptor styles each column as it is made.
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.jaaksi.pickerview.dialog.DefaultPickerDialog;
import org.jaaksi.pickerview.widget.PickerView;

public abstract class BasePicker {
    public interface Interceptor {
        void intercept(PickerView<Object> pickerView, LinearLayout.LayoutParams params);
    }

    protected final Context context;
    protected Interceptor interceptor;
    private DefaultPickerDialog dialog;

    protected BasePicker(Context context) {
        this.context = context;
    }

    /** Makes a column, lets the interceptor style it, and puts it in the dialog. */
    protected PickerView<Object> addColumn() {
        PickerView<Object> column = new PickerView<>(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        if (interceptor != null) interceptor.intercept(column, params);
        pickerDialog().attach(column, params);
        return column;
    }

    /** What 确定 does: report the picked value. */
    protected abstract void onConfirm();

    private DefaultPickerDialog pickerDialog() {
        if (dialog == null) {
            dialog = new DefaultPickerDialog(context);
            dialog.setOnConfirm(this::onConfirm);
        }
        return dialog;
    }

    /** The dialog that shows this picker (a DefaultPickerDialog). */
    public Dialog dialog() {
        return pickerDialog();
    }
}
