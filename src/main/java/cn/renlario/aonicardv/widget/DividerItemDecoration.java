package cn.renlario.aonicardv.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A 1-px gap after each item of a list (to the right when horizontal, below when vertical), as
 * SlideSelectView counts it: one item width plus one pixel per step.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation;

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 1, 0);
        } else {
            outRect.set(0, 0, 0, 1);
        }
    }
}
