// Stand-in for chaos PinView (not served by the registries here): an edit text for a fixed number of code digits.
package com.chaos.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Holds a one-time code; the item count is the most characters it accepts (the layout's
 * android:maxLength, or 4, until set).
 */
public class PinView extends AppCompatEditText {

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The layout's android:maxLength, when it gives one, is the item count; else 4.
        if (getFilters().length == 0) {
            setItemCount(4);
        }
    }

    /**
     * Only a length limit here; the library also draws one box per digit.
     */
    public void setItemCount(int count) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }
}
