/*
 * Holds optional card BIN info, selected offer info and fee combinations together, each defaulting
 * to null.
 */
package com.payu.base.models

data class BinBaseDetails(
    var cardBinInfo:CardBinInfo? = null,
    var selectedOfferInfo: SelectedOfferInfo?=null,
    var feeCombinations: FeeCombinations? = null
)
