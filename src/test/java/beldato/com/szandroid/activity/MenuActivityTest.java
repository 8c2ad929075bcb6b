/*
 * Tests that the menu grid shows, in a fixed order, only the tiles that the logged-in account may
 * use, and that tapping a tile opens its screen.
 */
package beldato.com.szandroid.activity;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import beldato.com.szandroid.AppTestBase;
import beldato.com.szandroid.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest extends AppTestBase {

    private List<String> tiles(String account, String password) {
        // The account that logs in decides which tiles the menu builds.
        loginAs(account, password);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridview);
        List<String> names = new ArrayList<>();
        // Reads the grid's child views, so only tiles that were laid out are counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_grid_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheAllowedScreensInTheGivenOrder() {
        assertEquals(Arrays.asList("汽车登记", "火车登记", "汽车现场确认", "汽车监装确认", "火车装车确认",
                "火车出厂确认", "汽车出厂确认", "手机定位信息", "粗苯车辆批次号处理"), tiles("admin", "123456"));
        // The "zhang" account is allowed only three of the screens that admin sees.
        assertEquals(Arrays.asList("汽车登记", "汽车出厂确认", "手机定位信息"), tiles("zhang", "111111"));
    }

    @Test
    public void aTileOpensItsScreen() {
        assertTrue(openFromMenu("粗苯车辆批次号处理") instanceof SelectCbActivity);
    }
}
