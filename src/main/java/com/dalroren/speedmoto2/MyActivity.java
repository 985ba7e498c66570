/*
 * Hosts the game's full-screen landscape OpenGL view and passes accelerometer tilt and billing
 * results into native code through JNI, while exposing public methods for purchases, ads and
 * sharing. onCreate builds a layout holding the GL view and an ad banner, registers the
 * accelerometer listener, copies a bundled font file, calls nativeInitActivity, and creates the
 * billing service and its purchase observer. A purchase starts in OnOpenBuyCoinsUi, which records
 * the chosen index in nPurchaseItemID and bPurchaseGold; the observer's callbacks later read and
 * reset those fields and report success or failure to native code. Ad visibility and dialog
 * changes are posted to Handlers created with the activity, so they run on that thread's looper
 * rather than the caller's.
 */
package com.dalroren.speedmoto2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.twitter.Twitter_Dialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;

@SuppressLint("NewApi")
public class MyActivity extends Activity{

    /**
     * Set in onCreate and null until then; MyRenderer reaches the activity only through this
     * static field.
     */
    public static MyActivity mainActivity	= null;
    AdView adView;
	static {
		// Loaded when the class initializes, so the native methods declared at the bottom are
		// bound before onCreate calls nativeInitActivity.
		System.loadLibrary("openal");		
		System.loadLibrary("JNIMain");		
	}
	private GLSurfaceView mGLView;	
	
	private final int TIME=500;
	private Timer mTimer;
	private boolean bFlag=false;
	
	/**
	 * Latest raw accelerometer readings, written by the sensor listener; only one axis is passed
	 * on to native code.
	 */
	private float x,y,z;
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener lsn;
	private Object object;
	
	boolean bLastShowAd=false;
	
	final Handler adsHandler = new Handler();
	final Handler twitterHandler = new Handler();
    private Twitter_Dialog twitterDialog = null;
    
    /**
     * Becomes true the first time the sensor listener sees a display rotation other than
     * ROTATION_0, and nothing resets it, so tilt input stays on the y axis from then on.
     */
    boolean bRotateScreen=false;
    /**
     * Set at the end of onCreate when getPhoneType returns PHONE_TYPE_NONE.
     */
    boolean bIsPad=false;
    
    
    @Override
    protected  void onStart()
    {
        super.onStart();
        
        // Refills the product-id table that OnOpenBuyCoinsUi indexes.
        initPurchaseItem();
        ResponseHandler.register(mDungeonsPurchaseObserver);
    }

    @Override
    protected  void onStop()
    {
    	super.onStop();
    	// Paired with the register call in onStart.
    	ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }

    @Override
      protected  void onDestroy() 
    {
    	super.onDestroy();
    	// Releases the billing service created in onCreate.
    	mBillingService.unbind();
    }
    
    
    
    private Handler mHandler;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private BillingService mBillingService;
    /**
     * Starts true and is cleared by onBillingSupported for an unsupported inapp result or for any
     * other type; while false, OnOpenBuyCoinsUi reports failure to native code instead of
     * requesting a purchase.
     */
    boolean bBillSupport=true;
    /**
     * Together with nPurchaseItemID this describes the one pending purchase: set by
     * OnOpenBuyCoinsUi and cleared on success, cancel or failure, with -1 meaning none.
     */
    private boolean bPurchaseGold=false;
    /**
     * Indexed by the native buy index; its length of 13 matches the 0 to 12 bounds check in
     * OnOpenBuyCoinsUi.
     */
    private String[] strPurchaseItem=new String[13];
    
    private int nPurchaseItemID=-1;
    
