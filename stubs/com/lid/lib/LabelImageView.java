/* Stand-in for the LabelImageView library (not available here): an ImageView with a text label on
 * a diagonal band across its top-left corner, in the background colour set. Written from the
 * callers in this app. */
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LabelImageView extends ImageView {

    private String labelText;
    private int labelBackgroundColor = Color.RED;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    public void setLabelBackgroundColor(int color) {
        labelBackgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelText == null || labelText.length() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The band runs between these distances from the corner along both edges.
        float near = 20 * density;
        float far = near + 20 * density;
        band.reset();
        band.moveTo(0, near);
        band.lineTo(near, 0);
        band.lineTo(far, 0);
        band.lineTo(0, far);
        band.close();
        bandPaint.setColor(labelBackgroundColor);
        canvas.drawPath(band, bandPaint);
        float centre = (near + far) / 4;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.rotate(-45, centre, centre);
        canvas.drawText(labelText, centre, centre - (fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
