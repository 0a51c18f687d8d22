/*
 * Shows a status result in a bottom sheet and schedules an action to follow it. The caller sets
 * statusData before the view is created. onViewCreated looks up the icon, title, message and
 * container views and fills them from statusData, including the icon drawable and the container's
 * background tint. It then schedules a StatusDismissAction after the data's dismiss interval and
 * makes the sheet non-cancelable. It shares the activity-scoped PaymentViewModel2, and without an
 * activity it fails with an unchecked rethrow.
 */
package com.payu.ui.view.fragments.olw;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.payu.ui.IdRes;
import com.payu.ui.LayoutRes;
import com.payu.ui.StyleRes;
import com.payu.ui.model.models.SimpleStatusBottomSheetData;
import com.payu.ui.viewmodel.BaseCheckoutViewModel;
import com.payu.ui.viewmodel.PaymentViewModel2;

public final class SimpleStatusBottomSheet extends BottomSheetDialogFragment {
    /**
     * Must be set before onViewCreated. If it is null, no view is bound or filled, nothing is
     * scheduled, and the sheet stays cancelable.
     */
    public SimpleStatusBottomSheetData statusData;

    /**
     * These four views are looked up in onViewCreated and stay null until then.
     */
    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;

    public LinearLayout containerView;
    /**
     * Assigned in onViewCreated, and its presence gates the delayed action.
     */
    public PaymentViewModel2 viewModel;
        @Override
    public final int getTheme() {
        return StyleRes.PayU_BottomSheetDialogTheme;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Uses the same style as getTheme, so the dialog and the fragment agree.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), StyleRes.PayU_BottomSheetDialogTheme);

        return bottomSheetDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(LayoutRes.payu_layout_mpin_set_status_bottomsheet, container, false);

        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        try {
            super.onViewCreated(view, bundle);
            androidx.fragment.app.FragmentActivity activity = this.getActivity();
            if (activity != null) {
                PaymentViewModel2 paymentViewModel = new ViewModelProvider(activity).get(PaymentViewModel2.class);
                if (paymentViewModel != null) {
                    this.viewModel = paymentViewModel;
                    SimpleStatusBottomSheetData statusData = this.statusData;
                    if (statusData != null) {
                        // Each lookup goes through getView and yields null when there is no view,
                        // and each later use is null-guarded.
                        View rootView = this.getView();
                        this.iconView = rootView != null ? (ImageView)rootView.findViewById(IdRes.ivHeaderIcon) : null;
                        rootView = this.getView();
                        this.titleView = rootView != null ? (TextView)rootView.findViewById(IdRes.tvHeader) : null;
                        rootView = this.getView();
                        this.messageView = rootView != null ? (TextView)rootView.findViewById(IdRes.tvSubheader) : null;
                        rootView = this.getView();
                        this.containerView = rootView != null ? (LinearLayout)rootView.findViewById(IdRes.llStatusInfoContainer) : null;
                        TextView titleV = this.titleView;
                        if (titleV != null) {

                            titleV.setText(statusData.getTitle());

                        }
                        titleV = this.messageView;
                        if (titleV != null) {
                            titleV.setText(statusData.getMessage());
                        }

                        if (this.iconView != null) {
                            // getStatusIcon is used as a drawable resource id, and it is set as
                            // the background rather than as the image.
                            this.iconView.setBackground(ContextCompat.getDrawable(requireContext(), statusData.getStatusIcon()));
                        }

                        // getBgColor must be a valid colour resource id, because
                        // ContextCompat.getColor resolves it and fails otherwise.
                        int statusBgColor = ContextCompat.getColor(requireContext(), statusData.getBgColor());
                        if (this.containerView != null) {
                            // The tint recolours the container's existing background drawable
                            // rather than replacing it.
                            this.containerView.setBackgroundTintList(ColorStateList.valueOf(statusBgColor));
                        }

                        PaymentViewModel2 viewModel = this.viewModel;
                        if (viewModel != null) {
                            StatusDismissAction dismissAction = new StatusDismissAction(this, statusData);
                            // The action is built with this sheet and statusData, and runs after
                            // getDismissInterval as passed to runAfterDelay.
                            BaseCheckoutViewModel.runAfterDelay(statusData.getDismissInterval(), dismissAction);
                        }

                        // Non-cancelable, so the back button and taps outside do not close the
                        // sheet.
                        this.setCancelable(false);
                    }
                    return;
                }
            }
            // Reached only when getActivity returns null. The checked Exception passes through the
            // catch and leaves as-is through sneakyThrow.
            throw new Exception("Invalid Activity");
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