    /**
     * Maps each native buy index to the product id sent to billing, e.g. OnOpenBuyCoinsUi(3)
     * requests strPurchaseItem[3]; native code later gets back the index, not the id.
     */
    private void initPurchaseItem()
    {
    	strPurchaseItem[0]="speedmoto2_15000";
    	strPurchaseItem[1]="speedmoto2_26500";
    	strPurchaseItem[2]="speedmoto2_56000";
    	strPurchaseItem[3]="speedmoto2_125000";
    	strPurchaseItem[4]="speedmoto2_395000";
    	strPurchaseItem[5]="speedmoto2_1000000";
    	
    	strPurchaseItem[6]="speedmoto2_30";
    	strPurchaseItem[7]="speedmoto2_53";
    	strPurchaseItem[8]="speedmoto2_110";
    	strPurchaseItem[9]="speedmoto2_250";
    	strPurchaseItem[10]="speedmoto2_950";
    	strPurchaseItem[11]="speedmoto2_1650";
    	strPurchaseItem[12]="speedmoto2_ad";
    }
    
    
    /**
     * Receives billing callbacks registered through ResponseHandler and bridges them to native
     * code and the activity's pending-purchase fields; it is built with mHandler in onCreate.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(MyActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i("PurchaseObserver",  "supported: " + supported);
            // Only the inapp type or a null type can set bBillSupport to true; a subs result or
            // any other type turns it off, making later buy requests fail immediately.
            if (type == null || type.equals("inapp")) 
            {
                if (supported) 
                {
                   bBillSupport=true;
                   System.out.println("==========bBillSupport = true");
                } 
                else 
                {
                	bBillSupport=false;
                	System.out.println("==========bBillSupport = false");
                }
            } 
            else if (type.equals("subs")) 
            {
            	bBillSupport=false;
            	System.out.println("==========UBSCRIPTION ");
            } 
            else 
            {
            	bBillSupport=false;
            	System.out.println("==========NULL TYPE ");
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i("PurchaseObserver", "onPurchaseStateChange() itemId: " + itemId + " "
                    + purchaseState);

            // Only PURCHASED states are acted on; every other state is just logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED) 
            {
            	Log.i("PurchaseObserver", "onPurchaseStateChange() PurchaseState.PURCHASED ");
            	// Success is reported only when a request is pending and the returned id matches
            	// the one requested, so a purchase of another product, or one arriving after the
            	// fields were cleared, is ignored; e.g. a purchase of strPurchaseItem[4] calls
            	// nativeOnBuySuccess(4).
            	if(bPurchaseGold && nPurchaseItemID >= 0
            			&& nPurchaseItemID < strPurchaseItem.length
            			&& strPurchaseItem[nPurchaseItemID].equals(itemId))
            	{
            		nativeOnBuySuccess(nPurchaseItemID);
            		// Clearing both fields means a repeated PURCHASED callback for the same item
            		// does not credit it again.
            		bPurchaseGold = false;
            		nPurchaseItemID = -1;
            	}            	
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) 
        {
            Log.d("------------", request.mProductId + ": " + responseCode);
            // RESULT_OK leaves the pending fields set, so completion waits for
            // onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                Log.i("-----------------", "purchase was successfully sent to server");
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
                Log.i("PurchaseObserver", "user canceled purchase");
                // Cancellation and every other non-OK code both drop the pending purchase before
                // the native failure UI is shown, so a later PURCHASED callback for it is ignored.
                bPurchaseGold = false;
                nPurchaseItemID = -1;
                nativeOnBuyFailUI();
            } 
            else 
            {
                Log.i("---------------", "purchase failed");
                bPurchaseGold = false;
                nPurchaseItemID = -1;
                nativeOnBuyFailUI();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Restore results are only logged; nothing is credited here.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                Log.d("PurchaseObserver", "completed RestoreTransactions request");
            } 
            else 
            {
                Log.d("PurchaseObserver", "RestoreTransactions error: " + responseCode);
            }
        }
    }
    
	
    /**
     * Window features must be requested before setContentView, and the GL view is added to the
     * layout before the banner so the banner draws above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainActivity = this;
               
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // onPause, onResume and onKeyDown cast mGLView back to MySurfaceView, so it must stay that
        // type.
        mGLView = new MySurfaceView(this);
        
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

        // ad banner sits in the top right corner above the game view
        RelativeLayout adsLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        String[] keywords = new String[]{};
        AdRequest request = new AdRequest();
		// An empty keyword array yields an empty keyword set on the request.
		request.setKeywords(new HashSet<String>(Arrays.asList(keywords)));
        adView.loadAd(request);

        adsLayout.addView(mGLView);
        adsLayout.addView(adView, lp2); 

        this.setContentView(adsLayout);
        // Queued rather than run directly, so the banner is hidden only after onCreate returns and
        // the layout exists.
        adsHandler.post(unshowAdsRunnable);
        twitterHandler.post(notwitter);
        object=new Object();
        
        
        sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);

        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        lsn = new SensorEventListener() {
        	public void onSensorChanged(SensorEvent e) 
        	{
        		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
				Display display = windowManager.getDefaultDisplay(); 
        		
        		if (display.getRotation() != Surface.ROTATION_0) 
        		{
        			bRotateScreen=true;
        		}
        		// Only one axis reaches native code: -x normally, y once a rotation has been seen;
        		// a reading of x = 2.5 on an unrotated display sends -2.5.
        		x = e.values[SensorManager.DATA_X];
        		y = e.values[SensorManager.DATA_Y];
        		z = e.values[SensorManager.DATA_Z];
        		
        		// on rotated displays the tilt axis is y instead of x
        		if(bRotateScreen)
        			nativeSensorChange(y);
        		else
        			nativeSensorChange(-x);
        		
        		
        	}
        	
        	public void onAccuracyChanged(Sensor s, int accuracy) {
        	}
        };
        
        // Paired with unregisterListener in onPause; onResume registers it again.
        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
        
        // The boolean result is ignored, so a failed copy does not stop onCreate.
        MyActivity.copyFileFromRawToSdcard(this);	
        
        // Runs after the content view, sensor listener and font copy, and before the billing
        // service is created.
        nativeInitActivity();
        
        mHandler = new Handler();
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        ResponseHandler.register(mDungeonsPurchaseObserver);
        
    	// Only logs on false; bBillSupport itself is set by the observer's onBillingSupported
    	// callback.
    	if (mBillingService.checkBillingSupported("inapp") == false) 
    	{
    		System.out.println("==========OnBuyFailUI4");
    	}
        
        System.out.println("========PromotoLoader.init() Finash!=======");
        
        TelephonyManager tlm =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        int phoneType = tlm.getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
        	bIsPad=true;
    }
    
   /*
    * copy the bundled font from raw resources into the app data directory
    */
   public static boolean copyFileFromRawToSdcard(Context context)
   {
      // Streams the raw resource into a file in the app's private data directory, replacing any
      // existing file; any exception returns false, and both streams are closed in finally
      // whatever the outcome.
      InputStream in = null;
      FileOutputStream out = null;
      try 
      {
    	  in = context.getResources().openRawResource(R.raw.droidsans);
    	  out=new FileOutputStream("/data/data/com.dalroren.speedmoto2/droidsans.ttf");
          byte[] buff = new byte[1024];
          int read = 0;
          // read returns -1 at end of stream, and each pass writes only the bytes actually read,
          // so a final partial chunk of 300 bytes is written as 300.
          while((read = in.read(buff)) != -1) 
          {
             out.write(buff, 0, read); 
          }
      }
      catch(Exception e) 
      {
    	  return false;
      }
      finally 
      {
         // Close errors are swallowed so the copy result is still returned.
         if(out != null)
         {
            try 
            {
               out.close();
            } 
            catch (IOException e) 
            {
            }
         }
         if(in != null) 
         {
            try 
            {
               in.close();
            } 
            catch (IOException e) 
            {
            }
         }
      }
      return true;
   }
   
