/*
 * Shows a searchable grid of the enabled operators for one payment category and sends the user's
 * pick on to the next step. onCreate reads the title, category and mode from the launching intent.
 * loadOperators then copies the matching entries of the shared AppData.operatorList into
 * operators, and setupGridView binds that list to OperatorGridAdapter and connects the search box
 * to the adapter's filter. A tap turns the grid position back into a provider code, name and icon.
 * Prepaid always opens CircleSelectActivity; the other categories either pass the pick to the
 * static ApiConfig.tertiaryListener and close, or start a category screen with the pick as extras
 * and close. loadOperators has to run before setupGridView, because the adapter is built on the
 * list it leaves in operators.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.adapter.OperatorGridAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.checkplan.CircleSelectActivity;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.model.ClickOperatorBean;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The public fields are the shared state: onCreate fills them from the intent, and the grid click
 * handler and the position lookups read and write the same operators list, category and provider
 * fields.
 */
public class OperatorsSelectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Simple class name, written to the Crashlytics log just before each recorded exception so
     * that a report shows which screen threw.
     */
    public static final String TAG = OperatorsSelectActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and cast back to Activity in the click branches to start, animate
     * and finish; it stays null until onCreate runs.
     */
    public Context activityContext;
    /**
     * Raw list of ClickOperatorBean copies. It starts null, loadOperators replaces it with a fresh
     * ArrayList on each call, and the lookup helpers cast each element back to ClickOperatorBean.
     */
    public List operators;
    /**
     * Search box from the layout. Its text drives the adapter's filter through the TextWatcher
     * added in setupGridView, so it must be found before that method runs.
     */
    public EditText searchField;
    /**
     * Grid from the layout. setupGridView gives it both the adapter and the item click handler, so
     * it must be assigned first.
     */
    public GridView gridView;
    /**
     * Created in setupGridView over operators. The search TextWatcher calls its filter after every
     * edit.
     */
    public OperatorGridAdapter operatorAdapter;
    /**
     * Default toolbar title, replaced by the intent's title extra. The traffic challan branch also
     * passes it on as the next screen's title instead of a string resource.
     */
    public String operatorTitle = "Operator";
    /**
     * Category from the intent. loadOperators matches it against each operator's provider type,
     * and onItemClick compares it with the ApiConfig category constants to choose the destination.
     */
    public String category = "Recharge";
    /**
     * Mode flag from the intent. Every branch except prepaid checks it for exactly "1" to choose
     * between calling the listener and launching a screen.
     */
    public String rechargeType = "Recharge";
    /**
     * Passed only to the OperatorGridAdapter constructor. No method here assigns it, so the
     * adapter receives "Prepaid" whatever category was loaded.
     */
    public String filterType = "Prepaid";
    /**
     * Code of the last tapped operator. onItemClick writes it before branching; it stays empty
     * until the first tap.
     */
    public String providerCode = "";
    /**
     * Icon of the last tapped operator, written together with the code and name on every tap.
     */
    public String providerIcon = "";
    /**
     * Name of the last tapped operator. It is "" when the position lookup failed.
     */
    public String providerName = "";
    /**
     * Compared with equals against each operator's getIsenabled() text, so only the exact
     * lowercase "true" passes; "TRUE" or "1" would be filtered out.
     */
    public String enabledFlag = "true";
    /**
     * AppSession built on the application context. It is separate from the one made on the
     * activity itself for window setup in onCreate.
     */
    public AppSession sessionManager;

    static {
        // Runs once when the class is loaded, before any instance exists, so that AppCompat can
        // inflate vector drawables referenced from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Binds operators to the grid and sets up both interaction paths: a tap routes the chosen
     * operator, and typing filters the adapter. It needs activityContext, operators, searchField
     * and gridView already set, which onCreate does. The try covers only this wiring; exceptions
     * thrown later inside the callbacks are not caught by it.
     */
    private void setupGridView() {
        try {
            // The adapter gets filterType, not category. The list it shows has already been
            // narrowed to the category by loadOperators.
            this.operatorAdapter = new OperatorGridAdapter(activityContext, operators, filterType);
            operatorAdapter.notifyDataSetChanged();
            gridView.setAdapter(operatorAdapter);
            // Each tap maps its position back through operators and dispatches on category. The
            // constants are tested in order and the first equal one wins. A category that matches
            // none of them makes a tap do nothing beyond storing the provider fields.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position indexes the operators field. An empty or null list, or a
                    // position out of range, yields "" from these helpers instead of an exception,
                    // because each helper catches and logs.
                    providerCode = providerCodeAt(i);
                    providerIcon = providerIconAt(i);
                    providerName = providerNameAt(i);
                    // The prepaid branch ignores rechargeType. It always opens
                    // CircleSelectActivity and never calls the listener, even in "1" mode.
                    if (category.equals(ApiConfig.prepaidCategory)) {
                        // Prepaid sends the numbered field keys instead of the opCode, opName and
                        // opIcon keys used by every other branch: code goes under field1Key, name
                        // under field2Key, icon under field3Key.
                        Intent intent = new Intent(activityContext, CircleSelectActivity.class);
                        // The title comes from the TITLE_MOBILE_HOME resource, not from
                        // operatorTitle.
                        intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_MOBILE_HOME));
                        // Sends the prepaid constant itself as the plan type; it equals category
                        // here because the branch matched.
                        intent.putExtra(ApiConfig.planTypeKey, ApiConfig.prepaidCategory);
                        intent.putExtra(ApiConfig.field1Key, providerCode);
                        intent.putExtra(ApiConfig.field2Key, providerName);
                        intent.putExtra(ApiConfig.field3Key, providerIcon);
                        ((Activity) activityContext).startActivity(intent);
                        ((Activity) activityContext).finish();
                        ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    } else if (category.equals(ApiConfig.dthCategory)) {
                        // "1" means selection only: hand the chosen operator back to the waiting listener
                        if (rechargeType.equals("1")) {
                            // The listener is a static field on ApiConfig that is set outside this
                            // class. When it is null the pick is dropped, but the screen still
                            // finishes.
                            if (ApiConfig.tertiaryListener != null) {
                                // The first two arguments are always null from this screen; only
                                // code, name and icon are filled, in that order. The intents below
                                // put them as code, icon, name, so the two orders differ.
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            // This closes the screen without any setResult, so the listener is the
                            // only channel that carries the pick back in "1" mode.
                            finish();
                        } else {
                            // DTH goes to DthRechActivity instead of the shared bills screen and,
                            // unlike the bills branches, sends no title extra.
                            Intent intent = new Intent(activityContext, DthRechActivity.class);
                            // The plan type is category itself, so the next screen receives the
                            // same value this screen was started with.
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.dataCardCategory)) {
                        // For data cards the "1" test decides between returning the pick and
                        // opening a bills screen. The listener receives the same provider fields
                        // that the intent below would carry.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // Data card bills go to the shared BbpsBillsActivity, keyed by
                            // opCodeKey, opIconKey and opNameKey rather than the numbered field
                            // keys used for prepaid.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The title is resolved from resources at tap time, so it follows the
                            // configuration in force at that moment.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_DATACARD_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.broadbandCategory)) {
                        // Only the exact string "1" counts, and the comparison is case-sensitive,
                        // so " 1" or "01" would open the bills screen instead.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // Every bills branch sends the category under planTypeKey, so
                            // BbpsBillsActivity receives the constant that matched above.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_BROADBAND_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.postpaidCategory)) {
                        // Unlike prepaid, postpaid honours the mode flag, so a postpaid pick can
                        // be returned through the listener.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // Postpaid opens the bills screen, not the CircleSelectActivity that
                            // prepaid uses.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_POSTPAID_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.landlineCategory)) {
                        // A missing listener does not keep the screen open: with tertiaryListener
                        // null, the pick is dropped and finish still runs.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // Each launch path except prepaid starts the next screen, applies the
                            // slide transition, then finishes. The transition call must come right
                            // after startActivity to apply to this switch, and finishing removes
                            // the grid so Back from the next screen skips it.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_LANDLINE_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.electricityCategory)) {
                        // The provider fields were stored before this check, so the listener and
                        // the intent carry identical values; if the lookup failed, all three are
                        // "".
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // If the lookups returned "", the bills screen is still started, with
                            // empty code, icon and name extras.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_ELECTRICITY_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.gasCategory)) {
                        // finish() here and the cast activityContext finish() in the launch path
                        // close the same activity, since activityContext is this.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // Apart from the plan type, this title is the only extra that differs
                            // from the neighbouring bills branches.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_GAS_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.waterBillCategory)) {
                        // tertiaryListener is static and is not cleared here, so it stays set
                        // after this screen finishes.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_WATER_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.insurancePaymentCategory)) {
                        // Insurance payments follow the same split: "1" returns the pick through
                        // the listener, any other value opens the bills screen.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The insurance payment screen takes its title from
                            // TITLE_PREMIUM_HOME.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_PREMIUM_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.dthConnectionCategory)) {
                        // A caller in "1" mode must have set tertiaryListener beforehand; nothing
                        // in this class sets it.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // DTH connection opens DthConnectionActivity. Like the DTH branch it
                            // sends no titleKey extra.
                            Intent intent = new Intent(activityContext, DthConnectionActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.utilitiesCategory)) {
                        // Utilities return their pick only through the listener in "1" mode; no
                        // result intent is set.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // This title resource is read from activityContext, which is this
                            // activity, so it uses the activity's resources.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_UTILITIES_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.walletsCategory)) {
                        // Wallets use the same "1" test; rechargeType is never null here because
                        // onCreate turns a missing value into "".
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // All extras are Strings taken from the provider fields, passed on as
                            // they are.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_WALLET_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.trafficChallanCategory)) { //trafficChallanCategory
                        // Traffic challan uses the same mode split as the other bills categories.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // Unlike its neighbours, this branch titles the bills screen with
                            // operatorTitle, so that screen shows the same title this grid was
                            // opened with, or "Operator" when the intent had no extras.
                            intent.putExtra(ApiConfig.titleKey, operatorTitle);
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.loanRepaymentCategory)) { //loanRepaymentCategory
                        // Loan repayment is handled like the other bill types; in "1" mode the
                        // screen closes as soon as the listener returns.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // Loan repayment gets its title from the TITLE_LOAN_HOME resource.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_LOAN_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.fastagCategory)) { //fastagCategory
                        // FASTag picks follow the same split between listener callback and bills
                        // screen.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // The launch path for FASTag reuses BbpsBillsActivity with the
                            // standard op keys.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_FASTAG_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.cableTvCategory)) {
                        // Cable TV, unlike DTH, goes through the shared bills screen rather than a
                        // dedicated activity.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The cable TV title resource is resolved on each tap, not cached.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_CABLETV_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.clubsCategory)) {
                        // Clubs and associations use the same "1" selection-only mode.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // The clubs branch builds a fresh intent on each tap, so no extras
                            // carry over from an earlier pick.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_CLUBSANDASSOCIATIONS_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.creditCardBillCategory)) {
                        // Credit card bills: "1" returns the pick, anything else opens the bills
                        // screen.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The credit card title resource is the only extra here that is not
                            // drawn from the category or the tapped operator.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_CREDITCARD_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.educationFeesCategory)) {
                        // Education fees follow the same selection-or-launch split.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            // Education fees open BbpsBillsActivity with the category as plan
                            // type.
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_EDUCATIONFEES_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.healthInsuranceCategory)) {
                        // Health insurance is tested as its own constant; a category equal to an
                        // earlier constant would never reach it, because the first match wins.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // Health insurance has its own title resource, separate from the
                            // insurance payment and life insurance branches.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_HEALTHINSURANCE_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.hospitalCategory)) {
                        // Hospital payments return the pick through the listener in "1" mode.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The hospital title comes from TITLE_HOSPITAL_HOME.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_HOSPITAL_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.housingSocietyCategory)) {
                        // Housing society payments use the same mode flag.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // The housing society title comes from TITLE_HOUSINGSOCIETY_HOME.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_HOUSINGSOCIETY_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.lifeInsuranceCategory)) {
                        // Life insurance is one of three insurance-related constants in this
                        // chain, each checked separately.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_LIFEINSURANCE_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.lpgGasCategory)) {
                        // LPG gas is a separate constant from gas; each is compared with equals,
                        // so neither matches the other.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_LPGGAS_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.municipalServicesCategory)) {
                        // Municipal services and municipal taxes are distinct branches with their
                        // own titles.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_MUNICIPALSERVICES_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.municipalTaxesCategory)) {
                        // Municipal taxes: "1" notifies the listener, otherwise the bills screen
                        // opens.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_MUNICIPALTAXES_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.mutualFundCategory)) {
                        // Mutual fund picks follow the same selection-or-launch rule.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_MUTUALFUND_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.subscriptionFeesCategory)) {
                        // Subscription fees use the same mode flag.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.TITLE_SUBSCRIPTIONFEES_HOME));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.nationalPensionCategory)) {
                        // National pension uses the same mode flag.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            // From here the titles use lower-case resource ids, but they are
                            // loaded the same way.
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.national_pension));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.ncmcRechargeCategory)) {
                        // NCMC recharge still goes through the bills screen, not the recharge
                        // activities.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.ncmc_rech));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.prepaidMeterCategory)) {
                        // The prepaid meter branch is separate from the prepaid mobile branch and,
                        // unlike it, checks the mode flag.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.prepaid_meter));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.recurringDepositCategory)) {
                        // Recurring deposit picks use the same "1" test.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.recurring_deposit));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.rentalCategory)) {
                        // Rental payments follow the same split.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.rental));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    } else if (category.equals(ApiConfig.antivirusCategory)) {
                        // Antivirus is the last constant tested. A category equal to none of the
                        // constants falls past this branch, and the tap only updates the provider
                        // fields.
                        if (rechargeType.equals("1")) {
                            if (ApiConfig.tertiaryListener != null) {
                                ApiConfig.tertiaryListener.onOperatorSelected(null, null, providerCode, providerName, providerIcon);
                            }
                            finish();
                        } else {
                            Intent intent = new Intent(activityContext, BbpsBillsActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, category);
                            intent.putExtra(ApiConfig.opCodeKey, providerCode);
                            intent.putExtra(ApiConfig.opIconKey, providerIcon);
                            intent.putExtra(ApiConfig.opNameKey, providerName);
                            intent.putExtra(ApiConfig.titleKey, activityContext.getResources().getString(R.string.antivirus));
                            ((Activity) activityContext).startActivity(intent);
                            ((Activity) activityContext).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            ((Activity) activityContext).finish();
                        }
                    }
                }
            });

            // Filtering happens only in afterTextChanged; the other two callbacks are required by
            // TextWatcher and left empty.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the whole field again instead of the Editable passed in, which holds
                    // the same text, and lowercases it with the default locale, so typing "AbC"
                    // passes "abc". operatorAdapter is already assigned here because it is created
                    // before this listener is added.
                    operatorAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        } catch (Exception e) {
            // A setup failure is logged to Logcat, then TAG is added to the Crashlytics log before
            // the exception is recorded, so the report carries the screen name. The activity stays
            // open with whatever part of the setup had finished.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds operators from the shared AppData.operatorList, keeping entries whose provider type
     * equals the argument and whose enabled text equals enabledFlag. Example: for a filter T with
     * entries (T, "true"), (T, "false") and (U, "true"), only a copy of the first is kept. The
     * parameter shadows the filterType field; onCreate passes category to it, so the field plays
     * no part here.
     */
    public final void loadOperators(String filterType) {
        // Assigned before the try, so even when the source is null, empty or the loop throws,
        // operators ends as a list, possibly empty or partial, and never stays null.
        operators = new ArrayList<>();
        try {
            // A null or empty source list leaves operators empty without raising anything, which
            // gives an empty grid.
            if (AppData.operatorList != null && !AppData.operatorList.isEmpty()) {
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    // equals is called on the entry's values. An entry whose provider type or
                    // enabled text is null throws NullPointerException; the catch below stops the
                    // loop there, keeping the entries added before it. If the argument is null,
                    // equals returns false and nothing is added.
                    if ((AppData.operatorList.get(i).getProvidertype().equals(filterType)) && (AppData.operatorList.get(i).getIsenabled().equals(enabledFlag))) {

                        // A new bean is made for each match, so the grid holds different bean
                        // objects from the shared list, with the same six values.
                        ClickOperatorBean operator = new ClickOperatorBean();
                        operator.setProvidercode(AppData.operatorList.get(i).getProvidercode());
                        operator.setProvidername(AppData.operatorList.get(i).getProvidername());
                        operator.setProvidericon(AppData.operatorList.get(i).getProvidericon());
                        operator.setProvidersmscode(AppData.operatorList.get(i).getProvidersmscode());
                        operator.setIsenabled(AppData.operatorList.get(i).getIsenabled());
                        operator.setProvidertype(AppData.operatorList.get(i).getProvidertype());
                        // Matches are appended in source order, which is the order the grid shows
                        // them before any filtering.
                        operators.add(operator);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the provider code of the operator at pos in operators. It returns "" when the list
     * is null or empty, or when pos is out of range; the IndexOutOfBoundsException is caught and
     * logged. Example: with three operators, pos 1 gives the second one's code and pos 3 gives "".
     * A null code stored in the bean is returned as null.
     */
    public final String providerCodeAt(int pos) {
        String opID = "";
        try {
            // The size check avoids the exception path for an empty list, but a position past the
            // end still goes through the catch.
            if (operators != null && operators.size() > 0) {
                // The cast relies on every element being a ClickOperatorBean, which loadOperators
                // ensures. Any other element would throw ClassCastException, which is caught, and
                // "" would be returned.
                ClickOperatorBean operator = (ClickOperatorBean) operators.get(pos);
                opID = operator.getProvidercode();
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Still "" if the guard failed or an exception was caught before the assignment.
        return opID;
    }

    /**
     * Same lookup as providerCodeAt, returning the icon value, or "" on a null or empty list or a
     * bad position.
     */
    public final String providerIconAt(int pos) {
        String opIcon = "";
        try {
            if (operators != null && operators.size() > 0) {
                ClickOperatorBean operator = (ClickOperatorBean) operators.get(pos);
                opIcon = operator.getProvidericon();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return opIcon;
    }

    /**
     * Same lookup as providerCodeAt, returning the name, with the same "" fallbacks.
     */
    public final String providerNameAt(int pos) {
        String opName = "";
        try {
            if (operators != null && operators.size() > 0) {
                ClickOperatorBean operator = (ClickOperatorBean) operators.get(pos);
                opName = operator.getProvidername();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return opName;
    }

    /**
     * Builds the screen, reads the launch extras, fills operators and binds the grid, in that
     * order. The toolbar is set up outside the try, and extras, loading and grid setup inside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the window gains focus, even though there is a search
        // field; it opens only when the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout must be set before the findViewById calls below and before the window setup,
        // which is given the decor view.
        setContentView(R.layout.activity_operatorselect);
        // A separate AppSession built on the activity handles window setup; sessionManager below
        // uses the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        // Set before setupGridView, which passes it to the adapter and whose click handler casts
        // it to Activity.
        activityContext = this;
        sessionManager = new AppSession(getApplicationContext());

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Shows the default category text only until the title from the extras replaces it further
        // down.
        toolbar.setTitle(category);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // The navigation arrow just finishes. In "1" mode this means the listener is not called
        // and the caller gets no pick.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be found before setupGridView adds the TextWatcher to it.
        searchField = findViewById(R.id.search_op);
        // Must be found before setupGridView attaches the adapter and click handler.
        gridView = findViewById(R.id.gridview);

        try {
            // Extras are null when the activity is started without any. The fields then keep their
            // defaults: title "Operator", category "Recharge", mode "Recharge".
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Each key missing from the bundle sets its field to null rather than keeping the
                // default, except rechargeType, which becomes empty. A non-String value under these
                // keys throws ClassCastException, which the catch below logs, and in that case the
                // grid is never set up.
                operatorTitle = (String) extras.get(ApiConfig.titleKey);
                // This value both filters the operator list and chooses the click branch; it has
                // to equal one of the ApiConfig constants for a tap to lead anywhere.
                category = (String) extras.get(ApiConfig.planTypeKey);
                // field1Key carries the "1" selection-only mode. Any other value, or none,
                // makes the branches below launch the next screen rather than notify the listener.
                // For prepaid, the same key carries the provider code on the way out.
                rechargeType = (String) extras.get(ApiConfig.field1Key);
                // Guards every rechargeType.equals call in the click branches; "" takes the launch
                // path.
                if (rechargeType == null) rechargeType = "";
            }
            // Outside the if, so the title is always replaced, by "Operator" when there were no
            // extras.
            toolbar.setTitle(operatorTitle);
            // Uses category, not filterType, and must come before setupGridView, because the
            // adapter is built on the list this leaves in operators; with the order swapped the
            // adapter would get null.
            loadOperators(category);
            // Its own exceptions are caught inside it, so the catch below deals mainly with
            // failures in reading the extras or setting the title.
            setupGridView();

        } catch (Exception e) {
            // If reading the extras throws, loading and grid setup are skipped, leaving an empty
            // screen that can still be closed with the navigation arrow.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Required by View.OnClickListener and left empty. Nothing in this class registers the
     * activity as a click listener.
     */
    @Override
    public void onClick(View v) {

    }
}
