// Stand-in for WeChat (a host program, not to be had): sends the app one message of a JSON
// file over the OpenSDK's own channel, as WeChat does (MMessageActV2.send from WeChat's
// package to the app's entry activity), launches the activity that the intent names, and
// prints what the app made of it: each broadcast with its action and extras, and each event
// that the page listening for mini-program requests (UzWx.miniToApp) got.
//
//   mvn -q test-compile exec:exec -Dargs="wechat <message file>"
//
// The file: {"kind": "login" (errCode, errStr, code) | "share" (errCode, errStr)
// | "miniProgram" (errCode, extMsg) | "pay" (errCode, errStr, prepayId) | "message" (extInfo)}.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.norvavo.xco.wxapi.WXEntryActivity;
import com.norvavo.xco.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatHost {

    @Test
    public void run() throws Exception {
        JSONObject file = HostRun.params();
        Phone phone = new Phone();
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), phone.app,
                (ret, err, delete) -> System.out.println("listener: " + (err != null ? err : ret)));
        Bundle message = new Bundle();
        Class<?> entry = WXEntryActivity.class;
        BaseResp resp = null;
        switch (file.getString("kind")) {
            case "login":
                SendAuth.Resp login = new SendAuth.Resp();
                login.code = file.optString("code");
                resp = login;
                break;
            case "share":
                resp = new SendMessageToWX.Resp();
                break;
            case "miniProgram":
                WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
                launched.extMsg = file.optString("extMsg");
                resp = launched;
                break;
            case "pay":
                PayResp pay = new PayResp();
                pay.prepayId = file.optString("prepayId");
                resp = pay;
                entry = WXPayEntryActivity.class;
                break;
            case "message":
                WXAppExtendObject ext = new WXAppExtendObject();
                ext.extInfo = file.optString("extInfo");
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.message = new WXMediaMessage(ext);
                req.toBundle(message);
                break;
            default:
                throw new IllegalArgumentException("no message kind " + file.getString("kind"));
        }
        if (resp != null) {
            resp.errCode = file.optInt("errCode");
            resp.errStr = file.optString("errStr", null);
            resp.toBundle(message);
        }

        message.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = phone.app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + Util.getAppId(phone.app);
        args.bundle = message;
        MMessageActV2.send(new ContextWrapper(phone.app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        phone.next();
        phone.step();

        for (Intent broadcast : shadowOf(phone.app).getBroadcastIntents()) {
            JSONObject extras = new JSONObject();
            for (String key : broadcast.getExtras().keySet()) {
                extras.put(key, broadcast.getExtras().get(key));
            }
            System.out.println(new JSONObject().put("action", broadcast.getAction()).put("extras", extras));
        }
    }
}
