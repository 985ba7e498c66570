/*
 * Stand-in for MyActivity's native methods in the native game library (see NativeLibrary).
 */
package com.dalroren.speedmoto2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Under Robolectric, each of MyActivity's native methods only records its name and arguments in
 * NativeLibrary.calls.
 */
@Implements(MyActivity.class)
public class ShadowMyActivity extends ShadowActivity {
	@Implementation
	protected void nativeSensorChange(float value) {
		NativeLibrary.record("nativeSensorChange", value);
	}

	@Implementation
	protected void nativeInitActivity() {
		NativeLibrary.record("nativeInitActivity");
	}

	@Implementation
	protected void nativeInitAd(String IconName, String ThumbName, String AdUrl) {
		NativeLibrary.record("nativeInitAd", IconName, ThumbName, AdUrl);
	}

	@Implementation
	protected void nativeSetAdShow(boolean bShowAd) {
		NativeLibrary.record("nativeSetAdShow", bShowAd);
	}

	@Implementation
	protected void nativeOnBuySuccess(int nBuyCount) {
		NativeLibrary.record("nativeOnBuySuccess", nBuyCount);
	}

	@Implementation
	protected void nativeOnBuyFailUI() {
		NativeLibrary.record("nativeOnBuyFailUI");
	}
}
