package cn.renlario.aonicardv.util;

import cn.renlario.aonicardv.widget.AlbumDecoration;

import java.util.List;

/**
 * Span and column rules of the 3-column album grid built from the date groups.
 */
public class AoniBeanDecorationUtils {
    private static final int COLUMNS = 3;

    /**
     * The last item of a group takes the rest of its row, so the next group starts a new row.
     */
    public static int getSpanSize(List<AlbumDecoration.DecorationBean> list, int position) {
        AlbumDecoration.DecorationBean group = getGroup(list, position);
        if (group == null) return 1;
        int index = position - group.position;
        if (index == group.count - 1) {
            return COLUMNS - index % COLUMNS;
        }
        return 1;
    }

    /**
     * Column of the item inside its group: 0 left, 1 middle, 2 right.
     */
    public static int getDirectionByItemPosition(List<AlbumDecoration.DecorationBean> list, int position) {
        AlbumDecoration.DecorationBean group = getGroup(list, position);
        if (group == null) return position % COLUMNS;
        return (position - group.position) % COLUMNS;
    }

    private static AlbumDecoration.DecorationBean getGroup(List<AlbumDecoration.DecorationBean> list, int position) {
        if (list == null) return null;
        for (AlbumDecoration.DecorationBean bean : list) {
            if (position >= bean.position && position < bean.position + bean.count) return bean;
        }
        return null;
    }
}
