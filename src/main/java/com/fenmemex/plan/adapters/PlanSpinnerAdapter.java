/*
 * Builds spinner rows from LabelIndex items, the same way for the closed spinner and its dropdown.
 * Each row shows an image whose resource id comes from getIndex and a text from getLabel.
 */
package com.fenmemex.plan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.plan.model.LabelIndex;

import java.util.ArrayList;

public class PlanSpinnerAdapter extends ArrayAdapter {

	public LayoutInflater inflater;
	public TextView textView;
	public ImageView imageView;
	public ArrayList items;
	public View spinnerView;
	public int titleTextSize, subTitleTextSize, imageSize;

	public PlanSpinnerAdapter(final Context context, final int textViewResourceId, ArrayList objects, int titleTextSize, int subTitleTextSize, int imageSize) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.titleTextSize = titleTextSize;
		this.imageSize = imageSize;
		this.subTitleTextSize = subTitleTextSize;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is not used, and the fields
		// textView, imageView and spinnerView hold only the last row built.
		spinnerView = inflater.inflate(LayoutRes.spinner_custom, parent, false);
		imageView = spinnerView.findViewById(ViewIds.custome_image);
		// A zero imageSize keeps the layout's own image size; otherwise the image becomes a square
		// of imageSize by imageSize pixels.
		if (imageSize != 0) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imageSize, imageSize);
			imageView.setLayoutParams(param);
		}
		imageView.setImageResource(((LabelIndex) items.get(position)).getIndex());
		textView = spinnerView.findViewById(ViewIds.custome_txt);
		if (titleTextSize != 0)
			textView.setTextSize(titleTextSize);
		// Both sizes are applied in turn, so when both are non-zero, subTitleTextSize is the one
		// that stays. setTextSize(float) reads either value in scaled pixels.
		if (subTitleTextSize != 0)
			textView.setTextSize(subTitleTextSize);
		textView.setText(((LabelIndex) items.get(position)).getLabel());
		return spinnerView;
	}
}
