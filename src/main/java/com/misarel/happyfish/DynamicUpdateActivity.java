/*
 * Runs the startup update screen as a forward-only sequence of steps: an optional OBB download,
 * then OBB unzip, then the dynamic resource update, then a hand-off to the application activity.
 * setStep moves to a step and starts its work. ObbUpdateHelper and ResourceLocator report progress
 * through onProcessUpdate and completion through onStepResult, which picks the next step. Progress
 * values are written on mHandler's thread, and a 500 ms timer turns them into a download speed. A
 * static _instance exposes the screen from onCreate until onDestroy.
 */
package com.misarel.happyfish;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misarel.happyfish.config.StartupConfig;
import com.misarel.happyfish.obbUpdate.ObbUpdateHelper;
import com.misarel.poseidon.DCProcessor;
import com.misarel.poseidon.MetaInfo;
import com.misarel.poseidon.ResourceDownloadDialog;
import com.misarel.poseidon.ResourceDownloader;
import com.misarel.poseidon.ResourceLocationConfig;
import com.misarel.poseidon.ResourceLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicUpdateActivity extends ActivityViewBase implements ObbUpdateHelper.ObbUpdateCallback {
    private static final String TAG = DynamicUpdateActivity.class.getSimpleName();

    /**
     * Bytes per megabyte, used for the size and speed text.
     */
    private static final float MbSize = 1024.0f * 1024.0f;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that span.
     */
    private static DynamicUpdateActivity _instance = null;
    public static DynamicUpdateActivity getInstance() {
        return _instance;
    }

    /**
     * The order of the constants matters: setStep accepts only a step whose ordinal is greater
     * than the current one.
     */
    public enum StepType{
        NotStart,
        DownloadObb,
        UnzipObb,
        DownloadDynamicUpdate,
        Finished,;
    }
    private StepType  mCurrentStep = StepType.NotStart;

    private MainActivity mContext;

    /**
     * Bound to the looper of the thread that builds this object; timer ticks and progress
     * callbacks are posted through it before they touch views.
     */
    Handler mHandler =  new Handler();

    public DynamicUpdateActivity(final MainActivity context)
    {
        super(context);
        mContext = context;

    }

    ProgressBar mProgress = null;
    TextView textDes = null;
    TextView textPercent = null;
    TextView textSize = null;
    TextView textSpeed = null;
    Button btnSkip = null;
    /**
     * Stays null unless showSkipUpdateDelay ran; mergeSoPatch checks this before cancelling.
     */
    Timer skipTimer = null;
    Timer timer = null;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        _instance = this;
        DCProcessor.postAppLoadStepToDC(55);
        // Any language string containing "zh" selects the first layout; all others get the second.
        if (MetaInfo.getLanguage().contains("zh"))
            mContext.setContentView(R.layout.dynamic_update);
        else
            mContext.setContentView(R.layout.dynamic_update_ml);

        // Views must be bound before startObbUpdate, because setStep writes to textDes right away.
        initView();

        startObbUpdate();


        // Checks download speed every 500 ms, starting after the first 500 ms, until onDestroy.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processUpdate();
                    }
                });
            }
        },500,500);
    }

    /**
     * The download size seen at the previous timer tick. Each download step resets it to 0, so the
     * first tick of a step measures from zero.
     */
    long m_llLastSecondDownloadSize = 0;
    long m_llDownloadCurSize = 0;
    long m_llDownloadTotalSize = 0;
    String m_strSpeed = "";
    /**
     * Step counter shown as "m_nStep/m_nMaxStep". With OBB enabled the titles read 1/3, 2/3 and
     * 3/3. Without OBB, m_nMaxStep becomes 1 and the last title is shown without a counter.
     */
    int m_nStep = 1;
    int m_nMaxStep = 3;



    private void setStep(StepType step){
        // Rejects any step that is not later than the current one, reports it and starts no work.
        // For example, after a skip has set Finished, a later download success that asks for
        // Finished again is rejected, so startNextProcedure runs only once.
        if(mCurrentStep.ordinal() >= step.ordinal()){
            Log.e(TAG,"step error, cur step:"+mCurrentStep + ",new step:"+step);
            Map<String, String> dicNative = new HashMap<String, String>();
            dicNative.put("t0", ""+mCurrentStep.toString());
            dicNative.put("t1", ""+step.toString());
            DCProcessor.sendDCForJava("Update","StepError",dicNative);
            return;
        }

        mCurrentStep = step;
        Map<String, String> dicNative = new HashMap<String, String>();
        dicNative.put("t0", ""+mCurrentStep.toString());
        DCProcessor.sendDCForJava("Update","setStep",dicNative);
        switch (mCurrentStep){
            case DownloadObb:
            {
                DCProcessor.postAppLoadStepToDC(60);
                textDes.setText(String.format(mContext.getString(R.string.SoUpdate_Title1),m_nStep+"/"+m_nMaxStep));
                ++m_nStep;
                m_llLastSecondDownloadSize = 0;

                // Passes this object as the ObbUpdateCallback, so the progress and result
                // callbacks below drive the next step.
                ObbUpdateHelper.getInstance().startDownloadObb(this);
            }
            break;

            case UnzipObb:
            {
                DCProcessor.postAppLoadStepToDC(65);
                textDes.setText(String.format(mContext.getString(R.string.SoUpdate_Title2),m_nStep+"/"+m_nMaxStep));
                ++m_nStep;
                ObbUpdateHelper.getInstance().startUnZip(this);
            }
            break;

            case DownloadDynamicUpdate:
            {
                DCProcessor.postAppLoadStepToDC(70);
                if(m_nMaxStep ==1) {
                    // With a single step, the title is shown without its first four characters
                    // instead of being formatted with a counter.
                    textDes.setText(
                            mContext.getString(R.string.SoUpdate_Title3).substring(4));
                }else {
                    textDes.setText(
                            String.format(mContext.getString(R.string.SoUpdate_Title3), m_nStep + "/" + m_nMaxStep));
                }
                m_llLastSecondDownloadSize = 0;
                m_llDownloadCurSize = 0;
                // The argument 2 only goes into log text; this call proceeds only if
                // ResourceLocator has already finished its request.
                checkTryToDynamicUpdate(2);
            }
            break;

            case Finished:
            {
                startNextProcedure();
            }
            break;
        }
    }

    private void startObbUpdate()
    {
        if(MetaInfo.isObbEnable()) {
            setStep(StepType.DownloadObb);
        }else{
            m_nMaxStep = 1;
            setStep(StepType.DownloadDynamicUpdate);
        }
    }

    public void checkTryToDynamicUpdate(int debugFrom){
        // Two guards run in order, the step first and then the request flag; either one failing
        // returns with only a log line.
        if(mCurrentStep != StepType.DownloadDynamicUpdate) {
            Log.d(TAG, "checkTryToDynamicUpdate ,but step not in DownloadDynamicUpdate ,debugFrom"+debugFrom);
            return;
        }

        if(!ResourceLocator.getInstance().isHaveRequestDynamicUpdate) {
            Log.d(TAG, "checkTryToDynamicUpdate ,but request not finish ,debugFrom"+debugFrom);
            return;
        }

        startDynamicUpdateReal();
    }

    private void startDynamicUpdateReal(){
        Log.d(TAG, "startDynamicUpdateReal");
        //show skip button delay...
        if (!ResourceLocator.getInstance().isHaveSoUpdate && !StartupConfig.getIsSmallApkLv2()) {
            showSkipUpdateDelay();
        }

        // Start time for the elapsed seconds sent on success; for example, 2,500,000,000 ns gives
        // "2.500".
        long nTime = System.nanoTime();
        if (ResourceLocator.getInstance().isNotHaveDynamicUpdate() && !StartupConfig.getIsSmallApkLv2()) {
            // With no dynamic update to fetch, the step is reported as a success at once and the
            // screen goes on to Finished.
            onStepResult(true, StepType.DownloadDynamicUpdate, "notHaveDynamicUpdate");
        } else {
            ResourceLocator.getInstance().checkAndDownloadResource(new ResourceDownloadDialog.ResourceDownloadResultCallback() {
                @Override
                public boolean onSuccessBeforeWriteLinkCfg(final ResourceLocationConfig curConfig, final ResourceLocator.ConfigSettings settings) {
                    // The value returned from mergeSoPatch goes back to ResourceLocator before it
                    // writes the link config.
                    return mergeSoPatch(curConfig, settings);
                }

                @Override
                public void onSuccess() {
                    ResourceLocator.getInstance().isBaseResFull = true;
                    onStepResult(true, StepType.DownloadDynamicUpdate, "downloadSucc");
                    double seconds = (System.nanoTime() - nTime) / 1000000000.0;
                    Map<String, String> dicNative = new HashMap<String, String>();
                    dicNative.put("t0", "" + String.format("%.3f", seconds));
                    dicNative.put("t1", ResourceLocator.getInstance().getCurConfigLinkContent());
                    DCProcessor.sendDCForJava("Update", "downloadSuccess", dicNative);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "checkAndDownloadResource onCancel");
                    // A cancel counts as success, so the screen still moves on to Finished.
                    onStepResult(true, StepType.DownloadDynamicUpdate, "downloadCancel");
                }

                @Override
                public void onFail(String msg) {
                    // A failure keeps the current step and only shows the error text, so the
                    // screen stays here.
                    onStepResult(false, StepType.DownloadDynamicUpdate, "downloadFail:" + msg);
                }
            });
        }
    }



    public void onProcessUpdate(long current,long total){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                m_llDownloadCurSize = current;
                m_llDownloadTotalSize = total;
                // Example: 3,145,728 of 10,485,760 bytes gives a ratio of 0.3, which is 30 on a
                // bar with a max of 100. The percent text reuses that number, so it reads as a
                // true percentage only when the max is 100.
                double ratio = (double)current / total ;
                double number = ratio * mProgress.getMax();
                mProgress.setProgress((int)number);
                String strPro = ((int)number) + "%";
                textPercent.setText(strPro);
                if(StepType.DownloadObb == mCurrentStep
                        || StepType.DownloadDynamicUpdate ==  mCurrentStep){
                    // For example, 3,145,728 of 10,485,760 bytes shows as "3.0M/10.0M".
                    String size = String.format("%.1fM/%.1fM",((float)current)/MbSize,((float)total)/MbSize);
                    textSize.setText(size);
                }else{
                    // During unzip, the size and speed text is cleared.
                    textSize.setText("");
                    textSpeed.setText("");
                }
            }
        });
    }

    private void processUpdate(){
        // No speed is shown until some bytes have been counted.
        if(m_llDownloadCurSize <= 0) return;

        long nDiffSize = (m_llDownloadCurSize - m_llLastSecondDownloadSize);
        // Clamps to 0 when the current size falls below the previous tick, for example when a new
        // step starts counting again.
        if(nDiffSize < 0)nDiffSize = 0;
        // The bytes of the last 500 ms, doubled for a per-second rate.
        m_strSpeed = String.format("%.1fM/s", ((float) nDiffSize) * 2 / MbSize);
        m_llLastSecondDownloadSize = m_llDownloadCurSize;

        if(StepType.DownloadObb == mCurrentStep
                || StepType.DownloadDynamicUpdate ==  mCurrentStep){
            textSpeed.setText(m_strSpeed);
        }else{
            textSpeed.setText("");
        }
    }

    public void onStepResult(boolean isSuccess,StepType step,String msg) {
        Map<String, String> dicNative = new HashMap<String, String>();
        dicNative.put("t0", ""+step.toString());
        dicNative.put("t1", ""+isSuccess);
        dicNative.put("t2", "msg_"+msg);
        DCProcessor.sendDCForJava("Update","onStepResult",dicNative);
        if (isSuccess) {
            // Success moves DownloadObb to UnzipObb, UnzipObb to DownloadDynamicUpdate, and
            // DownloadDynamicUpdate to Finished; other step values do nothing.
            switch (step) {
                case DownloadObb: {
                    setStep(StepType.UnzipObb);
                }break;
                case UnzipObb: {
                    setStep(StepType.DownloadDynamicUpdate);
                }break;
                case DownloadDynamicUpdate:{
                    setStep(StepType.Finished);
                }break;
            }
        }else{
            textDes.setText("error ,step:"+step+",msg:"+msg);
            Log.e(TAG,"onStepResult fail type:"+step+",msg:"+msg);
        }
    }


    private boolean mergeSoPatch(final ResourceLocationConfig curConfig, final ResourceLocator.ConfigSettings settings) {
        // Fills the bar before the merge, which reports no progress of its own.
        onProcessUpdate(100, 100);
        // An md5 of "none" means there is no so patch, so the method returns true without merging.
        if (ResourceLocator.getInstance().response_soMd5.equals("none")) {
            return true;
        }

        // Once merging starts, the pending skip timer is cancelled and the button is hidden, even
        // if it was already showing.
        if (skipTimer != null) {
            skipTimer.cancel();
            btnSkip.setVisibility(View.INVISIBLE);
        }

        DCProcessor.postAppLoadStepToDC(75);
        try {
            ResourceLocator.getInstance().mergeSo(ResourceLocator.getInstance().response_soMd5, curConfig, settings);
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }



    private void startNextProcedure()
    {
        Log.d(TAG, "startNextProcedure");

        mContext.toApplicationActivity();
    }

    private void initView(){
        mProgress = mContext.findViewById(R.id.progressBar1);
        textDes = mContext.findViewById(R.id.txtDes);
        textPercent = mContext.findViewById(R.id.txtPercent);
        textSize = mContext.findViewById(R.id.txtSize);
        textSpeed = mContext.findViewById(R.id.txtSpeed);
        btnSkip = mContext.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btn Skip click");
                DCProcessor.sendDCForJava("Update", "skipButtonClick", null);
                // Stops the downloader and jumps straight to Finished; a download result that
                // arrives later is then rejected by setStep.
                btnSkip.setVisibility(View.INVISIBLE);
                ResourceDownloader.exit();
                setStep(StepType.Finished);
            }
        });
    }



    private void showSkipUpdateDelay(){
        skipTimer = new Timer();
        skipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 10 * 1000);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops the speed timer so that no further processUpdate posts are made.
        timer.cancel();
        _instance = null;
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // Every back press opens a confirmation dialog and returns true to consume the event. OK
        // ends the process with System.exit, and Cancel closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.HEAlertDialogTransparentWindow).create();
        // show() comes before the window's setContentView, because show() installs the
        // AlertDialog's own layout, which would otherwise replace the custom one.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogwindow = dialog.getWindow();
        if (dialogwindow != null)
        {
            dialogwindow.setContentView(R.layout.ap_common_dialog);
            dialogwindow.setGravity(Gravity.CENTER);
            final TextView content = dialogwindow.findViewById(R.id.lblContent);
            final Button btnCancel = dialogwindow.findViewById(R.id.btnCancel);
            final Button btnOk = dialogwindow.findViewById(R.id.btnOk);

            content.setText(mContext.getString(R.string.quit_confirm_txt));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    dialog.cancel();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    System.exit(0);
                }
            });
        }
        return true;
    }

    @Override
    public void onObbDownloadProgress(long cur, long total) {
        // OBB download progress goes through the same display path as the dynamic update.
        onProcessUpdate(cur,total);
    }

    @Override
    public void onObbDownloadResult(boolean isSuccess, String msg) {
        // Each OBB result is reported as the step it belongs to, so onStepResult picks the next
        // step.
        this.onStepResult(isSuccess,StepType.DownloadObb,msg);
    }

    @Override
    public void onObbUnzipProgress(long cur, long total) {
        this.onProcessUpdate(cur,total);
    }

    @Override
    public void onObbUnzipResult(boolean isSuccess, String msg) {
        this.onStepResult(isSuccess,StepType.UnzipObb,msg);
    }
}
