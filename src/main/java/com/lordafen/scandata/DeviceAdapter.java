/*
 * Shows a list of AepsDeviceList items in a RecyclerView, one row per item, and reports taps back
 * to the caller. onCreateViewHolder inflates the row layout and wraps it in a MenuViewHolder,
 * which looks up its image and name views once. onBindViewHolder then writes the item's name into
 * that row and attaches a click handler that passes the item to the listener given at
 * construction.
 */
package com.lordafen.scandata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// Adapter for RecyclerView to display the list of capture devices
public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.MenuViewHolder> {

    private final Context context;
    /**
     * The caller's list is kept by reference, so later changes to it change what getItemCount and
     * onBindViewHolder see.
     */
    private final List<AepsDeviceList> banks;
    private final OnDeviceItemClickListener onDeviceItemClickListener;

    public static final class MenuViewHolder extends RecyclerView.ViewHolder {


        private ImageView deviceImageView;

        private TextView deviceNameTextView;



        /**
         * Views are looked up once per holder so that rebinding a recycled row does not search the
         * layout again.
         */
        public MenuViewHolder(View itemView) {
            super(itemView);

            deviceImageView = itemView.findViewById(R.id.deviceImageView);
            deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        }

        public final ImageView getDeviceImageView() {
            return deviceImageView;
        }


        public final TextView getDeviceNameTextView() {
            return deviceNameTextView;
        }

        public final void setDeviceImageView(ImageView deviceImageView){
            this.deviceImageView = deviceImageView;
        }

        public final void setDeviceNameTextView(TextView deviceNameTextView){
            this.deviceNameTextView = deviceNameTextView;
        }
    }

    public interface OnDeviceItemClickListener {
        void onDeviceSelected(AepsDeviceList deviceList);
    }

    public DeviceAdapter(Context context, List<AepsDeviceList> banks, OnDeviceItemClickListener onDeviceItemClickListener) {
        this.context = context;
        this.banks = banks;
        this.onDeviceItemClickListener = onDeviceItemClickListener;
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        AepsDeviceList bank = banks.get(position);
        holder.getDeviceNameTextView().setText(bank.getName());

        // The handler is replaced on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener(v -> onDeviceItemClickListener.onDeviceSelected(bank));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, which adds it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sf_item_device_selection, parent, false);

        return new MenuViewHolder(v);
    }
}
