package smartphone;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorretor.wim.AppRunner;
import com.dorretor.wim.Env;
import com.dorretor.wim.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class MainActivityTest {

    @Test
    public void firstFixShowsToolbarDrawerAndLostAds() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView15).getVisibility());
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter().getItemCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AdsLostList);
        assertEquals(main.getString(R.string.menu_3), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void drawerRowsSwitchScreensWithTheirTitles() throws Exception {
        Env.start();
        MainActivity main = Env.launch();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        Class<?>[] screens = {AdsFindList.class, AdsLostList.class, Code.class, BureauList.class, Param.class, Help.class, About.class};
        int[] titles = {R.string.menu_2, R.string.menu_3, R.string.menu_4, R.string.menu_5, R.string.menu_6, R.string.menu_7, R.string.menu_8};
        for (int row = 1; row <= 7; row++) {
            Env.layout(drawer);
            drawer.getChildAt(row).performClick();
            Env.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[row - 1], shown.getClass());
            assertEquals(main.getString(titles[row - 1]), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }
}
