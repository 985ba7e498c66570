package com.dalroren.speedmoto2;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL view of MyActivity. It owns the one MyRenderer and passes pause, resume, the back key
 * and touches on to the native game.
 */
class MySurfaceView extends GLSurfaceView {
	private final MyRenderer mRenderer;

	public MySurfaceView(Context context) {
		super(context);
		mRenderer = new MyRenderer(context);
		setRenderer(mRenderer);
	}

	public void onPauseForNative() {
		onPause();
		nativePause();
	}

	public void onResumeForNative() {
		onResume();
		nativeResume();
	}

	public void onReturnForNative() {
		nativeReturn();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mRenderer.onTouchEvent(event);
	}

	private native void nativePause();

	private native void nativeResume();

	private native void nativeReturn();
}
