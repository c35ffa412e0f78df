/*
 * Checks the span size and grid column that AoniBeanDecorationUtils gives each position, for date
 * groups described by DecorationBean as start, title and count. It also checks the fallback used
 * while no groups exist yet.
 */
package cn.renlario.aonicardv.module.ui.album;

import cn.renlario.aonicardv.util.AoniBeanDecorationUtils;
import cn.renlario.aonicardv.widget.AlbumDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The grid's span/column rules the album tabs lay out with.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumGroupingTest {

    @Test
    public void lastItemOfAGroupFillsItsRow() {
        // groups: 2 items at 0-1, 4 items at 2-5
        List<AlbumDecoration.DecorationBean> beans = Arrays.asList(
                new AlbumDecoration.DecorationBean(0, "2024-05-02", 2),
                new AlbumDecoration.DecorationBean(2, "2024-05-01", 4));
        int[] spans = new int[6];
        int[] columns = new int[6];
        for (int i = 0; i < 6; i++) {
            spans[i] = AoniBeanDecorationUtils.getSpanSize(beans, i);
            columns[i] = AoniBeanDecorationUtils.getDirectionByItemPosition(beans, i);
        }
        // The numbers imply three columns: items fill columns 0, 1, 2 in turn, and the last of a
        // group spans what is left of its row. Item 1 sits in column 1 and so spans 2. Item 5
        // starts a new row in column 0 and so spans 3.
        assertEquals("[1, 2, 1, 1, 1, 3]", Arrays.toString(spans));
        assertEquals("[0, 1, 0, 1, 2, 0]", Arrays.toString(columns));
        // before the first grouping the adapters pass null
        assertEquals(1, AoniBeanDecorationUtils.getSpanSize(null, 4));
        // With null groups, any position gets span 1 and column 1.
        assertEquals(1, AoniBeanDecorationUtils.getDirectionByItemPosition(null, 4));
    }
}
