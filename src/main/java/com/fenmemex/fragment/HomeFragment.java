/*
 * Builds the home screen for a signed-in user: wallet balances, a grid of service tiles, a grid of
 * contact tiles, two banner sliders, a notice marquee, a notification badge and a horizontal list
 * of recent transactions. setupViews wires all of it and sends the notice-count, last-ten and
 * balance requests. Their replies come back through onResult, where a type string picks what to
 * redraw. Other code can push events into onOperatorSelected through the static
 * ApiConfig.primaryListener to redraw banners, balances or the list without inflating again. Tile
 * clicks map numeric ids to activity launches, and a KYC check can send any service tile to the
 * KYC screen instead.
 */
package com.fenmemex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bannerslider.banners.Banner;
import bannerslider.banners.RemoteBanner;
import bannerslider.events.OnBannerClickListener;
import bannerslider.views.BannerSlider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nex3z.notificationbadge.NotificationBadge;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.RawRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.AllReportsActivity;
import com.fenmemex.activity.BbpsBillsActivity;
import com.fenmemex.activity.CommListViewActivity;
import com.fenmemex.activity.GetDmtHistActivity;
import com.fenmemex.activity.KycUpdateActivity;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.activity.MenuProfileActivity;
import com.fenmemex.activity.MobileRechActivity;
import com.fenmemex.activity.MoreServiceActivity;
import com.fenmemex.activity.NotificationActivity;
import com.fenmemex.activity.OperatorsSelectActivity;
import com.fenmemex.adapter.ApiTabAdapter;
import com.fenmemex.adapter.MenuGridAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.codeupi.AcceptPaymentActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.activity.MoneyIPayActivity;
import com.fenmemex.ipaykyc.KYCIPayActivity;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.Banner2Model;
import com.fenmemex.model.BannerModel;
import com.fenmemex.model.LastTenBean;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.model.TabBean;
import com.fenmemex.payu.LoadMoneyPActivity;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.BalanceRequest;
import com.fenmemex.request.CallRequest;
import com.fenmemex.request.LastTenRequest;
import com.fenmemex.request.PaymentConfigRequest;
import com.fenmemex.request.UnreadCountRequest;
import com.fenmemex.usingupi.activity.AcceptPaymentPayuActivity;
import com.fenmemex.usingupi.activity.CashFreePgActivity;
import com.fenmemex.usingupi.activity.HdfcPgActivity;
import com.fenmemex.usingupi.activity.PhonePePgActivity;
import com.fenmemex.usingupi.activity.UsingMobRobIntentUPIActivity;
import com.fenmemex.usingupi.activity.UsingMobRobUPIActivity;
import com.fenmemex.usingupi.activity.UsingUPIActivity;
import com.fenmemex.usingupi.activity.UsingUPICashfreeActivity;
import com.fenmemex.usingupi.activity.UsingUPIPaytmActivity;
import com.fenmemex.usingupi.activity.UsingUPIPayuActivity;
import com.fenmemex.utils.AppData;
import com.fenmemex.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The fragment is its own click listener, request listener and event listener. View clicks,
 * network replies and pushed events therefore all land in methods of this instance and can touch
 * its views directly.
 */
