/*
 * Builds and drives a home screen: it binds wallet balances, an unread-notification badge, a
 * banner slider, a scrolling notice, two service grids and a horizontal list of recent
 * transactions, then opens other screens when their entries are tapped. Network results come back
 * through onResult, keyed by a response type string, and events pushed by other code arrive
 * through onOperatorSelected, because onCreate registers the fragment in the static
 * ApiConfig.primaryListener. Shared state lives in appSession and in the static lists
 * AppData.lastTenList and AppData.bannerList. onCreate must run before onCreateView, since
 * setupHomeViews reads appSession and hands responseListener to every request.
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

import bannerslider.views.BannerSlider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nex3z.notificationbadge.NotificationBadge;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.BbpsBillsActivity;
import com.fenmemex.activity.CommListViewActivity;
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
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.BannerModel;
import com.fenmemex.model.LastTenBean;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.model.TabBean;
import com.fenmemex.payment.HistoryActivity;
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
 * Acts as its own listener in three roles: View.OnClickListener for the five bottom-bar buttons,
 * ResponseListener for request results and ActionListener2 for events sent by name. Every view
 * reference is looked up from rootView, so the fields stay null until onCreateView has run.
 */
public class HomeFragment2 extends Fragment implements View.OnClickListener, ResponseListener, ActionListener2 {

    public ScrollView scrollView;
    /**
     * Passed to Crashlytics.log just before most recordException calls, so those crash reports
     * carry this breadcrumb.
     */
    public static final String TAG = "b";

    /**
     * Set once in onCreateView. Every later findViewById call goes through it, including those
     * made when events arrive.
     */
    public View rootView;
    public BannerSlider bannerSlider;
    public AppSession appSession;
    /**
     * Both listener fields hold this fragment and are set in onCreate. responseListener is the
     * object handed to the request classes, so their replies reach onResult.
     */
    public ResponseListener responseListener;
    public ActionListener2 appEventListener;
    /**
     * updateBalances finds these text views again on every call and overwrites the fields, so
     * stored references always point into the current rootView.
     */
    public TextView dmrBalance, dmrText, mainText, mainBalance, marqueeText, userIdText, outletNameText;
    public GridView rechargeGrid, socialGrid;
    /**
     * Shared by both grids. After setupHomeViews finishes it holds the adapter of the social grid,
     * because setupSocialGrid runs second.
     */
    public MenuGridAdapter menuAdapter;
    /**
     * Assigned only by requestCallback. onResult dismisses it through dismissProgress before
     * handling any reply, so the spinner closes whatever the outcome.
     */
    public PopupDialog progressDialog;
    public NotificationBadge notificationBadge;

    /**
     * Builds a fresh fragment with no arguments. The home button uses it to replace this screen,
     * which runs the whole setup again.
     */
    public static HomeFragment2 newInstance() {
        return new HomeFragment2();
    }

    public RecyclerView lastTenRecycler;
    /**
     * Replaced by a new instance each time fresh transaction data arrives, not updated in place.
     */
    public LastTenAdapter lastTenAdapter;

