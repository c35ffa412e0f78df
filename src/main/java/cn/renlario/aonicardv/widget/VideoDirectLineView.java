/*
 * Draws four white dashed lines scaled to the view size: two slanting lines rising from the bottom
 * edge toward the centre and two short horizontal lines between them. onSizeChanged records the
 * size that onDraw divides up, and the Paint, dash effect and Path made in init are reused for
 * every line.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class VideoDirectLineView extends View {
    private int color = Color.WHITE;
    private Paint mPaint; //画笔
    /**
     * Both stay 0 until the first onSizeChanged, so any earlier draw collapses every line onto the
     * origin.
     */
    private int mWidth;//控件宽度
    private int mHeight;//控件高度
    private PathEffect effects;
    private Path mPath;

    public VideoDirectLineView(Context context) {
        super(context);
        init();
    }

    public VideoDirectLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();
        // Dashes and gaps of 8 pixels each; a phase of 8 starts the pattern at a gap.
        effects = new DashPathEffect(new float[]{8, 8}, 8);

    }


    /**
     * Coordinates use integer division; e.g. a 300 by 200 view gives the left line from (30, 200)
     * to (120, 125).
     */
    protected void onDraw(Canvas canvas) {
        //绘制父类
        super.onDraw(canvas);
        //左侧斜线
        mPaint.setPathEffect(effects);
        // Reset clears the previous segment so each drawPath strokes one line only, without
        // allocating a new Path per frame.
        mPath.reset();
        mPath.moveTo(mWidth / 10, mHeight);
        mPath.lineTo(4 * mWidth / 10, 5 * mHeight / 8); //画虚线
        canvas.drawPath(mPath, mPaint);

        // 右侧斜线
        mPaint.setPathEffect(effects);
        mPath.reset();
        // Mirror of the left line about the vertical centre.
        mPath.moveTo(mWidth * 9 / 10, mHeight);
        mPath.lineTo(6 * mWidth / 10, 5 * mHeight / 8); //画虚线
        canvas.drawPath(mPath, mPaint);

        // 下横线
        mPaint.setPathEffect(effects);
        mPath.reset();
        // Lower cross line at three quarters of the height, spanning the middle fifth of the
        // width.
        mPath.moveTo(2 * mWidth / 5, 3 * mHeight / 4);
        mPath.lineTo(3 * mWidth / 5, 3 * mHeight / 4); //画虚线
        canvas.drawPath(mPath, mPaint);

        // 上横线
        mPaint.setPathEffect(effects);
        mPath.reset();
        // Upper cross line at 5/8 of the height, where the slanting lines end, spanning 14/30 to
        // 16/30 of the width.
        mPath.moveTo(14 * mWidth / 30, 5 * mHeight / 8);
        mPath.lineTo(16 * mWidth / 30, 5 * mHeight / 8); //画虚线
        canvas.drawPath(mPath, mPaint);
    }
}
