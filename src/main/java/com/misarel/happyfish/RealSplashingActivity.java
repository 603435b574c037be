/*
 * Launch screen that applies startup extras to StartupConfig, shows logos and a looping progress
 * bar, and runs ReslocStartupTask to set up the ResourceLocator off the UI thread. When the
 * locator's startup() succeeds, MainActivity starts with the same extras and the splash finishes;
 * a null locator or an exception from startup() ends the process. For the Baidu channel, onCreate
 * skips showSplashView, and with it the timer and the task. onDestroy cancels both and clears the
 * static instance.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.happyfish.utils.LogUtils;
import com.misarel.poseidon.MetaInfo;
import com.misarel.poseidon.ResourceLocator;

import java.util.Timer;
import java.util.TimerTask;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class RealSplashingActivity extends Activity implements OnNotchCallBack {
	
	private final static String TAG = RealSplashingActivity.class.getName();
	
	/**
	 * Built once from a copy of the first launch intent and kept across later creations; other
	 * code may replace it through setRestartIntent.
	 */
	private static PendingIntent restartIntent = null;
	/**
	 * Points at the live splash between onCreate and onDestroy and is null otherwise; the notch
	 * listener reads it.
	 */
	private static RealSplashingActivity _instance;
	public static PendingIntent getRestartIntent(){
		return restartIntent;  
	}
	
	public static RealSplashingActivity getInstance(){  
		return _instance;  
	}   
		
	public static void setRestartIntent(PendingIntent newIntent){  
		restartIntent = newIntent;  
	}
	
	/**
	 * Becomes true once extraction starts and is never reset in this class.
	 */
	public static Boolean isDepressFirstIn = false;
	ReslocStartupTask task = null;
	/**
	 * Created with the activity on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	Handler mHandler = new Handler();
	ProgressBar mProgress = null; 
	TextView textProgress = null;
	Timer mTimer = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats on every resume, such as a return from another app, and is skipped while
		// getInstance returns null.
		ResourceLocator resloc = ResourceLocator.getInstance();
		if (resloc != null) {
			resloc.checkDialog();
		}
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_instance = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.splashing);

		setNotchListener();

		LogUtils.log("RealSplashingActivity onCreate");

		if(restartIntent==null) {
			// FLAG_IMMUTABLE is given because Android 12 and later reject PendingIntents that have
			// no mutability flag.
			restartIntent = PendingIntent.getActivity(getBaseContext(),  
					0, new Intent(getIntent()), PendingIntent.FLAG_IMMUTABLE);
		}
		
		// The activity's own intent is checked before the application's start intent, and the
		// break means only the first bundle found is applied.
		Intent[] intents = { this.getIntent(), MainApplicationWrapper.getStartIntent() };
		for (Intent intent : intents) {
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					StartupConfig.update(bundle);
					break;
				}
			}
		}
		
		AppActivityManager.getInstance().onCreateWhenSplashing(this);
		if(!StartupConfig.isSDKBaiDuEnabled()) {//百度渠道不在此处显示SplashView
			showSplashView();  
		}
	}
	
	/**
	 * Besides setting views, this creates the timer and starts extraction, so each call makes a
	 * new timer and task and overwrites the fields that held the previous ones.
	 */
	public void showSplashView(){
		final ImageView platformLogo = findViewById(R.id.platformLogoView);
		// isHavePlatformLogo counts Baidu too, so this extra check keeps the logo hidden for that
		// channel.
		if(this.isHavePlatformLogo() && !StartupConfig.isSDKBaiDuEnabled()) {
			platformLogo.setVisibility(View.VISIBLE);
		} else {
			platformLogo.setVisibility(View.INVISIBLE);
		}	
		
		TextView gameDeclaration = findViewById(R.id.textGameDeclaration);
		TextView publishDeclaration = findViewById(R.id.textPublishDeclaration);
		if(ApplicationActivity.isUseCnLanguange()) {
			gameDeclaration.setVisibility(View.VISIBLE);
			publishDeclaration.setVisibility(View.VISIBLE);
		}
		else {
			gameDeclaration.setVisibility(View.INVISIBLE);
			publishDeclaration.setVisibility(View.INVISIBLE);
		}

		final ImageView logoImage = findViewById(R.id.imageView1);
        // The Chinese-language flag wins. Otherwise the device locale decides by substring match,
        // so language "zh" with country "HK" falls through to logo_en.
        if (ApplicationActivity.isUseCnLanguange()) { 
        	logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_cn));
        } else {
            if (MetaInfo.getLanguage().contains("zh")
                    && MetaInfo.getCountry().contains("CN")) {
            	logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_cn));
            } else if (MetaInfo.getLanguage().contains("zh")
                    && MetaInfo.getCountry().contains("TW")) {
            	logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_tw));
            } else {
            	logoImage.setImageDrawable(getResources().getDrawable(R.drawable.logo_en));
            }
        }
        
        
        //显示游戏进度条
  		textProgress = findViewById(R.id.textProgress);
		textProgress.setText("");
		
        mProgress = findViewById(R.id.progressBar1);
		// Ticks every 500 ms on the Timer thread, until onDestroy, and posts each tick to mHandler,
		// so the ProgressBar changes on the UI thread.
		mTimer = new Timer();  
		TimerTask mTimerTask = new TimerTask() 
		{    
			@Override    
			public void run() 
			{
				mHandler.post(new Runnable() 
				{
		    		@Override
		    		public void run() 
		    		{        				        			
		    			// With a max of 100, the bar goes 0, 10 and up to 100; then 110 exceeds
		    			// the max and wraps to 0, one cycle every 5.5 seconds.
		    			int pro = mProgress.getProgress() + 10;        				        			
		    			if(pro > mProgress.getMax())
		    			{
		    				pro = 0;
		    			}
		    			mProgress.setProgress(pro);        			
		    		}    
		    	});    
			}   
		};
		mTimer.schedule(mTimerTask, 500, 500);
		
		if(!StartupConfig.isSDKBaiDuEnabled()) {
			//设置平台的logo图标（只显示3秒）  
			mHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(isHavePlatformLogo())
					{
						platformLogo.setVisibility(View.INVISIBLE);
					}
				}
			}, 3000);
		}

		
		// Extraction starts only after textProgress and mProgress are looked up, because the
		// task's progress callback writes to textProgress.
		startExtractApk();
		OfferwallManager.getInstance().initWhenSplashingActivity(this);

	}
	
	
	void startExtractApk()
	{

		task = new ReslocStartupTask();
		task.execute((Void[]) null);
		isDepressFirstIn = true;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		_instance = null;
		if(mTimer!=null) {
			// Stops later ticks, though a tick already posted to mHandler may still run once.
			mTimer.cancel();
		}
		if(task!=null) {
			// After cancel, AsyncTask skips onPostExecute, so a destroyed splash never starts
			// MainActivity or exits the process.
			task.cancel(true);
		}
	}
	
	
	/**
	 * True when any of the nine channel flags is on.
	 */
	private boolean isHavePlatformLogo()
	{
		boolean isExist = false;
		if(StartupConfig.isKakaoEnabled() || StartupConfig.isSDK360Enabled() 
				|| StartupConfig.isSDKBaiDuEnabled() || StartupConfig.isSDKUCEnabled()
				|| StartupConfig.isSDKWanDouJiaEnabled() || StartupConfig.isSDKEGameEnabled()
				|| StartupConfig.isSDKBeetalkEnabled() || StartupConfig.isSDK91Enabled()
				|| StartupConfig.isSDKAZEnabled())
		{
			isExist = true;
		}
		
		return isExist;
	}

	/**
	 * 刘海屏回调
	 * @param property
	 */
	@Override
	public void onNotchPropertyCallback(NotchProperty property) {
	    int marginTop = property.getMarginTop();
	    int height = property.geNotchHeight();//刘海的高度
	    Rect rect = property.getNotchRect();//矩形尺寸
	    boolean isNotch = property.isNotch(); //是否为刘海屏

	    LogUtils.log("RealSplashingActivity onNotchPropertyCallback marginTop " + marginTop);
	    LogUtils.log("RealSplashingActivity onNotchPropertyCallback height " + height);
	    LogUtils.log("RealSplashingActivity onNotchPropertyCallback left " + rect.left + " top " + rect.top + " right " + rect.right + " bottom " + rect.bottom);
	    LogUtils.log("RealSplashingActivity onNotchPropertyCallback isNotch " + isNotch);
	}

	/**
	 * 设置刘海屏监听
	 */
	public void setNotchListener(){
		// From API 28, the call waits for the first window-insets pass, and the listener removes
		// itself so the full-screen call happens only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //如果系统级别28及以上
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
					NotchTools.getFullScreenTools().fullScreenUseStatus(_instance, _instance);
					return insets;
				}
			});
		} else {
			NotchTools.getFullScreenTools().fullScreenUseStatus(this, this);
		}
	}


	/**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

	class ReslocStartupTask extends AsyncTask<Void, Void, ResourceLocator>
	{
		@Override
		protected ResourceLocator doInBackground(Void... params)
		{
			// Runs on the background thread until init returns; its result, possibly null, goes to
			// onPostExecute on the UI thread.
			return ResourceLocator.init(RealSplashingActivity.this, new ResourceLocator.UpdateProgressCallback(mHandler)
			{
				@Override
				public void update(int progress, int max)
				{
					// A zero max clears the text instead of dividing. Otherwise, progress 25 of
					// 200 gives 12.5, which is passed to extract_tips3 as a float format argument.
					if (max == 0)
					{
						textProgress.setText("");
					}
					else
					{
						float percent = ((float)progress / (float)max) * 100f;
						String progressString = RealSplashingActivity.this.getString(R.string.extract_tips3, percent);
						textProgress.setText(progressString);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(ResourceLocator resloc)
		{
			super.onPostExecute(resloc);
			if (resloc != null)
			{
				try
				{
					// When startup() returns false, nothing follows and the splash stays on
					// screen.
					if (resloc.startup())
					{
						// The game screen is hosted by MainActivity.
						Intent intent = new Intent(RealSplashingActivity.this, MainActivity.class);
						Intent currentIntent = RealSplashingActivity.this.getIntent();
						if (currentIntent != null)
                		{
                			Bundle bundle = currentIntent.getExtras();                			                			
                			if(bundle != null)
                			{                			                			
                				// Launch extras are forwarded so the game screen sees the same
                				// startup data.
                				intent.putExtras(bundle);
                			}
                		}
						RealSplashingActivity.this.startActivity(intent);
						RealSplashingActivity.this.finish();
					}
				}catch(Exception e){
					LogUtils.e("startup() failed", e);
					System.exit(0);
				}
			}
			else
			{
				Toast.makeText(RealSplashingActivity.this, "init() failed", Toast.LENGTH_LONG).show();
				System.exit(0);
			}
		}
	}
}
