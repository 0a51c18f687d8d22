/*
 * Formats card-number and expiry input as the user types, and is attached to an EditText as its
 * TextWatcher. For the expiry field it inserts a "/" after a valid two-digit month prefix and
 * clears or trims invalid month digits. For other fields it regroups the digits with the
 * separator, using 4-6-5 grouping for AmEx numbers on the add-card field, and then puts the cursor
 * back. Before rewriting the text, each branch detaches the watcher and reattaches it afterwards,
 * and it reports the resulting text to the callback on every pass.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.IdRes
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.FailureCallback

class CardFormatWatcher(
    private val editText: EditText?,
    private val groupSize: Int,
    private val separator: Char,
    private val callback: FailureCallback?
) :
    TextWatcher {
    /**
     * Length before the current edit, recorded in beforeTextChanged, so afterTextChanged can tell
     * a deletion from an insertion.
     */
    private var beforeLength = 0
    /**
     * Formatted length from the previous pass; comparing against it decides whether the cursor
     * steps forward or back across a separator.
     */
    private var previousLength = 0
    private var isAmex = false
    private val amexPattern = "^3[47][\\d]+"

    override fun afterTextChanged(editable: Editable) {
        // Listener removal is needed because setText and clear would otherwise re-enter this
        // watcher.
        if (null != editText && editText.id == IdRes.etExpiry) {
            editText.removeTextChangedListener(this)
            // Deletion path: removing the "/" from "12/3" leaves "123", which is rebuilt as "12/3"
            // if "12" is a valid month, or cleared otherwise.
            if (beforeLength > 0 && beforeLength > editable.length) {
                if (-1 == editable.indexOf("/", 0, true) && editable.length > 2) {
                    if (isValidMonthPrefix(editable.subSequence(0, 2).toString())) {
                        val formatted = editable.toString()
                            .foldIndexed(StringBuilder()) { index, acc, char ->
                                if (index == 2) acc.append("/")
                                acc.append(char)
                            }.toString()
                        editText.setText(formatted)
                        editText.setSelection(formatted.length)
                    } else {
                        editText.text?.clear()
                    }
                }
            } else if (editable.length == 5) {
                if (!isValidMonthPrefix(editable.subSequence(0, 2).toString())) {
                    editable.replace(0, 2, "")
                }
            } else if (editable.length == 3) {
                if (isValidMonthPrefix(editable.subSequence(0, 2).toString())) {
                    val formatted = editable.toString()
                        .foldIndexed(StringBuilder()) { index, acc, char ->
                            if (index == 2) acc.append("/")
                            acc.append(char)
                        }.toString()
                    editText.setText(formatted)
                    editText.setSelection(formatted.length)
                } else {
                    editText.text?.clear()
                }
            } else if (editable.length < 3 && !isValidMonthPrefix(editable.toString())) {
                editText.text?.clear()
            }
            callback?.onFailure(editText.id, "${editText.text}")
            editText.addTextChangedListener(this)
        } else if (editable.isNotEmpty()) {
            // Char.MIN_VALUE means no separator, so the text is reported unformatted.
            if (separator != Char.MIN_VALUE) {
                val input: String =
                    editable.toString().replace("\\s".toRegex(), "")
                editText?.let {
                    if (it.id == IdRes.et_add_card) {
                        isAmex = input.matches(amexPattern.toRegex())
                    }
                }
                val text = if (!TextUtils.isEmpty(input) && !input.startsWith(
                        separator.toString(),
                        true
                    )
                ) {
                    // A separator follows every (groupSize - 1) characters except the last; with
                    // groupSize 5, "12345678" becomes "1234 5678", so groupSize is the group's
                    // length including its separator.
                    input.foldIndexed(StringBuilder()) { index, acc, char ->
                        acc.append(char)
                        // AmEx numbers are grouped 4-6-5
                        if (isAmex) {
                            if ((index + 1 == 4 || index + 1 == 10) && index + 1 != input.length) {
                                acc.append(separator)
                            }
                        } else if ((index + 1) % (groupSize - 1) == 0 && index + 1 != input.length) {
                            acc.append(separator)
                        }
                        acc
                    }.toString()
                } else {
                    ""
                }
                // Cursor position is read before setText, because setText resets it.
                var offSet = editText?.selectionStart
                editText?.removeTextChangedListener(this)
                editText?.setText(text)
                val finalLength = text.length

                if (offSet != finalLength && finalLength > 0) {
                    if (isAmex) {
                        // In 4-6-5 grouping the separators sit at indexes 4 and 11, so offsets 5
                        // and 12 are just past one; growth moves the cursor forward over it and
                        // shrinkage moves it back.
                        if (offSet == 5 || offSet == 12) {
                            if (finalLength > previousLength) {
                                offSet = offSet!! + 1
                            } else if (finalLength < previousLength) {
                                offSet = offSet!! - 1
                            }
                        } else if (offSet == 15) {
                            offSet = finalLength
                        }
                    } else if (offSet!! > 0 && offSet % groupSize == 0) {
                        if (finalLength > previousLength) {
                            offSet += 1
                        } else if (finalLength < previousLength) {
                            offSet -= 1
                        }
                    }
                    editText?.setSelection(offSet!!)
                } else {
                    // Cursor is already at the end, or the text is empty, so it is pinned to the
                    // end.
                    editText?.let { it.setSelection(it.text.length) }
                }
                editText?.addTextChangedListener(this)
                previousLength = finalLength
                callback?.onFailure(editText?.id, text)
            } else {
                callback?.onFailure(editText?.id, editable.toString())
            }
        } else {
            // Empty input resets the stored length to 0 so the next insertion counts as growth.
            previousLength = editable.length
            callback?.onFailure(editText?.id, (editable.toString()))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeLength = s?.length ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
    companion object {

        /**
         * One digit passes only if it is 0 or 1, and two digits pass only if they are below 13,
         * when Utils.isValidNumberFormat accepts the string; any other length fails.
         */
        fun isValidMonthPrefix(string: String): Boolean = string.run {
            if (Utils.isValidNumberFormat(this) && this.length == 1) {
                this.toInt() < 2
            } else if (Utils.isValidNumberFormat(this) && this.length == 2) {
                this.toInt() < 13
            } else false
        }
    }
}
