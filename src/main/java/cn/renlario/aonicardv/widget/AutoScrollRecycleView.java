package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that follows a Scroller: SlideSelectView starts the Scroller and invalidates, and
 * each frame scrolls by the Scroller's step. The Scroller's X is cumulative.
 */
public class AutoScrollRecycleView extends RecyclerView {
    private Scroller scroller;
    private int lastX;

    public AutoScrollRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroller(Scroller scroller) {
        this.scroller = scroller;
        lastX = scroller == null ? 0 : scroller.getCurrX();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller != null && scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollBy(x - lastX, 0);
            lastX = x;
            postInvalidate();
        }
    }
}
