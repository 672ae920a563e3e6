/*
 * Stand-in for the device's text-to-speech engine (android.speech.tts.TextToSpeech), which under
 * Robolectric never reports ready and lists no languages: a shadow registered for every Robolectric
 * run (src/test/resources/robolectric.properties). The engine reports ready once it is made, and
 * its languages are those of the voices that the host holds (a run gives them with
 * ShadowTextToSpeech.addVoice, as it gives location fixes).
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@Implements(TextToSpeech.class)
public class DeviceSpeechEngine extends ShadowTextToSpeech {

    @Implementation
    protected int initTts() {
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected Set<Locale> getAvailableLanguages() {
        Set<Locale> locales = new HashSet<>();
        for (Voice voice : getVoices())
            locales.add(voice.getLocale());
        return locales;
    }
}
