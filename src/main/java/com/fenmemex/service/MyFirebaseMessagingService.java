/*
 * Handles Firebase Cloud Messaging pushes. Each message becomes a system notification, and data
 * messages can also store balances, set a relogin flag, refresh recent transactions and speak an
 * amount aloud with TextToSpeech. onMessageReceived packs either kind of message into a JSONObject
 * with title, body, image URL and timestamp, then passes it to showNotification or, when voice is
 * on, to the silent showHighPriorityNotification. The speech engine is created in onCreate and
 * becomes ready later in onInit. Data messages store their voice values in fields so that onInit
 * can speak the last one that arrived before the engine was ready. New tokens are saved to
 * preferences and AppSession and then broadcast locally.
 */
package com.fenmemex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.MipmapRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.activity.NotificationActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.request.LastTenRequest;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements TextToSpeech.OnInitListener {
    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Incremented before each notification and passed to setNumber, so the first one shows 1, the
     * next 2, and so on. Both show methods post with id 0, so each notification replaces the
     * previous one of either kind.
     */
    public int notificationId = 0;
    public Intent notificationIntent;
    public TextToSpeech tts;
    /**
     * Set only by onInit after the language is accepted. While it is false, data messages skip
     * speaking but still post the silent notification.
     */
    public boolean ttsReady;
    /**
     * Overwritten by every data message with its raw voice-enable value and amount text, which can
     * be null when a key is missing. onInit reads both.
     */
    public String ttsEnabled = "false";
    public String ttsMessage = "";
    public String lastMessage = "";
    /**
     * Raw values from the latest data message, null when the key is absent.
     */
    public String reloginFlag = "false";
    public String last10Flag = "false";
    public String availableBalance = "";
    public String creditLimit = "";
    /**
     * User-visible name of the channel used by showHighPriorityNotification.
     */
    public static final String BEEP_CHANNEL_NAME = "Beep Notifications " + ApiConfig.appName;
    public AppSession appSession;

    /**
     * appSession is assigned before the engine is created because onInit, which the engine calls
     * back later, reads it. Any exception is only logged, which can leave tts or appSession null.
     */
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            appSession = new AppSession(getApplicationContext());
            //TTS Engine
            tts = new TextToSpeech(getApplicationContext(), this,ApiConfig.ttsPackageName);

        } catch (Exception e){
            Log.e("Exception", " == " + e);
        }
    }
    @Override
    public void onDestroy() {
        // Stops any speech in progress and then releases the engine.
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e){
            Log.e("Exception", " == " + e);
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // On any other status, ttsReady stays false for the life of this service instance.
        if (status == TextToSpeech.SUCCESS) {
            try {
                // The stored language tag is turned into a Locale. If that locale's data is
                // missing or unsupported, the first branch does nothing and ttsReady stays false.
                int result = tts.setLanguage(Locale.forLanguageTag(appSession.getTtsLanguage()));
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                } else {
                    // Speaks a message that arrived before the engine was ready. This needs the
                    // admin flag from the message, the user's voice setting and a non-empty
                    // amount.
                    if ("true".equals(ttsEnabled)&&
                            appSession.getVoiceNotification().equals("true")&&
                            !ttsMessage.isEmpty()) {//TTS is enabled from admin and user
                        // The stored last message and the spoken text are both the amount followed
                        // by a localized suffix. The Hindi suffix is used only for the Hindi
                        // locale setting, and the English suffix for every other setting.
                        if (appSession.getTtsLanguage().equals(ApiConfig.ttsLocale)) {
                            //Store Received TTS Message
                            appSession.setLastTtsMessage(ttsMessage + getString(StringResourceIds.en_tts_notification_rs));
                            //Speak English Message
                            speakText(ttsMessage + getString(StringResourceIds.en_tts_notification_rs));
                        } else if (appSession.getTtsLanguage().equals(ApiConfig.ttsHindiLocale)) {
                            //Store Received TTS Message
                            appSession.setLastTtsMessage(ttsMessage + getString(StringResourceIds.hi_tts_notification_rs));
                            //Speak Hindi Message
                            speakText(ttsMessage + getString(StringResourceIds.hi_tts_notification_rs));
                        } else {
                            //Store Received TTS Message
                            appSession.setLastTtsMessage(ttsMessage + getString(StringResourceIds.en_tts_notification_rs));
                            //Speak English Message
                            speakText(ttsMessage + getString(StringResourceIds.en_tts_notification_rs));
                        }
                    }
                    ttsReady = true;
                }
                // The listener is attached even when the language was rejected, and all its
                // callbacks are empty.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId) {
                    }
                });
            } catch (Exception e){
                Log.e("Exception", " == " + e);
            }

        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            super.onMessageReceived(remoteMessage);
            // The outer try keeps any failure in parsing or display from escaping the messaging
            // callback, and the catch only logs it.
            if (ApiConfig.debugMode) Log.e("From", " = " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().isEmpty()) {
                // Check if message contains a notification payload.
                if (remoteMessage.getNotification() != null){
                    // A message with an empty data map and no notification payload returns without
                    // doing anything.
                    if (ApiConfig.debugMode)
                        Log.e("Notification Body: ", " = " + remoteMessage.getNotification().getBody());
                    try{
                    // Produces a 12-hour time with an AM/PM marker, two spaces after the date,
                    // formatted in the default locale.
                    String timeStamp = new SimpleDateFormat("yyyy-MM-dd  hh:mm aa").format(Calendar.getInstance().getTime());
                    String msgTitle = remoteMessage.getNotification().getTitle();
                    String msgBody = remoteMessage.getNotification().getBody();
                    // getImageUrl returns a Uri or null, so the image is either its string form or
                    // null.
                    String msgImageUrl = remoteMessage.getNotification().getImageUrl() != null ? remoteMessage.getNotification().getImageUrl().toString() : null;
                    JSONObject json = new JSONObject();
                    // Both branches put the same four keys. An empty image value makes the show
                    // methods use the big text style instead of downloading a picture.
                    if (msgImageUrl!=null&&!msgImageUrl.isEmpty()) {
                        json.put(ApiConfig.titleFieldKey, msgTitle);
                        json.put(ApiConfig.bodyKey, msgBody);
                        json.put(ApiConfig.bgImageKey, msgImageUrl);
                        json.put("timestamp", timeStamp);
                    } else {
                        json.put(ApiConfig.titleFieldKey, msgTitle);
                        json.put(ApiConfig.bodyKey, msgBody);
                        json.put(ApiConfig.bgImageKey, "");
                        json.put("timestamp", timeStamp);
                    }
                    showNotification(json);
                    } catch (JSONException e) {
                        if (ApiConfig.debugMode) Log.e("Json Exception: ", e.getMessage());
                    } catch (Exception e) {
                        if (ApiConfig.debugMode) Log.e("Exception: ", e.getMessage());
                    }
                } else return;
            } else{
                if (ApiConfig.debugMode)
                Log.e("Data Payload: ", " = " + remoteMessage.getData().toString());
                try {
                    String timeStamp = new SimpleDateFormat("yyyy-MM-dd  hh:mm aa").format(Calendar.getInstance().getTime());
                    // Any key missing from the data map gives null here.
                    String fcmTitle = remoteMessage.getData().get(ApiConfig.titleFieldKey);
                    String fcmBody = remoteMessage.getData().get(ApiConfig.bodyKey);
                    String fcmImg = remoteMessage.getData().get(ApiConfig.bgImageKey);
                    String fcmTTSEnable = remoteMessage.getData().get(ApiConfig.enableVKey);
                    String fcmTTSMessage = remoteMessage.getData().get(ApiConfig.vAmountKey);
                    // Missing keys give null, and the isEmpty calls in the
                    // inner try then throw, which skips the rest of the balance updates.
                    reloginFlag = remoteMessage.getData().get(ApiConfig.reloginKey);
                    last10Flag = remoteMessage.getData().get(ApiConfig.updateTxnStatusKey);
                    availableBalance = remoteMessage.getData().get(ApiConfig.balanceKey);
                    creditLimit = remoteMessage.getData().get(ApiConfig.dmrBalanceKey);
                    try {
                        // Only a case-insensitive "true" is stored, so a later "false" never
                        // clears a flag that was stored earlier.
                        if ("true".equalsIgnoreCase(reloginFlag)) appSession.setReloginFlag(reloginFlag);
                        // A case-insensitive "true" asks the server again for the recent
                        // transactions.
                        if ("true".equalsIgnoreCase(last10Flag)) requestLastTenNotifications();
                        //Update Available Balance
                        if (!availableBalance.isEmpty()){
                            // Balance and credit limit are stored as the raw strings from the
                            // message. The listener is told "BAL_UPDATE" only if both checks
                            // before it succeed.
                            appSession.setMainBalance(availableBalance);
                        }
                        //Update Credit Limit
                        if (!creditLimit.isEmpty()){
                            appSession.setCreditLimit(creditLimit);
                        }
                        //Invoke Two Way Listener
                        if (ApiConfig.primaryListener!=null)
                            ApiConfig.primaryListener.onOperatorSelected(null, null, "BAL_UPDATE", "", "");
                    } catch (Exception e) {
                        // Ends only the balance updates. The notification below is still built and
                        // shown.
                        Log.e("Exception ", " == " + e.toString());
                    }

                    // These fields are kept for onInit in case the engine is not ready yet.
                    ttsEnabled = remoteMessage.getData().get(ApiConfig.enableVKey);
                    ttsMessage = remoteMessage.getData().get(ApiConfig.vAmountKey);
                    JSONObject json = new JSONObject();
                    // A null title or body leaves its key out of the object, so getString throws
                    // in the show method and no notification is posted.
                    json.put(ApiConfig.titleFieldKey, fcmTitle);
                    json.put(ApiConfig.bodyKey, fcmBody);
                    // A missing image is mapped to "" so the show methods take the text-only path.
                    json.put(ApiConfig.bgImageKey, fcmImg != null ? fcmImg : "");
                    // Null values leave these keys out of the object. Neither show method reads
                    // them.
                    json.put(ApiConfig.enableVKey, fcmTTSEnable);
                    json.put(ApiConfig.vAmountKey, fcmTTSMessage);
                    json.put("timestamp", timeStamp);
                    // A missing enable key is treated as disabled, so the normal notification is
                    // shown for that message.
                    if ("true".equals(fcmTTSEnable)&&
                            appSession.getVoiceNotification().equals("true")){//TTS is enabled from admin and user
                        // If the engine is not ready, nothing is spoken now, but the silent
                        // notification is still posted. onInit can speak the stored message later.
                        if (ttsReady){
                            // The language choice matches onInit: Hindi suffix for the Hindi
                            // setting, English for every other setting.
                            if (appSession.getTtsLanguage().equals(ApiConfig.ttsLocale)) {
                                //Store Received TTS Message
                                appSession.setLastTtsMessage(fcmTTSMessage + getString(StringResourceIds.en_tts_notification_rs));
                                //Speak English Message
                                speakText(fcmTTSMessage + getString(StringResourceIds.en_tts_notification_rs));
                            } else if (appSession.getTtsLanguage().equals(ApiConfig.ttsHindiLocale)) {
                                //Store Received TTS Message
                                appSession.setLastTtsMessage(fcmTTSMessage + getString(StringResourceIds.hi_tts_notification_rs));
                                //Speak Hindi Message
                                speakText(fcmTTSMessage + getString(StringResourceIds.hi_tts_notification_rs));
                            } else {
                                //Store Received TTS Message
                                appSession.setLastTtsMessage(fcmTTSMessage + getString(StringResourceIds.en_tts_notification_rs));
                                //Speak English Message
                                speakText(fcmTTSMessage + getString(StringResourceIds.en_tts_notification_rs));
                            }
                        }
                        //Show Notification with Voice As a Bonus
                        showHighPriorityNotification(json);
                    } else {// TTS is disabled
                        // Used when the message's enable value is not exactly "true" or the user
                        // has turned voice off. This notification plays the default sound.
                        showNotification(json);
                    }
                } catch (Exception e) {
                    // In the data path, failures are logged only in debug mode.
                    if (ApiConfig.debugMode) Log.e("Exception: ", e.getMessage());
                }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Saves the token, then sends a local "registrationComplete" broadcast with the token as the
     * "token" extra. Both clearTokenState calls have empty bodies.
     */
    @Override
    public void onNewToken(String token) {
            saveToken(token);
            clearTokenState(token);

            //create new intent
            Intent registrationComplete = new Intent("registrationComplete");

            //add data to intent
            registrationComplete.putExtra("token", token);

            //broadcast the intent
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            clearTokenState(token);
    }
    //Save Token To Next Launch
    public final void saveToken(String token){
        // The token is kept in two places: the "ah_firebase" preferences under "regId", written
        // asynchronously by apply, and the AppSession.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                "ah_firebase",
                Context.MODE_PRIVATE
        ).edit();

        editor.putString("regId", token);
        editor.apply();
        AppSession session = new AppSession(getApplicationContext());
        session.setRegId(token);
    }
    public final void clearTokenState(String token){
        // Nothing to do here.
    }
    //Normal Notification Action
    public final void showNotification(JSONObject json) {
        try {
            // Reading from a copy made through its string form leaves the caller's object
            // untouched. Any missing key makes getString throw, and the outer catch then logs and
            // records the error.
            JSONObject data = new JSONObject(json.toString());
            String title = data.getString(ApiConfig.titleFieldKey);
            String msgBody = data.getString(ApiConfig.bodyKey);
            String imageUrl= data.getString(ApiConfig.bgImageKey);
            String timeStamp= data.getString("timestamp");
            // This field is shared with showHighPriorityNotification and holds the intent of the
            // most recent notification.
            notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", msgBody);
            notificationIntent.putExtra("time", timeStamp);
            notificationIntent.putExtra("icon", imageUrl);
            // Request code 0 with the update flag, so an existing PendingIntent takes the extras
            // of the latest notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The builder's channel id must match the channel created below on Android O and
            // later. Otherwise the notification has no channel to post to there.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "101010com.fenmemex")
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setContentIntent(pendingIntent)
                            .setContentInfo(getString(StringResourceIds.app_name))
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(getResources(), DrawableRes.logo))
                            .setColor(getColor(ColorRes.colorPrimary))
                            .setLights(Color.RED, 1000, 300)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setNumber(++notificationId)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setChannelId("101010com.fenmemex")
                            .setSmallIcon(MipmapRes.ic_launcher_round);
            try {
                // The image is downloaded on the calling thread before anything is posted. An
                // IOException, including a malformed URL, is logged and the notification is posted
                // without a style. Any other failure reaches the outer catch and nothing is
                // posted.
                if (!"".equals(imageUrl)) {
                    URL url = new URL(imageUrl);
                    Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(msgBody));
                } else {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody));
                }
            } catch(IOException ioe){Log.e("Exception", " == " + ioe);}

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O requires a Notification Channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelSupport.prepare();
                CharSequence name = "Notifications";
                String description = "Firebase Cloud Messaging";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating a channel that already exists keeps its existing behavior settings,
                // such as lights and vibration. Only the name and description can change.
                NotificationChannel mChannel = new NotificationChannel("101010com.fenmemex",name,importance);
                mChannel.setDescription(description);
                mChannel.setShowBadge(true);//canShowBadge
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                // Set the Notification Channel for the Notification Manager.
                notificationManager.createNotificationChannel(mChannel);
            }

            // Uses id 0, which replaces whatever notification this service posted last.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    //Notification With Sound & Voice
    public final void showHighPriorityNotification(JSONObject json) {
        // Builds the same intent and content as showNotification, but posts to a separate channel.
        try {
            JSONObject data = new JSONObject(json.toString());
            String title = data.getString(ApiConfig.titleFieldKey);
            String msgBody = data.getString(ApiConfig.bodyKey);
            String imageUrl= data.getString(ApiConfig.bgImageKey);
            String timeStamp= data.getString("timestamp");
            notificationIntent = new Intent(this, NotificationActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", msgBody);
            notificationIntent.putExtra("time", timeStamp);
            notificationIntent.putExtra("icon", imageUrl);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification is silent because the spoken amount supplies the audio. Its channel
            // id must match the one created below.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "123456com.fenmemex")
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setSilent(true)
                            .setContentIntent(pendingIntent)
                            .setContentInfo(getString(StringResourceIds.app_name))
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(getResources(), DrawableRes.logo))
                            .setColor(getColor(ColorRes.colorPrimary))
                            .setLights(Color.RED, 1000, 300)
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setNumber(++notificationId)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setChannelId("123456com.fenmemex")
                            .setSmallIcon(MipmapRes.ic_launcher_round);
            // The image handling matches showNotification: a download failure is logged and the
            // notification is posted unstyled.
            try {
                if (!"".equals(imageUrl)) {
                    URL url = new URL(imageUrl);
                    Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(msgBody));
                } else {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody));
                }
            } catch(IOException ioe){Log.e("Exception", " == " + ioe);}

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O requires a Notification Channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelSupport.prepare();
                // This channel is separate from the normal one, so users can adjust the two kinds
                // of notification independently.
                CharSequence name = BEEP_CHANNEL_NAME;
                String description = "Firebase Cloud Messaging";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("123456com.fenmemex",name,importance);
                mChannel.setDescription(description);
                mChannel.setShowBadge(true);//canShowBadge
                mChannel.canShowBadge();
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

                // Set the Notification Channel for the Notification Manager.
                notificationManager.createNotificationChannel(mChannel);
            }

            // Shares id 0 with showNotification, so a voice notification replaces a normal one and
            // the other way round.
            notificationManager.notify(0, notificationBuilder.build());
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void speakText(String message){
        // Nothing is spoken if the engine is null or the user has turned voice off.
        try{
            if (tts!=null){
                if (appSession.getVoiceNotification().equals("true")){
                    // Pitch 1.05 and rate 0.95 are set just before each utterance.
                    tts.setPitch(1.05f);
                    tts.setSpeechRate(0.95f);
                    // QUEUE_FLUSH with a blank utterance drops anything still queued, and the
                    // message is then queued behind it. A new message therefore cuts off the
                    // speech of an earlier one.
                    tts.speak(" ", TextToSpeech.QUEUE_FLUSH, null, "tts1");
                    tts.speak(message, TextToSpeech.QUEUE_ADD, null, "tts2");
                }
            }
        } catch (Exception e){
            Log.e("Exception", " == " + e);
        }
    }

    public final void requestLastTenNotifications(){
        try {
            // With no network, the request is skipped and nothing is reported.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The callback ignores the result key and response, so "LAST_10_FCM" is sent to
                // the listener even when the request fails with "ERROR".
                LastTenRequest.getInstance(getApplicationContext()).sendRequest(new ResponseListener() {
                    @Override
                    public void onResult(String key, String response) {
                        //Invoke Two Way Listener
                        if (ApiConfig.primaryListener!=null)
                            ApiConfig.primaryListener.onOperatorSelected(null, null, "LAST_10_FCM", "", "");
                    }
                }, ApiConfig.lastTenTxnsUrl, params);
            }
        } catch (Exception e){
            // Failures are logged and recorded in Crashlytics, with the service tag logged first.
            Log.e("Exception", " == " + e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
