/*
 * Shows a loader in a bottom sheet styled with the PayU bottom-sheet theme. onCreateView inflates
 * the layout. onViewCreated applies the PayU dialog settings to the loader image and, through the
 * activity-scoped PaymentViewModel2, posts the current screen name for that view model's
 * observers. Without an activity it ends in an exception that is rethrown unchecked.
 */
package com.payu.ui.view.fragments.olw;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.payu.ui.IdRes;
import com.payu.ui.LayoutRes;
import com.payu.ui.StyleRes;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.PaymentViewModel2;

public final class LoaderBottomSheet extends BottomSheetDialogFragment {
    @Override
    public final int getTheme() {
        return StyleRes.PayU_BottomSheetDialogTheme;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Uses the same style as getTheme, so the dialog and the fragment agree.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), StyleRes.PayU_BottomSheetDialogTheme);

        return bottomSheetDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(LayoutRes.payu_bottomsheet_loader, viewGroup, false);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        try {
            super.onViewCreated(view, bundle);
            AppCompatImageView ivLoader = view.findViewById(IdRes.payu_loader);
            ViewUtils.INSTANCE.setPayUDialogSettings$one_payu_ui_sdk_android_release(ivLoader, requireActivity());
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                // Scoping the provider to the activity returns the instance shared by the
                // activity's fragments, rather than a new one per sheet.
                PaymentViewModel2 paymentViewModel = new ViewModelProvider(activity).get(PaymentViewModel2.class);
                if (paymentViewModel != null) {
                    // LiveData.setValue must be called on the main thread, which onViewCreated
                    // runs on.
                    paymentViewModel.currentScreen.setValue("L1 Checkout Screen");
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
