// Stand-in for the APICloud engine's page (the host program, not served): what AppHost runs
// inside Robolectric. Each success or error a module sends back is printed as one line of JSON.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class HostRun {

    /** The app's module list: [{"name": ..., "class": ...}]. */
    public static final String MODULES = "uzmap/module.json";
    private static final long TIMEOUT_MS = 120_000;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        CommonEngine.setRunEnv(ApiServiceAsyncTask.API_ENV_TEST); // the faceu SDK's test URLs, sent to the stand-ins
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        Object module = createModule(window, System.getProperty("host.module"));
        JSONObject params = new JSONObject(new String(
                Files.readAllBytes(Paths.get(System.getProperty("host.params"))), StandardCharsets.UTF_8));
        final AtomicBoolean done = new AtomicBoolean();
        UZModuleContext call = new UZModuleContext(params, window, new UZModuleContext.Callback() {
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
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!done.get()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the module sent no final answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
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
