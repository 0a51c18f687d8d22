/*
 * Shows the transaction history from AppData.ekoTransactions in a RecyclerView with a search box
 * and pull-to-refresh. A fetch is started as soon as the view is built and again on each swipe or
 * each onEvent call. Each fetch sends the token, customer id and format through
 * TransactionListHandler, which reports back through onResult. Only the code "TD" makes onResult
 * rebuild the adapter from the shared list; other codes just stop the spinner. While attached, the
 * fragment is the static ApiConfig.ekoEventListener, so code elsewhere can make it reload.
 */
package com.fenmemex.ekodmr.ekofragment;

import android.app.Activity;
import android.content.Context;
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
import com.fenmemex.ekodmr.adapter.TransactionAdapter;
import com.fenmemex.ekodmr.ekolistener.EkoEventListener;
import com.fenmemex.ekodmr.ekorequestmanager.TransactionListHandler;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EkoTransactionsFragment extends Fragment implements ResponseListener, EkoEventListener {
    public View rootView;
    public Activity activity = null;
    public AppSession appSession;
    public ResponseListener listener;
    public EkoEventListener eventListener;
    public TransactionAdapter adapter;
    /**
     * Used only as the Crashlytics log line next to each recorded exception.
     */
    public static final String TAG = "c";
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public EditText searchText;

    public EkoTransactionsFragment() {
    }

    @Override
    public void onResult(String code, String message) {
        try {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            // Other codes, including errors, show nothing beyond the stopped spinner. A null code
            // throws and is only logged.
            if (code.equals("TD")) {
                adapter = new TransactionAdapter(getActivity(), AppData.ekoTransactions);
                LinearLayoutManager mLayoutManager;
                mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onEvent(String code, String eventType, String message) {
        // All three arguments are ignored; any event simply triggers a new history request.
        fetchTransactions();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored only when the context really is an Activity; onCreate overwrites it with
        // getActivity() anyway.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden on entry despite the search box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appSession = new AppSession(getActivity());
        listener = this;
        eventListener = this;
        // Registers this fragment in a static field so other screens can notify it through
        // onEvent; the field is cleared again in onDetach if it still points at this fragment.
        ApiConfig.ekoEventListener = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes.fragment_ekoalltran, container, false);
        searchText = rootView.findViewById(ViewIds.searchtext);
        swipeRefresh = rootView.findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green,
                ColorRes.swipe_blue);
        recyclerView = rootView.findViewById(ViewIds.activity_listview);
        // An adapter is set before the first fetch, so the list shows the current shared data at
        // once. onResult later swaps in a new adapter when the reply arrives.
        adapter = new TransactionAdapter(getActivity(), AppData.ekoTransactions);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // filter your list from your input
                adapter.filter(searchText.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });


        try {
            // Runs after recyclerView and swipeRefresh are assigned, because onResult uses both.
            fetchTransactions();
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchTransactions();
                }
            });
        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
            Log.e("Exception", " == " + e);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The identity check means a newer instance that registered itself after this one stays
        // registered.
        if (ApiConfig.ekoEventListener == this) {
            ApiConfig.ekoEventListener = null;
        }

    }


    public void fetchTransactions() {
        try {
            // The spinner is not turned on here. SwipeRefreshLayout shows it on a pull, so the
            // initial and event-driven fetches run without it.
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.custIdKey, appSession.getCustomerId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                TransactionListHandler.getInstance(getActivity()).sendRequest(listener, ApiConfig.ekoHistoryUrl, params);
            } else {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