   /**
    * When billing is unsupported it reports failure at once; otherwise it records the index as the
    * pending purchase and requests strPurchaseItem[index]. An index outside 0 to 12 does nothing
    * and sends no failure callback.
    */
   public void OnOpenBuyCoinsUi(int nBuyIndex) 
   {
	   Log.i("czx", String.valueOf(nBuyIndex));
	   if (bBillSupport == false) 
	   {
		   Log.i("czx", "fail");
		   nativeOnBuyFailUI();   
	   }
	   else
	   {
		   Log.i("czx", "out");
		   if(nBuyIndex>=0 && nBuyIndex<=12)
		   {
			   Log.i("czx", "in");
			   // Set before the request so the observer can match the later PURCHASED callback
			   // against this index.
			   bPurchaseGold = true;
			   nPurchaseItemID = nBuyIndex;
			   mBillingService.requestPurchase(strPurchaseItem[nBuyIndex],"inapp", null);
		   }
	   }
   }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Hides the GL view, tells native code, then stops sensor input; onResume reverses each
        // step.
        mGLView.setVisibility(View.GONE);
        ((MySurfaceView)mGLView).onPauseForNative();
        sensorMgr.unregisterListener(lsn);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        mGLView.setVisibility(View.VISIBLE);
        ((MySurfaceView)mGLView).onResumeForNative();
        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
        
    }
    
    
    /**
     * A first back press (repeat count 0) goes to native code and is consumed by returning true;
     * repeated back events and all other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		boolean bReturnValue = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{	
			((MySurfaceView)mGLView).onReturnForNative(); 	
		} 
		else 
		{
			bReturnValue = super.onKeyDown(keyCode, event);
		}
		return bReturnValue;


	}
    
    
    /**
     * Disables the banner and brings the GL view forward, then runs a 400 ms fade; fillAfter keeps
     * the final alpha of 0 after the animation ends.
     */
    private void HideAd()
    {
    	adView.setVisibility(View.GONE);
    	adView.setEnabled(false);
    	adView.setClickable(false);
    	mGLView.bringToFront();
    	AlphaAnimation disappear=new AlphaAnimation(1.0f, 0.0f);
        disappear.setDuration(400);
        disappear.setFillAfter(true);
        disappear.setInterpolator(new AccelerateInterpolator());
        adView.startAnimation(disappear);
    }
    
    /**
     * Mirror of HideAd: re-enables the banner, raises it above the GL view and fades it from alpha
     * 0 to 1 over 400 ms, keeping the end state.
     */
    private void ShowAd()
    {
    	adView.setVisibility(View.VISIBLE);
    	adView.setEnabled(true);
    	adView.setClickable(true);
    	adView.bringToFront();
    	AlphaAnimation showing=new AlphaAnimation(0.0f, 1.0f);
    	showing.setDuration(400);
    	showing.setFillAfter(true);
    	showing.setInterpolator(new AccelerateInterpolator());
        adView.startAnimation(showing);
    }
    
    /**
     * Only posts to adsHandler, so it can be called from any thread while the view changes run on
     * the handler's thread; MyRenderer.ShowAd calls it.
     */
    public void ShowAd(boolean bShow)
    {
    	if(bShow)
        {
        	adsHandler.post(showAdsRunnable);
        }
        else
        {
        	adsHandler.post(unshowAdsRunnable);
        }
    }
    
    final Runnable unshowAdsRunnable = new Runnable() 
    {
        public void run() {
        	HideAd();
        }
    };
    
    final Runnable showAdsRunnable = new Runnable() 
    {
        public void run() {
        	ShowAd();
        }
    };
    
    public void SubmitScore(int nScore)
    {
    }
	
	public void OpenScoreBoard ()
	{
	}
	
	/**
	 * Posts the dialog creation instead of building it directly, so callers need not be on the
	 * handler's thread.
	 */
	public void ShowTwitter()
	{
	        twitterHandler.post(twitter); 
	}
	
	final Runnable twitter = new Runnable() 
    {
        public void run() {
        	
          // A previous dialog is dismissed first, so at most one stays open.
          if(twitterDialog != null){  
              twitterDialog.dismiss(); 
              twitterDialog = null; 
            }
          twitterDialog = new Twitter_Dialog(mainActivity, "http://twitter.com/?status="+ Uri.encode("Twitter Post") );
          twitterDialog.show();
        }
     };
	
	final Runnable notwitter = new Runnable() 
    {
        public void run() {
        	
        }
     };
	
	public void IsAdShow(boolean bShowAd)
	{
		nativeSetAdShow(bShowAd);
	}
	public void InitOoOAd(String IconName, String ThumbName, String AdUrl)
	{
		nativeInitAd(IconName, ThumbName, AdUrl);
	}
	private native void nativeSensorChange(float value);
	private native void nativeInitActivity();
	private native void nativeInitAd(String IconName, String ThumbName, String AdUrl);
	private native void nativeSetAdShow(boolean bShowAd);
	/**
	 * Receives the buy index 0 to 12 of the completed purchase, e.g. 5 when strPurchaseItem[5] was
	 * bought.
	 */
	private native void nativeOnBuySuccess(int nBuyCount);
	private native void nativeOnBuyFailUI();
}
