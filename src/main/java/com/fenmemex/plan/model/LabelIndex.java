/*
 * Pairs a text label with an integer index, both held in public fields set by the constructor.
 */
package com.fenmemex.plan.model;

public class LabelIndex {

    public String label;
    public int index;

    public LabelIndex(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

}
