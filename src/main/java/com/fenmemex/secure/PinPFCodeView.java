package com.fenmemex.secure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenmemex.DimenRes;
import com.fenmemex.LayoutRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows PIN entry progress as a row of checkboxes, one per possible digit. The number of checked
 * boxes always equals code.length().
 */
public class PinPFCodeView extends LinearLayout {

    public int codeLength = 4; // Default length
    public String code = ""; // The pin entered so far

    /**
     * This holds the CheckBox views in the order they were added, and it is indexed by the
     * position of the digit.
     */
    public List checkBoxes = new ArrayList<>(); // The checkboxes

    public PinPFCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), LayoutRes.view_code_pin_lockscreen, this);
        buildCheckBoxes();
    }

    /**
     * Clears the typed code along with the boxes, so changing the length throws away any partial
     * entry.
     */
    public final void buildCheckBoxes() {
        // reset all views
        removeAllViews();
        checkBoxes.clear();
        code = "";

        // create all the checkboxes
        for (int i = 0; i < codeLength; i++) {
            CheckBox checkBox = (CheckBox) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(LayoutRes.view_pin_code_checkbox, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(DimenRes.code_fp_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setChecked(false);

            addView(checkBox);
            checkBoxes.add(checkBox);
        }

    }

    /**
     * Append a digit to the view.
     *
     * @param digit the digit to append
     * @return the current code length
     */
    public int appendDigit(String digit) {
        // Once the code is full, further digits are ignored and the length stays at codeLength.
        if (code.length() == codeLength) {
            return code.length();
        }

        ((CheckBox) checkBoxes.get(code.length())).toggle();
        // The digit string is appended exactly as given, so a string with several characters would
        // push the code past the number of boxes.
        code += digit;
        return code.length();

    }

    /**
     * Delete the last digit entered.
     *
     * @return the current length of the entered code.
     */
    public int deleteLastDigit() {
        // On an empty code this does nothing and returns 0.
        if (code.length() == 0) {
            return code.length();
        }

        // turn the current checkbox off
        code = code.substring(0, code.length() - 1);
        ((CheckBox) checkBoxes.get(code.length())).toggle();
        return code.length();
    }

    /**
     * Clear the code, starting over.
     */
    public void clearCode() {
        code = "";
        for (Iterator iterator = checkBoxes.iterator(); iterator.hasNext(); ) {
            ((CheckBox) iterator.next()).setChecked(false);
        }

    }

    /**
     * @return the code entered so far.
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the current code length.
     */
    public int getInputCodeLength() {
        return code.length();
    }

    /**
     * Rebuilds the row right away and resets the code to empty.
     */
    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
        buildCheckBoxes();
    }

    public void setListener(PinCodeListener listener) {
    }

    public interface PinCodeListener {
    }

}
