package com.payu.ui.view.fragments.olw

import android.text.Editable
import android.text.TextWatcher
import com.payu.ui.model.utils.Utils
import kotlin.jvm.internal.Ref

/**
 * Top-up amount entry: strips currency glyph and commas, formats with Utils, keeps cursor at end.
 */
internal class AmountTextWatcher(
    val sheet: WalletDetailsBottomSheet,
    val updatingFlag: Ref.BooleanRef
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        val input = sheet.amountInput
        if (input != null) {
            // Guards against re-entry caused by setText below
            if (updatingFlag.element || editable == null) return
            updatingFlag.element = true
            val raw = editable.toString()
                .replace("\u20b9", "")
                .replace(",", "")
            val value = Utils.toDoubleOrZero(raw)
            val formatted = Utils.getFormattedAmount(value, sheet.requireContext())
            // A null formatted result clears the field and leaves the cursor where setText put it.
            input.setText(formatted ?: "")
            formatted?.let { input.setSelection(it.length) }
            updatingFlag.element = false
        }
        // Skipped on the nested pass, which returns early above, but still reached when the sheet
        // has no amountInput.
        sheet.updateProceedButton()
    }
}
