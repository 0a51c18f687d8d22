/*
 * When invoked, dismisses whatever dialog the shared reference holds at that moment, allowing
 * state loss; an empty reference does nothing.
 */
package com.payu.ui.view.fragments

import com.payu.ui.view.customViews.DialogFragmentHolder
import kotlin.jvm.internal.Ref

class DismissSheetAction(
    val ref: Ref.ObjectRef<DialogFragmentHolder?>
) : () -> Unit {
    override fun invoke() {
        ref.element?.dialogFragment?.dismissAllowingStateLoss()
    }
}
