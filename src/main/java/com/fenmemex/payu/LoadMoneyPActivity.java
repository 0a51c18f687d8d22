/*
 * Screen for loading money into a wallet: the user picks the main or dmr tab, types an amount or
 * taps a preset, and the add button starts PayuMActivity with that amount. selectedTab is the only
 * state shared between clicks: the tab buttons set it, and the add button sends it as the type
 * extra. Before launching, validateAmount checks the trimmed amount against the session's min and
 * max and writes the reason into errorText. Every view click, including the presets, goes through
 * the single onClick dispatcher, which is registered in onCreate.
 */
package com.fenmemex.payu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;

public class LoadMoneyPActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = LoadMoneyPActivity.class.getSimpleName();
    public TextView errorText;
    public Button mainButton;
    public Button dmrButton;
    public Context context;
    public EditText amountInput;
    /**
     * Holds "main" or "dmr". It starts as "main" to match the initial button styling applied in
     * onCreate.
     */
    public String selectedTab = "main";
    public AppSession session;
    public LinearLayout dmrLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the screen opens, even though the amount field can take
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_ploadmoney);

        // A throwaway AppSession bound to this activity applies window styling, while the kept
        // session uses the application context for data reads.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        session = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(session.getLoadMoneyTitle());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        amountInput = findViewById(ViewIds.input_amount);
        errorText = findViewById(ViewIds.errorinputAmount);
        dmrLayout = findViewById(ViewIds.dmr_view);
        mainButton = findViewById(ViewIds.main);
        dmrButton = findViewById(ViewIds.dmr);
        mainButton.setText(session.getMainWalletName());
        dmrButton.setText(session.getDmrWalletName());
        // Initial styling shows main as the selected tab: white text on the selector background,
        // while dmr gets black text on the plain background.
        mainButton.setTextColor(Color.WHITE);
        mainButton
                .setBackground(
                        ContextCompat.getDrawable(context,DrawableRes.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton
                .setBackground(
                        ContextCompat.getDrawable(context,DrawableRes.abc_android_edittext_icon));
        // When dmr is disabled its layout is gone, so the user can only stay on the default "main"
        // tab.
        if (session.isDmrEnabled()) {
            dmrLayout.setVisibility(View.VISIBLE);
        } else {
            dmrLayout.setVisibility(View.GONE);
        }

        // Each of these views is routed to onClick, which tells them apart by id.
        findViewById(ViewIds.main).setOnClickListener(this);
        findViewById(ViewIds.dmr).setOnClickListener(this);
        findViewById(ViewIds.five_hundred).setOnClickListener(this);
        findViewById(ViewIds.one_thousand).setOnClickListener(this);
        findViewById(ViewIds.two_thousand).setOnClickListener(this);
        findViewById(ViewIds.five_thousand).setOnClickListener(this);
        findViewById(ViewIds.ten_thousand).setOnClickListener(this);
        findViewById(ViewIds.twenty_thousand).setOnClickListener(this);
        findViewById(ViewIds.btn_add).setOnClickListener(this);

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {

        try {
            if (v.getId() == ViewIds.main) {

                try {
                    // The tab branches swap text colour and background between the two buttons so
                    // that exactly the chosen one looks selected, and they record the choice used
                    // by the add button.
                    selectedTab = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.main)
                            .setBackground(ContextCompat.getDrawable(context,
                                    DrawableRes.abc_android_selector_iconcolor));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.dmr)
                            .setBackground(
                                    ContextCompat.getDrawable(context,DrawableRes.abc_android_edittext_icon));
                } catch (Exception e) {

                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == ViewIds.dmr) {

                try {
                    selectedTab = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(ViewIds.main)
                            .setBackground(
                                    ContextCompat.getDrawable(context,DrawableRes.abc_android_edittext_icon));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(ViewIds.dmr)
                            .setBackground(ContextCompat.getDrawable(context,
                                    DrawableRes.abc_android_selector_iconcolor));
                } catch (Exception e) {

                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else if (v.getId() == ViewIds.btn_add) {

                try {
                    // On failure validateAmount has already shown the error text, so nothing else
                    // happens here.
                    if (validateAmount()) {
                        // The trimmed text is forwarded as a string. It is the same value
                        // validateAmount just parsed and bounded.
                        String amount = amountInput.getText().toString().trim();

                        Intent intent = new Intent(context, PayuMActivity.class);
                        intent.putExtra(ApiConfig.amountKey, amount);
                        intent.putExtra(ApiConfig.nameKey, session.getUsername());
                        intent.putExtra(ApiConfig.mobileKey, session.getMobileNumber());
                        intent.putExtra(ApiConfig.emailKey, session.getEmail());
                        intent.putExtra(ApiConfig.apiTokenKey, session.getApiToken());
                        // Carries "main" or "dmr" so the payment screen knows which wallet the tab
                        // selected.
                        intent.putExtra(ApiConfig.typeKey, selectedTab);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl,
                                AnimRes.abc_anim);

                        // Clearing after launch means the field is empty when the user returns to
                        // this screen.
                        amountInput.setText("");
                    }
                } catch (Exception e) {

                    // Failures launching the payment are only logged here, while the other
                    // branches also record to Crashlytics.
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == ViewIds.five_hundred) {
                // Each preset overwrites the field, and setSelection puts the cursor at its end;
                // for "500" the length is 3, so the cursor sits after the last zero.
                amountInput.setText("500");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ViewIds.one_thousand) {

                amountInput.setText("1000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ViewIds.two_thousand) {
                amountInput.setText("2000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ViewIds.five_thousand) {
                amountInput.setText("5000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ViewIds.ten_thousand) {
                amountInput.setText("10000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ViewIds.twenty_thousand) {
                amountInput.setText("20000");
                amountInput.setSelection(amountInput.length());
            }
        } catch (Exception e) {

            // Catches anything the branches above did not handle, such as a click on a view whose
            // field is still null.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }


    /**
     * Returns true only for a non-empty amount between the session min and max, both ends allowed.
     * Both sides are parsed as doubles. With min "10" and max "10000", "5" shows the
     * default-amount message and fails, "10000" passes because it is not greater, and "10000.5"
     * shows the max message. Text that does not parse, like "abc", or a non-numeric session bound
     * throws NumberFormatException, which the catch turns into false without changing errorText.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setVisibility(View.VISIBLE);
                // An empty field reuses the min-amount message rather than a separate empty-input
                // message.
                errorText.setText("Paying Default Amount ₹ " + session.getMinAmount());
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) <
                    Double.parseDouble(session.getMinAmount())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Paying Default Amount ₹ " + session.getMinAmount());
                return false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) >
                    Double.parseDouble(session.getMaxAmount())) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Paying Max Amount ₹ " + session.getMaxAmount());
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

}
