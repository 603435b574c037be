/*
 * Keeps one shared GspController and starts the GSP SDK for an Activity. initGSP fills in the DC
 * module parameters, then passes the activity, the app id and secret key fields, a server node and
 * those parameters to GspEnvironment.init. It also passes a callback that logs each module's
 * result and then the combined result.
 */
package com.misarel.happyfish;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.dc.model.DcParams;
import com.misarel.gsp.android.exception.GspException;

public class GspController {

    private static final String TAG = GspController.class.getName();

    private static GspController mInstance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call; if
     * construction throws, the exception is printed and null is returned.
     */
    public static GspController getInstance(){
        if(mInstance == null){
            try {
                mInstance = new GspController();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return mInstance;
    }


    /**
     * Results arrive later through the callback, not as a return value; a GspException from init
     * is only printed, so the caller cannot tell from this method whether setup began.
     */
    public void initGSP(Activity activity){
        try{
            Log.d(TAG,TAG + " initGSP");
            // The environment uses the US node while the DC parameters below select the CN node,
            // so the two are chosen independently.
            GspEnvironment.ServerNode serverNode  = GspEnvironment.ServerNode.US;
             DcParams dcParams = new DcParams();
                // unique key for dc module parameters
                dcParams.setUniqueKey("androifish_gsp");
                // platform for dc module parameters
                dcParams.setPlatform("androifish_gsp_platform");
                dcParams.setDcServerNode(DcParams.DcServerNode.CN);

            // GSP_APP_ID and GSP_SECRET_KEY are read here at call time, so any new value assigned
            // to them must be set before initGSP runs.
            GspEnvironment.getInstance().init(activity, GSP_APP_ID, GSP_SECRET_KEY, serverNode, dcParams, new CallbackModuleInit() {
                @Override
                public void onMoudleComplete(GspEnvironment.GspModuleId moduleId, GspErrorCode result, String description) {
                    // Runs with the id of the module that finished; the log records its result and
                    // description before the switch picks the module.
                    Log.d(TAG,TAG + " onMoudleComplete code:"+result + " message:" + description);
                    switch (moduleId) {
                        case DC:
                            // Module DC is already initialized.
                            if(result == GspErrorCode.SUCCESS){

                            }else{

                            }
                            break;
                        case CUSTOMERSUPPORT:
                            if (result == GspErrorCode.SUCCESS) {
                                // Module customer support is already initialized.
                                if(result == GspErrorCode.SUCCESS){
                                }else{
                                }
                            } else {

                            }
                            break;
                        case PAYMENT:
                            // Module payment is already initialized.
                            if(result == GspErrorCode.SUCCESS){
                            }else{
                            }
                            break;

                        case NOTIFICATION:
                            // Module notification is already initialized.
                            if(result == GspErrorCode.SUCCESS){
                            }else{
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAllMoudleComplete(GspErrorCode result, String description) {
                    // Reports the combined result once the SDK is done; here only the log line
                    // acts on it.
                    Log.d(TAG,TAG + " onAllMoudleComplete code:"+result + " message:" + description);
                    if (result == GspErrorCode.SUCCESS) {

                    } else {

                    }
                }
            });
        } catch (GspException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and not final, so other code can replace these values before initGSP reads them.
     */
    public static String GSP_APP_ID = "YOUR_GSP_APP_ID";
    public static String GSP_SECRET_KEY = "YOUR_GSP_SECRET_KEY";

}
