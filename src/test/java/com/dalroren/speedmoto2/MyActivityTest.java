/*
 * Drives MyActivity through Robolectric's ActivityController and checks two things: what reaches
 * the native game, read from NativeLibrary.calls, and what the window, views, dialogs, players and
 * started intents show. build is shared with BillingTest and returns a controller that has not
 * started the activity yet. setup starts it, fetches the GL view's renderer by reflection and
 * clears the record, so each test sees only its own calls. idle runs posted work on the main
 * looper; UI changes that are posted need it before they can be checked.
 */
package com.dalroren.speedmoto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.vending.billing.MarketBillingService;
import com.twitter.Twitter_Dialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts MyActivity under Robolectric with the stand-ins; running this class starts the app. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	/** Builds MyActivity with the market stand-in bound and an empty record of native calls. */
	static ActivityController<MyActivity> build(MarketBillingService market) {
		NativeLibrary.calls.clear();
		// Gives every data source a default media info, so the players the activity creates can be
		// prepared for any source under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		// Registers market as the binder that Robolectric hands to connections bound to this
		// component.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), market);
		return Robolectric.buildActivity(MyActivity.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<MyActivity> controller;
	private MyActivity activity;
	private MyRenderer renderer;

	@Before
	public void start() {
		controller = build(new MarketBillingService());
	}

	private void setup() {
		activity = controller.setup().get();
		// mRenderer is a private field of MySurfaceView, so it is read by reflection.
		renderer = ReflectionHelpers.getField(glView(), "mRenderer");
		// Clearing after start-up drops calls such as nativeInitActivity, which only the first
		// test checks, using controller.setup() directly.
		NativeLibrary.calls.clear();
	}

	private MySurfaceView glView() {
		return ReflectionHelpers.getField(activity, "mGLView");
	}

	@Test
	public void startShowsFullscreenGameWithHiddenBanner() {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the activity starts; with no phone type, the test expects bIsPad to be true.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		activity = controller.setup().get();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view's first child is the layout that holds both the GL view and the banner.
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		assertSame(layout, glView().getParent());
		assertSame(layout, activity.adView.getParent());
		int[] rules = ((RelativeLayout.LayoutParams) activity.adView.getLayoutParams()).getRules();
		// getRules is indexed by verb, so RelativeLayout.TRUE at ALIGN_PARENT_TOP means the banner
		// is pinned to the top of the layout.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(View.GONE, activity.adView.getVisibility());
		assertTrue(NativeLibrary.calls.contains("nativeInitActivity()"));
		assertTrue(activity.bIsPad);
	}

	@Test
	public void fontIsCopiedToTheDataFolder() throws Exception {
		File dir = new File("/data/data/com.dalroren.speedmoto2");
		// The copy writes into the app's data folder, so the folder must exist first.
		dir.mkdirs();
		setup();
		File font = new File(dir, "droidsans.ttf");
		// Deleting the font first makes the byte comparison prove that this copy wrote it.
		font.delete();
		assertTrue(MyActivity.copyFileFromRawToSdcard(activity));
		// The raw resource is read from the source tree, relative to the directory the tests run
		// in.
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/droidsans.ttf").toPath()),
				Files.readAllBytes(font.toPath()));
	}

	@Test
	public void rendererCallbacksReachTheNativeGame() {
		// With external storage mounted, the expected nativeInit call carries true as its first
		// argument.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setup();
		// The callbacks are called directly with null GL arguments; only the recorded native calls
		// are checked.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeInit(true, " + activity.getApplicationInfo().sourceDir + ")",
				"nativeResize(800, 480)", "nativeRender()"), NativeLibrary.calls);
	}

	@Test
	public void tiltSendsMinusXThenYOnceRotatedAndStopsWhilePaused() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		setup();
		SensorEventBuilder event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 3}).setTimestamp(1);
		shadowOf(sensors).sendSensorEventToListeners(event.build());
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		shadowOf(sensors).sendSensorEventToListeners(event.build());
		controller.pause();
		// The expected list has no sensor call between nativePause and nativeResume, so an event
		// sent while paused must record nothing.
		shadowOf(sensors).sendSensorEventToListeners(event.build());
		controller.resume();
		shadowOf(sensors).sendSensorEventToListeners(event.build());
		assertEquals(Arrays.asList("nativeSensorChange(-1.0)", "nativeSensorChange(2.0)", "nativePause()",
				"nativeResume()", "nativeSensorChange(2.0)"), NativeLibrary.calls);
	}

	@Test
	public void pauseResumeAndBackReachTheNativeGame() {
		setup();
		controller.pause();
		// Pausing hides the GL view and resuming shows it again, and each also reaches the native
		// game once.
		assertEquals(View.GONE, glView().getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, glView().getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// A repeated back press, with repeat count 1, must not send a second nativeReturn; only
		// one appears in the expected list.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1));
		// Keys other than back are not handled, so onKeyDown returns false.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeReturn()"),
				NativeLibrary.calls);
	}

	@Test
	public void showAdShowsAndHidesTheBanner() {
		setup();
		// The banner change is checked only after idling the main looper.
		renderer.ShowAd(true);
		idle();
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		assertTrue(activity.adView.isEnabled() && activity.adView.isClickable());
		ViewGroup layout = (ViewGroup) activity.adView.getParent();
		// Being the last child puts the banner after the GL view in drawing order, so it is drawn
		// over it.
		assertSame(activity.adView, layout.getChildAt(layout.getChildCount() - 1));
		renderer.ShowAd(false);
		idle();
		assertEquals(View.GONE, activity.adView.getVisibility());
		assertFalse(activity.adView.isEnabled() || activity.adView.isClickable());
	}

	@Test
	public void selfAdShowsAndHidesTheHomeAds() {
		setup();
		renderer.OnShowSelfAd(true);
		// No idle is needed here because runOnUiThread runs at once on the main thread, whereas
		// hiding uses post and does need idle.
		assertSame(activity.findViewById(android.R.id.content), CCHomeAds.homeAdsView.getParent());
		assertEquals(View.VISIBLE, CCHomeAds.homeAdsView.getVisibility());
		renderer.OnShowSelfAd(false);
		idle();
		assertEquals(View.GONE, CCHomeAds.homeAdsView.getVisibility());
	}

	@Test
	public void twitterOpensOneDialogOnTheStatusUrl() {
		setup();
		activity.ShowTwitter();
		idle();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof Twitter_Dialog && first.isShowing());
		WebView page = (WebView) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
		// The status text is percent-encoded in the URL, so the space becomes %20.
		assertEquals("http://twitter.com/?status=Twitter%20Post", shadowOf(page).getLastLoadedUrl());
		// A second call dismisses the first dialog and shows a new one, so only one is showing at
		// a time.
		activity.ShowTwitter();
		idle();
		assertFalse(first.isShowing());
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void musicPlaysAtTheVolumeAndDateIsToday() {
		// Sets Robolectric's clock to the real time, so the date the renderer reports can be
		// compared with today's Calendar.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		setup();
		assertTrue(renderer.GetMusicSize() > 0);
		MediaPlayer[] players = ReflectionHelpers.getField(renderer, "mediaPlayer");
		// Id 12 starts none of the three players, while ids 13 to 15 map to players 0 to 2.
		renderer.playSound(12, false);
		for (MediaPlayer player : players) {
			assertFalse(player.isPlaying());
		}
		for (int id = 13; id <= 15; id++) {
			renderer.playSound(id, false);
			assertTrue(players[id - 13].isPlaying());
			// Left volume is GetMusicSize divided by 10; for example, a size of 5 gives 0.5.
			assertEquals(renderer.GetMusicSize() / 10.0f, shadowOf(players[id - 13]).getLeftVolume(), 0);
		}
		renderer.stopSound(14);
		assertFalse(players[1].isPlaying());
		renderer.resumeSound(14);
		assertTrue(players[1].isPlaying());
		// SetMusic(4) sets every player's right volume to 0.4, on the same tenth scale.
		renderer.SetMusic(4);
		for (MediaPlayer player : players) {
			assertEquals(0.4f, shadowOf(player).getRightVolume(), 0);
		}
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), renderer.GetYear());
		// Calendar's month is zero-based, so January compares as 0.
		assertEquals(today.get(Calendar.MONTH), renderer.GetMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), renderer.GetDay());
	}

	@Test
	public void exitGoesHomeAndEndsTheProcess() {
		setup();
		// The security manager turns System.exit into an exception carrying the status, so the
		// test can see status 0 without ending the JVM; checkPermission is left empty so that no
		// other permission check fails.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			renderer.OnExit();
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The flags are compared as a whole, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}

	@Test
	public void moreGamesShowsTheHomeAds() {
		setup();
		ReflectionHelpers.callInstanceMethod(renderer, "OnMoreGames");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGames.class.getName(), intent.getComponent().getClassName());
		// The started intent is run as a new MoreGames activity, and the home-ads view must then
		// belong to it.
		MoreGames moreGames = Robolectric.buildActivity(MoreGames.class, intent).setup().get();
		// CCHomeAds builds a new view when the activity differs, so the view's context is this
		// MoreGames instance.
		assertSame(moreGames, CCHomeAds.homeAdsView.getContext());
		assertEquals(View.VISIBLE, CCHomeAds.homeAdsView.getVisibility());
	}

	@Test
	public void goToMarketOpensTheUrl() {
		setup();
		String url = "market://details?id=com.dalroren.speedmoto2";
		ReflectionHelpers.callInstanceMethod(renderer, "OnGoToMarket", ClassParameter.from(String.class, url));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The URL passes through unchanged as the data of a VIEW intent.
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void selfAdValuesReachTheNativeGame() {
		setup();
		activity.InitOoOAd("icon.png", "thumb.png", "http://ads.example/game");
		activity.IsAdShow(false);
		// Each value reaches the native game unchanged and in call order.
		assertEquals(Arrays.asList("nativeInitAd(icon.png, thumb.png, http://ads.example/game)",
				"nativeSetAdShow(false)"), NativeLibrary.calls);
	}
}
