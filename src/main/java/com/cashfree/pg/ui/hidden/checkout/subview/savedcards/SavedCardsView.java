/*
 * Adds a saved-cards block at the top of a container and binds the cards to a SavedCardsAdapter.
 * The view owns a mutable copy of the given array, which it shares with the adapter, and forwards
 * delete and pay taps from the adapter to its callback. removeCard edits that shared list and
 * notifies the adapter, and release drops the held references.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.savedcards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SavedCardsView {

    final public List<SavedCardsResponse.SavedCards> cards;
    public SavedCardsCallback callback;
    final public CFTheme theme;

    public SavedCardActions actions;
    public RecyclerView recycler;
    final public AppCompatTextView tokenizeLabel;
    public SavedCardsAdapter adapter;

    public SavedCardsView(ViewGroup containerView, SavedCardsResponse.SavedCards[] savedCards, SavedCardsCallback callback, CFTheme theme) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and removeCard
        // needs to remove entries.
        this.cards = new ArrayList<>(Arrays.asList(savedCards));
        this.callback = callback;
        this.theme = theme;

        // Inflated without attaching, then inserted at index 0 so the block sits above the
        // container's existing children.
        final View rootView = LayoutInflater.from(containerView.getContext())
                .inflate(LayoutIds.cf_saved_card_layout, containerView, false);

        containerView.addView(rootView, 0);

        recycler = rootView.findViewById(ViewIds.rv_saved_cards);
        tokenizeLabel = rootView.findViewById(ViewIds.tv_tokenize_cards);

        // createActions must run first, because the adapter receives actions when it is
        // constructed and would otherwise get null.
        createActions();
        setupAdapter();
    }

    public final void createActions() {
        // These forwarders read callback at call time, so they always use whatever callback
        // currently holds.
        this.actions = new SavedCardActions() {

            @Override
            public void onDeleteCard(SavedCardsResponse.SavedCards savedCard) {
                callback.onCardDelete(savedCard);
            }

            @Override
            public void onPayWithCvv(SavedCardsResponse.SavedCards savedCard, String cvv) {
                callback.onCardPay(savedCard, cvv);
            }
        };
    }

    public void release() {
        actions = null;
        callback = null;
        recycler = null;
        adapter = null;
        // The adapter shares this list, so clearing it also empties any adapter still attached.
        cards.clear();
    }

    public final void setupAdapter() {
        adapter = new SavedCardsAdapter(cards, actions, theme);
        recycler.setAdapter(adapter);
    }

    public void removeCard(String instrumentId) {
        int deleteCardPosition = -1;
        // There is no break, so when ids repeat the last match wins; for example, with ids A, B,
        // A, deleting A removes index 2.
        for (int k = 0; k < cards.size(); k++) {
            SavedCardsResponse.SavedCards card = cards.get(k);
            if (Objects.equals(card.getInstrumentID(), instrumentId)) {
                deleteCardPosition = k;
            }
        }

        // notifyItemRemoved is given the same index that was just removed, which keeps
        // RecyclerView in step with the shared list.
        if (deleteCardPosition > -1) {
            cards.remove(deleteCardPosition);
            adapter.notifyItemRemoved(deleteCardPosition);
        }

        // Checked even when no card matched, so an already empty list also hides the label.
        if (cards.isEmpty()) {
            tokenizeLabel.setVisibility(View.GONE);
        }
    }

    public interface SavedCardsCallback {

        void onCardDelete(SavedCardsResponse.SavedCards savedCard);

        void onCardPay(SavedCardsResponse.SavedCards savedCard, String cvv);

        void onCardSelected(SavedCardsResponse.SavedCards savedCard);
    }
}
