/*
 * Shows saved cards in a RecyclerView, one row per card with bank name, masked number, network
 * logo, a CVV field, and pay and delete controls. Rows read from the card list passed in, which is
 * the same list instance the owning view edits. Each row reports taps through SavedCardActions,
 * using its current adapter position. A row's CVV watcher is added when the row attaches to the
 * window and removed when it detaches, and it enables pay only when the CVV has the exact length
 * for the card's network.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.savedcards;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.card.vault.SavedCardsResponse;
import com.cashfree.pg.core.hidden.utils.CardType;
import com.cashfree.pg.core.hidden.utils.CardUtil;
import com.cashfree.pg.ui.LayoutIds;
import com.cashfree.pg.ui.ViewIds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class SavedCardsAdapter extends RecyclerView.Adapter {

    /**
     * The list is held by reference, not copied, so removals made by the caller change what
     * getItemCount and the click handlers see. Callers must notify the adapter after editing the
     * list.
     */
    final public List<SavedCardsResponse.SavedCards> cards;
    final public SavedCardActions listener;
    final public CFTheme theme;

    public SavedCardsAdapter(List<SavedCardsResponse.SavedCards> savedCards, SavedCardActions listener, CFTheme theme) {
        this.cards = savedCards;
        this.listener = listener;
        this.theme = theme;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard(((SavedCardViewHolder) holder), position);
    }

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets RecyclerView add and lay out the row itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.cf_saved_card_item, parent, false);
        return new SavedCardViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Routed to onHolderAttached so that the CVV watcher is active only while the row is on
        // screen.
        onHolderAttached(((SavedCardViewHolder) holder));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached(((SavedCardViewHolder) holder));
    }

    /**
     * Adds the watcher once per attach, paired with its removal in onHolderDetached, so a reused
     * holder never carries two watchers.
     */
    public void onHolderAttached(SavedCardViewHolder viewHolder) {
        viewHolder.attachWatcher();
        super.onViewAttachedToWindow(viewHolder);
    }

    public void onHolderDetached(SavedCardViewHolder viewHolder) {
        viewHolder.detachWatcher();
        super.onViewDetachedFromWindow(viewHolder);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void bindCard(SavedCardViewHolder savedCardViewHolder, int position) {
        // Looks up the card by the holder's adapter position rather than by the position argument.
        SavedCardsResponse.SavedCards savedCards = cards.get(savedCardViewHolder.getAdapterPosition());
        savedCardViewHolder.bind(savedCards);
    }

    public class SavedCardViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView deleteIcon;
        public final AppCompatTextView bankName;
        public final AppCompatImageView networkIcon;
        public final AppCompatTextView maskedNumber;
        public final TextInputLayout cvvLayout;
        public final TextInputEditText cvvInput;
        public final MaterialButton payButton;

        /**
         * The click listeners are set once here and look up the card at click time, so they stay
         * correct when the holder is rebound to other cards.
         */
        public SavedCardViewHolder(View itemView) {
            super(itemView);
            deleteIcon = itemView.findViewById(ViewIds.iv_delete_card);
            bankName = itemView.findViewById(ViewIds.tv_bank_name);
            networkIcon = itemView.findViewById(ViewIds.iv_card_network);
            maskedNumber = itemView.findViewById(ViewIds.tv_mask_card_number);
            cvvLayout = itemView.findViewById(ViewIds.til_saved_card_cvv);
            cvvInput = itemView.findViewById(ViewIds.tie_saved_card_cvv);
            payButton = itemView.findViewById(ViewIds.btn_pay_now);

            payButton.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out, so the tap is
                // ignored rather than indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) return;
                // Passes the raw CVV text; the button is enabled only when that text's length
                // matches the network.
                getAdapter().listener.onPayWithCvv(cards.get(position), cvvInput.getText().toString());
            });

            deleteIcon.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                getAdapter().listener.onDeleteCard(cards.get(position));
            });

            applyCardTheme();
        }

        @SuppressWarnings("ConstantConditions")
        private void applyCardTheme() {
            // parseColor throws IllegalArgumentException on a malformed theme color string, which
            // would make holder creation fail.
            int strokeColor =
                    Color.parseColor(theme.getNavigationBarBackgroundColor());

            int disabledStroke = Color.GRAY;
            int enabledButton = Color.parseColor(theme.getButtonBackgroundColor());
            int enabledTextColor = Color.parseColor(theme.getButtonTextColor());

            // Each color array is paired with these states by index: entry 0 is used when enabled,
            // entry 1 when disabled.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_enabled}
            };

            // Disabled text is white, shown on the gray disabled background.
            int[] textColors = new int[]{enabledTextColor, Color.WHITE};

            ColorStateList hintColorStateList = new ColorStateList(
                    states,
                    new int[]{strokeColor, disabledStroke}
            );

            cvvLayout.setBoxStrokeColor(strokeColor);
            cvvLayout.setHintTextColor(hintColorStateList);

            ColorStateList buttonBackgroundColorStateList = new ColorStateList(
                    states,
                    new int[]{enabledButton, disabledStroke}
            );

            ColorStateList textColorStateList = new ColorStateList(states,
                    textColors);

            payButton.setBackgroundTintList(buttonBackgroundColorStateList);
            payButton.setTextColor(textColorStateList);

            // wrap and mutate give this icon its own drawable state, so the tint does not spread
            // to other views that share the same drawable resource.
            Drawable deleteDrawable = deleteIcon.getDrawable();
            deleteDrawable = DrawableCompat.wrap(deleteDrawable);
            DrawableCompat.setTint(deleteDrawable.mutate(), enabledButton);
        }

        private SavedCardsAdapter getAdapter() {
            return SavedCardsAdapter.this;
        }

        /**
         * Reads the card at the current adapter position on every keystroke. The watcher is
         * attached only between onHolderAttached and onHolderDetached, while the row is on screen.
         */
        public final TextWatcher cvvWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CardType cardType = CardUtil.getCardTypeByName(cards.get(getAdapterPosition()).getInstrumentMeta().getCardNetwork());
                // AMEX needs four digits and every other card type needs three. For a non-AMEX
                // card, for example, 12 keeps pay disabled and 123 enables it.
                if (cardType == CardType.AMEX) {
                    payButton.setEnabled(s.toString().length() == 4);
                } else {
                    payButton.setEnabled(s.toString().length() == 3);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        public void attachWatcher() {
            cvvInput.addTextChangedListener(cvvWatcher);
        }

        /**
         * Clearing the CVV and disabling pay stops a reused row from keeping the previous card's
         * input or an enabled button.
         */
        public void bind(SavedCardsResponse.SavedCards card) {
            bankName.setText(card.getInstrumentMeta().getCardBankName());
            maskedNumber.setText(card.getInstrumentDisplay());
            updateCardNetwork(card.getInstrumentMeta().getCardNetwork());
            cvvInput.setText("");
            payButton.setEnabled(false);
        }

        public void detachWatcher() {
            cvvInput.removeTextChangedListener(cvvWatcher);
        }

        /**
         * The length filter matches the length the watcher requires, so the CVV field cannot grow
         * past it.
         */
        public final void updateCardNetwork(String networkName) {
            CardType cardType = CardUtil.getCardTypeByName(networkName);
            if (cardType == CardType.AMEX) {
                cvvInput.setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(4)}
                );
            } else {
                cvvInput.setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(3)}
                );
            }

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // for networks that have no logo.
            if (cardType.getFrontResource() == null) {
                networkIcon.setVisibility(View.INVISIBLE);
            } else {
                networkIcon.setImageResource(cardType.getFrontResource());
                networkIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
