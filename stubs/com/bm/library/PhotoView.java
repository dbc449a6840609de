/* Stand-in for the PhotoView library (not available here): an ImageView that, once enable() is
 * called, zooms with a double tap or a pinch and pans while zoomed. The zoom is a Matrix applied
 * over the image as its scale type lays it out. Written from the callers in this app. */
package com.bm.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private boolean enabled;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns on the zoom gestures. */
    public void enable() {
        enabled = true;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (currentScale() > 1f) {
                        zoom.reset();
                    } else {
                        zoom.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    }
                    keepInside();
                    invalidate();
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return performClick();
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (currentScale() <= 1f) {
                        return false;
                    }
                    zoom.getValues(values);
                    float before = values[Matrix.MTRANS_X];
                    zoom.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    zoom.getValues(values);
                    // At a side edge the drag goes back to the parent (e.g. to turn a pager's page).
                    if (values[Matrix.MTRANS_X] == before && Math.abs(distanceX) > Math.abs(distanceY)
                            && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    invalidate();
                    return true;
                }
            });
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = currentScale();
                    float factor = detector.getScaleFactor();
                    float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                    zoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    keepInside();
                    invalidate();
                    return true;
                }
            });
        }
    }

    private float currentScale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed view covering its own bounds, so no blank edge is dragged into sight. */
    private void keepInside() {
        zoom.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        if (scale <= 1f) {
            zoom.reset();
            return;
        }
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        values[Matrix.MTRANS_X] = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y]));
        zoom.setValues(values);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // While zoomed in, the view pans instead of letting the parent take the drag.
            getParent().requestDisallowInterceptTouchEvent(currentScale() > 1f);
        }
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
