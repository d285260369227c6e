// Stand-in for the APICloud engine's page (the host program, not served): what AppHost runs
// inside Robolectric. Each success or error a module sends back is printed as one line of JSON.
// The flow runs on the phone (Phone: its screens and cameras, the pictures of the folder the
// start names) with a user who only confirms what waits for it: the guide dialog's and the
// text page's tv_sure, and the liveness screen's start under its agreement.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HostRun {

    /** The app's module list: [{"name": ..., "class": ...}]. */
    public static final String MODULES = "uzmap/module.json";
    private static final long TIMEOUT_MS = 300_000;

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        Activity window = window(phone);
        Object module = createModule(window, System.getProperty("host.module"));
        final AtomicBoolean done = new AtomicBoolean();
        UZModuleContext call = new UZModuleContext(params(), window, new UZModuleContext.Callback() {
            @Override
            public void onResult(JSONObject ret, JSONObject err, boolean delete) {
                System.out.println(err != null ? err : ret);
                if (delete) {
                    done.set(true);
                }
            }
        });
        module.getClass().getMethod("jsmethod_" + System.getProperty("host.method"), UZModuleContext.class)
                .invoke(module, call);
        use(phone, pictures(), done::get);
        closed(phone, window);
    }

    /** Starts the stand-in servers, the SDK's test environment and the app's window on the phone. */
    public static Activity window(Phone phone) throws Exception {
        StandInServer.start();
        CommonEngine.setRunEnv(ApiServiceAsyncTask.API_ENV_TEST); // the faceu SDK's test URLs, sent to the stand-ins
        return phone.launch(new Intent(phone.app, Activity.class));
    }

    /** The JSON object of the parameters file the start names. */
    public static JSONObject params() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("host.params"))),
                StandardCharsets.UTF_8));
    }

    /** The pictures folder the start names, or null. */
    public static File pictures() {
        String pictures = System.getProperty("host.pictures");
        return pictures == null ? null : new File(pictures);
    }

    /** Runs until the app's screens have closed down to the window and its last reports went out. */
    public static void closed(Phone phone, Activity window) throws InterruptedException {
        use(phone, null, () -> phone.top() == window
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** The user holds the pictures up to the phone's cameras and confirms what waits, until done. */
    public static void use(Phone phone, File pictures, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Activity tapped = null;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not end its flow");
            }
            phone.step();
            phone.next();
            Activity top = phone.top();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof GuideDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.tv_sure).performClick();
            } else if (top instanceof ZQCardInfoActivity && top != tapped) {
                tapped = top;
                top.findViewById(R.id.tv_sure).performClick();
            } else if (top instanceof ZQFaceLivenessActivity
                    && top.findViewById(R.id.ll_protocal).getVisibility() == View.VISIBLE) {
                top.findViewById(R.id.tv_start_face).performClick();
            }
            if (pictures != null) {
                phone.show(pictures);
            }
        }
    }

    /** Creates the module that the app's module list names, as the engine does for a page. */
    public static Object createModule(Activity window, String name) throws Exception {
        JSONArray modules;
        try (InputStream in = window.getAssets().open(MODULES)) {
            modules = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < modules.length(); i++) {
            JSONObject entry = modules.getJSONObject(i);
            if (name.equals(entry.getString("name"))) {
                return Class.forName(entry.getString("class")).getConstructor(UZWebView.class)
                        .newInstance(new UZWebView(window));
            }
        }
        throw new IllegalArgumentException("no module " + name + " in " + MODULES);
    }
}
