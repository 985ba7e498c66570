/*
 * Stand-in for the AdMob SDK's banner view, which no registry here serves: a plain placeholder
 * of the banner's size that loads no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.DKGRAY);
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.widthDp * density), widthMeasureSpec),
				resolveSize((int) (adSize.heightDp * density), heightMeasureSpec));
	}
}
