/*
 * Checks that a page placed in MainActivity's content area gets its action bar title from the
 * ARG_TITLE_TEXT argument and receives the back key. It covers both a BaseListFragment and a plain
 * BaseFragment that supplies its own view.
 */
package mobi.ixlarel.library.core.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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

    /**
     * Counts back key calls and reports each as handled.
     */
    public static class Page extends BaseListFragment {
        int _backKeys;

        @Override
        public boolean onBackKeyPressed() {
            _backKeys++;
            return true;
        }
    }

    /**
     * Supplies an empty FrameLayout as its view, so only the back key path is under test.
     */
    public static class PlainPage extends BaseFragment {
        int _backKeys;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }

        @Override
        public boolean onBackKeyPressed() {
            _backKeys++;
            return true;
        }
    }

    // one press, a down and an up event, acts once
    private static void pressBack(MainActivity main) {
        // Only the down event must report being handled; the counters below show the up event
        // causes no second call.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
        // commitNow makes the page current at once, and settling runs any posted title update
        // before the check.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commitNow();
        TestSupport.settle();
        assertEquals("Cameras", main.getSupportActionBar().getTitle());
        pressBack(main);
        assertEquals(1, page._backKeys);

        PlainPage plain = new PlainPage();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content, plain).commitNow();
        TestSupport.settle();
        pressBack(main);
        // Each page keeps its own counter, so each heard exactly its one press.
        assertEquals(1, plain._backKeys);
    }
}
