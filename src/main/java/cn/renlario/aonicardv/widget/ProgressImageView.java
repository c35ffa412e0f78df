/*
 * Image view that paints a filled rectangle over the right-hand part of its width that progress
 * has not yet reached, redrawing whenever setProgress changes the value.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProgressImageView extends AppCompatImageView {
    private Paint mPaint;
    /**
     * Percentage from 0 to 100; values are not clamped.
     */
    private int mProgress = 0; // progress

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0x7DE6E6E6);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Reused on every draw instead of being allocated in onDraw.
     */
    private Rect rect = new Rect();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width 200 and progress 30 give progressWidth 60, so the cover spans x from 60 to 200;
        // progress 0 covers the whole view and 100 covers none of it.
        float progressRatio = mProgress / 100.0f;
        int progressWidth = (int) (getWidth() * progressRatio);
        // cover the part not yet reached
        rect.set(progressWidth, 0, getWidth(), getHeight());
        canvas.drawRect(rect, mPaint);
    }

}
