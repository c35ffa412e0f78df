/*
 * Draws its drawable through one image matrix. fit sets a base scale and centres the picture
 * whenever the drawable or the view size changes. Every gesture then edits the same matrix. The
 * zoom level is not stored but derived from the matrix's x scale over the base scale. Pinches and
 * double taps go through zoomBy, which clamps the level. Zooms and drags both end in keepInside
 * before the matrix is applied.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture and lets it be zoomed by pinching (1x to 4x), dragged while
 * zoomed, and toggled between 1x and 2x by a double tap.
 */
public class ZoomImageView extends AppCompatImageView {
    /**
     * Relative to the fitted size, so 4 means four times baseScale, not four times the bitmap's
     * pixels.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * Written only by fit, which skips until a drawable and a non-zero view size both exist.
     */
    private float baseScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the image matrix instead of fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01, a factor of 1/scale brings the zoom back to 1; otherwise 2 doubles
                // it about the tap. The margin lets a level like 1.0001 count as fitted.
                zoomBy(getScale() > 1.01f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1.01f) {
                    // dx and dy are the distance scrolled since the last call, so they are negated
                    // to move the picture with the finger.
                    matrix.postTranslate(-dx, -dy);
                    keepInside();
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    // The zoom over the fitted picture, 1 when fitted
    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Example: a 2000 px wide picture in a 1000 px view gives baseScale 0.5. After a double
        // tap MSCALE_X is 1.0, so this returns 2.
        return values[Matrix.MSCALE_X] / baseScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    // Centres the picture at the largest size that fits
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits both sides. For example, 4000x3000 in a 1000x1000 view gives
        // min(0.25, 0.333) = 0.25, i.e. 1000x750, with a 125 px band above and below.
        baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * baseScale) / 2, (getHeight() - d.getIntrinsicHeight() * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the wanted level to 1..4, then turns it back into a factor. At 3x, a factor of 2
        // wants 6, is clamped to 4 and becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = target / getScale();
        matrix.postScale(factor, factor, x, y);
        keepInside();
        setImageMatrix(matrix);
    }

    // No empty band where the picture could cover the view
    private void keepInside() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // A picture no wider than the view is centred. A wider one moves only when an edge has
        // come inside; a left edge at 30 is shifted back by 30.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the detectors receiving the rest of each gesture.
        return true;
    }
}
