/*
 * Draws a 270° dial for a list of string values and lets the user pick one by touching near its
 * ticks. setValues stores the values, finds the starting index and sizes mArcVerticalHeight. Each
 * onDraw paints the track, a gradient progress arc whose sweep is mCurrentAngle, tick marks with
 * labels on both halves, and the selected value in the centre. onTouchEvent turns the touch height
 * into an index using the tick gaps that onDraw last stored, then animates mCurrentAngle toward
 * that index. It reports the index to the listener when the finger lifts. setValues must run
 * before the first draw or touch, since both read mValues and mArcVerticalHeight.
 */
package cn.renlario.aonicardv.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class EVMeterView extends View implements ValueAnimator.AnimatorUpdateListener {
    private Paint mPaint;

    /**
     * 渐变色环参数
     */
    private LinearGradient mLinearGradient;
    /**
     * With null positions, LinearGradient spaces these stops evenly along its diagonal from
     * (128,128) to (width−128, height−128).
     */
    private int   mColors[] = {0xff33BBFF ,
            0xff139CE1, 0xff129B22,
            0xfffff721, 0xffffb745,
            0xffff7a22};
    /**
     * 当前进度
     */
    private float mCurrentAngle;
    /**
     * 进度条宽度
     */
    public static final int DEFAULT_RING_WIDTH = 20;
    /**
     * 内边框大小
     */
    public static final int DEFAULT_PADDING = 138;
    /**
     * 数值显示大小
     */
    public static final int DEFAULT_VALUE_DISPLAY_SIZE = 128;

    /**
     * Reused on each draw rather than allocated there; mRectF holds the track bounds and mRect the
     * measured bounds of the centre text.
     */
    private RectF mRectF = new RectF();
    private Rect mRect = new Rect();

    private String[] mValues;
    /**
     * Vertical gaps between neighbouring ticks on one half of the dial, index 0 being the lowest
     * gap. onDraw fills them and onTouchEvent sums them, so a touch before the first draw sees all
     * zeros.
     */
    private float[] mArcVerticalHeight;

    /**
     * Index into mValues; indices run from the bottom-left tick up over the top and down to the
     * bottom-right tick.
     */
    private int mSelectPosition;
    private OnSelectListener mOnSelectListener;

    /**
     * 值所在索引
     */
    public interface OnSelectListener {
        /**
         * Receives mSelectPosition, an index into the values array, and is called only on
         * ACTION_UP.
         */
        void onSelect(int progress);
    }
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public EVMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor leaves mValues null, so setValues has to be called before the view is
        // drawn.
        init();
    }

    public EVMeterView(Context context, String[] items, String defaultValue) {
        super(context, null);
        init();
        setValues(items, defaultValue);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xffD9F6FF);
        mPaint.setStrokeWidth(DEFAULT_RING_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // An ObjectAnimator with no target or property, used only as a float animator: each frame
        // reaches onAnimationUpdate, which copies the value into mCurrentAngle and redraws.
        mSlideAnimator = new ObjectAnimator();
        mSlideAnimator.setDuration(680);
        mSlideAnimator.setInterpolator(new AccelerateInterpolator());
        mSlideAnimator.addUpdateListener(this);
    }

    public void setValues(String[] values, String currentValue) {
        this.mValues = values;
        int currentPosition = getCurrentPosition(currentValue);
        mSelectPosition = currentPosition;
        // One slot per gap between the n/2 + 1 ticks on a half dial; 7 values give 3 gaps.
        mArcVerticalHeight = new float[mValues.length / 2];
        // Starts from the current sweep, so a repeated setValues glides from the old selection
        // instead of jumping.
        startAnimateByPosition(currentPosition);
    }

    /**
     * Linear search for the first entry equal to currentValue; returns 0 when none matches, so an
     * unknown value selects the first entry.
     */
    private int getCurrentPosition(String currentValue) {
        int position = 0;
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i].equals(currentValue)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The tick maths uses one centre value for both axes, so a non-square layout fails on its
        // first draw.
        if(getWidth()!=getHeight()){
            throw new IllegalArgumentException(" Width and height must be equal ! ");
        }

        {//画背景圆弧弧
            // Every paint property is set again because drawValue on the previous frame left the
            // paint in FILL style with a square cap and another colour.
            mPaint.setColor(0xffD9F6FF);
            mPaint.setStrokeWidth(DEFAULT_RING_WIDTH);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mRectF.setEmpty();
            mRectF.set(DEFAULT_PADDING,
                    DEFAULT_PADDING, getWidth() - DEFAULT_PADDING, getHeight() - DEFAULT_PADDING);
            // Android angles run clockwise from 3 o'clock, so the track starts at bottom-left
            // (135°), passes the top and ends at bottom-right, leaving a 90° gap below.
            canvas.drawArc(mRectF, 135, 270, false, mPaint);
        }
        {//画进度圆弧
            // A sweep of 0, which index 0 gives, draws no progress arc.
            if (mCurrentAngle > 0) {
                // The gradient is built once from the view size at the first draw that has
                // progress, and it does not follow later size changes.
                if(mLinearGradient==null){
                    //首次绘制进度时创建渐变
                    mLinearGradient = new LinearGradient(DEFAULT_VALUE_DISPLAY_SIZE,DEFAULT_VALUE_DISPLAY_SIZE,getWidth()-DEFAULT_VALUE_DISPLAY_SIZE,
                            getHeight()-DEFAULT_VALUE_DISPLAY_SIZE, mColors, null, Shader.TileMode.CLAMP);
                }
                mPaint.setShader(mLinearGradient);
                canvas.drawArc(mRectF, 135, mCurrentAngle, false, mPaint);
            }
        }
        {//画刻度与数值
            mPaint.setStrokeWidth(7);
            mPaint.setShader(null);
            // Angle between neighbouring ticks; 7 values give 45°, and index k maps to a sweep of
            // k times this, as in startAnimateByPosition.
            float itemAngle = 270.0f / (mValues.length - 1);
            int lengthOfLine = 10;
            // For a square view of width w, centerPoint works out to w/2 rounded down; radiusInner
            // is 10 px larger than the track radius, so ticks reach outward from the ring.
            int radius = (getWidth() - (DEFAULT_PADDING * 2)) / 2;
            int radiusInner = radius + lengthOfLine;
            int centerPoint = radius + DEFAULT_PADDING;
            // Refreshed on every draw so touch handling uses gaps that match the current size.
            setArcVerticalHeight(itemAngle, 45, centerPoint, radiusInner);
            drawValue(canvas, itemAngle, radius, radiusInner, centerPoint);
        }
    }

    /**
     * Walks values.length / 2 + 1 tick angles from 45° up to the top. Past 90° y is taken above
     * the centre, as in drawValue, and the absolute value keeps each gap positive. With 7 values
     * and radius r the gaps are about 0.707r, 0.707r and 0.293r; with 5, 1.09r and 0.617r.
     */
    private void setArcVerticalHeight(float itemAngle,
                                      float currentAngle, int centerPoint, int radiusInner) {
        float lastYAxis = 0;
        for (int i = 0; i < ((mValues.length / 2) + 1); i++) {
            float xAxisOuter = (float) (centerPoint - radiusInner * Math.sin(Math.toRadians(currentAngle)));
            float yAxisOuter = (float) (centerPoint + (currentAngle > 90 ? -1 : 1) * Math.sqrt(Math.pow(radiusInner, 2) - Math.pow(xAxisOuter - centerPoint, 2)));
            if (i != 0) {
                mArcVerticalHeight[i - 1] = Math.abs(lastYAxis - yAxisOuter);
            }
            currentAngle += itemAngle;
            lastYAxis = yAxisOuter;
        }
    }

    /**
     * 绘制每项的值
     * @param itemAngle
     * @param radius
     * @param radiusInner
     * @param centerPoint
     */
    private void drawValue(Canvas canvas, float itemAngle, int radius,
                           int radiusInner, int centerPoint) {
        // Here the angle is measured from straight down through the left side, so 45° is the
        // track's bottom-left end and 180° the top; with an odd count the last pass (i == n/2)
        // lands on the top.
        float currentAngle = 45;
        for (int i = 0; i < (mValues.length / 2) + 1; i++) {

            // The *Right x values fall left of centre (centre − r·sin a) and the *Left ones mirror
            // them to the right; both halves share the same y.
            float xAxisRight = (float) (centerPoint - radius * Math.sin(Math.toRadians(currentAngle)));
            float xAxisRightInner = (float) (centerPoint - radiusInner * Math.sin(Math.toRadians(currentAngle)));

            float xAxisLeft = (float) (centerPoint + radius * Math.sin(Math.toRadians(currentAngle)));
            float xAxisLeftInner = (float) (centerPoint + radiusInner * Math.sin(Math.toRadians(currentAngle)));

            float yAxisRight = 0;
            float yAxisRightInner = 0;
            // Past 90° the point lies above the centre, so the root is subtracted; at 135° with
            // radius 200 the y is centre − 141.
            if (currentAngle > 90) {
                yAxisRightInner = (float) (centerPoint - Math.sqrt(Math.pow(radiusInner, 2) - Math.pow(xAxisRightInner - centerPoint, 2)));
                yAxisRight = (float) (centerPoint - Math.sqrt(Math.pow(radius, 2) - Math.pow(xAxisRight - centerPoint, 2)));
            } else {
                yAxisRightInner = (float) (centerPoint + Math.sqrt(Math.pow(radiusInner, 2) - Math.pow(xAxisRightInner - centerPoint, 2)));
                yAxisRight = (float) (centerPoint + Math.sqrt(Math.pow(radius, 2) - Math.pow(xAxisRight - centerPoint, 2)));
            }

            mPaint.setColor(0xffff7a22);
            mPaint.setStrokeWidth(7);
            mPaint.setStrokeCap(Paint.Cap.SQUARE);

            canvas.drawLine(xAxisRight, yAxisRight, xAxisRightInner, yAxisRightInner, mPaint);
            canvas.drawLine(xAxisLeft, yAxisRight, xAxisLeftInner, yAxisRightInner, mPaint);


            mPaint.setColor(0xff000000);
            mPaint.setStrokeWidth(2);
            mPaint.setStyle(Paint.Style.FILL);

            // 12sp converted to pixels for the current display density.
            float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12,getContext().getResources().getDisplayMetrics());
            mPaint.setTextSize(fontSize);
            // Side ticks get mirrored labels, index i on the left and n−1−i on the right; the top
            // tick gets a single label nudged up. All offsets are fixed pixels.
            if(i!=mValues.length / 2) {
                canvas.drawText(mValues[i], xAxisRightInner - 90, yAxisRightInner - 20, mPaint);
                canvas.drawText(mValues[mValues.length - 1 - i], xAxisLeftInner + 30, yAxisRightInner - 20, mPaint);
            } else {
                canvas.drawText(mValues[i], xAxisRightInner - 16, yAxisRightInner - 40, mPaint);
            }

            currentAngle = currentAngle + itemAngle;
        }

        //在中间画当前选中的值
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 36, getContext().getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xFF139CE1);
        mPaint.setTextSize(fontSize);
        if (mSelectPosition < 0) {
            mSelectPosition = 0;
        }
        mRect.setEmpty();
        String currentValue = mValues[mSelectPosition];
        // Only the displayed text becomes "+0"; the stored value is unchanged.
        if ("0".equals(currentValue)) {
            currentValue = "+0";
        }
        // The measured bounds centre the text: x starts half its width left of centre and the
        // baseline sits half its height below centre.
        mPaint.getTextBounds(currentValue, 0, currentValue.length(), mRect);
        canvas.drawText(currentValue,
                getWidth() / 2 - mRect.width()/2,
                getWidth() / 2 + mRect.height()/2,
                mPaint);
    }

    /**
     * 触摸事件相应
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action){
            // Only MOVE and UP are handled; the true returned below also consumes ACTION_DOWN,
            // which Android requires before it delivers the rest of the gesture.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:{
                // length is an int, so each += truncates the running sum: gaps 141.4, 141.4 and
                // 58.6 give 141, 282, then 340.
                int length = 0;
                for(int i=0; i<mArcVerticalHeight.length; i++) {
                    length += mArcVerticalHeight[i];
                }

                float x = getWidth() - DEFAULT_VALUE_DISPLAY_SIZE;
                float y = length + DEFAULT_VALUE_DISPLAY_SIZE;
                if(checkBoundary(event.getX(), event.getY(), (int)x, (int)y)){
                    int position = 0;
                    //命中的分段索引
                    int index = 0;
                    float top = 0;
                    int totalTop = 0;
                    // On the left half, top counts upward from the band bottom (0 at y = 128 +
                    // length) and gaps are walked from the lowest. With length 340, a touch at y =
                    // 300 gives top 168, reached in gap 1, so position 2.
                    if(event.getX() <= getWidth() / 2) {
                        top = length - event.getY() + DEFAULT_VALUE_DISPLAY_SIZE;
                        if (top > length) {
                            top = length;
                        }
                        for(int i=0; i<mArcVerticalHeight.length; i++){
                            totalTop += mArcVerticalHeight[i];
                            if(totalTop >= top) {
                                position = i + 1;
                                index = i;
                                break;
                            }
                        }
                    }else{
                        // On the right half, top counts downward from y = 128 and gaps are walked
                        // from the topmost, so position grows toward the bottom-right end.
                        top = event.getY() - DEFAULT_VALUE_DISPLAY_SIZE;
                        if(top > length){
                            top = length;
                        }
                        for(int i=mArcVerticalHeight.length - 1; i>=0; i--){
                            totalTop += mArcVerticalHeight[i];
                            if(totalTop >= top) {
                                position = mArcVerticalHeight.length - i;
                                index = i;
                                break;
                            }
                        }
                    }
                    // excess is negative, and excess plus the gap is how far into that gap the
                    // touch lies; under half a gap the lower tick wins. For the left example, −114
                    // + 141.4 = 27.4 < 70.7, so position becomes 1.
                    float excess = top - totalTop;
                    if((excess + mArcVerticalHeight[index]) <
                            mArcVerticalHeight[index]/2){
                        position --;
                    }
                    // Right-half positions count from the top tick. With 7 values and y = 150, top
                    // 22 lands in the last gap; position 1 rounds to 0 and becomes index 3, the
                    // top value.
                    if(event.getX() > getWidth()/2){
                        position += mValues.length/2;
                    }
                    mSelectPosition = position;
                    startAnimateByPosition(position);
                }
                // Fires on every ACTION_UP, even outside the hit box, with whatever selection is
                // current.
                if (mOnSelectListener != null) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        mOnSelectListener.onSelect(mSelectPosition);
                    }
                }
                break;
            }
        }
        return true;
    }

    ObjectAnimator mSlideAnimator;
    /**
     * The target sweep is position × itemAngle, so the last index gives 270°; a running animation
     * gets new start and end values and keeps going without restarting.
     */
    private void startAnimateByPosition(final int position) {
        float itemAngle = 270.0f / (mValues.length - 1);
        float currentAngle = position * itemAngle;

        mSlideAnimator.setFloatValues(mCurrentAngle, currentAngle);
        if(!mSlideAnimator.isStarted()) {
            mSlideAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mCurrentAngle = (float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Bounds are inclusive: y from 108 (padding − 30) to the band bottom, and x from 128 to the
     * given right edge plus 40.
     */
    private boolean checkBoundary(float eventX, float eventY, int x, int y){
        if(eventY < DEFAULT_PADDING - 30){
            return false;
        } else if(eventY > y){
            return false;
        }

        if(eventX < DEFAULT_VALUE_DISPLAY_SIZE){
            return false;
        } else if(eventX > x + 40){
            return false;
        }
        return true;
    }

}
