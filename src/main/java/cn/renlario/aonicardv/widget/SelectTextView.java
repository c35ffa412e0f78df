/*
 * Draws a stroked rectangle along the edges of a text view while it is marked selected.
 * setSelected stores the flag and calls invalidate, and onDraw then paints the rectangle over the
 * normal text rendering using a paint whose colour can be replaced.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public  class SelectTextView extends AppCompatTextView {

    private Paint mPaint;
    private boolean mIsSelected;

    public SelectTextView(Context context) {
        this(context, null);
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFF33BBFF);
        // The stroke is centred on the view's edges, so about half of the 10 px width lies outside
        // the bounds and is clipped, leaving about 5 px visible.
        mPaint.setStrokeWidth(10f);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Keeps selection in its own flag and requests a redraw so onDraw picks it up.
     */
    public void setSelected(boolean select) {
        mIsSelected = select;
        invalidate();
    }

    public void setSelectedColor(int color) {
        // No invalidate here, so the new colour appears on the next redraw.
        mPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsSelected) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }
}
