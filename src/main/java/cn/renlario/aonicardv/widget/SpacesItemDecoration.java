/*
 * Adds a gap of space pixels before the first item and after the item at position thumbnailsCount
 * - 1 of a horizontal strip, with no gap between items.
 */
package cn.renlario.aonicardv.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.util.LogUtil;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    /**
     * Compared with adapter positions, so it has to match the adapter's item count for the right
     * gap to land on the last item.
     */
    private int thumbnailsCount;

    public SpacesItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        LogUtil.e("llcTest0903","---------position:" + position);
        LogUtil.e("llcTest0903","---------thumbnailsCount:" + thumbnailsCount);
        // Checked first, so a single thumbnail gets only the left gap; a view reporting position
        // -1 gets no gap unless thumbnailsCount is 0.
        if(position == 0){
            outRect.left = space;
            outRect.right = 0;
        }else if(position == this.thumbnailsCount - 1){
            outRect.left = 0;
            outRect.right = space;
        }else{
            outRect.left = 0;
            outRect.right = 0;
        }

    }

}
