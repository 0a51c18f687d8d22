/*
 * Shows the transfer history held in AppData.transactions and asks the server for it again when
 * the view is built, on a swipe, and whenever its three-argument onResult is called through
 * ApiConfig.clareListener. loadTransfers posts the session's token and customer number with
 * TransactionListRequest, passing this fragment as callback, and the two-argument onResult
 * rebuilds the adapter on a "LIST" answer. onCreate registers the instance globally and onDetach
 * unregisters it, so notifications from other screens reach only an attached list.
 */
package com.fenmemex.clare.clarefragments;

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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.clareadapter.TransactionAdapter;
import com.fenmemex.clare.clareimps.TransactionListRequest;
import com.fenmemex.clare.clarelistener.ClareListener;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransferListFragment extends Fragment implements ResponseListener, ClareListener {
    /**
     * Used as the Crashlytics log message before recorded exceptions.
     */
    public static final String TAG = "c";
    public Activity activity = null;
    public View rootView;
    public TransactionAdapter adapter;
    public AppSession session;
    public ResponseListener callback;
    public ClareListener listener;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EditText searchText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new AppSession(getActivity());
        callback = this;
        // Both fields point at this fragment.
        listener = this;
        // Global registration that CreateBeneficiaryFragment calls after every response; only the
        // latest instance receives it, until it is detached.
        ApiConfig.clareListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_cltranslist, container, false);

        searchText = rootView.findViewById(R.id.searchtext);
        swipeRefreshLayout = rootView.findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        recyclerView = rootView.findViewById(R.id.activity_listview);

        // The list first shows whatever AppData.transactions already holds, which may be from an
        // earlier visit, until the request started below is answered.
        adapter = new TransactionAdapter(getActivity(), AppData.transactions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // One watcher is added per inflated view. It reads the adapter field, so after onResult
        // swaps adapters, typing filters the new one; the text is lowercased with the device
        // locale.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filterTransactions(searchText.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });

        try {

            // A request is sent on every onCreateView, so coming back to this view refetches the
            // list.
            loadTransfers();

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadTransfers();
                }
            });
        } catch (Exception E) {
            swipeRefreshLayout.setRefreshing(false);
            Log.e("Exception", " == " + E);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only if it still points here, so detaching an older instance leaves a newer
        // one's registration intact.
        if (ApiConfig.clareListener == this) {
            ApiConfig.clareListener = null;
        }
    }

    @Override
    public void onResult(String type, String response) {

        try {
            // Stops the pull-down spinner for any answer type, including failures.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            if (type.equals("LIST")) {

                // A new adapter is built rather than the old one being updated. The typed search
                // text is not passed to it, and the next keystroke filters it.
                adapter = new TransactionAdapter(getActivity(), AppData.transactions);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);

            }
        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
        }

    }

    @Override
    public void onResult(String txnid, String txnstatus, String message) {
        loadTransfers();
    }

    public final void loadTransfers() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.transfererKey, session.getCustomerNumber());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                TransactionListRequest.getInstance(getActivity()).sendRequest(callback, ApiConfig.dmtTransactionsUrl, params);
            } else {
                // No request was sent, so no answer will reach onResult to stop the spinner, and
                // it is stopped here instead.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);

                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
            Log.e("Exception", " == " + E);
        }
    }

}
