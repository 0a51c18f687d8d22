/*
 * Per-card actions a saved-card row reports: delete the card, or pay with it using the entered
 * CVV.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.savedcards;

import com.cashfree.pg.core.api.card.vault.SavedCardsResponse;

public interface SavedCardActions {

    void onDeleteCard(SavedCardsResponse.SavedCards savedCard);

    void onPayWithCvv(SavedCardsResponse.SavedCards savedCard, String cvv);
}
