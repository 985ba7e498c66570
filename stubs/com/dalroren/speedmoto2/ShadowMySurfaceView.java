/*
 * Stand-in for MySurfaceView's native methods in the native game library (see NativeLibrary).
 */
package com.dalroren.speedmoto2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(MySurfaceView.class)
public class ShadowMySurfaceView extends ShadowGLSurfaceView {
	@Implementation
	protected void nativePause() {
		NativeLibrary.record("nativePause");
	}

	@Implementation
	protected void nativeResume() {
		NativeLibrary.record("nativeResume");
	}

	@Implementation
	protected void nativeReturn() {
		NativeLibrary.record("nativeReturn");
	}
}
