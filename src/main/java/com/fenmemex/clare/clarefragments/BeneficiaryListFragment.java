/*
 * Shows the beneficiary list kept in AppData.beneficiaryList and reloads it from the server on a
 * swipe, or when another screen calls onAction through ApiConfig.eventListener, which onCreate
 * points at this instance. loadBeneficiaries posts the session's token and customer number with
 * BeneficiaryListRequest, and the answer comes back to onResult because callback is this fragment.
 * On a "BENE" answer, onResult either rebuilds the whole view, when the empty layout was shown
 * first, or hands the list to a new adapter through setupRecyclerView. The list views stay null
 * until onCreateView inflates the list layout, so onResult checks them before use.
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
import com.fenmemex.clare.clareadapter.BankAccountAdapter;
import com.fenmemex.clare.clareimps.BeneficiaryListRequest;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the shared AppData.beneficiaryList, which it reads but never fills, and acts as the
 * ActionListener that refresh requests arrive through.
 */
public class BeneficiaryListFragment extends Fragment implements ResponseListener, ActionListener {
    /**
     * Sent as the Crashlytics log message before each recorded exception.
     */
    public static final String TAG = "a";
    public Activity activity = null;
    public View rootView;
    public BankAccountAdapter adapter;
    public AppSession session;
    public ResponseListener callback;
    public ActionListener itemListener;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public EditText searchText;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as a field because onCreateView uses activity directly for its window; onCreate
        // sets it again from getActivity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; requireActivity succeeds here because onAttach has already
        // run, and the keyboard starts hidden even though searchText is on screen.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new AppSession(getActivity());
        // Both callbacks are this fragment, so server answers and adapter item actions all return
        // here.
        callback = this;
        itemListener = this;
        // Registers this fragment globally so another screen can ask for a reload through onAction;
        // only the latest instance created stays registered.
        ApiConfig.eventListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout is chosen once per view. With an empty list the tab2_fragment layout is used,
        // and searchText, swipeRefreshLayout and recyclerView keep their earlier values, which are
        // null on a first view.
        if (!AppData.beneficiaryList.isEmpty()) {
            rootView = inflater.inflate(R.layout.fragment_clbenelist, container, false);

            searchText = rootView.findViewById(R.id.searchtext);
            swipeRefreshLayout = rootView.findViewById(R.id.swirefersh);
            swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

            try {
                recyclerView = rootView.findViewById(R.id.activity_listview);
                setupRecyclerView();
                // Pulling down starts a new request, and the spinner keeps turning until onResult
                // stops it.
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });
            } catch (Exception E) {
                swipeRefreshLayout.setRefreshing(false);
                Log.e("Exception", " == " + E);
            }
        } else
            rootView = inflater.inflate(R.layout.tab2_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResult(String type, String result) {
        try {
            // Null while only the empty layout has been inflated, hence the check.
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);

            if (type.equals("BENE")) {
                // Example: the screen opened with no beneficiaries, so recyclerView is null. Once
                // the list holds entries, detaching and re-attaching runs onCreateView again,
                // which now inflates the list layout and shows the data through its own
                // setupRecyclerView call.
                if (recyclerView == null && !AppData.beneficiaryList.isEmpty())
                    getParentFragmentManager().beginTransaction().detach(this).attach(this).commit();
                else
                    setupRecyclerView();
            }

        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);

        }
    }

    /**
     * Builds a fresh adapter over AppData.beneficiaryList each time, so new data shows only after
     * this runs again. Every call adds another TextWatcher to searchText, so after two "BENE"
     * responses a single keystroke filters three times.
     */
    public final void setupRecyclerView() {
        try {
            // The watcher below reads the adapter field on each keystroke, so every watcher added
            // by earlier calls filters this newest adapter, not the one present when that watcher
            // was added.
            adapter = new BankAccountAdapter(getActivity(), AppData.beneficiaryList, itemListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercased with the device locale, so typing "SaVe" passes "save" to the
                    // adapter.
                    adapter.filterAccounts(searchText.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public final void loadBeneficiaries() {
        try {
            // When offline, only an alert is shown and no request is sent.
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.transfererKey, session.getCustomerNumber());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                BeneficiaryListRequest.getInstance(getActivity()).sendRequest(callback, ApiConfig.dmtBeneficiariesUrl, params);
            } else
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));

        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
            Log.e("Exception", " == " + E);
        }
    }

    @Override
    public void onAction(String number, String amount, String txn) {
        try {
            loadBeneficiaries();
        } catch (Exception E) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(E);
            Log.e("Exception", " == " + E);
        }
    }
}
