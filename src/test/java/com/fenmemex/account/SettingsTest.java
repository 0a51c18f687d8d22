/*
 * Exercises AppSettingActivity, which Screens.drawer opens through menu item id 17, in two ways.
 * The first test taps the settings screen enough times to meet its unlock target, once for a user
 * without the server's logview profile flag and once for a user with it. Only the second user gets
 * the log viewer. The second test opens the voice screen, switches alerts on, makes the
 * text-to-speech shadow ready and picks Hindi. It then checks the session values, the check mark
 * and the spoken example.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Spinner;

import com.fenmemex.R;
import com.fenmemex.activity.AppSettingActivity;
import com.fenmemex.activity.LogShowActivity;
import com.fenmemex.activity.VoiceNotificationSet;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.TestUsers;
import com.fenmemex.testing.Activities;
import com.fenmemex.testing.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import stubserver.State;

/** App settings from the home drawer: the hidden log viewer opens only with the server's log-view flag; voice alerts are switched on in Hindi. */
@RunWith(AppTestRunner.class)
public class SettingsTest extends FreshApp {

    @Test
    public void logViewerUnlocksByTapsOnlyWhenServerAllowsIt() {
        State.User plain = Users.add("set", "Set@12345", "APPROVED");
        Sessions.login(plain.username, "Set@12345");
        AppSettingActivity settings = Screens.open(AppSettingActivity.class, Screens.drawer(Screens.home(), 17));
        tapUnlock(settings);
        // Without the flag, even enough taps leave the log viewer hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.app_logview).getVisibility());

        State.User allowed = Users.add("log", "Log@12345", "APPROVED");
        // The flag is set before the login, whose profile data carries it.
        TestUsers.profileFlag(allowed, "logview", true);
        Sessions.login(allowed.username, "Log@12345");
        AppSettingActivity unlocked = Screens.open(AppSettingActivity.class, Screens.drawer(Screens.home(), 17));
        tapUnlock(unlocked);
        assertEquals(View.VISIBLE, unlocked.findViewById(R.id.app_logview).getVisibility());
        unlocked.findViewById(R.id.app_logview).performClick();
        LogShowActivity logs = Screens.open(LogShowActivity.class, Activities.nextIntent());
        // The log screen's status filter offers four choices.
        assertEquals(4, ((Spinner) logs.findViewById(R.id.status)).getCount());
    }

    @Test
    public void voiceAlertsSwitchedOnInHindi() {
        State.User u = Users.add("voice", "Voice@123", "APPROVED");
        AppSession session = Sessions.login(u.username, "Voice@123");
        AppSettingActivity settings = Screens.open(AppSettingActivity.class, Screens.drawer(Screens.home(), 17));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notification).getVisibility());
        settings.findViewById(R.id.notification).performClick();
        VoiceNotificationSet voice = Screens.open(VoiceNotificationSet.class, Activities.nextIntent());

        voice.findViewById(R.id.onoff).performClick();
        // The session stores the switch state as the string true.
        assertEquals("true", session.getVoiceNotification());
        // Hindi, with country IND, is registered with the shadow engine before the init callback
        // so that the language check can pass.
        ShadowTextToSpeech.addLanguageAvailability(new Locale(ApiConfig.ttsHindiLocale, "IND"));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow never calls the init listener itself, so calling it with SUCCESS marks the
        // engine ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        voice.findViewById(R.id.hin).performClick();
        assertEquals(ApiConfig.ttsHindiLocale, session.getTtsLanguage());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.hin_check).getVisibility());
        // Picking Hindi also speaks the Hindi example string from resources.
        assertEquals(voice.getString(R.string.hi_tts_notification_example), tts.getLastSpokenText());
    }

    /** Taps the settings screen as often as the hidden log viewer asks (the hour of the day, at least once). */
    private static void tapUnlock(AppSettingActivity settings) {
        // For example, a target of 0 still gives one tap, and a target of 14 gives fourteen taps.
        for (int i = 0; i < Math.max(settings.logTapTarget, 1); i++) {
            settings.findViewById(R.id.coordinator_settings).performClick();
        }
    }
}