public class HomeFragment extends Fragment implements
        View.OnClickListener, ResponseListener, ActionListener2 {

    /**
     * Every catch block in this class logs this same marker string to Crashlytics right before
     * recording the exception.
     */
    public static final String TAG = "a";
    /**
     * updateBalances looks these up again on every call instead of once, so they always refer to
     * views in the current rootView.
     */
    public TextView mainText, mainBalance, dmrText, dmrBalance;
    /**
     * Created in onCreate from the host activity. Nearly every method reads flags, names, the API
     * token and balances from it, so it has to exist before onCreateView runs setupViews.
     */
    public AppSession appSession;
    public ScrollView scrollView;
    public NotificationBadge notificationBadge;
    /**
     * rechargeGrid shows the service tiles built by getMenuTabs, and socialGrid shows the contact
     * tiles built by getSocialTabs.
     */
    public GridView rechargeGrid, socialGrid;

    /**
     * Both grids use this field. setupMenuGrid assigns it first and setupSocialGrid overwrites it
     * later in setupViews, so after setup it holds the contact grid's adapter.
     */
    public MenuGridAdapter menuAdapter;
    /**
     * Both fields point at this instance. responseListener is the callback passed to each request
     * that reports back, which is how replies reach onResult.
     */
    public ResponseListener responseListener;
    public ActionListener2 eventListener;
    /**
     * Only requestCallMe sets this. It stays null until the first call-me request, which is why
     * dismissProgress checks for null.
     */
    public PopupDialog progressDialog;
    public View rootView;
    /**
     * Every refresh builds a new LastTenAdapter over AppData.lastTenList and sets it here; the old
     * adapter is never notified.
     */
    public RecyclerView lastTenRecyclerView;
    public LastTenAdapter lastTenAdapter;
    /**
     * setupBanner1 fills the first slider from AppData.bannerList, and setupBanner2 fills the
     * second from AppData.secondBannerList.
     */
    public BannerSlider bannerSlider1, bannerSlider2;

    /**
     * userIdText shows the masked user id built in setupViews. marqueeText shows the session
     * notice text when it is long enough.
     */
    public TextView marqueeText, userIdText;
    public TextView outletName;

    /**
     * Takes no arguments and stores none, so every instance starts from session data alone. The
     * home button in onClick also uses this to swap in a fresh copy of the screen.
     */
    public static HomeFragment newInstance() {

        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    /**
     * Hides the soft keyboard for the home screen before super.onCreate runs. This dereferences
     * getActivity(), which depends on the fragment already being attached when onCreate is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The session has to be built here, ahead of onCreateView, because setupViews reads it
        // immediately.
        appSession = new AppSession(getActivity());

        responseListener = this;
        eventListener = this;
        // A static hook, so code outside this fragment can push events into onOperatorSelected. It points at
        // the latest created instance.
        ApiConfig.primaryListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches it.
        // setupViews has to run after this line because it finds every child view through
        // rootView.
        rootView = inflater.inflate(LayoutRes.fragment_home, container, false);
        setupViews();
        return rootView;
    }

    /**
     * The null check covers replies that arrive before any call-me request has created the
     * progress popup.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Handles the five bottom-bar buttons registered at the end of setupViews, matching them by
     * view id. Each branch has its own try, so a failed launch is logged inside that branch and
     * never reaches the outer Crashlytics handler.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.side_menu) {
                try {
                    // The side menu is owned elsewhere. This click is forwarded through the static
                    // secondaryListener with event type "Menu", a null bean and empty strings, and
                    // is dropped when no listener is registered there.
                    ActionListener2 menuListener = ApiConfig.secondaryListener;
                    if (menuListener != null) {
                        menuListener.onOperatorSelected(appSession, null, "Menu", "", "");
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.home) {
                try {
                    // Replaces the whole home fragment in rootLayout with a new instance. That
                    // runs onCreate and setupViews again, so notices, transactions and balances
                    // are all requested again.
                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.rootLayout, newInstance());
                    transaction.commit();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.report) {
                try {
                    // The report, margin and settings buttons each start a screen through
                    // requireActivity(), which throws when the fragment is detached. That
                    // exception is caught and logged by the branch's own catch.
                    Intent reportIntent = new Intent(requireActivity(), AllReportsActivity.class);
                    requireActivity().startActivity(reportIntent);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.margin) {
                try {
                    Intent reportIntent = new Intent(requireActivity(), CommListViewActivity.class);
                    requireActivity().startActivity(reportIntent);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.settings) {
                try {
                    Intent reportIntent = new Intent(requireActivity(), MenuProfileActivity.class);
                    requireActivity().startActivity(reportIntent);
                } catch (Exception e) {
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
     * Fills rechargeGrid from getMenuTabs and hides the services_tab_rech section if the list is
     * empty. getMenuTabs always ends with the "more" tile, so the list can only be empty when an
     * exception stops it before any tile is added.
     */
    private void setupMenuGrid() {

        try {
            if (!getMenuTabs().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), getMenuTabs(), "");
                rechargeGrid.setAdapter(menuAdapter);
                rechargeGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                                    long id) {


                                // Each click calls getMenuTabs again and indexes the new list by
                                // the clicked position. The tile found matches the one on screen
                                // only while the session flags are unchanged since the adapter was
                                // built.
                                int tileId = ((MenuTabBean) getMenuTabs().get(i)).getId();
                                String title = ((MenuTabBean) getMenuTabs().get(i)).getName();
                                String tileType = ((MenuTabBean) getMenuTabs().get(i)).getType();
                                // This is the KYC gate. If the session status is anything other
                                // than "APPROVED" and getKycRequired for this tile's type returns
                                // "true", the id becomes 11000 and the chain below opens the KYC
                                // screen. For example, a DTH tile with status "PENDING" and
                                // requirement "true" goes to openKycUpdate instead of the operator
                                // list.
                                if (!getAppSession(HomeFragment.this).getKycStatus().equals("APPROVED") && getAppSession(HomeFragment.this).getKycRequired(tileType).equals("true")) {
                                    tileId = 11000;
                                }

                                // Id 101 opens the mobile recharge screen with no extras. Ids 102
                                // to 115 and 117 all open OperatorsSelectActivity with the tile
                                // title, a category constant and an empty field1, differing only
                                // in the category. Ids 114 and 117 both send fastagCategory. An id
                                // with no matching branch does nothing.
                                if (tileId == 101) {
                                    Intent reportIntent = new Intent(getActivity(),
                                            MobileRechActivity.class);
                                    requireActivity().startActivity(reportIntent);

                                } else if (tileId == 102) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 103) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.postpaidCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 104) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.landlineCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 105) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dataCardCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 106) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.electricityCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 107) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.gasCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 108) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.waterBillCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 109) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.insurancePaymentCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 110) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 111) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.broadbandCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 112) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthConnectionCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 113) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.utilitiesBillCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 114) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.fastagCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 115) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.loanRepaymentCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 116) {
                                    // Id 116 skips the operator list and opens BbpsBillsActivity
                                    // directly. It sends the fixed operator code "999", uses
                                    // googlePlayLabel as both name and title, and builds the icon
                                    // URL from baseHost, the session icon path, that label and
                                    // pngExtension.
                                    Intent intent = new Intent(getActivity(),
                                            BbpsBillsActivity.class);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);
                                    intent.putExtra(ApiConfig.opCodeKey, "999");
                                    intent.putExtra(ApiConfig.opIconKey, ApiConfig.baseHost + getAppSession(HomeFragment.this).getIconPath() + ApiConfig.googlePlayLabel + ApiConfig.pngExtension);
                                    intent.putExtra(ApiConfig.opNameKey, ApiConfig.googlePlayLabel);
                                    intent.putExtra(ApiConfig.titleKey, ApiConfig.googlePlayLabel);

                                    requireActivity().startActivity(intent);
                                    requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                } else if (tileId == 117) {
                                    Intent intent = new Intent(getActivity(),
                                            OperatorsSelectActivity.class);
                                    intent.putExtra(ApiConfig.titleKey, title);
                                    intent.putExtra(ApiConfig.planTypeKey, ApiConfig.fastagCategory);
                                    intent.putExtra(ApiConfig.field1Key, "");

                                    requireActivity().startActivity(intent);
                                } else if (tileId == 9999) {
                                    Intent intent = new Intent(getActivity(),
                                            MoreServiceActivity.class);
                                    requireActivity().startActivity(intent);
                                } else if (tileId == 904) {
                                    openIpay(HomeFragment.this);
                                } else if (tileId == 905) {
                                    Intent allDmtRep = new Intent(getActivity(),
                                            GetDmtHistActivity.class);
                                    getActivity().startActivity(allDmtRep);
                                    getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                } else if (tileId == 11000) {
                                    openKycUpdate();
                                }
                            }
                        });
            } else {
                rootView.findViewById(ViewIds.services_tab_rech).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Writes wallet names and balances straight from the session without any network call.
     * onResult calls it on a "SUCCESS" reply and onOperatorSelected calls it on "BAL_UPDATE", so
     * the screen shows whatever the session holds at that moment.
     */
    public void updateBalances() {
        try {

            mainText = rootView.findViewById(ViewIds.main_text);
            // The label is the session's wallet name followed by " Balance"; a wallet named "Main"
            // shows as "Main Balance".
            mainText.setText(appSession.getMainWalletName() + " Balance");

            mainBalance = rootView.findViewById(ViewIds.main_bal);
            // The balance is ApiConfig.rupeeSymbolPrefix joined directly to the session value,
            // with no formatting of its own.
            mainBalance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());

            // When DMR is off, the DMR block is set to GONE. Its name and balance texts below are
            // still filled either way.
            if (appSession.isDmrEnabled()) {
                (rootView.findViewById(ViewIds.dmr_hide)).setVisibility(View.VISIBLE);
            } else {
                (rootView.findViewById(ViewIds.dmr_hide)).setVisibility(View.GONE);
            }


            dmrText = rootView.findViewById(ViewIds.dmr_text);
            dmrText.setText(appSession.getDmrWalletName() + " Balance");

            dmrBalance = rootView.findViewById(ViewIds.dmr_bal);
            dmrBalance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getDmrBalance());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Entry point for events pushed by code holding ApiConfig.primaryListener. Only eventType is
     * read; the session, bean, colour and status arguments are ignored. Unknown types do nothing.
     * A null type throws inside the try and is recorded to Crashlytics but not written to the log.
     */
    @Override
    public void onOperatorSelected(AppSession appSession1, RechargeBean rechargeBean, String eventType, String colorClass, String statusText) {
        try {
            if (eventType.equals("READ")) {
                // "READ" only hides the badge and makes no request for a new count.
                notificationBadge.setVisibility(View.INVISIBLE);

            } else if (eventType.equals("HOME")) {
                // "HOME" runs the full setupViews again on the existing rootView. That rebinds
                // every view, replaces every adapter and listener, and sends all three requests
                // again.
                setupViews();

            } else if (eventType.equals("BAN1")) {
                setupBanner1();

            } else if (eventType.equals("BAN2")) {
                setupBanner2();

            } else if (eventType.equals("LAST10_CALL")) {
                // These calls only send requests. Nothing on screen changes until the replies
                // reach onResult.
                fetchLastTenTransactions();
                fetchHomeExtras();

            } else if (eventType.equals("BAL_UPDATE")) {

                // This does the same as a "SUCCESS" reply: the balances are redrawn from the
                // session.
                updateBalances();

            } else if (eventType.equals("LAST_10_FCM")) {

                // Rebinds the list from AppData.lastTenList as it is now, with no network request,
                // so new items appear only if that list already contains them.
                lastTenAdapter = new LastTenAdapter(AppData.lastTenList);
                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lastTenRecyclerView.setLayoutManager(horizontalLayoutManagaer);
                lastTenRecyclerView.setAdapter(lastTenAdapter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the call-me request with the API token and format key. It is the only request here
     * that shows a progress popup, stored in progressDialog so onResult can close it. When
     * offline, it shows the oops/internet alert and sends nothing.
     */
    public final void requestCallMe(){
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {

                // The progress popup is created before the post so it is visible while the request
                // runs. onResult dismisses it on whatever reply arrives next, whatever its type.
                progressDialog = appSession.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Unlike the other requests, this one uses CallRequest.postRequest. Its reply
                // still reaches onResult through responseListener.
                CallRequest.getInstance(requireActivity()).postRequest(responseListener, ApiConfig.callMeUrl, params);

            } else {

                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens KycUpdateActivity with planTypeKey set to the string "false" and a slide-in
     * transition. The tile handler sends users here when the KYC gate changes a tile id to 11000.
     */
    public void openKycUpdate() {

        try {
            Intent reportIntent = new Intent(getActivity(), KycUpdateActivity.class);
            reportIntent.putExtra(ApiConfig.planTypeKey, "false");
            getActivity().startActivity(reportIntent);
            getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Handles the reply to every request that passes responseListener. It first closes any
     * progress popup, then tests the type in a fixed order: the "ND" badge count, "LAST",
     * "SUCCESS", login failure by type and text, login failure by text alone, "101", "CALL", and
     * finally a general alert. The order matters because the text-only login check applies to
     * every type not matched before it.
     */
    @Override
    public void onResult(String type, String resultText) {

        try {
            dismissProgress();

            if (type.equals("ND")) {
                // Badge rules: "0" or empty text hides the badge, and any other text is parsed as
                // an int. For example, "5" shows the badge with 5. Text such as "abc" throws
                // NumberFormatException; the outer catch records it and the badge keeps its
                // previous state.
                if (resultText.equals("0")) {
                    notificationBadge.setVisibility(View.INVISIBLE);
                } else {

                    if (!resultText.isEmpty()) {
                        int notificationCount = Integer.parseInt(resultText);
                        notificationBadge.setVisibility(View.VISIBLE);
                        notificationBadge.setNumber(notificationCount);
                    } else {
                        notificationBadge.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (type.equals("LAST")) {

                // Rebuilds the adapter from AppData.lastTenList in the same way as setupViews and
                // the "LAST_10_FCM" event. The rows shown are whatever that shared list holds when
                // this reply is handled.
                lastTenAdapter = new LastTenAdapter(AppData.lastTenList);
                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lastTenRecyclerView.setLayoutManager(horizontalLayoutManagaer);
                lastTenRecyclerView.setAdapter(lastTenAdapter);

            } else if (type.equals("SUCCESS")) {

                // A "SUCCESS" reply only redraws balances from the session; resultText is not read
                // at all.
                updateBalances();

            } else if (type.equalsIgnoreCase("FAILED") && resultText.equalsIgnoreCase("LOGIN FAILED")) {

                appSession.setLoggedIn(ApiConfig.loggedOut);
                startActivity(new Intent(getActivity(), LoginPageActivity.class));
                getActivity().finish();
                getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                Toast.makeText(getActivity(), "" + resultText, Toast.LENGTH_LONG).show();

            } else if (resultText.equalsIgnoreCase(ApiConfig.loginFailedJson)) {

                appSession.setLoggedIn(ApiConfig.loggedOut);
                startActivity(new Intent(getActivity(), LoginPageActivity.class));
                getActivity().finish();
                getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                Toast.makeText(getActivity(), "" + resultText, Toast.LENGTH_LONG).show();

            } else if (type.equals("101")) {

                // The "101" branch and the final else build identical alert popups with the reply
                // text as the message. Each overrides onDismissClicked only to call super, so a
                // change to one should be mirrored in the other.
                PopupDialog.with(getActivity())
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(resultText)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });

            } else if (type.equals("CALL")) {

                // A "CALL" reply is shown as a success popup titled with the success string, with
                // the reply text as its message.
                PopupDialog.with(getActivity())
                        .setType(DialogType.SUCCESS)
                        .setTitle(getString(StringResourceIds.success))
                        .setMessage(resultText)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else {
                PopupDialog.with(getActivity())
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(resultText)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Builds the service tile list from session flags in a fixed display order: fastag, mobile,
     * DTH, wallet, electricity, gas, water and broadband, then money transfer and DMT reports,
     * then "more". Each call returns a new list reflecting the current flags. If an exception
     * occurs, the tiles added so far are returned.
     */
    public List getMenuTabs() {

        List<MenuTabBean> myListData = new ArrayList<>();

        try {

            if (appSession.isFastagEnabled()) {
                // Each tile carries an id, an icon, a title, a "true" or "false" string and a
                // category type. The click handler passes that type to getKycRequired.
                MenuTabBean tile = new MenuTabBean(117, DrawableRes.fastag_recharge,
                        getResources().getString(StringResourceIds.TITLE_FASTAG_HOME), "false", ApiConfig.fastagCategory);
                myListData.add(tile);
            }
            if (appSession.isMobileEnabled()) {
                MenuTabBean tile = new MenuTabBean(101, DrawableRes.mobile_recharge,
                        getResources().getString(StringResourceIds.TITLE_MOBILE_HOME), "false", ApiConfig.prepaidCategory);
                myListData.add(tile);
            }
            if (appSession.isDthEnabled()) {
                MenuTabBean tile = new MenuTabBean(102, DrawableRes.dth_recharge,
                        getResources().getString(StringResourceIds.TITLE_DTH_HOME), "false", ApiConfig.dthCategory);
                myListData.add(tile);
            }
            if (appSession.isWalletEnabled()) {
                MenuTabBean tile = new MenuTabBean(110, DrawableRes.wallet_recharge,
                        getResources().getString(StringResourceIds.TITLE_WALLET_HOME), "false", ApiConfig.walletsCategory);
                myListData.add(tile);
            }
            if (appSession.isElectricityEnabled()) {
                MenuTabBean tile = new MenuTabBean(106, DrawableRes.electricity_bill,
                        getResources().getString(StringResourceIds.TITLE_ELECTRICITY_HOME), "false", ApiConfig.electricityCategory);
                myListData.add(tile);
            }
            if (appSession.isGasEnabled()) {
                MenuTabBean tile = new MenuTabBean(107, DrawableRes.gas_cylinder_bill,
                        getResources().getString(StringResourceIds.TITLE_GAS_HOME), "false", ApiConfig.gasCategory);
                myListData.add(tile);
            }
            if (appSession.isWaterEnabled()) {
                MenuTabBean tile = new MenuTabBean(108, DrawableRes.water_bill,
                        getResources().getString(StringResourceIds.TITLE_WATER_HOME), "false", ApiConfig.waterBillCategory);
                myListData.add(tile);
            }
            if (appSession.isBroadbandEnabled()) {
                MenuTabBean tile = new MenuTabBean(111, DrawableRes.broadband_bill,
                        getResources().getString(StringResourceIds.TITLE_BROADBAND_HOME), "false", ApiConfig.broadbandCategory);
                myListData.add(tile);
            }

            // The two DMR tiles share one condition, so either both appear or neither does. They
            // use the constructor without a category argument, and the money-transfer icon comes
            // from RawRes rather than DrawableRes.
            if (appSession.isIpayDmrEnabled() || appSession.isDmrEnabled() || appSession.isBankDmrEnabled() || appSession.isExpressDmrEnabled()) {
                MenuTabBean moneyTransferTile = new MenuTabBean(904, RawRes.rupee_note,
                        getResources().getString(StringResourceIds.money_transfer), "true");
                myListData.add(moneyTransferTile);

                MenuTabBean dmtReportsTile = new MenuTabBean(905, DrawableRes.alldmt_trans,
                        getResources().getString(StringResourceIds.dmt_reports), "false");
                myListData.add(dmtReportsTile);
            }

            // The "more" tile is added unconditionally with type "0", so the list is empty only if
            // an exception occurs before this line.
            MenuTabBean moreTile = new MenuTabBean(9999, DrawableRes.more_option,
                    getResources().getString(StringResourceIds.more), "false", "0");
            myListData.add(moreTile);


        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return myListData;
    }

    /**
     * Returns two tiles, ids 801 and 803, unless a resource lookup throws. The click handler also
     * has branches for ids 800 and 802, but this list never contains tiles with those ids.
     */
    public List getSocialTabs() {

        List<MenuTabBean> myListData = new ArrayList<>();

        try {

            MenuTabBean whatsappTile = new MenuTabBean(801, DrawableRes.ic_whatsapp,
                    getResources().getString(StringResourceIds.whatsapp), "false");
            myListData.add(whatsappTile);

            MenuTabBean callMeTile = new MenuTabBean(803, DrawableRes.with_support,
                    getResources().getString(StringResourceIds.call_me), "false");
            myListData.add(callMeTile);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return myListData;
    }

    /**
     * Sends the token and format to pgSettingsUrl. The add-money click calls it through
     * triggerAccountSummary just before opening the dialog, so the dialog is built immediately
     * afterwards from the session flags as they are at that moment.
     */
    public final void fetchAccountSummary() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {


                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // No listener is passed, so the result of this request never reaches onResult
                // here.
                PaymentConfigRequest.getInstance(getActivity()).sendRequest(null, ApiConfig.pgSettingsUrl, params);

            } else {

                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requests the recent transactions with the API token and format key, with the reply going to
     * onResult through responseListener. When offline, it shows the internet alert instead.
     */
    public final void fetchLastTenTransactions() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {


                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                LastTenRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.lastTenTxnsUrl, params);

            } else {

                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Binds all home views from rootView, sends the three requests and registers every click
     * listener. It runs from onCreateView and again on the "HOME" event, and each pass replaces
     * adapters and listeners rather than adding more. A single try covers the whole method, so an
     * exception at any step leaves every later view unbound.
     */
    public void setupViews() {

        try {
            scrollView = rootView.findViewById(ViewIds.scroll);

            outletName = rootView.findViewById(ViewIds.outlet_name);
            outletName.setText(appSession.getOutletName());

            userIdText = rootView.findViewById(ViewIds.userid);
            // Masks the user id as six X characters followed by everything after its sixth
            // character, so "9876543210" becomes "XXXXXX3210". An id shorter than six characters
            // makes substring throw, and control jumps to the catch, skipping every step below.
            userIdText.setText("XXXXXX"+appSession.getUserId().substring(6));

            // Balances are drawn from the stored session values before the balance request is
            // sent, so the first values shown are the saved ones.
            updateBalances();

            notificationBadge = rootView.findViewById(ViewIds.badge);
            // The badge starts hidden and is only shown once onResult's "ND" branch receives a
            // count other than "0".
            notificationBadge.setVisibility(View.INVISIBLE);

            // When offline, fetchNotices, fetchLastTenTransactions and fetchHomeExtras each show
            // their own alert, so one pass can show three alerts in a row.
            fetchNotices();

            (rootView.findViewById(ViewIds.notification)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent reportIntent = new Intent(requireActivity(), NotificationActivity.class);
                    requireActivity().startActivity(reportIntent);
                }
            });

            bannerSlider1 = rootView.findViewById(ViewIds.banner_slider1);
            setupBanner1();

            bannerSlider2 = rootView.findViewById(ViewIds.banner_slider2);
            setupBanner2();

            // The last-ten and balance requests are started here and again on the "LAST10_CALL"
            // event. Their results arrive through onResult as "LAST" and "SUCCESS".
            fetchLastTenTransactions();
            fetchHomeExtras();


            marqueeText = rootView.findViewById(ViewIds.marqueetext);
            // The notice bar appears only when the session text has at least two characters. The
            // text is rendered as legacy HTML, kept on a single line and marked selected, which a
            // TextView needs before its marquee will scroll.
            if (appSession.getMarqueeText().length() > 1 && !appSession.getMarqueeText().isEmpty()) {
                (rootView.findViewById(ViewIds.notice)).setVisibility(View.VISIBLE);

                marqueeText.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);

            } else {
                (rootView.findViewById(ViewIds.notice)).setVisibility(View.GONE);
            }


            (rootView.findViewById(ViewIds.add_money)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Add money opens only when UPI QR or the payment gateway is enabled;
                    // otherwise a toast asks the user to enable a gateway. The settings request is
                    // sent first, then the dialog is built.
                    if (getAppSession(HomeFragment.this).isUpiQrEnabled() || getAppSession(HomeFragment.this).isPgEnabled()) {
                        triggerAccountSummary(HomeFragment.this);
                        openAddMoney(HomeFragment.this);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(StringResourceIds.pls_enable_gateway), Toast.LENGTH_LONG).show();
                    }
                }
            });

            rechargeGrid = rootView.findViewById(ViewIds.gridviewtab_rech);
            setupMenuGrid();


            socialGrid = rootView.findViewById(ViewIds.gridviewtab_soical);
            setupSocialGrid();


            // On every setupViews pass, a non-empty pending key stored in the session is passed
            // back to the session's applyPendingKey.
            if (!appSession.getPendingKey().isEmpty()) {
                appSession.applyPendingKey(appSession.getPendingKey());
            }

            // The list is bound here from whatever AppData.lastTenList already holds. A later
            // "LAST" reply or "LAST_10_FCM" event rebuilds it with a new adapter.
            lastTenRecyclerView = rootView.findViewById(ViewIds.lastten_horizontal_recycler_view);
            lastTenAdapter = new LastTenAdapter(AppData.lastTenList);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            lastTenRecyclerView.setLayoutManager(horizontalLayoutManagaer);
            lastTenRecyclerView.setAdapter(lastTenAdapter);

            (rootView.findViewById(ViewIds.side_menu)).setOnClickListener(this);
            (rootView.findViewById(ViewIds.home)).setOnClickListener(this);
            (rootView.findViewById(ViewIds.report)).setOnClickListener(this);
            (rootView.findViewById(ViewIds.margin)).setOnClickListener(this);
            (rootView.findViewById(ViewIds.settings)).setOnClickListener(this);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Converts AppData.bannerList into remote banners for the first slider; an empty list leaves
     * the slider with no banners. Spaces in each URL become %20, so "img/top banner.png" loads as
     * "img/top%20banner.png". The "BAN1" event runs this method on its own.
     */
    public final void setupBanner1() {

        try {
            List<Banner> remoteBanners = new ArrayList<>();

            if (!AppData.bannerList.isEmpty()) {
                for (int i = 0; i < AppData.bannerList.size(); i++) {
                    remoteBanners.add(new RemoteBanner(AppData.bannerList.get(i).getBannerurl().replaceAll(" ", "%20")));
                }
            }

            bannerSlider1.setBanners(remoteBanners);

            // The click handler is empty, so tapping a banner has no effect; setupBanner2 works
            // the same way.
            bannerSlider1.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onClick(int position) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Follows the same steps as setupBanner1 but reads AppData.secondBannerList and fills the
     * second slider. The "BAN2" event runs it on its own.
     */
    public final void setupBanner2() {
        try {
            List<Banner> remoteBanners = new ArrayList<>();

            if (!AppData.secondBannerList.isEmpty()) {
                for (int i = 0; i < AppData.secondBannerList.size(); i++) {
                    remoteBanners.add(new RemoteBanner(AppData.secondBannerList.get(i).getBannerurl().replaceAll(" ", "%20")));
                }
            }

            bannerSlider2.setBanners(remoteBanners);
            bannerSlider2.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void onClick(int position) {
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    // Last ten transactions
    public class LastTenAdapter extends RecyclerView.Adapter {

        /**
         * Keeps the list reference it is given. Every caller passes AppData.lastTenList, so the
         * adapter reads that shared list directly and getItemCount follows its current size.
         */
        public List<LastTenBean> items;

        public LastTenAdapter(List<LastTenBean> items) {
            this.items = items;
        }

        /**
         * Each row inflates hori_view_last without attaching it to the parent. The holder then
         * finds its child views once per row.
         */
        @Override
        public LastTenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.hori_view_last, parent, false);
            return new LastTenViewHolder(v);
        }

        /**
         * Fills one row. The five status branches set the same fields and differ only in status
         * colour and spinner visibility: success is green, pending is blue with the spinner
         * visible, failed is red, refund is purple, and any other status is black. Any exception
         * is caught here, so one bad item does not stop other rows from binding.
         */
        public void bindItem(LastTenViewHolder viewHolder, final int position) {

            try {
                if (!items.isEmpty()) {
                    if (items.get(position).getStatus().equals(ApiConfig.statusSuccess)) {
                        viewHolder.loadingBar.setVisibility(View.GONE);
                        // The amount is turned into a Double and back into text, so an amount of
                        // 50 is shown as "50.0".
                        viewHolder.amountText.setText(Double.valueOf(items.get(position).getAmt()).toString());
                        viewHolder.mnText.setText(items.get(position).getMn());
                        viewHolder.statusText.setText(items.get(position).getStatus());
                        viewHolder.statusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                        viewHolder.providerText.setText(items.get(position).getProvidername());

                        // The icon URL is the session base URL, the icon path, the provider name
                        // and pngExtension joined with no separator, so any slash must already be
                        // part of those strings. Picasso loads it into the row's ImageView.
                        String url = getAppSession(HomeFragment.this).getBaseUrl()
                                + getAppSession(HomeFragment.this).getIconPath() + items.get(position).getProvidername() + ApiConfig.pngExtension;

                        Picasso.get()
                                .load(url)
                                .into(viewHolder.providerIcon);

                        try {

                            // A timestamp equal to ApiConfig.nullString is shown unchanged.
                            // Otherwise it is parsed and reformatted with DateUtils, and if
                            // parsing fails the catch below shows the raw text instead.
                            if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {

                                Date date = DateUtils.parseDate(items.get(position).getTimestamp());

                                viewHolder.timeText.setText(DateUtils.formatDate(date));
                            } else {
                                viewHolder.timeText.setText(items.get(position).getTimestamp());
                            }

                        } catch (Exception ee) {
                            Log.e("Exception", " == " + ee);
                            viewHolder.timeText.setText(items.get(position).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(ee);
                        }

                    } else if (items.get(position).getStatus().equals(ApiConfig.statusPending)) {

                        // Pending is the only status that shows the loading spinner; every other
                        // branch sets it to GONE.
                        viewHolder.loadingBar.setVisibility(View.VISIBLE);
                        viewHolder.amountText.setText(Double.valueOf(items.get(position).getAmt()).toString());
                        viewHolder.mnText.setText(items.get(position).getMn());
                        viewHolder.statusText.setText(items.get(position).getStatus());
                        viewHolder.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                        viewHolder.providerText.setText(items.get(position).getProvidername());

                        String url = getAppSession(HomeFragment.this).getBaseUrl()
                                + getAppSession(HomeFragment.this).getIconPath() + items.get(position).getProvidername() + ApiConfig.pngExtension;

                        Picasso.get()
                                .load(url)
                                .into(viewHolder.providerIcon);

                        try {

                            if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {

                                Date date = DateUtils.parseDate(items.get(position).getTimestamp());

                                viewHolder.timeText.setText(DateUtils.formatDate(date));
                            } else {
                                viewHolder.timeText.setText(items.get(position).getTimestamp());
                            }

                        } catch (Exception ee) {
                            Log.e("Exception", " == " + ee);
                            viewHolder.timeText.setText(items.get(position).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(ee);
                        }

                    } else if (items.get(position).getStatus().equals(ApiConfig.statusFailed)) {
                        viewHolder.loadingBar.setVisibility(View.GONE);
                        viewHolder.mnText.setText(items.get(position).getMn());
                        viewHolder.amountText.setText(Double.valueOf(items.get(position).getAmt()).toString());
                        viewHolder.statusText.setText(items.get(position).getStatus());
                        viewHolder.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                        viewHolder.providerText.setText(items.get(position).getProvidername());

                        String url = getAppSession(HomeFragment.this).getBaseUrl()
                                + getAppSession(HomeFragment.this).getIconPath() + items.get(position).getProvidername() + ApiConfig.pngExtension;

                        Picasso.get()
                                .load(url)
                                .into(viewHolder.providerIcon);

                        try {

                            if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {

                                Date date = DateUtils.parseDate(items.get(position).getTimestamp());

                                viewHolder.timeText.setText(DateUtils.formatDate(date));
                            } else {
                                viewHolder.timeText.setText(items.get(position).getTimestamp());
                            }

                        } catch (Exception ee) {
                            Log.e("Exception", " == " + ee);
                            viewHolder.timeText.setText(items.get(position).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(ee);
                        }
                    } else if (items.get(position).getStatus().equals(ApiConfig.statusRefund)) {
                        viewHolder.loadingBar.setVisibility(View.GONE);
                        viewHolder.mnText.setText(items.get(position).getMn());
                        viewHolder.amountText.setText(Double.valueOf(items.get(position).getAmt()).toString());
                        viewHolder.statusText.setText(items.get(position).getStatus());
                        viewHolder.statusText.setTextColor(Color.parseColor(ApiConfig.colorPurple));
                        viewHolder.providerText.setText(items.get(position).getProvidername());

                        String url = getAppSession(HomeFragment.this).getBaseUrl()
                                + getAppSession(HomeFragment.this).getIconPath() + items.get(position).getProvidername() + ApiConfig.pngExtension;

                        Picasso.get()
                                .load(url)
                                .into(viewHolder.providerIcon);

                        try {

                            if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {

                                Date date = DateUtils.parseDate(items.get(position).getTimestamp());

                                viewHolder.timeText.setText(DateUtils.formatDate(date));
                            } else {
                                viewHolder.timeText.setText(items.get(position).getTimestamp());
                            }

                        } catch (Exception ee) {
                            Log.e("Exception", " == " + ee);
                            viewHolder.timeText.setText(items.get(position).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(ee);
                        }
                    } else {
                        // Any status that matches none of the four ApiConfig constants ends up
                        // here and is shown in black with the spinner hidden.
                        viewHolder.loadingBar.setVisibility(View.GONE);
                        viewHolder.amountText.setText(Double.valueOf(items.get(position).getAmt()).toString());
                        viewHolder.mnText.setText(items.get(position).getMn());
                        viewHolder.statusText.setText(items.get(position).getStatus());
                        viewHolder.statusText.setTextColor(Color.BLACK);
                        viewHolder.providerText.setText(items.get(position).getProvidername());

                        String url = getAppSession(HomeFragment.this).getBaseUrl()
                                + getAppSession(HomeFragment.this).getIconPath() + items.get(position).getProvidername() + ApiConfig.pngExtension;

                        Picasso.get()
                                .load(url)
                                .into(viewHolder.providerIcon);

                        try {

                            if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {

                                Date date = DateUtils.parseDate(items.get(position).getTimestamp());

                                viewHolder.timeText.setText(DateUtils.formatDate(date));
                            } else {
                                viewHolder.timeText.setText(items.get(position).getTimestamp());
                            }


                        } catch (Exception ee) {
                            Log.e("Exception", " == " + ee);
                            viewHolder.timeText.setText(items.get(position).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(ee);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


        /**
         * The cast holds because onCreateViewHolder only ever creates LastTenViewHolder instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((LastTenViewHolder) holder, position);
        }


        /**
         * Returns the size of the shared list directly. If AppData.lastTenList changes without a
         * new adapter or a notify call, the rows on screen no longer match the list.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the seven row views found when the row is inflated, so binding a row does no
         * further view lookups.
         */
        public class LastTenViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar loadingBar;
            public TextView amountText, statusText, mnText, timeText, providerText;

            public ImageView providerIcon;

            public LastTenViewHolder(View itemView) {
                super(itemView);

                loadingBar = itemView.findViewById(ViewIds.loading);
                mnText = itemView.findViewById(ViewIds.mn);
                amountText = itemView.findViewById(ViewIds.amt);
                statusText = itemView.findViewById(ViewIds.status_first);
                providerIcon = itemView.findViewById(ViewIds.provider_icon);
                providerText = itemView.findViewById(ViewIds.provider);

                timeText = itemView.findViewById(ViewIds.time);
            }
        }
    }




    /**
     * These static helpers take the fragment explicitly. Anonymous listeners inside this class
     * call them with HomeFragment.this to reach the session, the dialogs and the requests.
     */
    public static AppSession getAppSession(HomeFragment activity) {
        return activity.appSession;
    }


    public static void openAddMoney(HomeFragment activity) {
        activity.showAddMoneyDialog();
    }

    /**
     * The contact tile with id 803 calls this, which shows the progress popup and sends the
     * call-me request.
     */
    public static void triggerCallMe(HomeFragment activity) {
        activity.requestCallMe();
    }

    public static void openIpay(HomeFragment activity) {
        activity.showIpayDialog();
    }

    public static void triggerAccountSummary(HomeFragment activity) {
        activity.fetchAccountSummary();
    }

    /**
     * Builds a cancelable dialog with no title and a transparent background on the pay_alert
     * layout, and fills its grid with payment options based on session flags. Picking an option
     * starts its activity and then dismisses the dialog. If neither flag condition below holds,
     * the grid is empty.
     */
    public final void showAddMoneyDialog() {
        try {

            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // requireNonNull throws immediately if the dialog has no window; the catch at the end
            // of this method records that exception.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.pay_alert);

            GridView offerGrid = dialog.findViewById(ViewIds.gridview);

            List<TabBean> myListData = new ArrayList<TabBean>();

            // The UPI entry (id 1) is added when UPI is enabled, the entry with id 3 when the
            // payment gateway is enabled and has the "payumoneypg" setting. The other id branches
            // in the click handler are not reached from this list.
            if (appSession.isUpiQrEnabled()) {
                myListData.add(new TabBean(1L, DrawableRes.upipng, appSession.getUpiTitle(), "", "#eef5ff"));
            }
            if (appSession.isPgEnabled() && appSession.isQrProvider("payumoneypg")) {
                TabBean payuTile = new TabBean(3L, DrawableRes.upi_money_transfer, appSession.getPayuTitle(),
                        appSession.getPayuMessage(), "#eef5ff");
                myListData.add(payuTile);
            }


            com.nhaarman.listviewanimations.ArrayAdapter adapter = new ApiTabAdapter(getActivity(), myListData, "0");

            adapter.notifyDataSetChanged();
            offerGrid.setAdapter(adapter);

            offerGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // The clicked entry is looked up by position in the same list given to
                            // the adapter, so positions always match, but the id chooses the
                            // activity. With UPI off, the gateway entry sits at position 0 but
                            // still opens LoadMoneyPActivity through its id 3.
                            long tileId = myListData.get(position).getId();
                            if (tileId == 1L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingUPIActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 2L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingUPIPaytmActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 3L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        LoadMoneyPActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 4L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingMobRobUPIActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 5L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingMobRobIntentUPIActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 6L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingUPICashfreeActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                            } else if (tileId == 7L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        UsingUPIPayuActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 8L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        AcceptPaymentActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 9L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        AcceptPaymentPayuActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 10L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        CashFreePgActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else if (tileId == 12L) {

                                Intent reportIntent = new Intent(getActivity(),
                                        PhonePePgActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                            } else if (tileId == 14L) {
                                Intent reportIntent = new Intent(getActivity(),
                                        HdfcPgActivity.class);
                                requireActivity().startActivity(reportIntent);
                                requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                            }


                            // The dialog is dismissed after every click, including clicks on ids
                            // that have no branch.
                            dialog.dismiss();

                        }
                    });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Uses the same pay_alert dialog as the add-money flow but offers one money-transfer entry,
     * added only when isIpayDmrEnabled is true. The money-transfer tile appears when any of four
     * DMR flags is on, so this dialog can open with an empty grid.
     */
    public final void showIpayDialog(){
        try {
            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.pay_alert);

            GridView offerGrid = dialog.findViewById(ViewIds.gridview);


            final List<TabBean> myListData = new ArrayList<TabBean>();

            if (appSession.isIpayDmrEnabled()) {
                // The entry's title and message come from the object returned by the session's
                // getIpayService.
                final TabBean ipayTile = new TabBean(1L, DrawableRes.rupee_bag, appSession.getIpayService().getName(),
                        appSession.getIpayService().getDisplaymessage(), "#eef5ff");
                myListData.add(ipayTile);
            }

            com.nhaarman.listviewanimations.ArrayAdapter adapter = new ApiTabAdapter(requireActivity(), myListData, "0");

            adapter.notifyDataSetChanged();
            offerGrid.setAdapter(adapter);

            offerGrid
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            long tileId = myListData.get(position).getId();
                            if (tileId == 1L) {
                                // Each time this entry is picked, the DMR provider is saved to the
                                // session before either screen is started.
                                getAppSession(HomeFragment.this).setDmrProvider(ApiConfig.ipayName);

                                // KYCIPayActivity opens only when KYC is required and not yet
                                // done; in every other case MoneyIPayActivity opens.
                                if (getAppSession(HomeFragment.this).isIpayKycRequired()) {
                                    if (getAppSession(HomeFragment.this).isIpayKycDone()) {
                                        Intent reportIntent = new Intent(requireActivity(),
                                                MoneyIPayActivity.class);
                                        requireActivity().startActivity(reportIntent);
                                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                    }else {
                                        Intent reportIntent = new Intent(requireActivity(),
                                                KYCIPayActivity.class);
                                        requireActivity().startActivity(reportIntent);
                                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                    }
                                }else {
                                    Intent reportIntent = new Intent(requireActivity(),
                                            MoneyIPayActivity.class);
                                    requireActivity().startActivity(reportIntent);
                                    requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                }

                            }
                            dialog.dismiss();

                        }
                    });

            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }


    }


    /**
     * Requests the unread notification count with the API token and format key. The badge itself
     * changes only in onResult's "ND" branch and on the "READ" event.
     */
    public final void fetchNotices() {


        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {


                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                UnreadCountRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.notificationCountUrl, params);

            } else {

                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Follows the same pattern as setupMenuGrid for the contact tiles, calling getSocialTabs again
     * on each click and indexing the new list by position. It also overwrites menuAdapter. The
     * section is hidden only when the tile list is empty.
     */
    public final void setupSocialGrid() {

        try {
            if (!getSocialTabs().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), getSocialTabs(), "");
                socialGrid.setAdapter(menuAdapter);
                socialGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                                    long id) {


                                int tileId = ((MenuTabBean) getSocialTabs().get(i)).getId();
                                String title = ((MenuTabBean) getSocialTabs().get(i)).getName();

                                if (tileId == 800) {
                                    // Ids 800 and 802 open fixed ApiConfig URLs in a VIEW intent.
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(ApiConfig.telegramUrl));
                                    startActivity(intent);

                                } else if (tileId == 801) {
                                    // The "TEXT" placeholder in whatsappShareUrl is replaced with
                                    // the number from getWhatsappNumber before the string is
                                    // parsed into the URI.
                                    Uri uri = Uri.parse(ApiConfig.whatsappShareUrl.replace("TEXT", getAppSession(HomeFragment.this).getWhatsappNumber()));
                                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                                    startActivity(intent);
                                } else if (tileId == 802) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(ApiConfig.whatsappHomeUrl));
                                    startActivity(intent);
                                } else if (tileId == 803) {
                                    triggerCallMe(HomeFragment.this);
                                }
                            }
                        });
            } else {
                rootView.findViewById(ViewIds.services_tab_social).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the token and format to balanceUrl through BalanceRequest, with the reply going to
     * onResult. The balances on screen change only when a "SUCCESS" reply or a "BAL_UPDATE" event
     * runs updateBalances.
     */
    private void fetchHomeExtras() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                BalanceRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.balanceUrl, params);


            } else {

                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

}
