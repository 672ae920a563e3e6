package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.R;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    public static class Page extends BaseListFragment {
        int _backKeys;

        @Override
        public boolean onBackKeyPressed() {
            _backKeys++;
            return true;
        }
    }

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void titleFromArgumentsAndBackKey() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Page page = new Page();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_TITLE_TEXT, "Cameras");
        page.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
        TestSupport.settle();
        assertEquals("Cameras", main.getSupportActionBar().getTitle());
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page._backKeys);
    }
}
