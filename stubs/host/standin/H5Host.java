// Stand-in for an integrating app's H5 page (the host program, not served): an app screen
// holds a WebView and an H5AuthEngine made with the settings of a parameters file; the host
// then does what the page's script does, a call of the AuthEngine interface's startAuth()
// (Robolectric runs no script). The flow runs on the phone, its pictures and its user as in
// HostRun; each javascript:AuthEngine.notifyAuthResult(...) that the page receives is printed.
//
//   mvn -q test-compile exec:exec -Dargs="h5 <parameters file> [<pictures folder>]"
//
// The file: appKey, secretKey, isOcrFirst, realAuth, isNeedFaceCompare, mode (the ID-card
// mode, e.g. 51), actions (the liveness actions, e.g. "0,3").
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.inf.H5AuthEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class H5Host {
    /** a part of the liveness result (4) or of an engine error (0), the last one of the flow */
    private static final Pattern FINAL_PART = Pattern.compile(
            "javascript:AuthEngine\\.notifyAuthResult\\([04],(\\d+),(\\d+),.*", Pattern.DOTALL);

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        Activity window = HostRun.window(phone);
        final AtomicBoolean done = new AtomicBoolean();
        WebView page = new WebView(window) {
            @Override
            public void loadUrl(String url) {
                System.out.println(url);
                Matcher part = FINAL_PART.matcher(url);
                if (part.matches() && Integer.parseInt(part.group(1)) == Integer.parseInt(part.group(2)) - 1) {
                    done.set(true);
                }
                super.loadUrl(url);
            }
        };
        window.setContentView(page);

        JSONObject params = HostRun.params();
        CommonParam param = new CommonParam();
        param.setContext(window);
        param.setAppKey(params.optString("appKey"));
        param.setSecretKey(params.optString("secretKey"));
        IDCardOperation card = new IDCardOperation();
        card.setMode(params.optInt("mode", 51));
        Set<Integer> actions = new HashSet<>();
        for (String action : params.optString("actions", "0").split(",")) {
            actions.add(Integer.parseInt(action.trim()));
        }
        LivenessOperation liveness = new LivenessOperation();
        liveness.setActionNum(actions.size());
        liveness.setActions(actions);
        new H5AuthEngine(param, page, params.optBoolean("isOcrFirst", true), params.optBoolean("realAuth"),
                params.optBoolean("isNeedFaceCompare", true), card, liveness);

        // the page's script: AuthEngine.startAuth()
        ((H5AuthEngine.JavaScriptinterface) shadowOf(page).getJavascriptInterface("AuthEngine")).startAuth();
        HostRun.use(phone, HostRun.pictures(), done::get);
        HostRun.closed(phone, window);
    }
}
