// Stand-in for org.jaaksi.pickerview's PickerView (not served here): one wheel column, a NumberPicker
// with the text colour/size and centre lines that the interceptor sets.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

public class PickerView<T> extends NumberPicker {
    private DefaultCenterDecoration centerDecoration;

    public PickerView(Context context) {
        super(context);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setWillNotDraw(false);
    }

    /** Text colour of the selected row and of the others (a NumberPicker has one colour: the selected one). */
    public void setColor(int centerColor, int outColor) {
        if (Build.VERSION.SDK_INT >= 29) setTextColor(centerColor);
    }

    /** Text size in sp of the other rows and of the selected row. */
    public void setTextSize(int outSize, int centerSize) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, centerSize,
                    getResources().getDisplayMetrics()));
        }
    }

    public void setCenterDecoration(DefaultCenterDecoration decoration) {
        centerDecoration = decoration;
        if (Build.VERSION.SDK_INT >= 29) setSelectionDividerHeight(0);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (centerDecoration != null) {
            // NumberPicker shows three rows; the middle one is the selected row.
            float row = getHeight() / 3f;
            centerDecoration.draw(canvas, getWidth(), row, 2 * row);
        }
    }
}
