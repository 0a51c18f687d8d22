/*
 * Shows bank accounts from a list of BankBean items in a RecyclerView, one row per account with
 * bank, branch, IFSC, account name, account number and a wallet label. onCreateViewHolder inflates
 * the row and BankViewHolder looks up its views and wires two copy buttons; onBindViewHolder hands
 * each row to populateHolder, which fills the texts. The wallet label picks the main or DMR wallet
 * name from AppSession. The copy buttons put the account number or IFSC of the tapped row on the
 * clipboard and show a toast. Count and binding read banks; filteredBanks is a copy made at
 * construction and is not read by the methods shown.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.model.BankBean;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends RecyclerView.Adapter {
    public static final String TAG = "c";
    public final List filteredBanks;
    public Context context;
    public List banks;
    public AppSession appSession;
    public final LayoutInflater inflater;

    //Constructor of this class
    public BankAdapter(Context context, List banks) {
        super();
        this.context = context;
        this.banks = banks;

        // AppSession supplies the main and DMR wallet names used in the wallet label.
        appSession = new AppSession(context);
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A new list holding the constructor's entries, so later edits to banks do not change it.
        filteredBanks = new ArrayList();
        filteredBanks.addAll(banks);
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates through the parent's context, not the inflater field, with attachToRoot false
        // as RecyclerView requires.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_bank, parent, false);
        return new BankViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The count comes from banks, so binding positions always index into banks.
        return this.banks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final BankViewHolder mHolder = (BankViewHolder) holder;

        populateHolder(mHolder, position);
    }

    @SuppressLint("SetTextI18n")
    public void populateHolder(BankViewHolder holder, int position) {

        try {
            if (!this.banks.isEmpty()) {
                holder.bankName.setText(((BankBean) this.banks.get(position)).getBankname());
                holder.branchName.setText(((BankBean) this.banks.get(position)).getBranchname());
                holder.ifsc.setText(((BankBean) this.banks.get(position)).getIfsc());
                holder.accountName.setText(((BankBean) this.banks.get(position)).getAccountname());
                holder.accountNumber.setText(((BankBean) this.banks.get(position)).getAccountnumber());

                // Only the exact, case-sensitive value "main" picks the main wallet name; any
                // other value gets the DMR name. For a main wallet named X the label is the
                // wallet_type string followed by "X Wallet.". A null wallet type throws here and
                // is logged by the catch.
                if (((BankBean) this.banks.get(position)).getWallettype().equals("main")) {
                    holder.walletType.setText(context.getResources().getString(StringResourceIds.wallet_type) + appSession.getMainWalletName() + " Wallet.");
                } else {
                    holder.walletType.setText(context.getResources().getString(StringResourceIds.wallet_type) + appSession.getDmrWalletName() + " Wallet.");
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * An inner (non-static) class, so the click handler can read the adapter's context and banks.
     */
    public class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView bankName, branchName, ifsc, accountName, accountNumber, walletType;
        public AppCompatImageView bankSvg, copyIfscButton, copyNumberButton;

        public BankViewHolder(View view) {
            super(view);

            bankName = view.findViewById(ViewIds.bank_name);
            branchName = view.findViewById(ViewIds.branch_name);
            ifsc = view.findViewById(ViewIds.ifsc);
            walletType = view.findViewById(ViewIds.wallettype);
            bankSvg = view.findViewById(ViewIds.bank_svg);
            copyIfscButton = view.findViewById(ViewIds.copy_ifsc);
            copyNumberButton = view.findViewById(ViewIds.copy_no);

            accountName = view.findViewById(ViewIds.ac_name);
            accountNumber = view.findViewById(ViewIds.ac_number);

            // Both copy buttons share this holder as listener; onClick tells them apart by view
            // id.
            view.findViewById(ViewIds.copy_ifsc).setOnClickListener(this);
            view.findViewById(ViewIds.copy_no).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            try {
                if (v.getId() == ViewIds.copy_no) {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getAdapterPosition gives the row's current position; if the holder is not
                    // bound it is NO_POSITION (-1), get throws, and the catch below logs it.
                    ClipData clip = ClipData.newPlainText("text", ((BankBean) banks.get(this.getAdapterPosition())).getAccountnumber());
                    // Replaces the clipboard's current content with a plain-text clip labelled
                    // "text".
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();

                } else if (v.getId() == ViewIds.copy_ifsc) {

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Same steps as the account-number branch, but copies the IFSC.
                    ClipData clip = ClipData.newPlainText("text", ((BankBean) banks.get(this.getAdapterPosition())).getIfsc());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }

        }
    }
}
