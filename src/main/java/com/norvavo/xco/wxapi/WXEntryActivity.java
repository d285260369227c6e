/*
 * Receives callbacks from the WeChat SDK and relays them to the rest of the app. On creation, and
 * again for each new intent, it hands the intent to the API handle, which calls back onReq or
 * onResp. App-extend requests forward their extInfo as "app_params" to UzWx.miniToApp. Responses
 * are repackaged into a broadcast limited to this package, with an action ending in
 * ".weixinshare". The activity finishes after handling either kind.
 */
package com.norvavo.xco.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read through Util, and the handle is created with it before any intent is
        // handled.
        String app_id = Util.getAppId(this.getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, app_id, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the one actually handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if(baseReq == null){
            return;
        }
        try {
            // Any other request type fails this cast with ClassCastException; the catch swallows
            // it and the activity still finishes.
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            if(req == null){
                return;
            }
            WXMediaMessage wxMsg = req.message;
            WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
            String extInfo = obj.extInfo;
            JSONObject ret = new JSONObject();
            ret.put("app_params", extInfo);
            // The result is delivered only if a callback has been registered; otherwise extInfo is
            // dropped.
            if(UzWx.miniToApp != null){
                UzWx.miniToApp.success(ret, false);
            }
        }catch (Exception e){}
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode, type and msg are always set; "code" is added only for auth responses and
        // "extMsg" only for mini-program launches.
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
        }
        else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData =launchMiniProResp.extMsg;
            intent.putExtra("extMsg", extraData);
        }
        intent.setAction(getPackageName() + ".weixinshare");
        // Setting the package keeps delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The switch only logs the outcome; the broadcast has already been sent whatever errCode
        // is.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }

}
