/*
 * Settings screen for spoken payment notifications: a switch turns them on or off, and two rows
 * choose English or Hindi speech. Both choices are stored in AppSession as strings: the switch as
 * "true" or "false", and the language as ApiConfig.ttsLocale or ApiConfig.ttsHindiLocale. onCreate
 * starts a TextToSpeech engine with this activity as its init listener and restores the saved
 * choices on screen; onInit then applies the saved language. Picking a language saves it, applies
 * it to the engine and speaks a sample, and onDestroy stops and shuts down the engine.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;

import java.util.Locale;

public class VoiceNotificationSet extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {
    public static final String TAG = "VoiceNotificationSet";
    public Context context;
    public AppSession appSession;
    public Switch toggleSwitch;
    public TextView englishLabel, hindiLabel;
    public String language = "true";

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat views can
        // inflate vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Created in onCreate and released in onDestroy; the language rows call setLanguage on it
     * directly.
     */
    public TextToSpeech tts;
    /**
     * Set to true only by onInit, once the engine has accepted the saved language.
     */
    public boolean ttsReady;
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        try {
            // Selecting a row shows its check mark and primary colour and resets the other row. It
            // then saves the locale, sets it on the engine with country "IND" and speaks that
            // language's sample.
            if (v.getId() == ViewIds.eng) {
                findViewById(ViewIds.eng_check).setVisibility(View.VISIBLE);
                englishLabel.setTextColor(getColor(ColorRes.colorPrimary));
                findViewById(ViewIds.hin_check).setVisibility(View.INVISIBLE);
                hindiLabel.setTextColor(Color.BLACK);
                appSession.setTtsLanguage(ApiConfig.ttsLocale);
                tts.setLanguage(new Locale(ApiConfig.ttsLocale, "IND"));
                speakExample(getString(StringResourceIds.en_tts_notification_example));
            } else if (v.getId() == ViewIds.hin) {
                findViewById(ViewIds.hin_check).setVisibility(View.VISIBLE);
                hindiLabel.setTextColor(getColor(ColorRes.colorPrimary));
                findViewById(ViewIds.eng_check).setVisibility(View.INVISIBLE);
                englishLabel.setTextColor(Color.BLACK);
                appSession.setTtsLanguage(ApiConfig.ttsHindiLocale);
                tts.setLanguage(new Locale(ApiConfig.ttsHindiLocale, "IND"));
                speakExample(getString(StringResourceIds.hi_tts_notification_example));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_notificationsettings);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        appSession = new AppSession(context);

        //init TextToSpeech engine
        tts = new TextToSpeech(getApplicationContext(), this, ApiConfig.ttsPackageName);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.payment_voice_settings));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toggleSwitch = findViewById(ViewIds.onoff);
        // Only the exact saved string "true" turns the switch on; any other value leaves the
        // layout's default state.
        if (appSession.getVoiceNotification().equals("true")) {
            toggleSwitch.setChecked(true);
        }

        // A click flips the saved value and then sets the switch to match, so the stored string
        // decides the final state, not the switch's own toggle.
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appSession.getVoiceNotification().equals("true")) {
                    appSession.setVoiceNotification("false");
                    toggleSwitch.setChecked(false);
                } else {
                    appSession.setVoiceNotification("true");
                    toggleSwitch.setChecked(true);
                }
            }

        });

        englishLabel = findViewById(ViewIds.eng_text);
        hindiLabel = findViewById(ViewIds.hin_text);
        findViewById(ViewIds.eng).setOnClickListener(this);
        findViewById(ViewIds.hin).setOnClickListener(this);

        // Restores the language highlight from the saved value; if the value matches neither
        // locale, both rows keep their layout state. Each branch writes back the value it has just
        // read.
        if (appSession.getTtsLanguage().equals(ApiConfig.ttsLocale)) {
            findViewById(ViewIds.eng_check).setVisibility(View.VISIBLE);
            englishLabel.setTextColor(getColor(ColorRes.colorPrimary));
            findViewById(ViewIds.hin_check).setVisibility(View.INVISIBLE);
            hindiLabel.setTextColor(Color.BLACK);
            appSession.setTtsLanguage(ApiConfig.ttsLocale);
        } else if (appSession.getTtsLanguage().equals(ApiConfig.ttsHindiLocale)) {
            findViewById(ViewIds.hin_check).setVisibility(View.VISIBLE);
            hindiLabel.setTextColor(getColor(ColorRes.colorPrimary));
            findViewById(ViewIds.eng_check).setVisibility(View.INVISIBLE);
            englishLabel.setTextColor(Color.BLACK);
            appSession.setTtsLanguage(ApiConfig.ttsHindiLocale);
        }


    }

    /**
     * The engine is stopped and shut down before super.onDestroy, so it stops speaking and
     * releases its engine service when the screen closes.
     */
    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
        super.onDestroy();
    }
    /**
     * TextToSpeech calls this once the engine has finished starting. On a failed status nothing
     * happens and ttsReady stays false.
     */
    @Override
    public void onInit(int status) {

        if(status == TextToSpeech.SUCCESS) {
            try {
                // The language comes from the saved setting, paired with the country code "IND". A
                // later language change in onClick calls setLanguage again.
                int result = tts.setLanguage(new Locale(appSession.getTtsLanguage(), "IND"));
                // An unsupported language, or one missing voice data, returns early and leaves
                // ttsReady false.
                if ((result == TextToSpeech.LANG_NOT_SUPPORTED)
                        || (result == TextToSpeech.LANG_MISSING_DATA)) {
                    return;
                }
                ttsReady = true;
            }catch (Exception e){
                Log.e("Exception", " == " + e);
            }
        }
    }


    /**
     * Speaks one sample sentence at pitch 1.05 and rate 0.95, just above and just below the normal
     * 1.0. QUEUE_ADD appends it after anything already queued, so two quick taps play both samples
     * in turn. "tts2" is the utterance id, and no extra parameters are passed.
     */
    public final void speakExample(String mText) {
        try {

            if (null != tts) {
                tts.setPitch((float) 1.05);
                tts.setSpeechRate((float) 0.95);
                tts.speak(mText, TextToSpeech.QUEUE_ADD, null, "tts2");
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

}
