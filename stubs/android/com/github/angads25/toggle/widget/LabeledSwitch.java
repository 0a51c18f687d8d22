// Stand-in for angads25 toggle (not served by the registries here): an on/off switch that shows the label of its state.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tappable on/off control. Its text is the label of the current state ("ON"/"OFF" until other
 * labels are set); a tap flips the state before the click listener runs.
 */
public class LabeledSwitch extends AppCompatTextView {

    private boolean on;
    private String labelOn = "ON";
    private String labelOff = "OFF";

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        showLabel();
    }

    public void setOn(boolean on) {
        this.on = on;
        showLabel();
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        showLabel();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        showLabel();
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        return super.performClick();
    }

    private void showLabel() {
        setText(on ? labelOn : labelOff);
    }
}
