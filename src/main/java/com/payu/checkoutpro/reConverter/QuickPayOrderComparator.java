/*
 * Orders d entries in ascending order of the integer parsed from n(). For example, "2" comes
 * before "10", unlike a string comparison. A null or non-numeric n() makes Integer.parseInt throw
 * NumberFormatException.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.india.Model.QuickPay.d;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class QuickPayOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(Integer.parseInt(((d) obj).n()), Integer.parseInt(((d) obj2).n()));
    }
}
