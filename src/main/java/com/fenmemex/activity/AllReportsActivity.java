/*
 * Presents a grid of report and fund screens built from the feature flags held in the session.
 * buildReportMenu makes the list of MenuTabBean tiles, each with a fixed id, and adds wallet and
 * service tiles only when the matching flags are on. populateReports gives that list to
 * MenuTabAdapter and, on a tap, maps the tile id to a target activity plus a type extra. onCreate
 * must set appSession and reportGrid before populateReports runs, since both are read there.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.adapter.MenuTabAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.micro.AepsMatmReportActivity;
import com.fenmemex.model.MenuTabBean;

import java.util.ArrayList;
import java.util.List;

public class AllReportsActivity extends AppCompatActivity {

	/**
	 * This tag is written to the Crashlytics log before each recorded exception.
	 */
	public static final String logTag = "AllReportsActivity";
	public Context context;
	public AppSession appSession;
	public GridView reportGrid;
	public MenuTabAdapter reportAdapter;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * An adapter and click listener are attached only when the list has at least one tile. If
	 * building the list failed before the first tile, the grid is left with no adapter.
	 */
	public final void populateReports() {
		try {
			if (!buildReportMenu().isEmpty()) {
				// Each buildReportMenu call builds a new list from the current session flags; this
				// one feeds the adapter.
				reportAdapter = new MenuTabAdapter(context,buildReportMenu(),"");
				reportGrid.setAdapter(reportAdapter);

				reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {

						// The clicked position is turned into the tile's fixed id through a newly
						// built list. Example: with DMR off the tiles are ids 0, 1, 3, 5 and
						// onward, so a tap at position 2 gives id 3 and opens FundTransferActivity
						// with type main.
						int tileId = ((MenuTabBean) buildReportMenu().get(position)).getId();
						if (tileId == 0) {
							Intent reportScreen = new Intent(context, ReportBalActivity.class);
							((Activity) context).startActivity(reportScreen);
						} else if(tileId == 1) {
							Intent rechreportScreen = new Intent(context, RechReportsActivity.class);
							// Ids 1 to 6 come in main/dmr pairs that share a screen; the typeKey
							// value "main" or "dmr" picks the wallet.
							rechreportScreen.putExtra(ApiConfig.typeKey,"main");
							((Activity) context).startActivity(rechreportScreen);
						}
						else if (tileId == 2) {
							Intent rechreportScreen = new Intent(context, RechReportsActivity.class);
							rechreportScreen.putExtra(ApiConfig.typeKey,"dmr");
							((Activity) context).startActivity(rechreportScreen);
						} else if (tileId == 3) {
							Intent fundRechEntry = new Intent(context, FundTransferActivity.class);
							fundRechEntry.putExtra(ApiConfig.typeKey,"main");
							((Activity) context).startActivity(fundRechEntry);
						} else if (tileId == 4) {
							Intent fundRechEntry = new Intent(context, FundTransferActivity.class);
							fundRechEntry.putExtra(ApiConfig.typeKey,"dmr");
							((Activity) context).startActivity(fundRechEntry);
						}else if (tileId == 5) {
							Intent fundRechEntry = new Intent(context, FundRecActivity.class);
							fundRechEntry.putExtra(ApiConfig.typeKey,"main");
							((Activity) context).startActivity(fundRechEntry);
						} else if (tileId == 6) {
							Intent fundRechEntry = new Intent(context, FundRecActivity.class);
							fundRechEntry.putExtra(ApiConfig.typeKey,"dmr");
							((Activity) context).startActivity(fundRechEntry);
						}else if (tileId == 7) {
							Intent aeps = new Intent(context, AepsMatmReportActivity.class);
							// AEPS and mATM reuse one report screen, and here typeKey carries the
							// transactions URL from ApiConfig rather than a wallet name.
							aeps.putExtra(ApiConfig.typeKey, ApiConfig.aepsTxnsUrl);
							((Activity) context).startActivity(aeps);
							((Activity) context)
									.overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
						} else if (tileId == 8) {
							Intent matm = new Intent(context, AepsMatmReportActivity.class);
							matm.putExtra(ApiConfig.typeKey, ApiConfig.matmTxnsUrl);
							((Activity) context).startActivity(matm);
							((Activity) context)
									.overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
						}else if (tileId == 9) {
							Intent dmtHistory = new Intent(context, GetDmtHistActivity.class);
							((Activity) context).startActivity(dmtHistory);
							((Activity) context)
									.overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
						}

					}
				});
			}

		} catch (Exception e) {
			Log.e("Exception"," == "+e);
			FirebaseCrashlytics.getInstance().log(logTag);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Tiles are added in a fixed order with ids 0 to 9. Ids 0, 1, 3 and 5 are always added. Ids 2,
	 * 4 and 6 need DMR, 7 needs AEPS, 8 needs mATM, and 9 needs any of the three DMT flags. Wallet
	 * tiles put the session's wallet name before the shared label. If a call throws partway, the
	 * tiles added so far are still returned.
	 */
	public List buildReportMenu() {
		List menuTabs = new ArrayList();
		try {
			menuTabs.add(new MenuTabBean(0, DrawableRes.today_report,getResources().getString(StringResourceIds.today_report),"false"));
			menuTabs.add(new MenuTabBean(1, DrawableRes.transaction_search,appSession.getMainWalletName()+" "+getResources().getString(StringResourceIds.trans_report),"false"));
			if (appSession.isDmrEnabled())
				menuTabs.add(new MenuTabBean(2, DrawableRes.money_transfer,appSession.getDmrWalletName()+" "+getResources().getString(StringResourceIds.trans_report),"false"));
			menuTabs.add(new MenuTabBean(3, DrawableRes.fund_trans,appSession.getMainWalletName()+" "+getResources().getString(StringResourceIds.fund_transfer),"false"));
			if (appSession.isDmrEnabled())
				menuTabs.add(new MenuTabBean(4, DrawableRes.fund_trans_dmr ,appSession.getDmrWalletName()+" "+getResources().getString(StringResourceIds.fund_transfer),"false"));
			menuTabs.add(new MenuTabBean(5, DrawableRes.fund_received,appSession.getMainWalletName()+" "+getResources().getString(StringResourceIds.fund_receive),"false"));
			if (appSession.isDmrEnabled())
				menuTabs.add(new MenuTabBean(6, DrawableRes.fund_received_dmr,appSession.getDmrWalletName()+" "+getResources().getString(StringResourceIds.fund_receive),"false"));
			if (appSession.isAepsEnabled())
				menuTabs.add(new MenuTabBean(7,DrawableRes.fingerprint_scanning, getResources().getString(StringResourceIds.aeps_reports),"false"));
			if (appSession.isMatmEnabled())
				menuTabs.add(new MenuTabBean(8,DrawableRes.swipe_machine, getResources().getString(StringResourceIds.matm_report),"false"));
			if (appSession.isDmtEnabled()||appSession.isDmt2Enabled()||appSession.isDmt3Enabled()) {
				menuTabs.add(new MenuTabBean(9, DrawableRes.alldmt_trans, getResources().getString(StringResourceIds.dmt_reports), "false"));
			}
		} catch (Exception e) {
			Log.e("Exception"," == "+e);
			FirebaseCrashlytics.getInstance().log(logTag);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return menuTabs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_allreport);
		// This temporary session only sets up the window; the session kept in appSession uses the
		// application context.
		AppSession session = new AppSession(this);
		session.setupWindow(getWindow(), getWindow().getDecorView());
		context = this;
		appSession = new AppSession(getApplicationContext());
		try {
			Toolbar toolbar = findViewById(ViewIds.toolbar);
			toolbar.setTitle(getString(StringResourceIds.reports));
			toolbar.setNavigationIcon(DrawableRes.ic_arrow);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();

				}
			});

			reportGrid = findViewById(ViewIds.gridview_list);
			populateReports();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(logTag);
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("Exception", " == " + e);
		}

	}
}
