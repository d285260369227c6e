/*
 * Checks, under Robolectric, how the app's WeChat entry activities handle messages that arrive
 * from WeChat. Each test writes an OpenSDK response or request into a Bundle and passes it to
 * fromWeChat. That method sends the bundle over the SDK's message channel under WeChat's package
 * name, takes the intent that was started, and builds the named activity with it, running its
 * create-to-resume steps. Login, mini-program and share responses are then read back through
 * lastBroadcast as ".weixinshare" broadcasts from WXEntryActivity, and payment responses as
 * ".weixinpay" broadcasts from WXPayEntryActivity. A mini-program request instead reaches the
 * callback of the static UzWx.miniToApp context.
 */
package com.norvavo.xco.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat's part: sends a message to the app's entry activity over the OpenSDK's channel. */
    private Activity fromWeChat(Class<? extends Activity> entry, Bundle message) {
        // The message token is added to the caller's bundle in place, next to the fields the
        // response's toBundle wrote.
        message.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=wx5f3c1a9e7b2d4c60";
        args.bundle = message;
        // The wrapper reports WeChat's package name, so the sender package that send writes into
        // the intent is WeChat's rather than this app's; send must return true or the test stops
        // here.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args));
        // Robolectric records started activities instead of launching them; this takes the intent
        // that send started, which is null if none was recorded.
        Intent sent = shadowOf(app).getNextStartedActivity();
        // setup() runs onCreate through onResume, so the entry activity has handled the intent
        // before any assertion runs; the activity is returned so tests can check isFinishing.
        return Robolectric.buildActivity(entry, sent).setup().get();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast the application recorded; if there is none, get(-1) throws
        // IndexOutOfBoundsException, so the activity must have broadcast something.
        Intent last = sent.get(sent.size() - 1);
        // Actions are the package name plus a suffix, so ".weixinshare" must arrive as
        // "<package>.weixinshare".
        assertEquals(app.getPackageName() + action, last.getAction());
        return last;
    }

    @Test
    public void loginResponseIsBroadcastWithItsCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.errStr = "ok";
        resp.code = "081Kq2Ga1";
        Bundle message = new Bundle();
        resp.toBundle(message);

        Activity entry = fromWeChat(WXEntryActivity.class, message);

        Intent sent = lastBroadcast(".weixinshare");
        // None of the responses here use the default -9, so a missing extra fails instead of
        // matching by chance.
        assertEquals(0, sent.getIntExtra("errCode", -9));
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sent.getIntExtra("type", -9));
        assertEquals("ok", sent.getStringExtra("msg"));
        assertEquals("081Kq2Ga1", sent.getStringExtra("code"));
        // The broadcast is limited to the app's own package.
        assertEquals(app.getPackageName(), sent.getPackage());
        // The activity must finish itself once it has passed the response on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramAndShareResponsesAreBroadcast() {
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.extMsg = "{\"orderId\":\"A17\"}";
        Bundle message = new Bundle();
        launched.toBundle(message);
        fromWeChat(WXEntryActivity.class, message);
        Intent sent = lastBroadcast(".weixinshare");
        assertEquals(ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, sent.getIntExtra("type", -9));
        // The mini-program's extMsg is expected verbatim as a string extra.
        assertEquals("{\"orderId\":\"A17\"}", sent.getStringExtra("extMsg"));

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        message = new Bundle();
        shared.toBundle(message);
        // Each call builds a new activity, so lastBroadcast now returns the share response's
        // broadcast, which was sent after the mini-program one.
        Activity entry = fromWeChat(WXEntryActivity.class, message);
        sent = lastBroadcast(".weixinshare");
        // ERR_USER_CANCEL is checked against the literal -2, so the SDK's raw code is what goes
        // into the extra.
        assertEquals(-2, sent.getIntExtra("errCode", -9));
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, sent.getIntExtra("type", -9));
        // Share responses carry neither the login code nor an extMsg extra.
        assertFalse(sent.hasExtra("code") || sent.hasExtra("extMsg"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramRequestGoesToTheListeningPage() throws Exception {
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // the result back.
        JSONObject[] got = new JSONObject[1];
        // The callback keeps only ret; err and delete are ignored.
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), app, (ret, err, delete) -> got[0] = ret);
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "page=orders&id=A17";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle message = new Bundle();
        req.toBundle(message);
        // The static context is cleared in finally, so a failed delivery does not leave it set for
        // later tests.
        try {
            fromWeChat(WXEntryActivity.class, message);
        } finally {
            UzWx.miniToApp = null;
        }
        // got[0] is read right after fromWeChat returns, so the callback has to run during the
        // activity's setup; if it never runs, this throws NullPointerException. The extInfo of the
        // WXAppExtendObject is expected back as app_params.
        assertEquals("page=orders&id=A17", got[0].getString("app_params"));
    }

    @Test
    public void payResponseIsBroadcast() {
        PayResp resp = new PayResp();
        resp.errCode = -1;
        resp.prepayId = "wx2017033010242291fcfe0db70013231072";
        Bundle message = new Bundle();
        resp.toBundle(message);

        // Payment responses go to the separate pay entry activity and come back under a
        // ".weixinpay" action.
        Activity entry = fromWeChat(WXPayEntryActivity.class, message);

        assertEquals(-1, lastBroadcast(".weixinpay").getIntExtra("errCode", -9));
        assertTrue(entry.isFinishing());
    }
}
