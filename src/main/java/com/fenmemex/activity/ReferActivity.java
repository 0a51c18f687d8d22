/*
 * Shows a referral screen: it reads the referral title, code, steps, notes and share message from
 * AppSession, lays steps and notes out in two grids, and fetches referral statistics on open.
 * Network calls go through request singletons that call back into onResult with a tag string, and
 * onResult either fills the three count views from session values or rebuilds the referral grid
 * from AppData.referClickList. The click-detail and user-detail fetches open a progress dialog
 * kept in a field, which onResult dismisses before handling any tag. The two nested adapters
 * render rows with the view-holder pattern, and a row that fails to render is recorded to
 * Crashlytics instead of crashing the grid.
 */
package com.fenmemex.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.ReferClick;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.ReferClickRequest;
import com.fenmemex.request.ReferralCountRequest;
import com.fenmemex.request.ReferralUsersRequest;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.DateUtils;
import savebitmapandsharelib.ShareHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click handler for the copy, share and two insight buttons, and as the
 * ResponseListener handed to every request, so all network results arrive in onResult on this
 * instance.
 */
public class ReferActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public Context context;
    public StepNoteAdapter stepAdapter;
    public TextView referCodeView;
    public GridView stepsGrid, notesGrid, referGrid;
    public StepNoteAdapter noteAdapter;
    public AppSession appSession;
    public TextView clickCountView, createCountView, totalRewardsView;
    public ReferClickAdapter referClickAdapter;
    public PopupDialog progressDialog;
    public ResponseListener responseListener;

    public static final String TAG = ReferActivity.class.getSimpleName();

    static {
        // Turns on AppCompat's support for loading vector drawables from resources; it runs once
        // when the class loads, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_refer);

        // Window setup uses its own AppSession built on the activity, while the appSession field
        // below is built on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        // Stored so the fetch methods can pass the same listener to every request.
        responseListener = this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.refer_friend));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Everything from here down runs in one try block, so an exception in any step, such as a
        // missing session value, skips every later step: later grids, button listeners and the
        // stats fetch.
        try {

            // Replaces the string-resource title set just above with the session's referral title.
            toolbar.setTitle(appSession.getReferralTitle());

            // Steps and notes arrive as one comma-separated string with quoted entries
            stepsGrid = findViewById(ViewIds.gridviewstep);
            // For example, the stored value "\"Share\",\"Sign up\"" splits into two entries, and
            // the loop strips the quotes to give "Share" and "Sign up". An entry that contains a
            // comma becomes two rows, and an empty stored string yields one empty row.
            String[] referralSteps = appSession.getReferralSteps().split(",");

            String[] steps = new String[referralSteps.length];
            for (int i = 0; i < referralSteps.length; i++) {
                steps[i] = referralSteps[i].replace("\"", "");
                if (ApiConfig.debugMode)
                    Log.e("ReferralSteps", " == " + steps[i]);

            }

            // The "STEP" tag picks the arrow icon and black text in StepNoteAdapter.getView.
            stepAdapter = new StepNoteAdapter(context, steps, "STEP");
            stepsGrid.setAdapter(stepAdapter);

            referCodeView = findViewById(ViewIds.refer_code);
            referCodeView.setText(appSession.getReferralCode());

            notesGrid = findViewById(ViewIds.gridviewnotes);
            String[] referralNotes = appSession.getReferralNotes().split(",");

            String[] notes = new String[referralNotes.length];
            for (int i = 0; i < referralNotes.length; i++) {
                notes[i] = referralNotes[i].replace("\"", "");
                if (ApiConfig.debugMode)
                    Log.e("Referralnotes", " == " + notes[i]);

            }

            // The "NOTE" tag picks the dot icon and red text.
            noteAdapter = new StepNoteAdapter(context, notes, "NOTE");
            notesGrid.setAdapter(noteAdapter);

            findViewById(ViewIds.refer_copy).setOnClickListener(this);
            findViewById(ViewIds.refer_panel).setOnClickListener(this);


            referGrid = findViewById(ViewIds.gridview_refer);

            clickCountView = findViewById(ViewIds.click_count);
            createCountView = findViewById(ViewIds.create_count);
            totalRewardsView = findViewById(ViewIds.total_rewards);

            // This first fetch shows no progress dialog, unlike the two detail fetches, so nothing
            // needs dismissing when its result arrives.
            fetchReferStats();

            findViewById(ViewIds.ref_click).setOnClickListener(this);
            findViewById(ViewIds.ref_count).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the per-click referral details with the API token and JSON format, but only when
     * the network is up; otherwise an alert is shown and no request is sent.
     */
    public void fetchReferClicks() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The non-cancelable progress dialog stays up until onResult dismisses it. A
                // request that never calls back leaves it showing.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                ReferClickRequest.getInstance(context).sendRequest(responseListener, ApiConfig.referralInsightsClicksUrl, params);

            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Same flow as fetchReferClicks, but it sends a ReferralUsersRequest to the users insight URL.
     */
    public void fetchReferCount() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progressDialog field holds only the most recently opened dialog, and
                // onResult dismisses whichever one it references at that time.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                ReferralUsersRequest.getInstance(context).sendRequest(responseListener, ApiConfig.referralInsightsUsersUrl, params);

            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Fetches the summary counts; the result is read back from AppSession in onResult rather than
     * from the callback arguments.
     */
    public void fetchReferStats() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                ReferralCountRequest.getInstance(context).sendRequest(responseListener, ApiConfig.referralInsightsUrl, params);

            } else
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }


    @Override
    public void onClick(View view) {
        try {
            // Buttons are told apart by view id; a click from any other view does nothing.
            if (view.getId() == ViewIds.refer_copy) {


                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The code is trimmed, so whitespace around the displayed code is not copied.
                ClipData clip = ClipData.newPlainText("text", referCodeView.getText().toString().trim());

                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();

            } else if (view.getId() == ViewIds.refer_panel) {

                // The share link is the referral URL base with the user's code appended directly,
                // with no separator added.
                String refLink = ApiConfig.referUrl + appSession.getReferralCode();
                Uri uri = Uri.parse("android.resource://com.fenmemex/" + DrawableRes.logo);
                // Loads the app logo through an android.resource URI via the content resolver, so
                // the bitmap can be passed to the share helper.
                Bitmap image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                // The file name starts with the current time in milliseconds, so each share gets a
                // distinct name, followed by an underscore and the app name. The shared text is
                // the referral message, a newline, then the link.
                ShareHelper.saveAndShare(((AppCompatActivity) context), image, System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name),
                        getResources().getString(StringResourceIds.refer_friend), appSession.getReferralMessage() + "\n" + refLink, true);

            } else if (view.getId() == ViewIds.ref_click) {

                fetchReferClicks();

            } else if (view.getId() == ViewIds.ref_count) {

                fetchReferCount();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(String resp, String msg) {
        try {
            // Dismissed before the tag is checked, so the spinner closes on both success and
            // failure results.
            if (progressDialog != null)
                progressDialog.dismiss();
            // A null resp throws here; the catch records it, and the dialog has already been
            // dismissed.
            if (resp.equals("REF_CLICK")) {
                clickCountView.setText(appSession.getReferralClickCount());
                createCountView.setText(appSession.getUserCreatedCount());
                totalRewardsView.setText(appSession.getTotalRewards());

            } else if (resp.equals("REF_COUNT")) {
                // REF_COUNT and REF_USERS both read the shared AppData.referClickList and differ
                // only in adapter type: "C" hides rewards and "U" can show them. An empty list
                // leaves the grid with its previous adapter.
                if (AppData.referClickList.size() > 0) {
                    referClickAdapter = new ReferClickAdapter(context, AppData.referClickList, "C");
                    referClickAdapter.notifyDataSetChanged();
                    referGrid.setAdapter(referClickAdapter);
                }

            } else if (resp.equals("REF_USERS")) {
                if (AppData.referClickList.size() > 0) {
                    referClickAdapter = new ReferClickAdapter(context, AppData.referClickList, "U");
                    referClickAdapter.notifyDataSetChanged();
                    referGrid.setAdapter(referClickAdapter);
                }

            } else if (resp.equals("FAILED")) {

                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), msg);

            } else if (resp.equals("ERROR")) {

                appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), msg);

            } else
                appSession.showMessage(context, DialogType.FAILED, resp, msg);

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Renders referral click or user records as grid rows showing location, formatted time and,
     * for the "U" type, a reward value.
     */
    public static class ReferClickAdapter extends com.nhaarman.listviewanimations.ArrayAdapter {

        public static final String TAG = "ReferActivity$b";
        public final Context context;
        public List clicks, filteredClicks;
        public LayoutInflater inflater;
        public String type;

        public ReferClickAdapter(Context context, List clicks, String type) {
            this.context = context;
            // Keeps the passed list itself, so rows reflect whatever that list holds when the grid
            // asks for views.
            this.clicks = clicks;
            this.type = type;
            // Keep a copy of the complete data
            this.filteredClicks = new ArrayList<ReferClick>();
            this.filteredClicks.addAll(this.clicks);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count comes from clicks, the list used in getView, so positions stay within
            // its bounds.
            return clicks.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled views carry
            // their holder in the tag, which saves repeated findViewById calls.
            if (convertView == null) {

                convertView = inflater.inflate(LayoutRes.gridview_layout_referclick,
                        parent, false);

                holder = new ViewHolder();
                holder.location = convertView.findViewById(ViewIds.text);
                holder.time = convertView.findViewById(ViewIds.time);
                holder.rewards = convertView.findViewById(ViewIds.rewards);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                if (clicks.size() > 0) {


                    holder.location.setText(((ReferClick) clicks.get(position)).getLocation());
                    // The click time goes through DateUtils, parsed from the stored string and
                    // then formatted for display; a parse failure lands in the catch below and
                    // leaves the row partly filled.
                    Date date = DateUtils.parseDate(((ReferClick) clicks.get(position)).getClickedAt());
                    holder.time.setText(DateUtils.formatDate(date));

                    // Rewards appear only for the "U" type and a non-empty reward value. For
                    // example, a "U" row with reward "5" shows "5", while a "C" row with the same
                    // value hides it.
                    if (((ReferClick) clicks.get(position)).getRewardValue().length() > 0 && type.equals("U")) {
                        holder.rewards.setVisibility(View.VISIBLE);
                        holder.rewards.setText(((ReferClick) clicks.get(position)).getRewardValue());
                    } else {
                        // Hiding the view and clearing its text keeps a recycled row from showing
                        // a reward left over from an earlier position.
                        holder.rewards.setVisibility(View.GONE);
                        holder.rewards.setText("");
                    }


                }
            } catch (Exception e) {
                // A failing row is recorded with this adapter's tag and still returned, so one bad
                // record does not stop the grid from drawing.
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return convertView;
        }

        public static class ViewHolder {
            public TextView location, time, rewards;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


    /**
     * Renders the referral steps or notes as icon-and-label rows; the type string passed in
     * chooses the styling.
     */
    public static class StepNoteAdapter extends com.nhaarman.listviewanimations.ArrayAdapter {

        public static final String TAG = "ReferActivity$c";
        public final Context context;
        public String items[];
        public LayoutInflater inflater;
        public String type;

        public StepNoteAdapter(Context context, String[] items, String type) {
            this.context = context;
            this.items = items;
            this.type = type;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count is the array length, so an empty stored string, which split turns into
            // one empty entry, still produces one row.
            return items.length;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(LayoutRes.list_step,
                        parent, false);

                holder = new ViewHolder();
                holder.icon = convertView.findViewById(ViewIds.step1);
                holder.label = convertView.findViewById(ViewIds.ref_step1);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // A type other than "STEP" or "NOTE" leaves the row as inflated or as recycled,
                // with its earlier content.
                if (items.length > 0 && type.equals("STEP")) {
                    holder.icon.setImageResource(DrawableRes.pointing_left);
                    holder.label.setText(items[position]);
                    holder.label.setTextColor(Color.BLACK);

                } else if (items.length > 0 && type.equals("NOTE")) {
                    holder.icon.setImageResource(DrawableRes.dot);
                    holder.label.setText(items[position]);
                    // Color.parseColor throws on a colour string it cannot parse; the catch
                    // records the error, and the label keeps the text set on the line above.
                    holder.label.setTextColor(Color.parseColor(ApiConfig.colorRed));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return convertView;
        }

        public static class ViewHolder {
            public ImageView icon;
            public TextView label;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


}
