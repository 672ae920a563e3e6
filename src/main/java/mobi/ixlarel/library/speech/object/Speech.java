package mobi.ixlarel.library.speech.object;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Speaks text in a given locale through Android's TextToSpeech. Text asked for before the engine
 * is ready is not spoken.
 */
public class Speech {
    private TextToSpeech _tts;
    private boolean _ready;

    public Speech(Context context) {
        _tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                _ready = status == TextToSpeech.SUCCESS;
            }
        });
    }

    /**
     * Entry 0 is the system language; the engine's languages follow once it is ready.
     */
    public List<Locale> getAvailableLanguages() {
        List<Locale> locales = new ArrayList<>();
        locales.add(Locale.getDefault());

        Set<Locale> engineLocales = _ready ? _tts.getAvailableLanguages() : null;
        if (engineLocales != null)
            locales.addAll(engineLocales);

        return locales;
    }

    public void speak(String text, Locale locale) {
        if (!_ready)
            return;

        _tts.setLanguage(locale);
        _tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    public void destroy() {
        _tts.shutdown();
    }
}