    /**
     * Posts the API token and the JSON format flag to the balance endpoint through BalanceRequest.
     * Without a network it shows the "oops/internet" alert and sends nothing. Any thrown exception
     * is logged and swallowed, so callers continue with their next step.
     */
    private void fetchLastTen() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                final Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The result arrives in onResult through responseListener. A "SUCCESS" type
                // refreshes the balance views.
                BalanceRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.balanceUrl, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Sends the same two parameters to the payment-gateway settings endpoint, but with a null
     * listener, so this fragment receives no onResult call for it. The add-money click fires it
     * just before opening the payment dialog and does not wait for it.
     */
    private void fetchNotices() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                final Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Null listener: any reply is handled inside PaymentConfigRequest itself.
                PaymentConfigRequest.getInstance(getActivity()).sendRequest(null, ApiConfig.pgSettingsUrl, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * The null check is needed because progressDialog exists only after requestCallback has run,
     * while onResult calls this for every reply.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests the recent-transactions list with the token and format parameters. Offline it shows
     * the same alert, and exceptions are recorded instead of thrown.
     */
    private void fetchStatement() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                final Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The result arrives as "LAST", which rebinds the horizontal list from
                // AppData.lastTenList.
                LastTenRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.lastTenTxnsUrl, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a title-less dialog with a grid of payment methods and opens the chosen method's
     * screen. The tabs are built from the session flags at the time of the call. If the gateway
     * flag is set but neither tab condition holds, the dialog opens with an empty grid.
     */
    private void showPaymentOptions() {
        try {
            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            // A transparent window background lets the pay_alert layout's own shape show.
            // requireNonNull throws if the dialog has no window, and the catch below then skips
            // showing it.
            Objects.requireNonNull(window).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.pay_alert);

            GridView gridView = dialog.findViewById(ViewIds.gridview);

            // Raw list of TabBean. The grid position indexes it directly in the click handler, so
            // its order must match the adapter's order.
            final List tabs = new ArrayList<>();

            // The UPI tab (id 1) is added when UPI is enabled, the tab with id 3 when the payment
            // gateway and the "payumoneypg" scheme are both enabled.
            if (appSession.isUpiQrEnabled()) {
                tabs.add(new TabBean(1L, DrawableRes.upipng, appSession.getUpiTitle(), "", "#eef5ff"));
            }
            if (appSession.isPgEnabled() && appSession.isQrProvider("payumoneypg")) {
                tabs.add(new TabBean(3L, DrawableRes.upi_money_transfer, appSession.getPayuTitle(), appSession.getPayuMessage(), "#eef5ff"));
            }

            // The adapter receives the same list object that the click handler reads, so position
            // n in the grid is tabs.get(n).
            final com.nhaarman.listviewanimations.ArrayAdapter adapter = new ApiTabAdapter(getActivity(), tabs, "0");
            adapter.notifyDataSetChanged();
            gridView.setAdapter(adapter);

            // Maps the tapped tab's id to a payment screen. This method only creates tabs with ids
            // 1 and 3, so the other branches run only if those ids appear in tabs. Each branch
            // starts its activity with the slide-right transition.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The id is read from the bean, not from the grid's own id argument. For
                    // example, if only the gateway tab is present, position 0 yields id 3 and
                    // LoadMoneyPActivity opens.
                    long id = ((TabBean) tabs.get(position)).getId();
                    if (id == 1) {
                        Intent intent = new Intent(getActivity(), UsingUPIActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    } else if (id == 2) {
                        Intent intent = new Intent(getActivity(), UsingUPIPaytmActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    } else if (id == 3) {
                        Intent intent = new Intent(getActivity(), LoadMoneyPActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    } else if (id == 4) {
                        Intent intent = new Intent(getActivity(), UsingMobRobUPIActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    } else if (id == 5) {
                        Intent intent = new Intent(getActivity(), UsingMobRobIntentUPIActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

                    } else if (id == 6) {
                        Intent intent = new Intent(getActivity(), UsingUPICashfreeActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 7) {
                        Intent intent = new Intent(getActivity(), UsingUPIPayuActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 8) {
                        Intent intent = new Intent(getActivity(), AcceptPaymentActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 9) {
                        Intent intent = new Intent(getActivity(), AcceptPaymentPayuActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 10) {
                        Intent intent = new Intent(getActivity(), CashFreePgActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 12) {
                        Intent intent = new Intent(getActivity(), PhonePePgActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    } else if (id == 14) {
                        Intent intent = new Intent(getActivity(), HdfcPgActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    }

                    // Runs after every tap, including an id that matches no branch, so the dialog
                    // always closes once a tab is chosen.
                    dialog.dismiss();
                }
            });


            // Shown last, after the adapter and listener are in place.
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Inner (non-static) class because binding reads the outer appSession to build icon URLs. It
     * keeps the list reference it is given, normally AppData.lastTenList, and never calls
     * notifyDataSetChanged itself. New data is shown by attaching a new adapter instead.
     */
    public class LastTenAdapter extends RecyclerView.Adapter {
        public List transactions;

        public LastTenAdapter(List albumList) {
            this.transactions = albumList;
        }

        /**
         * Caches the row's seven views once per inflated row, so binding does no lookups.
         */
        public class LastTenViewHolder extends RecyclerView.ViewHolder {

            public TextView amountText, mobileNumberText, statusText, providerText, timeText;
            public ProgressBar loadingProgress;
            public ImageView providerIcon;

            public LastTenViewHolder(View view) {
                super(view);
                loadingProgress = view.findViewById(ViewIds.loading);
                mobileNumberText = view.findViewById(ViewIds.mn);
                amountText = view.findViewById(ViewIds.amt);
                statusText = view.findViewById(ViewIds.status_first);
                providerIcon = view.findViewById(ViewIds.provider_icon);
                providerText = view.findViewById(ViewIds.provider);
                timeText = view.findViewById(ViewIds.time);
            }

        }

        /**
         * attachToRoot is false because RecyclerView attaches the row itself. Every holder created
         * here is a LastTenViewHolder, which makes the cast in onBindViewHolder valid.
         */
        @Override
        public LastTenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.hori_view_last, parent, false);
            return new LastTenViewHolder(itemView);
        }

        /**
         * The status selects the colour and whether the spinner shows: success green with no
         * spinner, pending blue with the spinner, failed red, refund purple, anything else black.
         * All branches otherwise fill amount, mobile number, status, provider name, provider icon
         * and time in the same way.
         */
        public void bindTransaction(LastTenViewHolder h, int index) {
            try {
                // Binding only happens for positions below getItemCount, so this guard matters
                // only if the list is emptied between the count and the bind.
                if (!transactions.isEmpty()) {
                    // The status is compared with equals on the bean's value. A null status throws
                    // and ends binding in the outer catch, leaving the recycled row's earlier
                    // content on screen.
                    if (((LastTenBean) transactions.get(index)).getStatus().equals(ApiConfig.statusSuccess)) {
                        // Set explicitly in every branch because holders are recycled. Without the
                        // GONE here, a row reused after a pending transaction would keep its
                        // spinner.
                        h.loadingProgress.setVisibility(View.GONE);
                        // The amount goes through Double, so it always shows a decimal part. For
                        // example, an amount of 10 is displayed as "10.0".
                        h.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(index)).getAmt()).toString());
                        h.mobileNumberText.setText(((LastTenBean) transactions.get(index)).getMn());
                        h.statusText.setText(((LastTenBean) transactions.get(index)).getStatus());
                        h.statusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                        h.providerText.setText(((LastTenBean) transactions.get(index)).getProvidername());

                        // The icon URL is base URL + icon path + provider name + the PNG
                        // extension. For example, provider "XYZ" gives baseUrl + iconPath + "XYZ"
                        // + pngExtension. A provider with no matching file simply leaves the image
                        // unchanged.
                        String iconUrl = (appSession.getBaseUrl() + appSession.getIconPath() + ((LastTenBean) transactions.get(index)).getProvidername() + ApiConfig.pngExtension);

                        // Picasso loads the image asynchronously and sets it into the ImageView
                        // when it arrives, so binding does not block.
                        Picasso.get().load(iconUrl)
                                .into(h.providerIcon);


                        try {
                            // A timestamp equal to ApiConfig.nullString is shown as it is. Any
                            // other value is parsed and reformatted through DateUtils. If parsing
                            // throws, the catch below falls back to the raw text, so the row
                            // always gets some time.
                            if (!((LastTenBean) transactions.get(index)).getTimestamp().equals(ApiConfig.nullString)) {
                                Date date = DateUtils.parseDate(((LastTenBean) transactions.get(index)).getTimestamp());
                                String time = DateUtils.formatDate(date);
                                h.timeText.setText(time);

                            } else {
                                h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            }
                        } catch (Exception e) {
                            Log.e("Exception", " == " + e);
                            h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    } else if (((LastTenBean) transactions.get(index)).getStatus().equals(ApiConfig.statusPending)) {
                        // Only the pending branch shows the spinner, marking a transaction that
                        // has not settled yet.
                        h.loadingProgress.setVisibility(View.VISIBLE);
                        h.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(index)).getAmt()).toString());
                        h.mobileNumberText.setText(((LastTenBean) transactions.get(index)).getMn());
                        h.statusText.setText(((LastTenBean) transactions.get(index)).getStatus());
                        // Blue marks pending. The other branches use green, red, purple or plain
                        // black.
                        h.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                        h.providerText.setText(((LastTenBean) transactions.get(index)).getProvidername());

                        String iconUrl = (appSession.getBaseUrl() + appSession.getIconPath() + ((LastTenBean) transactions.get(index)).getProvidername() + ApiConfig.pngExtension);

                        Picasso.get().load(iconUrl)
                                .into(h.providerIcon);


                        try {
                            if (!((LastTenBean) transactions.get(index)).getTimestamp().equals(ApiConfig.nullString)) {
                                Date date = DateUtils.parseDate(((LastTenBean) transactions.get(index)).getTimestamp());
                                String time = DateUtils.formatDate(date);
                                h.timeText.setText(time);

                            } else {
                                h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            }
                        } catch (Exception e) {
                            Log.e("Exception", " == " + e);
                            h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else if (((LastTenBean) transactions.get(index)).getStatus().equals(ApiConfig.statusFailed)) {
                        // Failed rows hide the spinner and use red. Apart from the order of the
                        // first two text settings, the fields are filled exactly as in the success
                        // branch.
                        h.loadingProgress.setVisibility(View.GONE);
                        h.mobileNumberText.setText(((LastTenBean) transactions.get(index)).getMn());
                        h.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(index)).getAmt()).toString());
                        h.statusText.setText(((LastTenBean) transactions.get(index)).getStatus());
                        h.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                        h.providerText.setText(((LastTenBean) transactions.get(index)).getProvidername());

                        String iconUrl = (appSession.getBaseUrl() + appSession.getIconPath() + ((LastTenBean) transactions.get(index)).getProvidername() + ApiConfig.pngExtension);

                        Picasso.get().load(iconUrl)
                                .into(h.providerIcon);


                        try {
                            if (!((LastTenBean) transactions.get(index)).getTimestamp().equals(ApiConfig.nullString)) {
                                Date date = DateUtils.parseDate(((LastTenBean) transactions.get(index)).getTimestamp());
                                String time = DateUtils.formatDate(date);
                                h.timeText.setText(time);

                            } else {
                                h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            }
                        } catch (Exception e) {
                            Log.e("Exception", " == " + e);
                            h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());

                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    } else if (((LastTenBean) transactions.get(index)).getStatus().equals(ApiConfig.statusRefund)) {
                        // Refund rows use purple. The rest matches the success branch.
                        h.loadingProgress.setVisibility(View.GONE);
                        h.mobileNumberText.setText(((LastTenBean) transactions.get(index)).getMn());
                        h.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(index)).getAmt()).toString());
                        h.statusText.setText(((LastTenBean) transactions.get(index)).getStatus());
                        h.statusText.setTextColor(Color.parseColor(ApiConfig.colorPurple));
                        h.providerText.setText(((LastTenBean) transactions.get(index)).getProvidername());

                        String iconUrl = (appSession.getBaseUrl() + appSession.getIconPath() + ((LastTenBean) transactions.get(index)).getProvidername() + ApiConfig.pngExtension);

                        Picasso.get().load(iconUrl)
                                .into(h.providerIcon);


                        try {
                            if (!((LastTenBean) transactions.get(index)).getTimestamp().equals(ApiConfig.nullString)) {
                                Date date = DateUtils.parseDate(((LastTenBean) transactions.get(index)).getTimestamp());
                                String time = DateUtils.formatDate(date);
                                h.timeText.setText(time);

                            } else {
                                h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            }
                        } catch (Exception e) {
                            Log.e("Exception", " == " + e);
                            h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        // Fallback for any status that is not one of the four known constants: the
                        // text is shown unchanged in black.
                        h.loadingProgress.setVisibility(View.GONE);
                        h.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(index)).getAmt()).toString());
                        h.mobileNumberText.setText(((LastTenBean) transactions.get(index)).getMn());
                        h.statusText.setText(((LastTenBean) transactions.get(index)).getStatus());
                        h.statusText.setTextColor(Color.BLACK);
                        h.providerText.setText(((LastTenBean) transactions.get(index)).getProvidername());

                        String iconUrl = (appSession.getBaseUrl() + appSession.getIconPath() + ((LastTenBean) transactions.get(index)).getProvidername() + ApiConfig.pngExtension);

                        Picasso.get().load(iconUrl)
                                .into(h.providerIcon);


                        try {
                            if (!((LastTenBean) transactions.get(index)).getTimestamp().equals(ApiConfig.nullString)) {
                                Date date = DateUtils.parseDate(((LastTenBean) transactions.get(index)).getTimestamp());
                                String time = DateUtils.formatDate(date);
                                h.timeText.setText(time);

                            } else {
                                h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            }
                        } catch (Exception e) {
                            Log.e("Exception", " == " + e);
                            h.timeText.setText(((LastTenBean) transactions.get(index)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * Reads the shared list's current size, so a list changed elsewhere is seen at the next
         * layout pass.
         */
        @Override
        public int getItemCount() {
            return transactions.size();
        }

        /**
         * Delegates to bindTransaction, which holds all the status logic.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final LastTenViewHolder h = (LastTenViewHolder) holder;
            bindTransaction(h, position);

        }
    }

    /**
     * Posts the token and format to the notification-count endpoint. The reply arrives in onResult
     * as type "ND" and sets or hides the badge.
     */
    private void fetchProfile() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                final Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                UnreadCountRequest.getInstance(getActivity()).sendRequest(responseListener, ApiConfig.notificationCountUrl, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Fills the recharge grid from getRechargeMenuItems and routes taps to service screens. If the
     * list comes back empty, the whole recharge section is hidden instead.
     */
    private void setupRechargeGrid() {
        try {
            // getRechargeMenuItems builds a new list on every call: once here, once for the
            // adapter and twice on each tap.
            if (!getRechargeMenuItems().isEmpty()) {
                menuAdapter = new MenuGridAdapter(getActivity(), getRechargeMenuItems(), "");
                rechargeGrid.setAdapter(menuAdapter);

                rechargeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The tapped position indexes a newly built list, so it names the right
                        // item only while the session's enabled flags still give the same order as
                        // when the adapter was built.
                        int id = ((MenuTabBean) getRechargeMenuItems().get(position)).getId();
                        String name = ((MenuTabBean) getRechargeMenuItems().get(position)).getName();
                        String moduleCode = ((MenuTabBean) getRechargeMenuItems().get(position)).getType();

                        // Items that need KYC open the KYC screen until KYC is approved
                        if (!appSession.getKycStatus().equals("APPROVED")) {
                            if (appSession.getKycRequired(moduleCode).equals("true")) {
                                // Until the KYC status is exactly "APPROVED", any item whose
                                // module type needs KYC ("true") is rerouted to id 11000, so
                                // the KYC screen opens instead of the service.
                                id = 11000;
                            }
                        }

                        // The id, possibly replaced by the KYC check above, selects the screen.
                        // getRechargeMenuItems produces ids 101, 102, 106, 107, 108, 110, 111, 117
                        // and 9999, and the KYC check can add 11000.
                        if (id == 101) {

                            // Mobile recharge opens its own screen with no extras. Most other ids
                            // go to OperatorsSelectActivity.
                            Intent intent = new Intent(getActivity(), MobileRechActivity.class);
                            requireActivity().startActivity(intent);
                        } else if (id == 102) {

                            // Operator-based services all send the tapped title, a category
                            // constant as plan type and an empty field1, and differ only in the
                            // category.
                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 103) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.postpaidCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 104) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.landlineCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 105) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dataCardCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 106) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.electricityCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 107) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.gasCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 108) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.waterBillCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 109) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.insurancePaymentCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 110) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 111) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.broadbandCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 112) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthConnectionCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 113) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.utilitiesBillCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 114) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.fastagCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 115) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.loanRepaymentCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 116) {

                            // Opens the bill screen directly with a fixed operator code, the
                            // Google Play label as name and title, and an icon URL built from
                            // baseHost + icon path + label + PNG extension. Only this branch adds
                            // the slide transition.
                            Intent intent = new Intent(getActivity(), BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);
                            intent.putExtra(ApiConfig.opCodeKey, "999");
                            intent.putExtra(ApiConfig.opIconKey, ApiConfig.baseHost + appSession.getIconPath() + ApiConfig.googlePlayLabel + ApiConfig.pngExtension);
                            intent.putExtra(ApiConfig.opNameKey, ApiConfig.googlePlayLabel);
                            intent.putExtra(ApiConfig.titleKey, ApiConfig.googlePlayLabel);

                            requireActivity().startActivity(intent);
                            requireActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                        } else if (id == 117) {

                            // Uses the same fastag category as id 114, with the tapped item's
                            // title.
                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, name);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.fastagCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            requireActivity().startActivity(intent);
                        } else if (id == 11000) {
                            openKycUpdate();
                        } else if (id == 9999) {
                            Intent intent = new Intent(getActivity(), MoreServiceActivity.class);
                            requireActivity().startActivity(intent);
                        }
                    }
                });
            } else {
                // Hides the whole recharge section so an empty grid is never shown.
                rootView.findViewById(ViewIds.services_tab_rech).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same pattern as setupRechargeGrid for the contact grid: bind the adapter, route taps by id,
     * or hide the section when the list is empty.
     */
    private void setupSocialGrid() {
        try {
            if (!getSocialMenuItems().isEmpty()) {
                menuAdapter = new MenuGridAdapter(getActivity(), getSocialMenuItems(), "");
                socialGrid.setAdapter(menuAdapter);

                socialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        // The social list is rebuilt on each tap as well. Its fixed two-item order
                        // makes position 0 WhatsApp and position 1 the call-me entry.
                        int id = ((MenuTabBean) getSocialMenuItems().get(position)).getId();
                        String name = ((MenuTabBean) getSocialMenuItems().get(position)).getName();

                        // Id 800 opens the configured Telegram link in whatever app handles the
                        // VIEW intent. getSocialMenuItems does not produce it.
                        if (id == 800) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ApiConfig.telegramUrl));
                            startActivity(intent);
                        } else if (id == 801) {
                            String url = ApiConfig.whatsappShareUrl;

                            String mobileNumber = appSession.getMobileNumber();

                            // String.replace substitutes every literal "TEXT" in the configured
                            // WhatsApp URL with the user's mobile number before the URL is opened.
                            url = url.replace("TEXT", mobileNumber);

                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (id == 802) {
                            // Id 802 opens the configured WhatsApp home link. It is handled here
                            // but not listed by getSocialMenuItems.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ApiConfig.whatsappHomeUrl));
                            startActivity(intent);
                        } else if (id == 803) {
                            // The call-me entry sends a callback request instead of opening a
                            // screen.
                            requestCallback();
                        }
                    }
                });
            } else {
                // Hides the contact section when no entries were built.
                rootView.findViewById(ViewIds.services_tab_social).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows a blocking progress dialog, then posts the token to the call-me endpoint. onResult
     * dismisses the dialog and, for type "CALL", shows the reply as a success message. Offline
     * only the alert appears, and no dialog is opened.
     */
    private void requestCallback() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                // Stored in the field so that onResult can close it through dismissProgress when
                // the reply arrives.
                progressDialog = appSession.showProgressDialog(getActivity(), DialogType.PROGRESS, 0, false);

                final Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Uses postRequest, where the other fetches here use sendRequest. requireActivity
                // throws if the fragment is detached, and the catch then swallows it.
                CallRequest.getInstance(requireActivity()).postRequest(responseListener, ApiConfig.callMeUrl, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens the KYC screen with plan type "false". If the fragment is detached, getActivity
     * returns null, and the resulting exception is recorded instead of crashing.
     */
    public void openKycUpdate() {
        try {
            Intent intent = new Intent(getActivity(), KycUpdateActivity.class);
            intent.putExtra(ApiConfig.planTypeKey, "false");
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Entry point for events sent by name by other code through ApiConfig.primaryListener or
     * appEventListener. Only event chooses the branch. An unknown event does nothing, and any
     * exception is recorded.
     */
    @Override
    public void onOperatorSelected(AppSession appSession2, RechargeBean rechargeBean, String event, String msg, String refID) {
        try {
            // Sent after notifications have been read: the badge is hidden without asking the
            // server again.
            if (event.equals("READ")) {
                notificationBadge.setVisibility(View.INVISIBLE);
            } else if (event.equals("HOME")) {
                // Rebinds every view and re-issues the balance, count and transaction requests.
                setupHomeViews();
            }
            // Banners Handler
            else if (event.equals("BAN3")) {
                // Reloads the slider from AppData.bannerList, which the sender is expected to have
                // filled.
                loadBanners();
            }
            //Last 10 recharges fetch handler
            else if (event.equals("LAST10_CALL")) {
                // Requests both the transaction list and the balance. Each reply arrives
                // separately in onResult.
                fetchStatement();
                fetchLastTen();
            }
            //Balance update handler
            else if (event.equals("BAL_UPDATE")) {
                updateBalances();
            }
            // FCM Last ten result handler
            else if (event.equals("LAST_10_FCM")) {
                // Same rebinding as a "LAST" reply: a new adapter over AppData.lastTenList and a
                // new horizontal layout manager, so the list redraws from its current contents.
                lastTenAdapter = new LastTenAdapter(AppData.lastTenList);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                lastTenRecycler.setLayoutManager(mLayoutManager);
                lastTenRecycler.setAdapter(lastTenAdapter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the recharge grid's entries in a fixed order, adding each service only when its
     * session flag is on, and always ending with "more". For example, with only mobile and DTH
     * enabled, the list is [101, 102, 9999] at positions 0, 1 and 2. An exception part-way returns
     * the entries added so far.
     */
    public List getRechargeMenuItems() {
        List list = new ArrayList<>();
        try {
            if (appSession.isFastagEnabled()) {
                // The five-argument beans carry a category as their type. setupRechargeGrid reads
                // it as the module code for the KYC lookup.
                list.add(new MenuTabBean(117, DrawableRes.fastag_recharge, getResources().getString(StringResourceIds.TITLE_FASTAG_HOME), "false", ApiConfig.fastagCategory));
            }
            if (appSession.isMobileEnabled()) {
                list.add(new MenuTabBean(101, DrawableRes.mobile_recharge, getResources().getString(StringResourceIds.TITLE_MOBILE_HOME), "false", ApiConfig.prepaidCategory));
            }
            if (appSession.isDthEnabled()) {
                list.add(new MenuTabBean(102, DrawableRes.dth_recharge, getResources().getString(StringResourceIds.TITLE_DTH_HOME), "false", ApiConfig.dthCategory));
            }
            if (appSession.isWalletEnabled()) {
                list.add(new MenuTabBean(110, DrawableRes.wallet_recharge, getResources().getString(StringResourceIds.TITLE_WALLET_HOME), "false", ApiConfig.walletsCategory));
            }
            if (appSession.isElectricityEnabled()) {
                list.add(new MenuTabBean(106, DrawableRes.electricity_bill, getResources().getString(StringResourceIds.TITLE_ELECTRICITY_HOME), "false", ApiConfig.electricityCategory));
            }
            if (appSession.isGasEnabled()) {
                list.add(new MenuTabBean(107, DrawableRes.gas_cylinder_bill, getResources().getString(StringResourceIds.TITLE_GAS_HOME), "false", ApiConfig.gasCategory));
            }

            if (appSession.isWaterEnabled()) {
                list.add(new MenuTabBean(108, DrawableRes.water_bill, getResources().getString(StringResourceIds.TITLE_WATER_HOME), "false", ApiConfig.waterBillCategory));
            }


            if (appSession.isBroadbandEnabled()) {
                list.add(new MenuTabBean(111, DrawableRes.broadband_bill, getResources().getString(StringResourceIds.TITLE_BROADBAND_HOME), "false", ApiConfig.broadbandCategory));
            }

            // Appended unconditionally, so the list is empty only if building fails before the
            // first add. Its type "0" is also what the KYC lookup receives for it.
            list.add(new MenuTabBean(9999, DrawableRes.more_option, getResources().getString(StringResourceIds.more), "false", "0"));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * Returns exactly two entries, WhatsApp (801) then call-me (803), built with the four-argument
     * bean, which takes no category.
     */
    public List getSocialMenuItems() {
        List list = new ArrayList<>();
        try {
            list.add(new MenuTabBean(801, DrawableRes.ic_whatsapp, getResources().getString(StringResourceIds.whatsapp), "false"));
            list.add(new MenuTabBean(803, DrawableRes.with_support, getResources().getString(StringResourceIds.call_me), "false"));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * Service response handler
     *
     * @param responseType The type of response (for identifying the event)
     * @param reponse      The response string
     */

    @Override
    public void onResult(String responseType, String reponse) {
        try {
            dismissProgress();
            // "ND" carries the unread count as text. "0" or an empty body hides the badge, and a
            // number shows it. For example, "5" makes the badge visible showing 5. A non-numeric
            // body throws in parseInt, and the catch leaves the badge as it was.
            if (responseType.equals("ND")) {

                if (reponse.equals("0")) {
                    notificationBadge.setVisibility(View.INVISIBLE);
                } else if (!reponse.isEmpty()) {
                    int count = Integer.parseInt(reponse);
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setNumber(count);

                } else {
                    notificationBadge.setVisibility(View.INVISIBLE);
                }

            } else if (responseType.equals("LAST")) {
                // The request has already updated AppData.lastTenList. A new adapter and a
                // horizontal layout manager are attached so the row shows the new list.
                lastTenAdapter = new LastTenAdapter(AppData.lastTenList);

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                lastTenRecycler.setLayoutManager(mLayoutManager);
                lastTenRecycler.setAdapter(lastTenAdapter);
            } else if (responseType.equals("SUCCESS")) {
                // A successful balance reply refreshes the labels from appSession, which the
                // request updated.
                updateBalances();
            } else if (responseType.equalsIgnoreCase("FAILED") && reponse.equalsIgnoreCase("LOGIN FAILED")) {
                // Order: clear the stored token, open the login screen, finish the host activity
                // so the back button cannot return here, then play the transition and show the
                // message.
                appSession.setApiToken(ApiConfig.emptyString);
                Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(getActivity(), "" + reponse, Toast.LENGTH_LONG).show();
            } else if (reponse.equalsIgnoreCase(ApiConfig.loginFailedJson)) {
                appSession.setApiToken(ApiConfig.emptyString);
                Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(getActivity(), "" + reponse, Toast.LENGTH_LONG).show();
            } else if (responseType.equals("101")) {
                PopupDialog.with(getActivity())
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(reponse)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else if (responseType.equals("CALL")) {
                PopupDialog.with(getActivity())
                        .setType(DialogType.SUCCESS)
                        .setTitle(getString(StringResourceIds.success))
                        .setMessage(reponse)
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
                        .setMessage(reponse)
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
     * The soft keyboard is set to stay hidden on the host window before super.onCreate. The fields
     * set here must exist before onCreateView, because setupHomeViews and every request read them.
     * Assigning the static primaryListener means the most recently created instance receives
     * events sent to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());
        responseListener = this;
        appEventListener = this;
        ApiConfig.primaryListener = this;
    }

    /**
     * Inflates the layout without attaching it, since the container attaches it, then binds
     * everything before returning the view.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(LayoutRes.fragment_homepage, container, false);

        setupHomeViews();
        return rootView;
    }

    /**
     * Runs every setup step in order inside one try. An exception in any step skips all the steps
     * after it, for example leaving the grids and bottom bar unbound. It is also called again by
     * the "HOME" event.
     */
    public void setupHomeViews() {

        try {
            scrollView = rootView.findViewById(ViewIds.scroll);
            outletNameText = rootView.findViewById(ViewIds.outlet_name);
            outletNameText.setText(appSession.getOutletName());
            userIdText = rootView.findViewById(ViewIds.userid);
            // Masks all but the characters after the sixth. For example, "ABCDEFGH12" shows as
            // "XXXXXXGH12". An id shorter than six characters makes substring throw, which ends
            // setupHomeViews in its catch.
            userIdText.setText("XXXXXX" + appSession.getUserId().substring(6));

            // Only payment mode "gateway" hides the add-money button. A null, empty or any other
            // mode shows it.
            if (appSession.getPaymentMode() != null && !appSession.getPaymentMode().isEmpty()) {
                if (appSession.getPaymentMode().equals("gateway")) {
                    rootView.findViewById(ViewIds.bal_addmoney).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.bal_addmoney).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(ViewIds.bal_addmoney).setVisibility(View.VISIBLE);
            }

            //Balances
            updateBalances();

            //Notification badge
            notificationBadge = rootView.findViewById(ViewIds.badge);
            // Starts hidden and is shown only when an "ND" reply carries a non-zero count.
            notificationBadge.setVisibility(View.INVISIBLE);
            // Asks for the unread count.
            fetchProfile();

            rootView.findViewById(ViewIds.notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireActivity(), NotificationActivity.class);
                    requireActivity().startActivity(intent);
                }
            });

            //Banners
            bannerSlider = rootView.findViewById(ViewIds.banner_slider3);
            // Shows whatever banners AppData.bannerList already holds. Later changes arrive
            // through the "BAN3" event.
            loadBanners();

            //Last 10 recharges fetcher
            fetchStatement();

            // Requests the balance, whose "SUCCESS" reply refreshes the labels that updateBalances
            // has just filled from the session.
            fetchLastTen();

            //Notices
            marqueeText = rootView.findViewById(ViewIds.marqueetext);

            // Shows the notice only when the text is longer than one character. A one-character or
            // empty text hides the notice bar.
            if (appSession.getMarqueeText().length() > 1 && !appSession.getMarqueeText().isEmpty()) {
                rootView.findViewById(ViewIds.notice).setVisibility(View.VISIBLE);
                // The text is read as HTML, so tags in it are rendered rather than shown. A single
                // line with the view selected is what lets a marquee-ellipsized TextView scroll.
                marqueeText.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);
            } else {
                rootView.findViewById(ViewIds.notice).setVisibility(View.GONE);
            }

            rootView.findViewById(ViewIds.add_money).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With neither UPI nor gateway enabled, only a toast appears. Otherwise the
                    // settings request is started and the payment dialog opens at once, built from
                    // the current session flags.
                    if (!appSession.isUpiQrEnabled() && !appSession.isPgEnabled()) {
                        Toast.makeText(getActivity(), getResources().getString(StringResourceIds.pls_enable_gateway), Toast.LENGTH_LONG).show();
                    } else {
                        fetchNotices();
                        showPaymentOptions();
                    }
                }

            });

            // Both grids are found before their setup methods run, because those methods set
            // adapters on these fields.
            rechargeGrid = rootView.findViewById(ViewIds.gridviewtab_rech);
            setupRechargeGrid();

            socialGrid = rootView.findViewById(ViewIds.gridviewtab_soical);
            setupSocialGrid();


            if (!appSession.getReferralCode().isEmpty()) {
                appSession.setReferralCode(appSession.getReferralCode());
            }

            // Attached immediately with the current contents of AppData.lastTenList, so earlier
            // data shows while fetchStatement's reply is pending.
            lastTenRecycler = rootView.findViewById(ViewIds.lastten_horizontal_recycler_view);
            lastTenAdapter = new LastTenAdapter(AppData.lastTenList);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            lastTenRecycler.setLayoutManager(mLayoutManager);
            lastTenRecycler.setAdapter(lastTenAdapter);


            // All five bottom-bar buttons share this fragment's onClick, which tells them apart by
            // view id.
            rootView.findViewById(ViewIds.side_menu).setOnClickListener(this);
            rootView.findViewById(ViewIds.home).setOnClickListener(this);
            rootView.findViewById(ViewIds.report).setOnClickListener(this);
            rootView.findViewById(ViewIds.margin).setOnClickListener(this);
            rootView.findViewById(ViewIds.settings).setOnClickListener(this);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Turns each stored banner URL into a remote banner and replaces the slider's contents. An
     * empty AppData.bannerList clears the slider. Any exception leaves the previous banners in
     * place.
     */
    public final void loadBanners() {
        try {
            List<bannerslider.banners.Banner> remoteBanners = new ArrayList<>();

            if (!AppData.bannerList.isEmpty()) {
                for (int x = 0; x < AppData.bannerList.size(); x++) {
                    // Spaces are percent-encoded before loading, since a raw space is not valid in
                    // a URL. For example, "img/summer sale.png" becomes "img/summer%20sale.png".
                    // No other characters are encoded.
                    remoteBanners.add(new bannerslider.banners.RemoteBanner((AppData.bannerList.get(x).getBannerurl()).replaceAll(" ", "%20")));
                }
            }

            bannerSlider.setBanners(remoteBanners);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * OnClick handler for widgets
     *
     * @param view The view that was clicked
     */

    @Override
    public void onClick(View view) {
        try {

            if (view.getId() == ViewIds.side_menu) {
                try {
                    // The side menu belongs to another component, which is reached through the
                    // static secondaryListener with a "Menu" event. If nothing has been registered
                    // there, the tap does nothing.
                    ActionListener2 menuListener = ApiConfig.secondaryListener;
                    if (menuListener != null)
                        menuListener.onOperatorSelected(appSession, null, "Menu", "", "");
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.home) {

                try {
                    // Replaces the root container with a new instance instead of refreshing in
                    // place, which reruns onCreate and all view setup.
                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.rootLayout, HomeFragment2.newInstance());
                    transaction.commit();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            } else if (view.getId() == ViewIds.report) {


                try {
                    // Report, margin and settings each open a single activity with no extras.
                    Intent intent = new Intent(requireActivity(), HistoryActivity.class);
                    requireActivity().startActivity(intent);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            } else if (view.getId() == ViewIds.margin) {
                try {
                    Intent intent = new Intent(requireActivity(), CommListViewActivity.class);
                    requireActivity().startActivity(intent);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (view.getId() == ViewIds.settings) {

                try {
                    Intent intent = new Intent(requireActivity(), MenuProfileActivity.class);
                    requireActivity().startActivity(intent);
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
     * Fills both wallet rows from appSession without any network call. Each label is the wallet
     * name plus " Balance", for example "Main Balance", and each amount gets the rupee prefix. The
     * DMR row is shown only when DMR is enabled, but its texts are always filled so they are ready
     * if it is shown later.
     */
    public void updateBalances() {
        try {
            mainText = rootView.findViewById(ViewIds.main_text);
            mainText.setText(appSession.getMainWalletName() + " Balance");
            mainBalance = rootView.findViewById(ViewIds.main_bal);
            mainBalance.setText(ApiConfig.rupeeSymbolPrefix + appSession.getMainBalance());

            // Toggles the whole DMR container. The text views inside are updated on the next line
            // either way.
            if (appSession.isDmrEnabled()) {
                rootView.findViewById(ViewIds.dmr_hide).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(ViewIds.dmr_hide).setVisibility(View.GONE);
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
}
