/*
 * Shows a server-fetched list of users of one role, with swipe-to-refresh, a client-side text
 * filter and a server-side search by user name. onCreate reads the role from the intent, sets the
 * toolbar title and calls loadUsers. loadUsers and searchUsers send requests with this activity as
 * the ResponseListener. onResult clears the progress dialog and refresh spinner, then either
 * builds the list from the shared AppData.userList or shows an alert. The userType field carries
 * the role into every reload, whether it comes from onCreate, a swipe or onOperatorSelected.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.adapter.UserListAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.UserListRequest;
import com.fenmemex.request.UserListRequest2;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity acts as its own click handler, response listener and ActionListener2, so this same
 * instance is passed wherever one of those listeners is needed.
 */
public class UsersListActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    public static final String TAG = "UsersListActivity";
    public Context context;
    /**
     * Replaced on each setupUserList call; the search field's watcher reads this field at the
     * moment the text changes, so it filters whichever adapter is current.
     */
    public UserListAdapter usersAdapter;

    /**
     * Holds the dialog shown by the latest request that asked for one; onResult dismisses whatever
     * is stored here, if anything.
     */
    public PopupDialog progressDialog;
    public AppSession appSession;
    /**
     * Both listener fields point at this activity once onCreate has run; rechargeListener receives
     * the replies of both the list and the search requests.
     */
    public ResponseListener rechargeListener;
    public ActionListener2 userSearchListener;
    public SwipeRefreshLayout swipeRefresh;
    public EditText searchField, userNameField;
    public LinearLayout searchBar;
    public AppCompatImageView statusImage;
    /**
     * Role sent with every list request and used to pick the toolbar title; onCreate replaces it
     * with the role extra when one is given.
     */
    public String userType="Vendor";



    /**
     * ActionListener2 callback; this activity is handed to UserListAdapter as that listener. Only
     * the result "UNLOCK" reloads the list for the current role, with a progress dialog; other
     * results are ignored, and a null result throws inside the try and is only logged.
     */
    @Override
    public void onOperatorSelected(AppSession session, RechargeBean r, String result, String msg, String path) {
        try {
            if (result.equals("UNLOCK")) {
                loadUsers(ApiConfig.defaultPageSize, "Userlist", ApiConfig.isDisabledByDefault,userType);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Handles replies from both the list request and the search request. The dialog and the
     * refresh spinner are cleared first, for every result, so neither stays on screen after an
     * error. "ELSE", "NOUSER" and "ERROR" each show the oops alert with path as the second text.
     * Any other unrecognised result string is passed in the place where the others pass the oops
     * string. For example, a result of "Session expired" shows an alert with that text and path.
     */
    @Override
    public void onResult(String result, String path) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            if(result.equals("USER")){

                // "USER" means the list is ready in the shared AppData.userList, which this
                // activity reads but does not fill. On an empty list the RecyclerView is hidden
                // and the no-results image shown, so a reload that returns nothing clears the old
                // rows from view.
                if (!AppData.userList.isEmpty()) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    setupUserList();
                    // The status image is hidden but reset to the searching picture, so it no
                    // longer shows the no-results picture.
                    statusImage.setVisibility(View.GONE);
                    statusImage.setImageResource(DrawableRes.searching_data);
                }else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(DrawableRes.no_search_found);
                }
            }else if(result.equals("ELSE")){
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), path);

            }else if(result.equals("NOUSER")){
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), path);

            }else if (result.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), path);

            } else{
                appSession.showMessage(context, DialogType.ALERT, result, path);
            }

        } catch (Exception e) {
            // Exceptions are tagged and recorded in Crashlytics, then written to the local log;
            // the same pattern repeats in the other catch blocks.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The filter button and the close button swap visibility with the search bar, so only
            // one of the two is on screen at a time.
            if (v.getId() == ViewIds.filter_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.filter_btn).setVisibility(View.GONE);

            } else if (v.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.filter_btn).setVisibility(View.VISIBLE);
                try {
                    // Hiding the keyboard has its own try, so a failure there does not skip the
                    // input-mode change and the text clear below.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
                // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard hidden when the window
                // next gains focus.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the text fires the watcher added in setupUserList, if it has run, so
                // the adapter is then filtered with an empty string.
                searchField.setText("");
            } else if (v.getId() == ViewIds.search) {
                try {
                    // A search runs only for a non-blank name. The trimmed name is sent and the
                    // field is cleared afterwards; the keyboard is hidden in either case.
                    if (validateSearchInput()) {
                        searchUsers(userNameField.getText().toString().trim(), null, true);
                        userNameField.setText("");
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                    // The name field is cleared on failure as well.
                    userNameField.setText("");
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Order matters here: the layout is set before any findViewById, and context, rechargeListener
     * and userType are set before the first loadUsers, which uses all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_user);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        rechargeListener = this;
        userSearchListener = this;
        // appSession supplies the API token and shows every alert and progress dialog on this
        // screen.
        appSession = new AppSession(getApplicationContext());
        swipeRefresh = findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange,
                ColorRes.swipe_green,
                ColorRes.swipe_blue);
        appSession = new AppSession(getApplicationContext());

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing role extra keeps the Vendor default for the title check below.
                userType = extras.getString(ApiConfig.roleKey, userType);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }


        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Picks the toolbar title from the role; any role other than "Vendor", "Dealer" or
        // "MDealer" falls back to user_list_V.
        if(userType.equals("Vendor")) {
            toolbar.setTitle(getResources().getString(StringResourceIds.user_list_D));
        }else if(userType.equals("Dealer")) {
            toolbar.setTitle(getResources().getString(StringResourceIds.user_list_S));
        }else if(userType.equals("MDealer")) {
            toolbar.setTitle(getResources().getString(StringResourceIds.user_list_MD));
        }else {
            toolbar.setTitle(getResources().getString(StringResourceIds.user_list_V));
        }
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        // The back arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(ViewIds.filter_btn).setOnClickListener(this);
        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);
        findViewById(ViewIds.search_x).setOnClickListener(this);
        userNameField = findViewById(ViewIds.user_name);
        findViewById(ViewIds.search).setOnClickListener(this);
        // Every view that onResult touches is looked up before the first request is sent.
        statusImage = findViewById(ViewIds.search_anim);
        loadUsers(ApiConfig.defaultPageSize, "Userlist", ApiConfig.isDisabledByDefault,userType);
        try {
            // Each swipe reloads with the same role and page size; onResult, or the offline branch
            // of loadUsers, stops the spinner.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadUsers(ApiConfig.defaultPageSize, "Userlist", ApiConfig.isDisabledByDefault,userType);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Requests the user list for one role through the UserListRequest singleton, passing this
     * activity as the listener, so the reply arrives in onResult. Offline, no request is sent and
     * a no-internet alert is shown instead.
     */
    public final void loadUsers(String limit, String flag, boolean isCancelable,String role) {
        try {
            // With no connection, the spinner is stopped here, because onResult will never
            // be called.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // isCancelable only decides whether a progress dialog is shown before the request
                // is sent.
                if (isCancelable) {
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }
                Map<String, String> params = new HashMap<>();
                // The parameter names come from ApiConfig; the role value is the one passed in,
                // which every caller here takes from userType.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.roleKey, role);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                UserListRequest.getInstance(getApplicationContext()).sendRequest(rechargeListener, ApiConfig.usersUrl, params);
            } else {
                swipeRefresh.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Searches users on the server by a key sent under ApiConfig.inputKey, through
     * UserListRequest2 to the search URL. The reply reaches onResult just as for loadUsers. Unlike
     * loadUsers, the offline branch leaves the refresh spinner untouched, since searches start
     * from the search button.
     */
    public final void searchUsers(String key, String flag, boolean isCancelable) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {


                if (isCancelable) {
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.inputKey, key);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                UserListRequest2.getInstance(getApplicationContext()).sendRequest(rechargeListener, ApiConfig.searchUserUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Builds a new adapter over AppData.userList and attaches it with a vertical
     * LinearLayoutManager; onResult calls this for every "USER" result. It also hooks the search
     * field so that typing filters the adapter locally without a new request.
     */
    public void setupUserList() {
        try {
            RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFitsSystemWindows(true);
            usersAdapter = new UserListAdapter(context, AppData.userList, userSearchListener);
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size, so it can skip a relayout of itself.
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(usersAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));


            // This is the same view that onCreate already stored in searchField.
            searchField = findViewById(ViewIds.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                    // When user changed the Text
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // filter your list from your input
                    usersAdapter.filterUsers(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Returns true only when the user name is non-empty after trimming; otherwise it shows the
     * username alert and returns false. For example, "  " trims to "", which has length 0, so no
     * search is sent. An exception also yields false, so a failed check never starts a search.
     */
    public final boolean validateSearchInput() {
        try {
            if (userNameField.getText().toString().trim().length() < 1) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.username_name));
                return false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
        return true;
    }

}
