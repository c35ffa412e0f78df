/*
 * Draws a fixed selection box over the centre of an AutoScrollRecycleView strip, tracks which real
 * item sits in it, and reports that item and the visible real range to two listeners. The code
 * treats real item k as adapter position k + visibleItemCount/2, so the strip has visibleItemCount
 * - 1 more positions than real items; helper methods convert between the two numberings. While the
 * user drags, onScrolled moves the current item by as far as the first visible position moved.
 * When scrolling goes idle, autoSlideToOptimalItem snaps the nearest item into the box through the
 * shared Scroller and reports the result. setSelectItem drives the same Scroller from code, using
 * mStartItem as the last known first visible position.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;

public class SlideSelectView extends View {

    private Paint mPaint;
    private int mSelectBoxLeft;   //选框左边固定距离
    private int mSelectBoxRight;  //选框右边固定距离
    /**
     * Width of one item in pixels, which is also the width of the selection box; it is set once in
     * init from the display width, not from the view width.
     */
    private double mItemWidth;
    private int mScreenWidth;
    private int mVisibleItemCount;//显示多少个Item，值须为奇数
    private int mCurrentItem;     //当前选中Item的位置
    private int mStartItem;       //当前显示的第一个Item的位置
    /**
     * Number of real items; the adapter is taken to hold this plus mVisibleItemCount - 1
     * positions, see getRealItemCount.
     */
    private int mRightItemCount;
    private Scroller mScroller;   //控制RecycleView滑动的动画
    private AutoScrollRecycleView mRecyclerView;
    private OnScrollSelectListener mOnScrollSelectListener;
    private OnGetThumbnailListener mOnGetThumbnailListener;
    private Handler handler = new Handler();
    /**
     * False while a scroll started by this view runs, so onScrolled skips its own position
     * tracking; any non-idle scroll state sets it back to true.
     */
    private boolean isFromUserScroll = true;
    public SlideSelectView(Context context, AttributeSet attrs, AutoScrollRecycleView recyclerView, int visibleItemCount, int rightItemCount, int selectItem) {
        super(context, attrs);
        mRecyclerView = recyclerView;
        mCurrentItem = selectItem;
        mVisibleItemCount = visibleItemCount;
        mRightItemCount = rightItemCount;
        init();
    }

    public SlideSelectView(Context context, AutoScrollRecycleView recyclerView, int visibleItemCount, int rightItemCount, int selectItem) {
        this(context, null, recyclerView, visibleItemCount, rightItemCount, selectItem);
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.btn_com_background));
        mPaint.setStrokeWidth(5); //设置画笔宽度
        mPaint.setStyle(Paint.Style.STROKE); //空心
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // One pixel per gap between visible items is taken off first, matching the itemWidth + 1
        // step in setSelectItem, and the int division happens before widening; e.g. width 1080 and
        // 5 items give (1080 - 4) / 5 = 215.
        mItemWidth = (mScreenWidth - mVisibleItemCount + 1) / mVisibleItemCount; //item的宽度
        final int[] range = calculateDisplayRange(mCurrentItem, mVisibleItemCount, mRightItemCount);
        int start = range[0];
        // With adapter position start first, mVisibleItemCount/2 positions come before the centre,
        // so real item mCurrentItem lands under the box.
        mRecyclerView.scrollToPosition(start); //跳转
        mRecyclerView.setScroller(mScroller); //自定义平滑滚动

        //延迟发送消息，等待刷新完成后，再获取默认选中缩率图
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener fields are still null while the constructor runs, so the delayed
                // post lets setters called right after construction take effect; e.g. 5 visible
                // and range [3, 7] report start 1 and end 5.
                notifyGetThumbnail(getRightStartItem(range[0]), getRightEndItem(range[1]));
                notifyItemSelected(mCurrentItem, true);
            }
        }, 20);
        // Set synchronously, before the posted runnable runs, so onScrolled and setSelectItem
        // measure later moves from this start.
        mStartItem = range[0];
    }

    /**
     * Returns the first and last adapter positions visible when real item pos is centered, with
     * the end clamped to the last padded position. It also stores rightItemCount into
     * mRightItemCount. E.g. 10 items, 5 visible, pos 3: [3, 7].
     */
    private int[] calculateDisplayRange(int pos, int itemCount, int rightItemCount) {
        int[] outRange = new int[2];
        int mid;
        if (itemCount % 2 == 0) {
            // An even count has no single centre position for the selection box.
            throw new IllegalArgumentException("visibleItemCount is not an odd number");
        }

        mid = itemCount / 2;
        int realStart;
        int realEnd;
        int realItemCount = getRealItemCount(rightItemCount);
        realStart = pos;
        // realItemCount is the padded count; e.g. 10 real items and 5 visible give 14, so pos 12
        // (12 + 2 >= 14) clamps the end to 13 instead of 16.
        if (pos + mid >= realItemCount) {
            realEnd = realItemCount - 1;
        } else {
            realEnd = realStart + itemCount - 1;
        }
        outRange[0] = realStart;
        outRange[1] = realEnd;
        return outRange;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Box edges are recomputed from the real view width on each draw and stored, because
        // autoSlideToOptimalItem measures item offsets against mSelectBoxLeft; before the first
        // draw it is still 0.
        mSelectBoxLeft = (int) ((getWidth() / 2) - (mItemWidth / 2));
        mSelectBoxRight = (int) ((getWidth() / 2) + (mItemWidth / 2));
        // Outline only, inset 4 pixels at top and bottom.
        canvas.drawRect(mSelectBoxLeft, 4, mSelectBoxRight, getHeight() - 4, mPaint);
    }

    private void notifyGetThumbnail(int headPos, int footPos) {
        if (mOnGetThumbnailListener != null) {
            mOnGetThumbnailListener.getThumbnail(headPos, footPos);
        }
    }

    private void notifyItemSelected(int selectItem, boolean isFromUser) {
        if (mOnScrollSelectListener != null) {
            mOnScrollSelectListener.onItemSelected(selectItem, isFromUser);
        }
    }

    /***
     * 自动滑动到Item居中的位置
     */
    private void autoSlideToOptimalItem(int firstItem, int endItem, boolean isFromUser) {
        int offsetX = 0;
        int i;
        // Walks visible adapter positions from the left and stops at the first item whose left
        // edge lies less than one item width right of the box edge; positions without a bound view
        // are skipped.
        for (i = firstItem; i <= endItem; i++) {
            if (mRecyclerView.findViewHolderForAdapterPosition(i) == null || mRecyclerView.findViewHolderForAdapterPosition(i).itemView == null)
                continue;
            offsetX = mRecyclerView.findViewHolderForAdapterPosition(i).itemView.getLeft() - mSelectBoxLeft; //偏移量
            // Less than half an item past the box edge: this item is chosen, and the positive
            // offset pulls it left into the box.
            if (offsetX >= 0 && offsetX <= (mItemWidth / 2)) {//Item在左侧位置
                mCurrentItem = i;
                break;
            } else if (offsetX > (mItemWidth / 2) && offsetX < mItemWidth) { //Item在右侧位置
                mCurrentItem = i - 1; //选中左边一个Item
                offsetX = -(int) (mItemWidth - Math.abs(offsetX));
                break;
            }
        }
        //没有可对齐的Item时，回到第一个位置且不偏移
        if (i > endItem) {
            mCurrentItem = 0;
            offsetX = 0;
        }

        // Converts the adapter position to a real index by subtracting mVisibleItemCount/2,
        // floored at 0.
        mCurrentItem = getRightItemPosition(mCurrentItem); //得到正确的Item位置
        // Cleared before the scroll starts so that the movement this method causes is not counted
        // again in onScrolled.
        isFromUserScroll = false;
        startScroll(offsetX); //平滑移动
        // range[0] equals mCurrentItem, which becomes the expected first visible adapter position
        // once the snap finishes.
        int[] range = calculateDisplayRange(mCurrentItem, mVisibleItemCount, mRightItemCount);
        int start = range[0];
        int end = range[1];
        mStartItem = start;
        notifyGetThumbnail(getRightStartItem(start), getRightEndItem(end));
        notifyItemSelected(mCurrentItem, isFromUser);
    }

    /***
     * 设置要选中的Item
     *
     * @param selectItem 要选中的Item
     */
    public void setSelectItem(int selectItem) {
        this.mCurrentItem = selectItem;
        isFromUserScroll = false;
        int[] range = calculateDisplayRange(selectItem, mVisibleItemCount, mRightItemCount);
        int start = range[0];
        int end = range[1];
        // Each item step is mItemWidth plus one pixel of gap; e.g. width 215, mStartItem 2 and
        // selectItem 5 give 3 * 216 = 648 pixels, and the offset is negative when moving back.
        int offsetX = (int) ((start - mStartItem) * mItemWidth + (start - mStartItem));
        mStartItem = start;
        startScroll(offsetX); //平滑移动
        // Unlike autoSlideToOptimalItem, only the thumbnail listener is told here; onItemSelected
        // is not called.
        notifyGetThumbnail(getRightStartItem(start), getRightEndItem(end));
    }

    private void startScroll(int offsetX) {
        // Aborting first jumps the Scroller to the end of any running scroll, so getCurrX returns
        // that end and the new 1000 ms scroll adds offsetX on top of it.
        mScroller.abortAnimation();
        mScroller.startScroll(mScroller.getCurrX(), 0, offsetX, 0, 1000);
        mRecyclerView.invalidate();//触发平滑滚动
    }

    /**
     * Maps an adapter position to a real index by removing the mVisibleItemCount/2 leading
     * positions; positions up to that count map to 0, e.g. 5 visible and position 1 give 0.
     */
    public int getRightItemPosition(int position) {
        //第一item位置
        int firstPos = position - mVisibleItemCount / 2;
        if (firstPos <= 0) {
            return 0;
        }
        return firstPos;
    }

    /**
     * Inverse of getRightItemPosition: adds mVisibleItemCount/2 and clamps to the last adapter
     * position, so the adapter must already be set.
     */
    public int getRealItemPosition(int position) {
        int headPos;
        int itemSize;
        itemSize = mVisibleItemCount / 2;
        int realPos = position + itemSize;
        int realSize = mRecyclerView.getAdapter().getItemCount();
        if (realPos >= realSize) {
            headPos = realSize - 1;
        } else {
            headPos = realPos;
        }

        return headPos;
    }

    /**
     * Same mapping as getRightItemPosition, used for the first position of a range sent to the
     * thumbnail listener.
     */
    public int getRightStartItem(int position) {
        int itemSize;
        //第一item位置
        itemSize = mVisibleItemCount / 2;
        int firstPos = position - itemSize;
        int startPos = 0;
        if (firstPos <= 0) {
            startPos = 0;
        } else {
            startPos = firstPos;
        }
        return startPos;
    }

    /**
     * Subtracts mVisibleItemCount/2 and caps the result at the last real item; e.g. 5 visible, 10
     * real items and position 13 give 9.
     */
    public int getRightEndItem(int position) {
        int itemSize;
        //第一item位置
        itemSize = mVisibleItemCount / 2;
        int firstPos = position - itemSize;
        int endPos;
        if (firstPos > mRightItemCount - 1) {
            endPos = mRightItemCount - 1;
        } else {
            endPos = firstPos;
        }

        return endPos;
    }

    public int getRealItemCount(int rightItemCount) {
        mRightItemCount = rightItemCount;
        // e.g. 10 real items and 5 visible give 14 adapter positions.
        int count = mRightItemCount + mVisibleItemCount - 1;
        return count;
    }

    public void setRightItemCount(int rightItemCount) {
        this.mRightItemCount = rightItemCount;
    }

    /**
     * True only for adapter positions that hold real items, from mVisibleItemCount/2 to
     * mVisibleItemCount/2 + mRightItemCount - 1; e.g. 5 visible and 10 items give 2 to 11.
     */
    public boolean isUpdateItem(int position) {
        int itemCount = mVisibleItemCount / 2;
        int startItem = itemCount - 1;
        int endItem = mVisibleItemCount / 2 + mRightItemCount;
        return position > startItem && position < endItem;
    }

    public interface OnScrollSelectListener {
        /***
         * 选中回调
         *
         * @param selectItem 选中的Item
         * @param isFromUser 用户选中True  ，非用户选中False
         */
        void onItemSelected(final int selectItem, boolean isFromUser);
    }

    public interface OnGetThumbnailListener {

        /**
         * 获取缩略图
         *
         * @param startPosition 可见范围的开始Item
         * @param endPosition   可见范围的结束Item
         */
        public void getThumbnail(int startPosition, int endPosition);

        public void stopGetThumbnail();
    }

    public void setOnOnGetThumbnailListener(OnGetThumbnailListener listener) {
        this.mOnGetThumbnailListener = listener;
    }

    public void setOnScrollSelectListener(OnScrollSelectListener listener) {
        this.mOnScrollSelectListener = listener;
    }

    /**
     * Links RecyclerView scrolling to selection: the idle state triggers a snap, and every other
     * state marks movement as the user's.
     */
    RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Last reported scroll state, read in onScrolled so callbacks are sent only while the
        // strip is moving.
        private int state;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            state = newState;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visible = linearManager.findFirstVisibleItemPosition();
                int end = linearManager.findLastVisibleItemPosition();
                autoSlideToOptimalItem(visible, end, true); //动画对齐
            } else {
                isFromUserScroll = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (isFromUserScroll) {
                LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visible = linearManager.findFirstVisibleItemPosition();
                int end = linearManager.findLastVisibleItemPosition();

                // The current item shifts by as many positions as the first visible one moved,
                // e.g. mStartItem 3 and visible 5 add 2.
                mCurrentItem += (visible - mStartItem); //判断当前选中Item
                mStartItem = visible; //当前显示的第一个View的位置
                // Callbacks go out only while dragging or settling; the final position is reported
                // by the snap at idle.
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    notifyGetThumbnail(getRightStartItem(visible), getRightEndItem(end));
                    notifyItemSelected(mCurrentItem, false); //提示选中Item，监听回调
                }
            }
        }
    };
}
