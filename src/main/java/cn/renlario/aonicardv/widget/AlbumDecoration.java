/*
 * Each DecorationBean marks a run of adapter positions that share a date. getItemOffsets and
 * onDraw both find the run that holds a position through getGroup, which returns the first match,
 * so the runs must not overlap. getItemOffsets reserves headerHeight above the first grid row of
 * each run, and onDraw paints a white band with the date in that space above the run's first item.
 */
package cn.renlario.aonicardv.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Date headers of the album grid: the first row of each date group gets room above it, and the
 * group's date is drawn there.
 */
public class AlbumDecoration extends RecyclerView.ItemDecoration {
    /**
     * This must equal the grid's span count, or the wrong items get the header space.
     */
    private static final int COLUMNS = 3;

    private List<DecorationBean> decorationBeanList;
    private Paint textPaint;
    private Paint bgPaint;
    private int headerHeight;
    private int textPadding;

    public AlbumDecoration(List<DecorationBean> decorationBeanList) {
        this.decorationBeanList = decorationBeanList;
        // The system density is used, not the density of the view's context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // 36 dp, which is 108 px at density 3.
        headerHeight = (int) (36 * density);
        textPadding = (int) (12 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(14 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        bgPaint = new Paint();
        bgPaint.setColor(Color.WHITE);
    }

    /**
     * The group holding position, or null.
     */
    private DecorationBean getGroup(int position) {
        if (decorationBeanList == null) return null;
        for (DecorationBean bean : decorationBeanList) {
            // The range is half-open: position 6 with count 4 covers positions 6 to 9.
            if (position >= bean.position && position < bean.position + bean.count) return bean;
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports -1, which matches no group that starts at 0 or later, so it
        // gets no offset.
        int position = parent.getChildAdapterPosition(view);
        DecorationBean group = getGroup(position);
        // The whole first row of a group sits below its header.
        if (group != null && position - group.position < COLUMNS) {
            outRect.top = headerHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so the header disappears once the group's first item
        // scrolls out of view.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            DecorationBean group = getGroup(position);
            if (group == null || group.position != position) continue;
            // The header's bottom edge lies at the child's top minus its top margin, so the band
            // fills the offset reserved above.
            int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
            int top = bottom - headerHeight;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, bgPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // fm.top is negative, so this centers the text: with a height of 108, top -30 and
            // bottom 8, the baseline sits 65 px below the band's top.
            float baseline = top + (headerHeight - fm.bottom - fm.top) / 2;
            c.drawText(group.date == null ? "" : group.date, parent.getPaddingLeft() + textPadding, baseline, textPaint);
        }
    }

    /**
     * 日期分组: the list position of the group's first item, its date and its item count.
     */
    public static class DecorationBean {
        /**
         * The adapter position of the group's first item; onDraw draws the header only above this
         * item.
         */
        public int position;
        public String date;
        public int count;

        public DecorationBean(int position, String date, int count) {
            this.position = position;
            this.date = date;
            this.count = count;
        }
    }
}
