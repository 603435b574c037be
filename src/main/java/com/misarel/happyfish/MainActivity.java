/*
 * Runs the whole app in one Activity that swaps screens, which are ActivityViewBase objects built
 * by reflection. onCreate records the first live instance in static fields, sets up notch and
 * full-screen handling, keeps the screen on, builds a restart PendingIntent and shows
 * SplashingActivity. Later, toApplicationActivity checks resources, loads native libraries and
 * switches to ApplicationActivity. Each lifecycle, input and result callback is forwarded to the
 * view held in curView, and isInPause lets SwitchToView decide whether a new view is resumed at
 * once.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.misarel.android.MainActivityHolder;
import com.misarel.happyfish.Debug.AppLifeTimeMgr;
import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.jira.MainApplicationWrapper;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.NotchInfo;
import com.misarel.poseidon.ResourceLocator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import notchtools.geek.com.notchtools.NotchTools;
import notchtools.geek.com.notchtools.core.NotchProperty;
import notchtools.geek.com.notchtools.core.OnNotchCallBack;

public class MainActivity extends Activity implements OnNotchCallBack{
    private static final String TAG = MainActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		Log.d(TAG, "SDK_INT: " + Build.VERSION.SDK_INT + " targetSdkVersion: " + this.getApplicationInfo().targetSdkVersion);

        // A non-null static mActivity means an instance already ran onCreate in this process; this
        // one reports both pid/tid pairs to DC as AppActError and returns with no view, notch
        // setup or restart intent. super.onCreate must still be called, or Android throws.
        if (mActivity != null)
        {
            final int newPid = android.os.Process.myPid();
            final int newTid = android.os.Process.myTid();
            Map<String, String> extInfo = new HashMap<String, String>();
            extInfo.put("t0", "mActivity_"+mActivity);
            extInfo.put("t1", "cur_"+this);
            extInfo.put("t2",""+mProcessId);
            extInfo.put("t3",""+mThreadId);
            extInfo.put("t4", ""+newPid);
            extInfo.put("t5", ""+newTid);
            DCProcessor.sendDCForJava("Update", "AppActError", extInfo);

            Log.w(TAG, "onCreate twice ,return, pid:"+mProcessId+",tid:"+mThreadId+",newPid:"+newPid+",newTid:"+newTid);
            super.onCreate(savedInstanceState);
            return;
        }

        // Set only by the first instance and not reset anywhere in this class, so getCurActivity
        // keeps returning it even after it is destroyed.
        mActivity = this;
        mProcessId = android.os.Process.myPid();
        mThreadId = android.os.Process.myTid();

        // Keeps only the first launch intent; later creations do not replace it.
        if(MainApplicationWrapper.getStartIntent()==null){
            MainApplicationWrapper.setStartIntent(getIntent());
        }
        MainActivityHolder.setActivity(this);

		super.onCreate(savedInstanceState);
		setNotchListener();
        keepScreenOn();

		// Built once per process from a copy of the launch intent; FLAG_CANCEL_CURRENT replaces
		// any matching pending intent, and Android 12 and above require either FLAG_MUTABLE or
		// FLAG_IMMUTABLE to be given.
		if(restartIntent == null){
			restartIntent = PendingIntent.getActivity(
					this.getBaseContext(), 0,
					new Intent(this.getIntent()),
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
		}

        //先到Spalsh界面再跳到internal界面
        DCProcessor.postAppLoadStepToDC(15);
        // Splash comes first; the step values posted to DCProcessor here and in
        // toApplicationActivity (15, then 80 and 85) rise as loading advances.
        SwitchToView(SplashingActivity.class);
	}

    @Override
    protected void onStart() {
        super.onStart();
        if(curView!=null) curView.onStart();
    }

    @Override
	protected void onResume() {
		Log.d(TAG, "onResume");
        hideBottonUIMenu();
		super.onResume();
        isInPause = false;
        if(curView!=null) curView.onResume();
	}

	/**
	 * IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and the LAYOUT_
	 * flags lay content out as if the bars were absent so it does not shift when they appear.
	 */
	protected void hideBottonUIMenu() {
		//隐藏虚拟按键，并且全屏
		this.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
        isInPause = true;
        if(curView!=null) curView.onPause();
	}

    @Override
    protected void onStop() {
        super.onStop();
        if(curView!=null) curView.onStop();
    }

	@Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if(curView!=null) curView.onDestroy();
        // quit runs for every instance that is destroyed, including one that returned early from
        // onCreate.
        MainApplicationWrapper.quit();
    }
	
    /**
     * These forwarders drop the runnable when no view is set yet.
     */
    public void runOnGLThread(Runnable r) {
        if(curView!=null) curView.runOnGLThread(r);
    }
    public void queueEventOnGLThread(Runnable r) {
        if(curView!=null) curView.queueEventOnGLThread(r);
    }
    public void queueEventOnGLThread(Runnable runnable, int delayMillis) {
        if(curView!=null) curView.queueEventOnGLThread(runnable, delayMillis);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the view handles it.
        setIntent(intent);
        if(curView!=null) curView.onNewIntent(intent);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode+","+resultCode+","+data);
        super.onActivityResult(requestCode,resultCode,data);
        if(curView!=null) curView.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        if(curView!=null) curView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus){
            // Full-screen status is applied again each time the window regains focus.
            NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        }
        super.onWindowFocusChanged(hasFocus);
        if(curView!=null) curView.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(curView!=null) curView.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets the first chance at a key press; true consumes it, otherwise the default
        // handling runs.
        if(curView!=null && curView.onKeyDown(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        // Falls back to the default back action, which finishes the activity, only when the view
        // does not handle it.
        if(curView!=null && curView.onBackPressed()){
            // 被执行了
        }else{
            super.onBackPressed();
        }
    }

    public static Activity getCurActivity() {
        return mActivity;
    }
    /**
     * Shared by all instances in the process, which is how onCreate detects a second creation.
     */
    private static MainActivity mActivity;
    private static int mProcessId;
    private static int mThreadId;


    @Override
    public void onNotchPropertyCallback(NotchProperty notchProperty) {
        NotchInfo.setNotchProperty(notchProperty);
    }

    public void setNotchListener(){
        // On API 28 and above the cut-out details come with window insets, so setup waits for the
        // first insets and then removes the listener so later inset passes do not repeat it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    //堵塞机制  防止多次回调
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    // api 大于等于28，直接调用NotchTools的全面屏模式
                    NotchTools.getFullScreenTools().fullScreenUseStatus(MainActivity.this,MainActivity.this);
                    // Insets are returned unchanged, so normal inset handling still applies.
                    return insets;
                }
            });
        }else {
            //使用回调
            NotchTools.getFullScreenTools().fullScreenUseStatus(this,this);
        }
    }

	private static PendingIntent restartIntent;
	/**
	 * Starts false, so the first SwitchToView in onCreate resumes the splash view at once, and the
	 * activity's own onStart and onResume then forward onStart and onResume to it again.
	 */
	private boolean isInPause = false;

	private void keepScreenOn() {
        //保持屏幕常亮
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	public static PendingIntent getRestartIntent() {
		return restartIntent;
	}

    /**
     * Returns the first child of the decor view, or null if it has none.
     */
    public View getView(){
        ViewGroup vg = (ViewGroup)this.getWindow().getDecorView();
        return vg.getChildAt(0);
	}

    void toApplicationActivity() {
        Log.d(TAG, "toApplicationActivity");
        ResourceLocator resLoc = ResourceLocator.getInstance();
        // If base resources are incomplete it returns without switching, leaving the splash view
        // on screen.
        if (!resLoc.checkBaseResFull()){
            return;
        }
        DCProcessor.postAppLoadStepToDC(80);
        Log.d(TAG, "loadNativeLibraries");
        resLoc.loadNativeLibraries();
        DCProcessor.postAppLoadStepToDC(85);
        Log.d(TAG, "loadNativeLibraries finished");
        resLoc.notifyNativeConfigChanged();
        Log.d(TAG, "loadNativeLibraries notifyNativeConfigChanged");
        // A leftover simulated account blocks startup unless isReserve1 is set; the dialog cannot
        // be dismissed by touch or back, so the way out is one of the two buttons, and both quit.
        if (AppLifeTimeMgr.getInstance().isLastSimAccount() && !StartupConfig.isReserve1()){
            Log.d(TAG, "上一次有模拟数据，请先清除数据");
            AlertDialog.Builder bd = new AlertDialog.Builder(MainActivity.this);
            bd.setMessage("上一次有模拟数据，请先清除数据");
            bd.setPositiveButton("清除数据并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainApplicationWrapper.clearUserData();
                    MainApplicationWrapper.quit(); //直接退出
                }
            });
            bd.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainApplicationWrapper.quit(); //直接退出
                }
            });
            AlertDialog ad = bd.create();
            ad.setCanceledOnTouchOutside(false);
            ad.setCancelable(false);
            ad.show();
            return;
        }
        SwitchToView(ApplicationActivity.class);
    }

    /**
     * Needs a constructor taking a MainActivity; any failure, including a class that is not an
     * ActivityViewBase, is rethrown unchecked before the old view is touched, so the current view
     * stays as it was.
     */
    public void SwitchToView(Class<?> type) {
        Log.d(TAG, "SwitchToView:" + type);
        ActivityViewBase activityView = null;
        try {
            Constructor<?> c = type.getDeclaredConstructor(MainActivity.class);
            activityView = (ActivityViewBase)c.newInstance(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // The old view is stopped and destroyed before the new one is created; the new one then
        // gets onCreate and onStart, and onResume only while the activity is not paused, otherwise
        // the activity's next onResume resumes it.
        if(curView!=null) {
            curView.onStop();
            curView.onDestroy();
        }
        curView = activityView;
        curView.onCreate();
        curView.onStart();
        if(!isInPause) curView.onResume();
    }

    /**
     * Null until the first SwitchToView; every forwarder checks it.
     */
    private ActivityViewBase curView;

}
