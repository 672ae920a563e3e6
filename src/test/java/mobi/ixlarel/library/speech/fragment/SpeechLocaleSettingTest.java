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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import mobi.ixlarel.TestSupport;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.speech.R;
import mobi.ixlarel.roadex.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechLocaleSettingTest.Engine.class)
public class SpeechLocaleSettingTest {

    /** The engine's side. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        static int status;
        static List<Engine> started = new ArrayList<>();

        @Implementation
        protected int initTts() {
            started.add(this);
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(status));
            return status;
        }

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return getVoices().stream().map(Voice::getLocale).collect(Collectors.toSet());
        }
    }

    private MainActivity _main;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private ListView open(int status) {
        TestSupport.clearSnackbars();
        Engine.status = status;
        Engine.started.clear();
        for (String tag : new String[]{"en-GB", "zh-TW", "yue-HK", "fr-HK", "fr-FR"})
            ShadowTextToSpeech.addVoice(new Voice(tag, Locale.forLanguageTag(tag), 300, 300, false, null));
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        _main.getSupportFragmentManager().beginTransaction().replace(R.id.content, new SpeechLocaleSetting()).commitNow();
        TestSupport.settle();
        return _main.findViewById(R.id.localeList);
    }

    private boolean ticked(ListView list, int position) {
        return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.imgAction)).getAlpha() > 0.2f;
    }

    private String tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        assertEquals(list.getAdapter().getItem(position), Engine.started.get(0).getCurrentLanguage());
        return BaseApp.Prefs.getString(_main.getString(R.string.pref_key_alert_voice_language), null);
    }

    @Test
    public void listsTicksAndSpeaks() {
        ListView list = open(TextToSpeech.SUCCESS);
        List<Object> locales = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            locales.add(list.getAdapter().getItem(i));
        assertEquals(Locale.getDefault(), locales.remove(0));
        assertEquals(Set.of(Locale.UK, Locale.TAIWAN, new Locale("yue", "HK"), new Locale("fr", "HK")), new HashSet<>(locales));
        assertTrue(ticked(list, 0));

        int uk = locales.indexOf(Locale.UK) + 1;
        assertEquals("en,GB", tap(list, uk));
        assertEquals("United Kingdom English", Engine.started.get(0).getLastSpokenText());
        assertTrue(ticked(list, uk));
        assertFalse(ticked(list, 0));
        assertNull(tap(list, 0));
        assertTrue(ticked(list, 0));
    }

    @Test
    public void engineErrorShowsSnackbar() {
        open(TextToSpeech.ERROR);
        TextView snackbar = _main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(_main.getString(R.string.voice_locale_engine_unavailable), snackbar.getText().toString());
    }
}
