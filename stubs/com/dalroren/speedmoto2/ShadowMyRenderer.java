/*
 * Stand-in for MyRenderer's native methods in the native game library (see NativeLibrary).
 */
package com.dalroren.speedmoto2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MyRenderer.class)
public class ShadowMyRenderer {
	@Implementation
	protected void nativeInit(boolean bSdCard, String apkPath) {
		NativeLibrary.record("nativeInit", bSdCard, apkPath);
	}

	@Implementation
	protected void nativeResize(int w, int h) {
		NativeLibrary.record("nativeResize", w, h);
	}

	@Implementation
	protected void nativeRender() {
		NativeLibrary.record("nativeRender");
	}
}
