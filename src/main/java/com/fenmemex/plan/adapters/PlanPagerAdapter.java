package com.fenmemex.plan.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that serves fixed lists of fragments and titles; both lists must stay
 * index-aligned. A state adapter, as each plan load sets a new one on the same pager: the old
 * load's pages are then removed, where FragmentPagerAdapter would find them again by their tag
 * and show them with their old plan type.
 */
public class PlanPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Shared across all instances and updated only when a page title is requested.
	 */
	public static int currentPosition = 0;
	public static void setCurrentPosition(int currentPosition) {
		PlanPagerAdapter.currentPosition = currentPosition;
	}

	public List fragments;
	public ArrayList titles;
	public Context context;
	public PlanPagerAdapter(Context context,FragmentManager fm, List fragments, ArrayList titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// remembers the position of the last requested page title
		setCurrentPosition(position);
		return (CharSequence) titles.get(position);
	}

	@Override
	public Fragment getItem(int position) {

		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count comes from the fragment list, so a shorter title list fails when a title
		// is requested.
		return fragments.size();
	}
}
