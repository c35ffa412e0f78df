/*
 * Draws a ring of 24 round dots, one every 15 degrees clockwise from the top, and enlarges the dot
 * at the current progress angle. setProgress sets that angle directly. setAutoProgress starts a
 * Handler loop that advances mAutoAngle by 5 hundredths of a turn every 50 ms, converts it to
 * degrees in mAngle and redraws. The loop and onDraw share mAngle, and onAttachedToWindow resumes
 * the loop on reattachment once it has run.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private Paint mPaint;

    /**
     * Progress in degrees. onDraw rounds it down to a multiple of 15, so any value under 15
     * enlarges no dot.
     */
    int mAngle;

    private Handler mHandler = new Handler();

    /**
     * Stays 0 until the loop first runs; onAttachedToWindow uses that to decide whether to resume.
     */
    int mAutoAngle = 0;

    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (mAutoAngle == 100) {
                mAutoAngle = 0;
            }
            mAutoAngle = mAutoAngle + 5;
            // Converts hundredths to degrees: 5 gives 18, which onDraw draws at the 15 dot, and
            // 100 gives 360, the top dot.
            mAngle = (int) (360.0 * mAutoAngle / 100);
            invalidate();
            // Detached, the chain stops; onAttachedToWindow starts it again.
            if (isAttachedToWindow()) {
                mHandler.postDelayed(updateThread, 50);
            }
        }
    };

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(7);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int angle) {
        this.mAngle = angle;
        invalidate();
    }

    /**
     * Each call starts another self-reposting chain, which overwrites any setProgress value on
     * every tick while the view is attached.
     */
    public void setAutoProgress() {
        mHandler.post(updateThread);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto progress once started goes on, in one chain, when the view is attached again.
        if (mAutoAngle > 0) {
            mHandler.removeCallbacks(updateThread);
            mHandler.post(updateThread);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getWidth() / 2;
        // The centre is (cx, cx), with half the width used for y as well, so the circle sits 20 px
        // inside the left and top edges.
        int radius = cx - 20;

        for (int i = 1; i <= 360 / 15; i++) {
            int angle = i * 15;

            int startingPointX;
            int startingPointY;

            // The four axis points are set exactly: 90 is right, 180 bottom, 270 left and 360 top,
            // since 20 equals cx - radius.
            if (angle == 90) {
                startingPointX = cx + radius;
                startingPointY = cx;
            } else if (angle == 180) {
                startingPointX = cx;
                startingPointY = cx + radius;
            } else if (angle == 270) {
                startingPointX = 20;
                startingPointY = cx;
            } else if (angle == 360) {
                startingPointX = cx;
                startingPointY = 20;
            } else {
                startingPointX = 0;
                startingPointY = 0;
            }

            // Points on the axes keep the values above; all others are computed below
            int endingPointX = startingPointX;
            int endingPointY = startingPointY;

            // y grows downward. Within each quadrant the angle mod 90 gives the offsets: 120
            // leaves 30, so x = cx + radius*cos30 and y = cx + radius*sin30, right of and below
            // the centre.
            if (angle > 0 && angle < 180) {
                double angleInRadians = Math.toRadians(angle % 90);
                double sinOfAngle = Math.sin(angleInRadians);
                double cosOfAngle = Math.cos(angleInRadians);

                if (angle > 0 && angle < 90) {

                    double xOffSet = radius * sinOfAngle;
                    double yOffSet = radius * cosOfAngle;

                    endingPointX = (int) (cx + xOffSet);
                    endingPointY = (int) (cx - yOffSet);
                } else {
                    double xOffSet = radius * cosOfAngle;
                    double yOffSet = radius * sinOfAngle;

                    endingPointX = (int) (cx + xOffSet);
                    endingPointY = (int) (cx + yOffSet);
                }
            } else if (angle > 180 && angle < 360) {
                double angleInRadians = Math.toRadians(angle % 90);
                double sinOfAngle = Math.sin(angleInRadians);
                double cosOfAngle = Math.cos(angleInRadians);

                if (angle > 180 && angle < 270) {

                    double xOffSet = radius * sinOfAngle;
                    double yOffSet = radius * cosOfAngle;

                    endingPointX = (int) (cx - xOffSet);
                    endingPointY = (int) (cx + yOffSet);
                } else {
                    double xOffSet = radius * sinOfAngle;
                    double yOffSet = radius * cosOfAngle;

                    endingPointX = (int) (cx - yOffSet);
                    endingPointY = (int) (cx - xOffSet);
                }
            }

            // With a round cap, drawPoint paints a disc as wide as the stroke. The shared paint is
            // reset to 7 for every other dot so the 15 width marks only one.
            if (angle == mAngle - (mAngle % 15)) {
                mPaint.setStrokeWidth(15);
            } else {
                mPaint.setStrokeWidth(7);
            }
            canvas.drawPoint(endingPointX, endingPointY, mPaint);
        }
    }
}
