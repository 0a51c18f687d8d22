/*
 * Builds the UPI payment section: a header row that toggles a body holding a grid of up to six app
 * tiles, an optional collect card with a VPA field and pay button, and an optional QR card. Every
 * pay path (app tile, pay button, keyboard done, QR card) ends in submitPayment, which packs a
 * UpiTag and the save checkbox state into PaymentInitiationData for UpiActions.startUpiPayment.
 * The pay button's tag is rewritten on each VPA edit, so a later click reads the latest typed
 * address. Apps are ordered by a resource priority list before the grid is filled on the UI
 * thread.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.gridlayout.widget.GridLayout;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.cashfree.pg.base.util.StringUtils;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.api.utils.CFUPIUtil;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.utils.ValidationUtil;
import com.cashfree.pg.image_caching.ImageCache;
import com.cashfree.pg.ui.ArrayIds;
import com.cashfree.pg.ui.DrawableIds;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.AmountTextUtil;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowAnimator;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpiModeView extends PaymentModeView {

  public final OrderDetails orderDetails;
  public final UpiActions callbacks;

  public final CFTheme theme;
  public final LayoutInflater inflater;
  public final TextInputEditText vpaInput;
  public final LinearLayoutCompat upiIconContainer;
  public final AppCompatImageView upiIcon;
  public final MaterialCardView collectCard;
  public final ConstraintLayout collectHeader;
  public final AppCompatTextView collectHeaderText;
  public final ArrowAnimator collectArrow;
  public final ConstraintLayout collectBody;
  public final TextInputLayout vpaLayout;
  public final LinearLayoutCompat upiBody;
  public final GridLayout appsGrid;
  public final ArrowAnimator upiArrow;
  public final TextView orText;
  public final TextView upiText;
  public final MaterialButton payButton;
  public final AppCompatImageView qrIcon;
  public final TextView qrText;
  public final MaterialCheckBox saveCheckBox;

  /**
   * Mirrors the save checkbox through its listener; read at submit time, so toggling it after
   * choosing nothing still affects the next payment.
   */
  public boolean saveEnabled = true;

  /**
   * Tracks whether upiBody is shown; changed only by expandBody and collapseUpiBody, and it drives
   * both the header toggle and reset.
   */
  public boolean expanded = false;
  /**
   * Holds the tiles currently built by populateApps; each card's tag is its app id, which
   * clearSelection compares against.
   */
  public final ArrayList<MaterialCardView> upiAppCards = new ArrayList<>();

  public final View rootView;

  public UpiModeView(
      final ViewGroup root,
      final OrderDetails orderDetails,
      final boolean collect,
      final boolean qr,
      final CFTheme theme,
      final ArrayList<CFUPIApp> apps,
      final UpiActions callback) {

    // Because the layout is attached to root, rootView is root itself; this is why the later cast
    // to ViewGroup and the resource lookups through it work.
    rootView =
        LayoutInflater.from(root.getContext())
            .inflate(LayoutIds.cf_item_payment_mode_upi, root);

    this.callbacks = callback;
    this.orderDetails = orderDetails;
    this.theme = theme;

    inflater = LayoutInflater.from(rootView.getContext());

    vpaInput = rootView.findViewById(ViewIds.tie_upi_vpa);
    upiIconContainer = rootView.findViewById(ViewIds.view_upi_ic);
    upiIcon = rootView.findViewById(ViewIds.iv_upi_ic);
    collectCard = rootView.findViewById(ViewIds.upi_collect_card);
    collectHeader = rootView.findViewById(ViewIds.collect_upi_header);
    collectHeaderText = rootView.findViewById(ViewIds.collect_upi_header_text);
    collectArrow = new ArrowAnimator(rootView.findViewById(ViewIds.iv_upi_arrow_collect), theme);
    collectBody = rootView.findViewById(ViewIds.collect_upi_body);
    vpaLayout = rootView.findViewById(ViewIds.til_upi_vpa);
    RelativeLayout paymentModeLayout = rootView.findViewById(ViewIds.rl_upi_payment_mode);
    upiBody = rootView.findViewById(ViewIds.ll_upi_body);
    appsGrid = rootView.findViewById(ViewIds.gl_cf_upi_apps);
    upiArrow = new ArrowAnimator(rootView.findViewById(ViewIds.iv_upi_arrow), theme);
    orText = rootView.findViewById(ViewIds.tv_or);
    upiText = rootView.findViewById(ViewIds.tv_upi);
    payButton = rootView.findViewById(ViewIds.btn_upi);
    qrIcon = rootView.findViewById(ViewIds.iv_qr);
    qrText = rootView.findViewById(ViewIds.tv_qr);

    // The "or" divider appears only when the collect card and at least one app tile are both
    // shown.
    if (collect) {
      collectCard.setVisibility(View.VISIBLE);
      if (!apps.isEmpty()) {
        orText.setVisibility(View.VISIBLE);
      }
    }
    saveCheckBox = rootView.findViewById(ViewIds.cb_upi_save);

    AmountTextUtil.applyAmount(payButton, orderDetails, theme);
    applyTheme();

    // setAutofillHints exists only from API 26, hence the version guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vpaInput.setAutofillHints("upiVirtualPaymentAddress");
    }

    vpaInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String vpaString = s.toString();
            vpaLayout.setError("");
            vpaLayout.setErrorEnabled(false);
            // Each keystroke replaces the button's tag with a UPI_COLLECT tag whose id is the
            // typed text, and enables the button only for a non-empty, valid address; any shown
            // error is cleared first.
            payButton.setTag(new UpiTag(PaymentMode.UPI_COLLECT, vpaString, null, "UPI"));
            payButton.setEnabled(
                !StringUtils.isEmpty(vpaString) && ValidationUtil.isUpiVpaValid(vpaString));
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    // On the keyboard's done action the same check runs; a valid address is submitted through
    // clickListener with payButton, whose tag the text watcher has already set. Returning true
    // consumes done, while other actions return false for default handling.
    vpaInput.setOnEditorActionListener(
        (v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            String vpaString = vpaInput.getText().toString();
            if (StringUtils.isEmpty(vpaString) || !ValidationUtil.isUpiVpaValid(vpaString)) {
              showVpaError();
            } else {
              clickListener.onClick(payButton);
            }
            return true;
          }
          return false;
        });
    vpaInput.setTag("vpa");

    // The body starts hidden, matching expanded's initial false.
    upiBody.setVisibility(View.GONE);

    // Three columns by two rows gives the six slots that populateApps caps the tiles at.
    appsGrid.setColumnCount(3);
    appsGrid.setRowCount(2);

    MaterialCardView qrCard = rootView.findViewById(ViewIds.mcv_qr);
    // The QR card may be absent from the layout; its tag carries only the QR_CODE mode, so
    // submitPayment sends null id, icon and name.
    if (qr && qrCard != null) {
      qrCard.setVisibility(View.VISIBLE);
      qrCard.setTag(
          new UpiTag(
              PaymentMode.QR_CODE,
              null, /*id*/
              null, /*iconEncoded*/
              null /*name*/));
      qrCard.setOnClickListener(clickListener);
    }

    saveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveEnabled = isChecked);
    saveCheckBox.setChecked(true);

    payButton.setOnClickListener(clickListener);

    // A header tap first clears tile strokes, empties the VPA field and hides the collect body,
    // then toggles; closing reports onModeClosed here, while opening reports onModeOpened inside
    // expandBody.
    paymentModeLayout.setOnClickListener(
        v -> {
          collapseCollect();
          if (expanded) {
            collapseUpiBody();
            callbacks.onModeClosed(PaymentMode.UPI_INTENT);
          } else {
            expandBody();
          }
        });

    // Losing focus hides the soft keyboard; gaining focus clears tile strokes but keeps the typed
    // text. Either way an empty field disables the pay button.
    vpaInput.setOnFocusChangeListener(
        (v, hasFocus) -> {
          if (!hasFocus) {
            InputMethodManager imm =
                (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          } else {
            clearSelection("vpa");
          }
          if (StringUtils.isEmpty(vpaInput.getText().toString())) {
            payButton.setEnabled(false);
          }
        });

    populateApps(apps);
    setupHeaderToggle();
  }

  private void collapseUpiBody() {
    expanded = false;
    upiBody.setVisibility(View.GONE);
    upiArrow.collapse();
  }

  private void collapseCollect() {
    clearSelection("");
    collectBody.setVisibility(View.GONE);
  }

  private void applyTheme() {

    int accent = Color.parseColor(theme.getNavigationBarBackgroundColor());
    // Two-state lists: enabled views use the accent or text colour, disabled ones fall back to
    // gray for accents and white for QR text.
    int[][] states = {new int[] {android.R.attr.state_enabled}, new int[] {-android.R.attr.state_enabled}};
    ColorStateList accentStateList = new ColorStateList(states, new int[]{accent, Color.GRAY});
    int textColor = Color.parseColor(theme.getPrimaryTextColor());
    ColorStateList textStateList = new ColorStateList(states, new int[]{textColor, Color.WHITE});

    ViewCompat.setBackgroundTintList(upiIconContainer, ColorStateList.valueOf(accent));
    upiIcon.setSupportImageTintList(ColorStateList.valueOf(accent));

    vpaLayout.setBoxStrokeColor(accent);
    vpaLayout.setHintTextColor(accentStateList);

    CompoundButtonCompat.setButtonTintList(saveCheckBox, accentStateList);

    upiText.setTextColor(textColor);
    // The QR icon and text are null-checked because the layout may not contain them.
    if (qrIcon != null) {
      ImageViewCompat.setImageTintList(qrIcon, ColorStateList.valueOf(accent));
    }
    if(qrText != null) {
      qrText.setTextColor(textStateList);
    }

    collectHeaderText.setTextColor(textColor);
    orText.setTextColor(textColor);
  }

  private void expandBody() {
    expanded = true;
    upiBody.setVisibility(View.VISIBLE);
    callbacks.onModeOpened(PaymentMode.UPI_INTENT);
    upiArrow.expand();
  }

  @Override
  public boolean isExpanded() {
    return expanded;
  }

  @Override
  public void expand() {
    expandBody();
  }

  /**
   * Shared by the pay button and QR card, both of which carry a UpiTag. Collect tags are
   * revalidated here because the button can be clicked or reached via the done action; QR tags go
   * straight to submitPayment.
   */
  public final View.OnClickListener clickListener =
      v -> {
        final UpiTag tag = (UpiTag) v.getTag();
        if (UpiTag.getPaymentMode(tag) == PaymentMode.UPI_COLLECT) {
          if (StringUtils.isEmpty(UpiTag.getId(tag)) || !ValidationUtil.isUpiVpaValid(UpiTag.getId(tag))) {
            showVpaError();
            return;
          }
        }
        submitPayment(tag);
      };

  /**
   * Resets the stroke of every tile whose tag differs from tagId, so "" resets them all. Any tagId
   * other than "vpa" also empties and unfocuses the VPA field; setText fires the text watcher,
   * which sets an empty collect tag and disables the pay button.
   */
  public final void clearSelection(String tagId) {
    for (MaterialCardView card : upiAppCards) {
      if (!card.getTag().equals(tagId)) {
        card.setStrokeColor(
            ContextCompat.getColor(card.getContext(), android.R.color.transparent));
      }
    }

    if (!"vpa".equals(tagId)) {
      vpaInput.setText("");
      vpaInput.clearFocus();
    }
  }

  /**
   * Only acts when expanded; it collapses silently, without calling onModeClosed, unlike a header
   * tap.
   */
  public void reset() {
    if (expanded) {
      collapseCollect();
      collapseUpiBody();
    }
  }

  /**
   * Copies mode, id, icon and name from the tag, and takes the save flag from the checkbox state
   * at the moment of submission.
   */
  public final void submitPayment(UpiTag upiTag) {
    PaymentInitiationData paymentInitiationData = new PaymentInitiationData(UpiTag.getPaymentMode(upiTag));
    paymentInitiationData.setId(UpiTag.getId(upiTag));
    paymentInitiationData.setImageRawData(UpiTag.getImageRawData(upiTag));
    paymentInitiationData.setName(UpiTag.getName(upiTag));
    paymentInitiationData.setSaveMethod(saveEnabled);
    callbacks.startUpiPayment(paymentInitiationData);
  }

  /**
   * Opening the collect body is animated with an AutoTransition on the card; closing hides it
   * immediately.
   */
  public final void setupHeaderToggle() {
    collectHeader.setOnClickListener(
        v -> {
          if (collectBody.getVisibility() == View.VISIBLE) {
            collectBody.setVisibility(View.GONE);
            collectArrow.collapse();
          } else {
            TransitionManager.beginDelayedTransition(this.collectCard, new AutoTransition());
            collectBody.setVisibility(View.VISIBLE);
            collectArrow.expand();
          }
        });
  }

  /**
   * Apps named in the priority resource come first, in resource order; the rest follow in HashMap
   * iteration order, not input order. Apps sharing an id collapse to the last one. Example: apps
   * [A, B, C] with priority [C, X, A] give [C, A, B]; X is skipped because no app has that id.
   */
  public final ArrayList<CFUPIApp> sortUpiApps(ArrayList<CFUPIApp> apps) {

    String[] priorityApps = rootView.getResources().getStringArray(ArrayIds.cf_upi_priority_apps);
    List<String> priorityAppsList = Arrays.asList(priorityApps);

    HashMap<String, CFUPIApp> appsWithId = new HashMap<>();
    for (int i = 0; i < apps.size(); i++) {
      CFUPIApp app = apps.get(i);
      appsWithId.put(app.getAppId(), app);
    }
    ArrayList<CFUPIApp> sortedApps = new ArrayList<>();
    for (int i = 0; i < priorityAppsList.size(); i++) {
      String appId = priorityAppsList.get(i);
      if (appsWithId.containsKey(appId)) {
        sortedApps.add(appsWithId.get(appId));
        appsWithId.remove(appId);
      }
    }
    for (Map.Entry<String, CFUPIApp> entry : appsWithId.entrySet()) {
      sortedApps.add(entry.getValue());
    }
    return sortedApps;
  }

  public void populateApps(ArrayList<CFUPIApp> apps) {

    ArrayList<CFUPIApp> sortedApps = sortUpiApps(apps);
    // More apps than the grid can show: put a "More" tile in the last visible slot.
    if (!sortedApps.isEmpty() && sortedApps.size() > 6) {
      Context context = this.rootView.getContext();
      if (context != null) {
        Drawable moreApp =
            ResourcesCompat.getDrawable(context.getResources(), DrawableIds.show_more, context.getTheme());
        String moreAppBase64 = "";
        // If encoding the drawable fails, the More tile keeps an empty icon string, and the tile
        // then shows the layout's default image because no bitmap is decoded.
        try {
          moreAppBase64 = new String(CFUPIUtil.encodeIcon(moreApp));
        } catch (Exception ignored) {
        }
        CFUPIApp showAllApp = new CFUPIApp("More", moreAppBase64, "More");
        sortedApps.add(5, showAllApp);
      }
    }
    // Tiles are inflated and added on the UI thread; the lambda captures sortedApps, which the
    // More handler later reads.
    ThreadUtil.runOnUIThread(
        () -> {
          upiAppCards.clear();
          for (CFUPIApp app : sortedApps.subList(0, Math.min(sortedApps.size(), 6))) {
            View option =
                inflater.inflate(LayoutIds.cf_item_upi_option, (ViewGroup) rootView, false);
            MaterialCardView card = option.findViewById(ViewIds.cv_app);
            card.setTag(app.getAppId());
            card.setOnClickListener(
                v -> {
                  AnalyticsUtil.addEvent(
                      UserEvents.cfevent_payment_method_select,
                      new HashMap<String, String>() {
                        {
                          put("payment_mode", PaymentMode.UPI_INTENT.name());
                          put("payment_method", app.getAppId());
                        }
                      });
                  if (app.getAppId().contentEquals("More")) {
                    // Works on a copy so the grid's list keeps its More entry; removing index 5
                    // drops the More tile, so the callback gets every real app in sorted order.
                    ArrayList<CFUPIApp> showAllApps = new ArrayList<>(sortedApps);
                    showAllApps.remove(5);
                    callbacks.showAllApps(showAllApps, orderDetails);
                  } else {
                    submitPayment(
                        new UpiTag(
                            PaymentMode.UPI_INTENT,
                            app.getAppId(),
                            app.getBase64Icon(),
                            app.getDisplayName()));
                  }
                });

            ImageView appIcon = option.findViewById(ViewIds.iv_cf_upi_app);
            byte[] decodedString =
                Base64.decode(app.getBase64Icon(), Base64.NO_WRAP);
            Bitmap decodedByte =
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // The icon is cached under "upi:/" plus the app id and set only when the bytes decode
            // to a bitmap.
            if (decodedByte != null) {
              ImageCache.getInstance().cacheImage("upi:/" + app.getAppId(), decodedString);
              appIcon.setImageBitmap(decodedByte);
            }
            ((TextView) option.findViewById(ViewIds.tv_name)).setText(app.getDisplayName());

            upiAppCards.add(card);

            // The weighted, undefined-column spec lets the three tiles in a row share its width
            // equally; gravity 17 is Gravity.CENTER, and the 8 top margin is in pixels.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.topMargin = 8;
            params.setGravity(17);
            params.columnSpec =
                GridLayout.spec(
                    GridLayout.UNDEFINED, GridLayout.FILL, 1f);

            option.setLayoutParams(params);
            appsGrid.addView(option);
          }
        });
  }

  public void showError() {
    showVpaError();
  }

  /**
   * The error stays visible until the next text change clears it in onTextChanged.
   */
  public final void showVpaError() {
    vpaLayout.setError("Please enter a valid upi id.");
    vpaLayout.setErrorEnabled(true);
  }

  /**
   * onModeOpened and onModeClosed, called in this view, come from the inherited ViewListener.
   */
  public interface UpiActions extends ViewListener {
    void showAllApps(ArrayList<CFUPIApp> allApps, OrderDetails orderDetails);

    void startUpiPayment(PaymentInitiationData paymentData);
  }

  /**
   * Stored as a view tag. id holds the typed VPA for collect payments and the app id for intent
   * payments, which is why getVpa returns it; QR tags set only the mode.
   */
  public static class UpiTag {
    public final PaymentMode paymentMode;
    public final String id;
    public final String base64Icon;
    public final String displayName;

    public UpiTag(
        PaymentMode paymentMode, String id, String base64Icon, String displayName) {
      this.paymentMode = paymentMode;
      this.id = id;
      this.base64Icon = base64Icon;
      this.displayName = displayName;
    }

    public static PaymentMode getPaymentMode(UpiTag tag) {
      return tag.paymentMode;
    }

    public static String getId(UpiTag tag) {
      return tag.id;
    }

    public static String getImageRawData(UpiTag tag) {
      return tag.base64Icon;
    }

    public static String getName(UpiTag tag) {
      return tag.displayName;
    }

    public String getBase64Icon() {
      return base64Icon;
    }

    public String getVpa() {
      return id;
    }

    public String getDisplayName() {
      return displayName;
    }
  }
}
