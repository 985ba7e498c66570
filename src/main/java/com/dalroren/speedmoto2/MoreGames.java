package com.dalroren.speedmoto2;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the maker's other games through the home-ads service.
 */
public class MoreGames extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCHomeAds.loadHomeAds(this);
	}
}
