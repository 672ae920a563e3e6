/*
 * Shows a list of text-to-speech locales and saves the one the user picks as the alert voice
 * language in shared preferences. A Speech object made in onCreate speaks a sample and is
 * destroyed in onDestroy, while a separate TextToSpeech engine created in onViewCreated supplies
 * the locale list once it initializes. The list's first row stands for the system language and
 * saves null; every other row saves "language,country", which LocaleAdapter reads back to mark the
 * current choice.
 */
package mobi.ixlarel.library.speech.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.speech.R;
import mobi.ixlarel.library.speech.object.Speech;

public class SpeechLocaleSetting extends BaseFragment {
    private Speech _speech;
    private TextToSpeech _tts;
    private ListView _localeList;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _speech = new Speech(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle state) {
        return inf.inflate(R.layout.speech_locale_setting, vg, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _localeList = view.findViewById(R.id.localeList);

        // Asks the Google TTS package to install voice data; startActivity throws if no activity
        // handles the intent.
        view.findViewById(R.id.btnVoiceData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
                intent.setPackage("com.google.android.tts");
                startActivity(intent);
            }
        });

        // This engine instance only lists the voices; speaking goes through _speech. The one of an
        // earlier view is shut down first.
        if (_tts != null)
            _tts.shutdown();
        // Binds to the Google engine by package name; onInit runs later, once the engine is ready
        // or has failed.
        _tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    final List<Locale> locales = new ArrayList<>();
                    // Row 0 is filled with Speech's first available language, but getView shows it
                    // with the system-language label and clicking it stores null.
                    locales.add(_speech.getAvailableLanguages().get(0));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Keeps only English, Chinese and Cantonese voices plus any whose country
                        // is HK.
                        for (Locale l : _tts.getAvailableLanguages()) {
                            if (l.getLanguage().equals("en") || l.getLanguage().equals("zh") || l.getLanguage().equals("yue") || l.getCountry().equals("HK"))
                                locales.add(l);
                        }
                    } else {
                        // Before API 21 the engine cannot list its languages, so a fixed set of
                        // six is offered.
                        locales.add(new Locale("en", "US"));
                        locales.add(new Locale("en", "GB"));
                        locales.add(new Locale("en", "AU"));
                        locales.add(new Locale("yue", "HK"));
                        locales.add(new Locale("zh", "TW"));
                        locales.add(new Locale("zh", "CN"));
                    }

                    final LocaleAdapter adapter = new LocaleAdapter(getContext(), locales);
                    _localeList.setAdapter(adapter);
                    _localeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Locale locale = locales.get(position);

                            String prefKey = getString(R.string.pref_key_alert_voice_language);
                            // Example: picking zh-TW saves "zh,TW"; row 0 saves null, which
                            // removes the value.
                            BaseApp.Prefs.edit().putString(prefKey, (position == 0 ? null : locale.getLanguage() + "," + locale.getCountry())).commit();

                            // The sample names the locale in its own language, to suit the voice
                            // speaking it.
                            String displayText = locale.getDisplayCountry(locale) + " " + locale.getDisplayLanguage(locale);
                            _speech.speak(displayText, locale);
                            // Redraws the rows so the check mark moves to the new choice.
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else if (status == TextToSpeech.ERROR) {
                    // Shown without timeout in the base fragment's snackbar container view.
                    Snackbar.make(_snackbarContainerView, R.string.voice_locale_engine_unavailable, Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        }, "com.google.android.tts");
    }


    /**
     * Rows read the saved preference on every getView, so the check mark follows the latest choice
     * after notifyDataSetChanged.
     */
    class LocaleAdapter extends ArrayAdapter {
        Context _context;
        List<Locale> _locales;

        public LocaleAdapter(Context context, List<Locale> locales) {
            super(context, 0, locales);
            _context = context;
            _locales = locales;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the views only for a new row; recycled rows reuse the ViewHolder
            // stored in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.speech_locale_row, null);

                holder = new ViewHolder();
                holder.lblName = convertView.findViewById(R.id.lblName);
                holder.imgAction = convertView.findViewById(R.id.imgAction);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset first because a recycled row may still show the check mark of another
            // position.
            holder.imgAction.setImageResource(R.drawable.ic_play_arrow_black_48dp);
            holder.imgAction.setAlpha(0.2f);

            String key = getString(R.string.pref_key_alert_voice_language);
            String val = BaseApp.Prefs.getString(key, null);

            if (position == 0) {
                holder.lblName.setText(getString(R.string.alert_voice_system_language));

                if (val == null) {
                    holder.imgAction.setImageResource(R.drawable.ic_done_black_48dp);
                    holder.imgAction.setAlpha(0.7f);
                }
            } else {
                Locale locale = _locales.get(position);

                holder.lblName.setText(getLocaleDisplayName(locale));

                // Splitting with limit -1 keeps an empty country: "yue," gives ["yue", ""], which
                // matches a Locale with no country.
                if (val != null && val.split(",", -1)[0].equals(locale.getLanguage()) && val.split(",", -1)[1].equals(locale.getCountry())) {
                    holder.imgAction.setImageResource(R.drawable.ic_done_black_48dp);
                    holder.imgAction.setAlpha(0.5f);
                }
            }

            return convertView;
        }


        private class ViewHolder {
            TextView lblName;
            ImageView imgAction;
        }
    }


    @Override
    public void onDestroy() {
        if (_speech != null)
            _speech.destroy();
        if (_tts != null)
            _tts.shutdown();
        super.onDestroy();
    }


    /**
     * Uses the default locale for names: Locale("en","US") under an English default gives "English
     * (United States)", and a locale with no country gives just its language name.
     */
    public static String getLocaleDisplayName(Locale locale) {
        return locale.getDisplayCountry().trim().isEmpty() ? locale.getDisplayLanguage() : String.format("%s (%s)", locale.getDisplayLanguage(), locale.getDisplayCountry());
    }
}
