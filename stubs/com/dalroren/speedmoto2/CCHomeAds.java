/*
 * Stand-in for the maker's cross-promotion ad service (home ads), which is not here: a plain
 * placeholder laid over the activity that loads it.
 */
package com.dalroren.speedmoto2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

/**
 * Lays one full-screen "More games" text view over the loading activity, rebuilt per activity;
 * setHomeAdsVisible later shows or hides it.
 */
public class CCHomeAds {
	static TextView homeAdsView;

	public static void loadHomeAds(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (homeAdsView == null || homeAdsView.getContext() != activity) {
					homeAdsView = new TextView(activity);
					homeAdsView.setText("More games");
					homeAdsView.setTextColor(Color.WHITE);
					homeAdsView.setBackgroundColor(Color.rgb(0, 90, 160));
					homeAdsView.setGravity(Gravity.CENTER);
					activity.addContentView(homeAdsView, new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				homeAdsView.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void setHomeAdsVisible(final boolean visible) {
		final TextView view = homeAdsView;
		if (view != null) {
			view.post(new Runnable() {
				public void run() {
					view.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}
