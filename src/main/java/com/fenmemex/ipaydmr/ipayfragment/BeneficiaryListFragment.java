/*
 * Shows `DmrSharedState.pendingList` as a searchable list with pull-to-refresh, or a placeholder
 * layout when that list is empty at view creation. `setupList` builds a new adapter from the
 * shared list, attaches it and adds a search watcher. A refresh calls `setupList` again and sends
 * no network request, so it only shows what other code has already put into `pendingList`. Each
 * call adds another watcher, and every watcher filters whichever adapter the field holds then.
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
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.ipaydmr.adapter.BeneficiaryAdapter;
import com.fenmemex.ipaydmr.utils.DmrSharedState;

import java.util.Locale;

/**
 * Shows the shared beneficiary list; unlike `BankListFragment`, it does not listen for request
 * replies.
 */
public class BeneficiaryListFragment extends Fragment {

    //Declaration
    public static final String TAG = "c";
    /**
     * Assigned only in the list layout branch; `setupList` registers watchers on it, so it must be
     * set before that call.
     */
    public EditText searchText;
    public AppSession appSession;
    public RecyclerView recyclerView;
    public BeneficiaryAdapter adapter;
    /**
     * Null when the placeholder is shown; `setupList` checks for that before touching it.
     */
    public SwipeRefreshLayout refreshLayout;

    public BeneficiaryListFragment() {
        //default constructor
    }

    //Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses `requireActivity()`, which throws `IllegalStateException` if the fragment is not
        // attached.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Setting Layout
        if (!DmrSharedState.pendingList.isEmpty()) {

            // List branch, taken only when `pendingList` had entries at view creation.
            final View view = inflater.inflate(LayoutRes.fragment_ipaybeneficiarieslist, container, false);

            searchText = view.findViewById(ViewIds.searchtext);

            refreshLayout = view.findViewById(ViewIds.swirefersh);
            refreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

            // Covers the view lookups and the listener set-up; `setupList` catches its own errors,
            // so only failures outside it reach this catch.
            try {
                recyclerView = view.findViewById(ViewIds.activity_listview);
                setupList();

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A refresh only rebuilds from the in-memory `pendingList`; nothing is
                        // fetched from the server.
                        refreshList(BeneficiaryListFragment.this);
                    }
                });

            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                Log.e("Exception", " == " + e);
            }

            return view;
        }

        // Placeholder layout; none of the view fields are assigned on this path.
        return inflater.inflate(LayoutRes.tab2_fragment, container, false);
    }

    //Reloading Beneficiary  List
    public static void refreshList(BeneficiaryListFragment bcf) {
        // Static entry point that runs `setupList` on the given fragment.
        bcf.setupList();
    }


    //Setup List
    public final void setupList() {

        // Errors while building the list are logged and reported, not shown to the user.
        try {
            // Turns off a running refresh spinner; on first creation it is not spinning, so this
            // has no visible effect.
            if (null != refreshLayout) {
                refreshLayout.setRefreshing(false);
            }

            // Create the mAdapter to convert the array to views
            adapter = new BeneficiaryAdapter(getActivity(), DmrSharedState.pendingList);

            //recyclerview
            recyclerView.setHasFixedSize(true);

            // A new layout manager is set on every call, replacing the previous one.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Attaching the new adapter replaces the rows shown before, unfiltered until the next
            // edit.
            recyclerView.setAdapter(adapter);

            // Capture text
            searchText.addTextChangedListener(new TextWatcher() {
                // Filters with the full text lowercased in the default locale; after two
                // refreshes, three watchers each run this filter on one edit.
                public void afterTextChanged(Editable editable) {
                    adapter.filter(getSearchText(BeneficiaryListFragment.this).getText()
                            .toString().toLowerCase(Locale.getDefault()));

                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });

        } catch (Exception e) {
            // Logged and sent to Crashlytics under `TAG`.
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
    public static EditText getSearchText(BeneficiaryListFragment bcf) {
        // Static accessor the anonymous watcher uses to reach this fragment's field.
        return bcf.searchText;
    }


}
