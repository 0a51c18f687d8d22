/*
 * Shows the shared beneficiary list in a RecyclerView with a search box and a pull-to-refresh
 * spinner. onCreateView finds the views and calls setupList, which wraps AppData.recipients in a
 * new adapter. A swipe calls fetchBeneficiaries, which posts the token, customer id and format to
 * EkoRecipientListManager with this fragment as the callback. onResult then stops the spinner and,
 * on code "0", calls setupList again so the list shows whatever AppData.recipients now holds; any
 * other code shows the message in an alert.
 */
package com.fenmemex.ekodmr.ekofragment;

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
import com.fenmemex.ekodmr.adapter.BeneficiaryAdapter;
import com.fenmemex.ekodmr.ekorequestmanager.EkoRecipientListManager;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the shared beneficiary list from AppData.recipients and reloads it on swipe; the
 * list itself is filled elsewhere, and this fragment only rebuilds the adapter after a response.
 */
public class EkoBeneficiariesFragment extends Fragment implements ResponseListener {
    public View rootView;
    public AppSession appSession;
    public ResponseListener listener;
    public BeneficiaryAdapter adapter;
    /**
     * Used only as the Crashlytics log line next to each recorded exception, so crash reports can
     * be traced to this screen.
     */
    public static final String TAG = "b";
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public EditText searchText;

    public EkoBeneficiariesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the screen opens, even though the search box is an
        // EditText; requireActivity is valid here because onCreate runs after attach.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());
        // The request manager receives this reference and calls onResult on it when the reply
        // arrives.
        listener = this;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes.fragment_ekoallbeneficiaries, container, false);
        searchText = rootView.findViewById(ViewIds.searchtext);
        swipeRefresh = rootView.findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green,
                ColorRes.swipe_blue);

        searchText = rootView.findViewById(ViewIds.searchtext);
        swipeRefresh = rootView.findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green,
                ColorRes.swipe_blue);


        // The refresh listener is set only if the RecyclerView lookup and setupList do not throw;
        // in the catch the spinner is turned off so it cannot stay spinning.
        try {
            recyclerView = rootView.findViewById(ViewIds.activity_listview);
            setupList();
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchBeneficiaries();
                }
            });
        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
            Log.e("Exception", " == " + e);
        }
        return rootView;
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // Stopped first so the spinner ends on success and on error alike.
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            // A null code throws here and lands in the catch, where it is only logged and reported
            // to Crashlytics, so no alert is shown.
            if (code.equals("0")) {
                setupList();
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setupList() {
        // Builds a fresh adapter and layout manager over AppData.recipients each time, so the
        // RecyclerView reflects the current contents of the shared list rather than a copy.
        try {
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            adapter = new BeneficiaryAdapter(getActivity(), AppData.recipients);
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

                // Reads the adapter field when the text changes, so filtering always goes to the
                // newest adapter. The text is lowercased with the default locale, so typing "RAM"
                // filters by "ram".
                @Override
                public void afterTextChanged(Editable editable) {
                    // filter your list from your input
                    adapter.filter(searchText.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public void fetchBeneficiaries() {
        try {
            // When offline no request is sent, the spinner is turned off and a no-internet alert
            // is shown instead.
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                swipeRefresh.setRefreshing(true);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.custIdKey, appSession.getCustomerId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply comes back through onResult, which stops the spinner and redraws the
                // list.
                EkoRecipientListManager.getInstance(getActivity()).sendRequest(listener, ApiConfig.ekoGetAllRecipientsUrl, params);
            } else {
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
