// Stand-in for org.jaaksi.pickerview's DefaultCenterDecoration (not served here): the two lines around
// the selected row of a PickerView.
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class DefaultCenterDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DefaultCenterDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFD5D5D5);
        paint.setStrokeWidth(density);
    }

    public DefaultCenterDecoration setLineColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Line width in dp. */
    public DefaultCenterDecoration setLineWidth(float width) {
        paint.setStrokeWidth(width * density);
        return this;
    }

    /** Draws the lines above and below the centre row [top, bottom] of a view {@code width} wide. */
    void draw(Canvas canvas, int width, float top, float bottom) {
        canvas.drawLine(0, top, width, top, paint);
        canvas.drawLine(0, bottom, width, bottom, paint);
    }
}
