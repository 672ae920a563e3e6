/*
 * Robolectric tests of the SpeechLocaleSetting page. open registers five voices with the shadowed
 * text-to-speech engine, builds MainActivity, swaps a new page into the content container and
 * returns its locale list. listsTicksAndSpeaks checks that the list puts the default locale first
 * and the voice locales after it, then taps rows to check the tick, the engine language, the
 * spoken sample and the saved preference. engineErrorShowsSnackbar loads FailingEngine as the
 * shadow, so initialisation reports an error, and expects the engine-unavailable snackbar.
 */
package mobi.ixlarel.library.speech.fragment;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.speech.R;
import mobi.ixlarel.library.speech.object.Speech;
import mobi.ixlarel.roadex.MainActivity;
import standin.DeviceSpeechEngine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeechLocaleSettingTest {

    /** An engine that fails to start. */
    @Implements(TextToSpeech.class)
    public static class FailingEngine extends DeviceSpeechEngine {
        /**
         * Posts onInit(ERROR) to the main looper, so the page's listener hears the failure on a
         * later looper pass rather than inside the engine's constructor, and also returns ERROR
         * from the start-up call itself.
         */
        @Implementation
        protected int initTts() {
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.ERROR));
            return TextToSpeech.ERROR;
        }
    }

    /**
     * Both fields are set by open and read by speaking and tap, so those helpers only work after
     * open has run in the same test.
     */
    private MainActivity _main;
    private SpeechLocaleSetting _page;

    /**
     * Runs once for the class, before any test builds an activity.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private ListView open() {
        // Clears earlier snackbars so that engineErrorShowsSnackbar cannot find one left over from
        // another test.
        TestSupport.clearSnackbars();
        // Voices must be registered before the activity is built so the page sees them when it
        // asks the engine; each has quality and latency 300, needs no network and has no features.
        for (String tag : new String[]{"en-GB", "zh-TW", "yue-HK", "fr-HK", "fr-FR"})
            ShadowTextToSpeech.addVoice(new Voice(tag, Locale.forLanguageTag(tag), 300, 300, false, null));
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        _page = new SpeechLocaleSetting();
        // commitNow applies the replace at once, so the page's views exist before the list is
        // looked up.
        _main.getSupportFragmentManager().beginTransaction().replace(R.id.content, _page).commitNow();
        TestSupport.settle();
        return _main.findViewById(R.id.localeList);
    }

    /** The engine that speaks the samples: the page's Speech's. */
    private ShadowTextToSpeech speaking() throws ReflectiveOperationException {
        // Both fields are private, so reflection reaches them; renaming either field makes this
        // throw NoSuchFieldException.
        Field speech = SpeechLocaleSetting.class.getDeclaredField("_speech"), tts = Speech.class.getDeclaredField("_tts");
        speech.setAccessible(true);
        tts.setAccessible(true);
        return shadowOf((TextToSpeech) tts.get(speech.get(_page)));
    }

    private boolean ticked(ListView list, int position) {
        // Builds a fresh row view for the position and counts the icon as ticked when its alpha is
        // above 0.2, so a dimmed icon reads as unticked.
        return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imgAction)).getAlpha() > 0.2f;
    }

    private String tap(ListView list, int position) throws ReflectiveOperationException {
        // A null view is passed because the check goes through the adapter item and the engine,
        // not through the row.
        list.performItemClick(null, position, position);
        assertEquals(list.getAdapter().getItem(position), speaking().getCurrentLanguage());
        // Returns the stored voice-language preference, or null when nothing is stored.
        return BaseApp.Prefs.getString(_main.getString(R.string.pref_key_alert_voice_language), null);
    }

    @Test
    public void listsTicksAndSpeaks() throws ReflectiveOperationException {
        ListView list = open();
        List<Object> locales = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            locales.add(list.getAdapter().getItem(i));
        // remove(0) drops the default locale, which shifts every remaining index down by one
        // compared with the list rows.
        assertEquals(Locale.getDefault(), locales.remove(0));
        assertEquals(Set.of(Locale.UK, Locale.TAIWAN, new Locale("yue", "HK"), new Locale("fr", "HK")), new HashSet<>(locales));
        assertTrue(ticked(list, 0));

        // Adds one back to undo that shift; if UK sits at index 2 of locales, its row is position
        // 3.
        int uk = locales.indexOf(Locale.UK) + 1;
        // The preference holds language and country joined by a comma, so Locale.UK is stored as
        // "en,GB".
        assertEquals("en,GB", tap(list, uk));
        assertEquals("United Kingdom English", speaking().getLastSpokenText());
        assertTrue(ticked(list, uk));
        assertFalse(ticked(list, 0));
        // Choosing the default row removes the stored preference, so the read falls back to null.
        assertNull(tap(list, 0));
        assertTrue(ticked(list, 0));
    }

    @Test
    @Config(shadows = FailingEngine.class)
    public void engineErrorShowsSnackbar() {
        open();
        // The snackbar's text view is found by the Material library's id in the activity's window.
        TextView snackbar = _main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(_main.getString(R.string.voice_locale_engine_unavailable), snackbar.getText().toString());
    }
}
