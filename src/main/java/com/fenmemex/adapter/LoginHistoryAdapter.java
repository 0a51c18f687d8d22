/*
 * Shows a user's login history, giving each row its device, IP, location, a reformatted time, and
 * icons chosen from the login type. filterLogins rebuilds items from allItems. The row click
 * handlers read the tapped entry from items at the holder's adapter position, so they act on the
 * row currently shown after filtering. Tapping the IP opens a lookup URL, and tapping the location
 * opens a maps URL, through an ACTION_VIEW intent.
 */
package com.fenmemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.model.LastLogin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists login history rows, with taps that open the IP address or the location in a browser. items
 * is used and cleared in place. allItems is the unfiltered snapshot taken at construction.
 */
public class LoginHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Written to the Crashlytics log before exceptions are recorded.
     */
    public static final String LOG_TAG = "j";
    public final Context context;
    public List<LastLogin> items;
    /**
     * A copy of the rows taken at construction. Rows added to the caller's list later are never
     * searched or restored by filterLogins.
     */
    public List<LastLogin> allItems;
    public class LoginHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView deviceName, ipAddress, location, timestampText;
        public AppCompatImageView deviceIcon, typeIcon;

        public LoginHistoryViewHolder(View v) {
            super(v);
            deviceName = v.findViewById(ViewIds.device_name);
            ipAddress = v.findViewById(ViewIds.ip_address);
            location = v.findViewById(ViewIds.location);
            timestampText = v.findViewById(ViewIds.timedate);

            deviceIcon = v.findViewById(ViewIds.device_svg);
            typeIcon = v.findViewById(ViewIds.type_svg);

            final View layoutIp = v.findViewById(ViewIds.click_ip);
            layoutIp.setOnClickListener(this);
            final View layoutLoc = v.findViewById(ViewIds.click_loc);
            layoutLoc.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // The IP is appended to ApiConfig.ipLookupUrl as it is. getAdapterPosition returns
                // -1 when the holder has no current position, and items.get then throws, which the
                // catch records.
                if (v.getId() == ViewIds.click_ip) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.ipLookupUrl + items.get(getAdapterPosition()).getIp()));
                    context.startActivity(browserIntent);
                } else if (v.getId() == ViewIds.click_loc) {
                    // A null location shows a toast reading "Location : null" instead of opening a
                    // maps URL.
                    if (items.get(getAdapterPosition()).getLocation() != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.mapsUrl + items.get(getAdapterPosition()).getLocation()));
                        context.startActivity(browserIntent);
                    } else {
                        Toast.makeText(context, "Location : " + items.get(getAdapterPosition()).getLocation(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(LOG_TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }
    }

    public LoginHistoryAdapter(Context context, List<LastLogin> items) {
        this.context = context;
        this.items = items;
        this.allItems = new ArrayList<LastLogin>();
        this.allItems.addAll(this.items);
    }

    /**
     * Turns a stamp in yyyy-MM-dd'T'HH:mm:ss form into day-month-year with a 12-hour clock and an
     * AM/PM marker. For example, a time of 14:30:00 comes out as 02:30 PM, and the seconds are
     * dropped. Any parse failure, including a null stamp, is recorded, and the input is returned
     * unchanged.
     */
    private String formatTimestamp(String stamp) {
        try {
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date newDate = spf.parse(stamp);
            spf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.ENGLISH);
            return spf.format(newDate);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return stamp;
    }

    /**
     * A null field counts as no match instead of throwing.
     */
    private boolean fieldContains(String field, String text) {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(text);
    }

    /**
     * Case-insensitive substring search in the default locale over device, timestamp, type and IP;
     * location is not searched. The timestamp is matched in its stored form, so the "PM" or
     * day-first date shown on screen does not match. Each login is added at most once, and an
     * empty string restores every row from allItems.
     */
    public void filterLogins(String charText) {
        try {
            String text = charText.toLowerCase(Locale.getDefault());
            items.clear();
            if (text.length() == 0) {
                items.addAll(allItems);
            } else {
                for (LastLogin login : allItems) {
                    if (fieldContains(login.getDevice(), text)) {
                        items.add(login);
                    } else if (fieldContains(login.getTimestamp(), text)) {
                        items.add(login);
                    } else if (fieldContains(login.getType(), text)) {
                        items.add(login);
                    } else if (fieldContains(login.getIp(), text)) {
                        items.add(login);
                    }
                }
            }

            notifyDataSetChanged();


        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void bindLoginViewHolder(LoginHistoryViewHolder holder, int p) {
        try {
            if (items.size() > 0) {
                holder.deviceName.setText(items.get(p).getDevice());
                holder.ipAddress.setText(items.get(p).getIp());
                holder.location.setText(items.get(p).getLocation());
                holder.timestampText.setText(formatTimestamp(items.get(p).getTimestamp()));

                // Only the exact spellings listed match each type, so "ANDROID" or "iPhone" falls
                // through to the online banking icon. In every branch both icon views get the same
                // drawable. A null type throws here, and the catch leaves both icons as they were.
                if (items.get(p).getType().equals("Android") || items.get(p).getType().equals("android")) {
                    holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_android_app_icon));
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_android_app_icon));
                } else if (items.get(p).getType().equals("Desktop") || items.get(p).getType().equals("desktop")) {
                    holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_pc_icon));
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_pc_icon));
                } else if (items.get(p).getType().equals("Iphone") || items.get(p).getType().equals("iphone")) {
                    holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_apple_iphone));
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_apple_iphone));
                } else {
                    holder.deviceIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_online_banking_icon));
                    holder.typeIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.last_online_banking_icon));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Inflated with attachToRoot false, because the RecyclerView attaches each row view itself.
     */
    @Override
    public LoginHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.list_logindevhist, parent, false);
        return new LoginHistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLoginViewHolder(((LoginHistoryViewHolder) holder), position);
    }

}
