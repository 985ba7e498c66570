/*
 * Drives rendering for the GL view and also handles music playback, the current date, ads, store
 * links and exit. GLSurfaceView calls onSurfaceCreated, onSurfaceChanged and onDrawFrame in that
 * order, passing native code the storage state and APK path, then the size, then one render call
 * per frame. The constructor reads the media volume and today's date and creates three looping
 * music players, which playSound, stopSound, resumeSound and SetMusic address by sound ids 13 to
 * 15.
 */
package com.dalroren.speedmoto2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer {
	static String IconName, ThumbName, AdUrl;
	static boolean bShowAd = true;
	/**
	 * Music volume on a 0 to 10 scale, applied to the players as nNowMediaVolume / 10, so 7 gives
	 * 0.7.
	 */
	private int nNowMediaVolume;
	private int nMaxVolume;
	
	/**
	 * Date captured once at construction; m_nMonth comes from Time.month, which counts from 0, so
	 * March is 2.
	 */
	private int m_nYear;
	private int m_nMonth;
	private int m_nDay;

	public MyRenderer(Context cont) {
		m_nYear = 0;
		m_nMonth = 0;
		m_nDay = 0;
		
		context = cont;
		
		// Must follow the context assignment, since InitAudio uses it.
		InitAudio();
		
	}

	static String apkFilePath = null;
	private boolean bSdCard;
	static boolean bFlag = false;

	private void InitAudio() {
		AudioManager mAudioMgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// With a max of 15 and a current level of 9, the scaled value is (int)(9 * 10 / 15) = 6.
		nMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		nNowMediaVolume = mAudioMgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// scale the current media volume to a 0..10 range
		nNowMediaVolume = (int) (nNowMediaVolume * 10.0f / (nMaxVolume));

		// Sound ids 13 to 15 map to slots 0 to 2 by subtracting GAME_MUSIC_ONE. The array
		// initializer runs before the constructor body, so the array exists here.
		mediaPlayer[GAME_MUSIC_ONE - GAME_MUSIC_ONE] = MediaPlayer.create(context,
				R.raw.game1);
		mediaPlayer[GAME_MUSIC_TWO - GAME_MUSIC_ONE] = MediaPlayer.create(context,
				R.raw.game2);
		mediaPlayer[MENU_MUSIC - GAME_MUSIC_ONE] =MediaPlayer.create(context, R.raw.menu1);

		// Every player loops, so a track only stops when stopSound pauses it.
		for (int i = 0; i < 3; i++) 
		{
			mediaPlayer[i].setLooping(true);
		}
		
		Time time  = new Time();
		time.setToNow();
		
		m_nYear = time.year;
		m_nMonth = time.month;
		m_nDay = time.monthDay;
	}

	public void UpdateOption(float fsp) {
	}

	/**
	 * Ids below GAME_MUSIC_ONE are ignored and 1 is returned either way; each start applies the
	 * current volume, so id 14 plays mediaPlayer[1] at nNowMediaVolume / 10.
	 */
	public int playSound(int effect, boolean bPreloaded) 
	{
		if (effect >= GAME_MUSIC_ONE) 
		{
			mediaPlayer[effect - GAME_MUSIC_ONE].setVolume(nNowMediaVolume / 10.0f,
					nNowMediaVolume / 10.0f);
			mediaPlayer[effect - GAME_MUSIC_ONE].start();
		}
		return 1;
	}

	/**
	 * Pauses instead of stopping, so resumeSound continues from the same position.
	 */
	public void stopSound(int effect) 
	{
		if (effect >= GAME_MUSIC_ONE) 
		{
			mediaPlayer[effect - GAME_MUSIC_ONE].pause();
		}
	}

	public void resumeSound(int effect) 
	{
		if (effect >= GAME_MUSIC_ONE) 
	    {
			mediaPlayer[effect - GAME_MUSIC_ONE].start();
		}
	}
	
	public int GetMusicSize()
	{
		return nNowMediaVolume;
	}
	
	/**
	 * Stores the level on the 0 to 10 scale and applies it to all three players, e.g. 5 sets both
	 * channels of each to 0.5.
	 */
	public void SetMusic(int nMusic)
	{
		nNowMediaVolume = nMusic;
		for(int i = 0; i < 3; i++)
		{
			mediaPlayer[i].setVolume(nNowMediaVolume / 10.0f, nNowMediaVolume / 10.0f);	
		}
	}
	
	public void SetSound(int nSound)
	{
	}
	
	public int GetYear()
	{
		return m_nYear;
	}
	public int GetMonth()
	{
		return m_nMonth;
	}
	public int GetDay()
	{
		return m_nDay;
	}
	
	private Context context;

	public final int GAME_MUSIC_ONE = 13;
	public final int GAME_MUSIC_TWO = 14;
	public final int MENU_MUSIC = 15;

	/**
	 * Slot i holds sound id GAME_MUSIC_ONE + i.
	 */
	private MediaPlayer[] mediaPlayer = new MediaPlayer[3];

	/**
	 * Showing loads the home ads into the main activity; hiding only changes their visibility.
	 */
	public void OnShowSelfAd(boolean bShow) {		
		if(bShow)
		{
			CCHomeAds.loadHomeAds(MyActivity.mainActivity);
		}
		else
		{
			CCHomeAds.setHomeAdsVisible(false);
		}
	}

	/**
	 * Sends the user to the home screen and then ends the whole process with System.exit(0);
	 * NEW_TASK lets the home intent start from a non-activity context.
	 */
	public void OnExit() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startMain);
		System.exit(0);
	}

	public void ShowAd(boolean bShowAd) {
		MyActivity.mainActivity.ShowAd(bShowAd);
	}

	private void OnMoreGames() {
		Intent intent = new Intent(MyActivity.mainActivity, MoreGames.class);
		MyActivity.mainActivity.startActivity(intent);		
	}

	private void OnGoToMarket(String szUrl) {
		
		// Prepares a Looper when the calling thread has none before starting the view intent on
		// the main activity.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		MyActivity.mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(szUrl)));
	}

	/**
	 * Consumes every event without acting on it.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	/**
	 * A missing package throws RuntimeException before nativeInit runs; otherwise native code gets
	 * whether external storage is mounted and the APK path.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		bSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		ApplicationInfo appInfo = null;
		PackageManager packMgmr = context.getPackageManager();
		try {
			String packageName = context.getPackageName();
			appInfo = packMgmr.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		apkFilePath = appInfo.sourceDir;

		Log.i("OpenGLRender", "start!");

		nativeInit(bSdCard, apkFilePath);
		Log.i("OpenGLRender", "========nativeInit() Finash!=======");
	}

	/**
	 * Called after onSurfaceCreated and again on every size change.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
		Log.i("OpenGLRender", "========InitGame() Finash!=======");
	}

	/**
	 * Runs once per frame on the GL thread; all drawing happens in native code.
	 */
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	private native void nativeInit(boolean bSdCard, String apkPath);

	private native void nativeResize(int w, int h);

	private native void nativeRender();
}
