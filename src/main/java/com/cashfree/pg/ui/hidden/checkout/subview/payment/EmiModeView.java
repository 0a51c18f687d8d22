/*
 * Inflates the EMI payment-mode row into a parent, tints its icon and label from the theme, and
 * forwards a tap on the row to a callback along with the EMI options and order details it was
 * built with. The row never expands inline: isExpanded always reports false and expand does
 * nothing, so the option list appears wherever the callbacks implementation shows it.
 * EmiOptionInfo is an immutable bundle of display strings and a count that selection callbacks
 * pass around.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowAnimator;

import java.util.List;

public class EmiModeView extends PaymentModeView {

  public final CFTheme theme;
  public final TextView emiText;
  public final LinearLayoutCompat iconContainer;
  public final AppCompatImageView emiIcon;
  public final ArrowAnimator arrow;
  public final RelativeLayout paymentModeLayout;
  public final List<EmiOption> emiOptions;
  public final OrderDetails orderDetails;
  public final EmiCallbacks callbacks;

  public EmiModeView(
      ViewGroup parent,
      OrderDetails orderDetails,
      List<EmiOption> emiOptions,
      CFTheme theme,
      EmiCallbacks callback) {

    // inflate with a non-null parent attaches the layout to it and returns the parent itself, so
    // the lookups below search the whole parent.
    View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.cf_item_payment_mode_emi, parent);

    this.theme = theme;
    this.callbacks = callback;
    this.orderDetails = orderDetails;
    this.emiOptions = emiOptions;

    emiText = itemView.findViewById(ViewIds.tv_emi);
    iconContainer = itemView.findViewById(ViewIds.view_emi_ic);
    emiIcon = itemView.findViewById(ViewIds.iv_emi_ic);
    arrow = new ArrowAnimator(itemView.findViewById(ViewIds.iv_emi_arrow), theme);
    paymentModeLayout = itemView.findViewById(ViewIds.rl_emi_payment_mode);
    // Runs after every field is assigned, because applyTheme and bindClick read them.
    init();
  }

  private void bindClick() {
    paymentModeLayout.setOnClickListener(v -> openEmiList());
  }

  private void init() {
    applyTheme();
    bindClick();
  }

  private void applyTheme() {

    // Color.parseColor throws IllegalArgumentException on an unparseable theme string, which makes
    // the constructor fail. The same accent tints both the icon container background and the icon.
    int accent = Color.parseColor(theme.getNavigationBarBackgroundColor());
    int textColor = Color.parseColor(theme.getPrimaryTextColor());

    ViewCompat.setBackgroundTintList(iconContainer, ColorStateList.valueOf(accent));
    ImageViewCompat.setImageTintList(emiIcon, ColorStateList.valueOf(accent));
    emiText.setTextColor(textColor);
  }

  @Override
  public boolean isExpanded() {
    return false;
  }

  @Override
  public void expand() {}

  /**
   * Passes the same list and order object the constructor received; nothing here filters or copies
   * them.
   */
  public final void openEmiList() {
    callbacks.showEmiOptions(emiOptions, orderDetails);
  }

  /**
   * Of these methods, this view calls only showEmiOptions; the others and the nested listeners
   * belong to whatever handles the option list.
   */
  public interface EmiCallbacks{
    void showEmiOptions(List<EmiOption> options, OrderDetails orderDetails);
    void onCancel();
    void onEmiSelected(EmiOptionInfo paymentData);
    interface EmiSelectionListener {
      void onOptionPicked(EmiOptionInfo info);
      void onOptionChanged(EmiOption option, int index);
    }
    interface EmiIndexCallback {
      void onIndexSelected(int index);
    }
  }

  /**
   * Every field is final and set once in the constructor, so an instance can be shared between the
   * list and the selection callback.
   */
  public static class EmiOptionInfo {
    public final String primaryLabel;
    public final String secondaryLabel;
    public final String tag;
    public final String amountText;
    public final String rateText;
    public final String detailText;
    public final int count;

    public EmiOptionInfo(String primaryLabel, String secondaryLabel, String tag, String amountText, String rateText, String detailText, int count) {
      this.primaryLabel = primaryLabel;
      this.secondaryLabel = secondaryLabel;
      this.tag = tag;
      this.amountText = amountText;
      this.rateText = rateText;
      this.detailText = detailText;
      this.count = count;
    }

    public String getDetailText() {
      return detailText;
    }

    public String getRateText() {
      return rateText;
    }

    public String getPrimaryLabel() {
      return primaryLabel;
    }

    public String getTag() {
      return tag;
    }

    public String getSecondaryLabel() {
      return secondaryLabel;
    }

    public String getAmountText() {
      return amountText;
    }

    public int getCount() {
      return count;
    }
  }
}
