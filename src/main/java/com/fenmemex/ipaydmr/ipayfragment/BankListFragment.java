/*
 * Shows the shared `DmrSharedState.messageList` as a searchable list with pull-to-refresh, or a
 * placeholder layout when that list is empty at view creation. A swipe calls `reloadBanks`, which
 * checks the network, builds the request parameters and posts them through
 * `TransactionRecordManager` to a URL chosen by the session's DMR provider. The reply comes back
 * through `onResult`, because the fragment registers itself as the listener in `onCreate`. On
 * status "IPAYH0", `onResult` rebuilds the adapter from `messageList` as it stands then. Other
 * statuses besides "IPAYH1" are shown as an alert.
 */
package com.fenmemex.ipaydmr.ipayfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.adapter.IPayHistoryAdapter;
import com.fenmemex.ipaydmr.ipayrequestmanager.TransactionRecordManager;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that is also its own `ResponseListener`, so request replies arrive in `onResult` below.
 */
public class BankListFragment extends Fragment implements ResponseListener {

    //Initialization
    public static final String TAG = "d";
    /**
     * Bound only when the list layout is inflated; the text watcher reads it back through
     * `getSearchText` on every edit.
     */
    public EditText searchText;
    public AppSession appSession;
    public RecyclerView recyclerView;
    /**
     * Stays null when the placeholder layout is shown, which is why `onResult` checks it before
     * stopping the spinner.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * Replaced with a new instance on each "IPAYH0" reply; the search watcher always filters
     * whichever adapter this field holds at that moment.
     */
    public IPayHistoryAdapter adapter;
    /**
     * Set to `this` in `onCreate` and passed to `TransactionRecordManager`, so replies are
     * delivered to `onResult`.
     */
    public ResponseListener resultListener;

    /**
     * Default Constructor
     */
    public BankListFragment() {
    }

    /**
     * On Create Called
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens; this uses `getActivity()`, which
        // is non-null only while the fragment is attached.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Each fragment instance builds its own `AppSession` from the hosting activity; it
        // supplies the token, remitter id and provider for `reloadBanks`.
        appSession = new AppSession(getActivity());
        resultListener = this;
    }

    /**
     * On Create
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is chosen once, when the view is created: if `messageList` is filled later,
        // the placeholder stays until the view is recreated.
        if (!DmrSharedState.messageList.isEmpty()) {

            final View view = inflater.inflate(LayoutRes.fragment_ipaybeneficiarieslist, container, false);

            searchText = view.findViewById(ViewIds.searchtext);

            refreshLayout = view.findViewById(ViewIds.swirefersh);
            // Sets the three colours the refresh spinner cycles through.
            refreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

            recyclerView = view.findViewById(ViewIds.activity_listview);

            // Create the mAdapter to convert the array to views
            adapter = new IPayHistoryAdapter(getActivity(), DmrSharedState.messageList);
            // A vertical linear layout manager is required before the `RecyclerView` can lay out
            // any rows.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);

            // Filter the list on search text changes
            searchText.addTextChangedListener(new TextWatcher() {
                // Every edit re-filters with the whole current text, lowercased in the default
                // locale; for example, typing "Sb" filters with "sb".
                public void afterTextChanged(Editable editable) {
                    adapter.filter(getSearchText(BankListFragment.this).getText()
                            .toString().toLowerCase(Locale.getDefault()));

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });


            // Wraps the listener set-up; if it throws, the spinner is forced off and the error is
            // only logged.
            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe starts a server reload; the spinner keeps spinning until
                        // `onResult` or the no-network branch turns it off.
                        reloadBanks();
                    }
                });

            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                Log.e("Exception", " == " + e);
            }

            return view;
        }


        // Placeholder path: `searchText`, `refreshLayout` and `recyclerView` are not assigned for
        // this view.
        return inflater.inflate(LayoutRes.tab3_fragment, container, false);
    }

    /**
     * Called by the request manager with a status code and a text; the spinner is stopped first,
     * whatever the status.
     */
    @Override
    public void onResult(String txnstatus, String result) {

        try {
            if (null != refreshLayout) {
                refreshLayout.setRefreshing(false);
            }

            // IPAYH0 builds a new adapter and attaches it to recyclerView, so the visible
            // list is swapped here.
            if (txnstatus.equals("IPAYH0")) {

                // Create the mAdapter to convert the array to views
                adapter = new IPayHistoryAdapter(getActivity(), DmrSharedState.messageList);

                //recyclerview
                recyclerView.setHasFixedSize(true);
                // Attaching the new adapter swaps the visible rows, but the search text is not
                // re-applied to them.
                recyclerView.setAdapter(adapter);

            } else if (txnstatus.equals("IPAYH1")) {
                // no action for this status

            } else {
                // Any other code, including "ERROR" from network failures, becomes an alert titled
                // with that code and showing `result`.
                appSession.showMessage(getActivity(), DialogType.ALERT, txnstatus, result);

            }

        } catch (Exception e) {
            // Failures here are logged and sent to Crashlytics tagged with `TAG`, and are not
            // shown to the user.
            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Getter method for search text
     *
     * @return EditText
     */
    public static EditText getSearchText(BankListFragment bcf) {
        // Static accessor used by the anonymous text watcher to reach this fragment's field.
        return bcf.searchText;
    }


    /**
     * Reload Banks
     */
    public void reloadBanks() {

        // A failure while building or sending the request is caught, logged and reported, and the
        // spinner is left as it is.
        try {
            // check internet connection
            if (!AppSession.Companion.isNetworkAvailable(getActivity())) {

                // No request goes out on this path, so the spinner must be stopped here or it
                // would keep running.
                refreshLayout.setRefreshing(false);
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));

            } else {
                // The body carries the API token, the remitter id from the session and the
                // response format key.
                Map<String, String> httpParams = new HashMap<>();
                httpParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                httpParams.put("remitter_id", appSession.getRemitterId());
                httpParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The provider name picks the history URL; if it matches neither name, nothing is
                // queued and `onResult` is not called.
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {

                    // `resultListener` is this fragment, so the reply returns to `onResult`.
                    TransactionRecordManager.getInstance(getActivity()).sendRequest(resultListener, ApiConfig.ipayHistoryUrl, httpParams);

                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {

                    // Same request sent to the second provider's history URL, with identical
                    // parameters.
                    TransactionRecordManager.getInstance(getActivity()).sendRequest(resultListener, ApiConfig.dmr6HistoryUrl, httpParams);

                }

            }

        } catch (Exception e) {
            // Logged and reported with this class's `TAG`.
            Log.e("Exception", " == " + e);

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}
