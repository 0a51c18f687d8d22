/*
 * Feeds data-only push messages straight into MyFirebaseMessagingService.onMessageReceived and
 * checks what the app does with them. The first test logs in, waits for the home balance, turns on
 * voice alerts and makes the text-to-speech shadow report ready. The message's amount is then
 * spoken, its balances are stored and shown, and a notification is posted. The second test sends
 * only a title and a body, without a login, to show that the other keys are not needed for a
 * notification. Results are read from the session, the home TextView and Robolectric's shadows of
 * NotificationManager and TextToSpeech.
 */
package com.fenmemex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.service.MyFirebaseMessagingService;
import com.fenmemex.testing.AppTestRunner;
import com.fenmemex.testing.Sessions;
import com.fenmemex.testing.Ui;
import com.fenmemex.testing.FreshApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import stubserver.State;

/** A push message from the server: the home screen's balance follows it, the amount is spoken and a notification shows. */
@RunWith(AppTestRunner.class)
public class PushMessageTest extends FreshApp {

    @Test
    public void balancePushUpdatesHomeBalanceSpeaksAndNotifies() {
        Context app = RuntimeEnvironment.getApplication();
        State.User u = Users.add("push", "Push@1234", "APPROVED");
        AppSession session = Sessions.login(u.username, "Push@1234");
        TextView balance = Screens.home().findViewById(R.id.main_bal);
        // 1000.00 is the balance Users.add gives each new user.
        Ui.waitFor("the server's balance", () -> balance.getText().toString().endsWith("1000.00"));
        session.setVoiceNotification("true");
        session.setTtsLanguage(ApiConfig.ttsLocale);
        // Registers the configured locale with the shadow engine so that the service's language
        // check can accept it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag(ApiConfig.ttsLocale));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Creating the service built a TextToSpeech, and the last one created is the service's
        // engine. The shadow never calls the init listener on its own, so calling it with SUCCESS
        // is what marks the engine ready.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        service.onMessageReceived(new RemoteMessage.Builder("server")
                .addData(ApiConfig.titleFieldKey, "Balance credited")
                .addData(ApiConfig.bodyKey, "Rs 500 added to your wallet")
                .addData(ApiConfig.bgImageKey, "")
                .addData(ApiConfig.enableVKey, "true")
                .addData(ApiConfig.vAmountKey, "500")
                .addData(ApiConfig.reloginKey, "false")
                .addData(ApiConfig.updateTxnStatusKey, "false")
                .addData(ApiConfig.balanceKey, "1500.00")
                .addData(ApiConfig.dmrBalanceKey, "200.00")
                .build());

        // The session and the visible home balance both take the balance key's 1500.00, replacing
        // the 1000.00 shown before.
        assertEquals("1500.00", session.getMainBalance());
        assertEquals(ApiConfig.rupeeSymbolPrefix + "1500.00", balance.getText().toString());
        // The spoken text is the vAmount value, 500, followed by the English rupee suffix from
        // resources.
        assertEquals("500" + app.getString(R.string.en_tts_notification_rs), tts.getLastSpokenText());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Balance credited", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification was posted on a channel that the service created with this id.
        assertTrue(manager.getNotificationChannel("123456com.fenmemex") != null);
    }

    @Test
    public void aNoticeWithOnlyTitleAndBodyShowsANotification() {
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Only the title and body keys, and no login: the missing balance and voice keys still
        // lead to exactly one notification.
        service.onMessageReceived(new RemoteMessage.Builder("server")
                .addData(ApiConfig.titleFieldKey, "Holiday notice")
                .addData(ApiConfig.bodyKey, "Services pause tonight from 1 to 2 am")
                .build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Holiday notice", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
