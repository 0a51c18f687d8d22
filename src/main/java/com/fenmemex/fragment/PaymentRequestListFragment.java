/*
 * Shows the user's payment requests in a RecyclerView. onCreateView first draws whatever
 * AppData.myRequestsList already holds, then calls loadRequests, which posts the API token and
 * format through MyRequestsRequest with this fragment as the result listener. The reply arrives in
 * onResult: code REQ redraws the list, or the empty-state image, from AppData.myRequestsList, and
 * any other code shows an alert. The fragment also installs itself as ApiConfig.eventListener.
 */
package com.fenmemex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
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
import com.fenmemex.adapter.MyRequestsAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.request.MyRequestsRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's payment requests from AppData.myRequestsList and reloads them on
 * pull-to-refresh or any adapter action.
 */
public class PaymentRequestListFragment extends Fragment implements ResponseListener, ActionListener {

    public static final String TAG = "c";
    /**
     * This and the field below both point at this fragment. They are set in onCreate, so
     * loadRequests and the adapter built in onCreateView rely on onCreate having run first.
     */
    public ResponseListener resultListener;
    public ActionListener refreshListener;
    public View rootView;
    public AppSession session;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public AppCompatImageView statusImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public PaymentRequestListFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity is used before super.onCreate; by onCreate the fragment is already attached,
        // so it returns the host activity here.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        session = new AppSession(getActivity());
        resultListener = this;
        refreshListener = this;
        // A static field, so it keeps pointing at this fragment until another object replaces it.
        ApiConfig.eventListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(LayoutRes.fragment_paymentrequest_my, container, false);
        swipeRefreshLayout = rootView.findViewById(ViewIds.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

        try {
            statusImage = rootView.findViewById(ViewIds.search_anim);
            recyclerView = rootView.findViewById(ViewIds.activity_listview);

            // Same branch as onResult uses for REQ: a non-empty cached list gets a fresh adapter
            // and layout manager, otherwise the list is hidden and the no-results image shown.
            if (!AppData.myRequestsList.isEmpty()) {
                MyRequestsAdapter mAdapter = new MyRequestsAdapter(getActivity(), AppData.myRequestsList, refreshListener);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);

                rootView.findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                statusImage.setVisibility(View.GONE);
                statusImage.setImageResource(DrawableRes.searching_data);
            } else {
                rootView.findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(DrawableRes.no_search_found);
            }

            // Always refetches after the cached draw; the reply redraws the list through
            // onResult.
            loadRequests();

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadRequests();
                }
            });

        } catch (Exception e) {
            // The catch covers only view lookup and setup. rootView is still returned, possibly
            // with the list or refresh listener unset.
            swipeRefreshLayout.setRefreshing(false);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return rootView;
    }

    @Override
    public void onResult(String resultCode, String message) {

        try {
            // The spinner is stopped for every result code, errors included, before any branching.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null resultCode throws here and is only logged by the catch below.
            if (resultCode.equals("REQ")) {

                recyclerView = rootView.findViewById(ViewIds.activity_listview);

                if (!AppData.myRequestsList.isEmpty()) {
                    MyRequestsAdapter mAdapter = new MyRequestsAdapter(getActivity(), AppData.myRequestsList, refreshListener);
                    recyclerView.setHasFixedSize(true);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);

                    rootView.findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    statusImage.setVisibility(View.GONE);
                    statusImage.setImageResource(DrawableRes.searching_data);
                } else {
                    rootView.findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    statusImage.setVisibility(View.VISIBLE);
                    statusImage.setImageResource(DrawableRes.no_search_found);
                }
            } else if (resultCode.equals("ELSE")) {
                // ELSE and every other code take the same path, passing the result code and
                // message to the same alert dialog.
                session.showMessage(requireActivity(), DialogType.ALERT, resultCode, message);
            }
            else {
                session.showMessage(requireActivity(), DialogType.ALERT, resultCode, message);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onAction(String resultCode, String message, String tag) {
        loadRequests();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void loadRequests() {
        try {
            // requireActivity throws IllegalStateException when the fragment is detached, and the
            // catch below logs it instead of sending.
            if (AppSession.Companion.isNetworkAvailable(requireActivity())) {
                // The spinner turns off in onResult, so a request that never answers leaves it
                // spinning.
                swipeRefreshLayout.setRefreshing(true);

                // Only the API token, taken from the session created in onCreate, and the format
                // key are sent.
                final Map hashMap = new HashMap();
                hashMap.put(ApiConfig.apiTokenKey, session.getApiToken());
                hashMap.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // resultListener is this fragment, so the reply comes back through onResult.
                MyRequestsRequest.getInstance(requireActivity()).sendRequest(resultListener, ApiConfig.myPaymentRequestsUrl, hashMap);
            } else {
                // Offline: the spinner is stopped and an alert shown, no request is sent, and the
                // list stays as already drawn.
                swipeRefreshLayout.setRefreshing(false);
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

}
