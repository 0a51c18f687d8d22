/*
 * Shows commission rates as an expandable list grouped by provider type. onCreate sets up the
 * toolbar and calls fetchCommissions, which sends a request with this activity as listener;
 * onResult dismisses the progress dialog and, on "COMM", calls setupList. setupList runs
 * buildGroups, which turns AppData.commissions into CommissionGroup and CommissionChild rows with
 * formatted commission and slab texts, then hands them to the inner CommissionAdapter and wires
 * animated expand and collapse. The index fields groupStart, groupEnd, slabStart and slabEnd are
 * shared scratch state written only during buildGroups. Errors are logged to Crashlytics with TAG
 * and not rethrown.
 */
package com.fenmemex.activity;

import static com.fenmemex.config.ApiConfig.apiTokenKey;
import static com.fenmemex.config.ApiConfig.commissionUrl;
import static com.fenmemex.config.ApiConfig.debugMode;
import static com.fenmemex.config.ApiConfig.formatKey;
import static com.fenmemex.config.ApiConfig.jsonKey;
import static com.fenmemex.config.ApiConfig.pngExtension;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.Commission;
import com.fenmemex.model.DataOuter;
import com.fenmemex.model.Slab;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.CommissionRequest;
import com.fenmemex.utilities.AnimatedExpandList;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommListViewActivity extends AppCompatActivity implements ResponseListener {
    /**
     * Written to the Crashlytics log before each recorded exception, and used as the tag of debug
     * log lines.
     */
    public static final String TAG = "CommListViewActivity";
    public AppSession appSession;
    /**
     * Assigned in setupList; the group click listener reads it.
     */
    public AnimatedExpandList expandableList;
    public CommissionAdapter groupAdapter;
    public ResponseListener responseListener;
    public Context context;
    public PopupDialog progressDialog;
    /**
     * Written only inside the loops of buildGroups; their values carry no meaning between calls.
     */
    public int groupEnd = 0, groupStart = 0, slabEnd = 0, slabStart = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_list_view_social);
        // Built from the activity for window setup only. The appSession field uses the application
        // context and is given the activity when it shows dialogs.
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());

        context = CommListViewActivity.this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());
        /* toolbar title set */
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.recharge_commision));

        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            fetchCommissions();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }


    /**
     * Sends the commission request with the API token and format; its result arrives in onResult
     * with the status "COMM" when it succeeds.
     */
    public final void fetchCommissions() {

        try {

            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(apiTokenKey, appSession.getApiToken());
                params.put(formatKey, jsonKey);

                CommissionRequest.getInstance(getApplicationContext()).sendRequest(responseListener,commissionUrl, params);
            } else {
                // Offline, no request goes out and onResult is not called, so no progress dialog
                // was opened that would need dismissing.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String status, String response) {
        try {


            if (progressDialog != null)
                progressDialog.dismiss();
            // buildGroups reads AppData.commissions, so that list must already hold the response
            // data when "COMM" is delivered.
            if (status.equals("COMM")) {

                setupList();
            } else if (status.equals("ELSE")) {
                // "ELSE" and "ERROR" show the response under the fixed oops title; any other
                // status becomes the alert title itself.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), response);
            } else if (status.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), response);
            } else {
                appSession.showMessage(context, DialogType.ALERT, status, response);
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Appends one CommissionGroup per entry of AppData.commissions to the given list and returns
     * that same list; the raw List type lets setupList pass its typed list in. With no
     * commissions, the list comes back unchanged. If any lookup throws, for example because a
     * provider or slab count is larger than its data list, the catch returns the groups added
     * before the failing one.
     */
    public final List buildGroups(List groups) {

        try {
            if (AppData.commissions.size() > 0) {
                for (int i = 0; i < AppData.commissions.size(); i++) {
                    // Children are indexed from zero within each group's own data list.
                    // Example: provider counts 3 and 2 give ranges [0,3) and [0,2), and the second
                    // range is read from the second commission's own data list.
                    if (i == 0) {
                        groupStart = 0;
                        groupEnd = AppData.commissions.get(i).getProviderscount();
                    } else {
                        groupStart = 0;
                        groupEnd = groupStart + AppData.commissions.get(i).getProviderscount();
                    }


                    // One group per commission. Its provider type labels the header row, and its
                    // children come from that commission's data list.
                    CommissionGroup group = new CommissionGroup();
                    group.providerType = AppData.commissions.get(i).getProvidertype();

                    group.icon = AppData.commissions.get(i).getIcon();

                    if (debugMode)
                        Log.e(TAG,"Commission  :: "+AppData.commissions.get(i).getProvidertype());
                    if (debugMode)
                        Log.e(TAG,"size  :: "+AppData.commissions.get(i).getIcon());
                    if (debugMode)
                        Log.e(TAG,"old  :: "+groupStart);
                    if (debugMode)
                        Log.e(TAG,"new  :: "+groupEnd);
                    for (int j = groupStart; j < groupEnd; j++) {

                        CommissionChild child = new CommissionChild();
                        child.providerName = AppData.commissions.get(i).getData().get(j).getProvidername();
                        if (AppData.commissions.get(i).getData().get(j).ispercent()) {
                            // Example: a percent entry with commission 2.5 gives " % 2.5", and a
                            // flat one gives " ₹ 2.5". The adapter shows this text as it is.
                            child.commissionText = " % " + AppData.commissions.get(i).getData().get(j).getCommission();
                        } else {
                            child.commissionText = " ₹ " + AppData.commissions.get(i).getData().get(j).getCommission();
                        }
                        if (AppData.commissions.get(i).getData().get(j).isslab()) {
                            // Only slab entries get a fresh list. Other entries keep the empty
                            // default list, which the adapter uses to hide the spinner.
                            child.slabs = new ArrayList<String>();
                            // Slab offsets start from zero in each child's own slab list.
                            // Example: slab counts 2 and 3 give slab
                            // ranges [0,2) and [0,3).
                            if (j == 0) {
                                slabStart = 0;
                                slabEnd = AppData.commissions.get(i).getData().get(j).getSlabcount();
                            } else {
                                slabStart = 0;
                                slabEnd = slabStart + AppData.commissions.get(i).getData().get(j).getSlabcount();
                            }
                            // Index 0 holds the word "slab" as the spinner's first row, so slab k
                            // goes to position l = k + 1. Example: two slabs give three rows,
                            // "slab" and then two range lines.
                            child.slabs.add(0, "slab");
                            for (int k = slabStart, l = 1; k < slabEnd; k++, l++) {
                                String percent = "";
                                if (AppData.commissions.get(i).getData().get(j).getSlab().get(k).getIspercent()) {
                                    percent = " % ";
                                } else {
                                    percent = " ₹ ";
                                }
                                // Each line reads min, " to ", max, " = ", the sign and the
                                // commission. For min 0, max 100 and a percent rate of 2, that is
                                // roughly "0 to 100 =  % 2", with two spaces before the sign.
                                child.slabs.add(l, AppData.commissions.get(i).getData().get(j).getSlab().get(k).getMin() + " to " +
                                        AppData.commissions.get(i).getData().get(j).getSlab().get(k).getMax() + " = " +
                                        percent + AppData.commissions.get(i).getData().get(j).getSlab().get(k).getCommission());

                            }
                        }
                        group.children.add(child);
                    }
                    // The group is added even when it has no children, so a commission with a
                    // provider count of zero still gets a header.
                    groups.add(group);
                }
            }


            return groups;
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return groups;

    }

    /**
     * Builds the groups, attaches a new adapter to the expandable list, and sets its click
     * behaviour and indicator position. It runs on each "COMM" result.
     */
    private void setupList() {
        try {
            List<CommissionGroup> groups = new ArrayList<>();
            // buildGroups appends to and returns the same list, so the reassignment keeps the same
            // object.
            groups = buildGroups(groups);
            groupAdapter = new CommissionAdapter(this);
            groupAdapter.setGroups(groups);
            expandableList = findViewById(R.id.expandable_lv_social_list_view);
            expandableList.setAdapter(groupAdapter);
            expandableList
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {


                            // Returning true below consumes the click, so only these animated
                            // calls change the expansion state, not the list's default toggle.
                            if (expandableList.isGroupExpanded(groupPosition)) {
                                expandableList.collapseGroupWithAnimation(groupPosition);
                            } else {

                                expandableList.expandGroupWithAnimation(groupPosition);
                            }
                            return true;
                        }
                    });
            expandableList
                    .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v,
                                                    int groupPosition, int childPosition, long id) {

                            // False leaves child clicks to the list's default handling.
                            return false;
                        }
                    });

            // The display width is in pixels, so the 50 dp indicator zone is converted to pixels
            // to match. Example: a screen 1080 px wide at density 3 gives 150 px, so the indicator
            // spans 930 to 1080 on the end side.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            expandableList.setIndicatorBoundsRelative(width - indicatorWidth, width);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);

            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);}
    }

    /**
     * Non-static so it can use the activity's appSession and context fields. It holds the group
     * list given by setGroups, which must be called before the list asks for counts or views.
     */
    public class CommissionAdapter extends AnimatedExpandList.ExpandableBaseAdapter implements View.OnClickListener {

        public LayoutInflater inflater;
        public List<CommissionGroup> groups;

        public CommissionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setGroups(List<CommissionGroup> groups) {
            this.groups = groups;
        }

        @Override
        public CommissionChild getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions; hasStableIds returns true together with these.
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            final CommissionChild child = getChild(groupPosition, childPosition);
            CommissionGroup group = getGroup(groupPosition);
            ChildViewHolder holder;
            // View-holder reuse: a new row is inflated and its views are found once, then kept in
            // the tag for recycled rows.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.list_item_expandable_social_child,
                        parent, false);
                holder.container = convertView.findViewById(R.id.expandable_item_social_child_Linear);
                holder.iconView = convertView
                        .findViewById(R.id.expandable_item_social_icon);
                holder.providerView = convertView
                        .findViewById(R.id.list_provider);
                holder.percentView = convertView
                        .findViewById(R.id.list_percent);
                holder.slabSpinner = convertView
                        .findViewById(R.id.list_slab);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The icon URL joins the base URL, icon path, provider name and extension with no
            // separators, so the provider name is used directly as the file name. Picasso loads it
            // asynchronously into the recycled image view.
            String url = appSession.getBaseUrl() + appSession.getIconPath() + child.providerName + pngExtension;
            Picasso.get().load(url).into(holder.iconView);
            holder.providerView.setText(child.providerName);
            holder.percentView.setText(child.commissionText);
            // Non-slab children keep the empty default list, so only slab entries show the
            // spinner. INVISIBLE keeps the space the spinner takes in the layout.
            if (child.slabs.size() > 0) {
                holder.slabSpinner.setVisibility(View.VISIBLE);
                // context here is the activity's field; the constructor parameter only shadows it
                // inside the constructor.
                ArrayAdapter slabAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, child.slabs);
                slabAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                holder.slabSpinner.setAdapter(slabAdapter);
            } else {
                holder.slabSpinner.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public CommissionGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            CommissionGroup group = getGroup(groupPosition);
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.list_item_expandable_social,
                        parent, false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.expandable_item_social_name);
                holder.iconView = (AppCompatImageView) convertView
                        .findViewById(R.id.expandable_item_social_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.nameView.setText(group.providerType);
            // The header icon is a local resource chosen by provider type through appSession, not
            // the group's icon field.
            holder.iconView.setImageResource(appSession.getOperatorIcon(group.providerType));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public void onClick(View v) {
        }
    }

    public static class CommissionGroup {
        public String providerType;
        public String icon;

        /**
         * Filled in buildGroups; its size is the group's child count.
         */
        public List<CommissionChild> children = new ArrayList<>();
    }

    public static class CommissionChild {
        public String providerName;
        public String commissionText;
        /**
         * Starts empty. buildGroups replaces it with "slab" plus range lines for slab entries
         * only.
         */
        public ArrayList slabs = new ArrayList<String>();

    }

    /**
     * View holder for the views we need access to
     */
    public static class GroupViewHolder {
        public TextView nameView;
        public AppCompatImageView iconView;
    }

    /**
     * Its views are found once per inflated child row and kept in that row's tag.
     */
    public static class ChildViewHolder {
        public LinearLayout container;
        public AppCompatImageView iconView;
        public TextView providerView;
        public TextView percentView;
        public Spinner slabSpinner;
    }
}
