// Stand-in for the phone the app runs on (Android's part for the app's screens, and the camera
// hardware), under Robolectric, which only records the activities the app starts:
//  - screens: each activity the app starts is launched over the top one, which pauses and
//    stops; a screen that finishes is destroyed and the one below it comes back;
//  - cameras: back id 0 at orientation 90, front id 1 at 270, a 16:9 preview and the torch.
//    Their preview frames are PNG pictures of what the user holds up, upright as seen on the
//    screen, scaled to the preview and turned into the camera's NV21 frame as
//    stubs/native/faceu.h documents (the front camera's mirrored).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.scanner.BaseScanner;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Phone {
    public static final int PREVIEW_W = 1280, PREVIEW_H = 720, BACK_CAMERA = 0, FRONT_CAMERA = 1;
    /** a step of the main looper: its clock runs ahead of real time */
    private static final long STEP_MS = 40;
    /** an opened camera gives its first frame this long after */
    private static final long CAMERA_START_MS = 500;
    /** the pictures of the liveness actions, by the tip the screen shows (a shake shows both turns) */
    private static final Map<String, String[]> ACTION_PICTURES = Map.of("眨眼睛", new String[]{"blink.png"},
            "露齿微笑", new String[]{"smile.png"}, "左转45度", new String[]{"left.png"},
            "右转45度", new String[]{"right.png"}, "左右摇头各45度", new String[]{"left.png", "right.png"});

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** NV21 frames by picture file, camera and preview size */
    private final Map<String, byte[]> frames = new HashMap<>();
    private int shown;
    /** the camera that shows pictures, since when it is open */
    private Camera started;
    private long startedAt;
    /** what that camera shows */
    private byte[] last;

    /** A phone screen, the camera permission granted, and the two cameras. */
    public Phone() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        for (int id = BACK_CAMERA; id <= FRONT_CAMERA; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == BACK_CAMERA ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(PREVIEW_W, PREVIEW_H);
            shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_TORCH);
            camera.release();
        }
    }

    /** Launches an activity over the top screen, which pauses and stops. */
    public Activity launch(Intent intent) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        try {
            screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return top();
    }

    /** Launches the activity the app started, if any; null when none. */
    public Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** A step of time: the main looper runs; finished screens are destroyed and the one below comes back. */
    public void step() throws InterruptedException {
        Thread.sleep(STEP_MS / 8);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                boolean top = screen == screens.get(screens.size() - 1);
                screens.remove(screen);
                (top ? screen.pause().stop() : screen).destroy();
                if (top && !screens.isEmpty()) {
                    screens.get(screens.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The top screen's scanner (its field of a BaseScanner type), or null. */
    public BaseScanner scanner() {
        for (Class<?> c = top().getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (BaseScanner.class.isAssignableFrom(field.getType())) {
                    return (BaseScanner) field(top(), c, field.getName());
                }
            }
        }
        return null;
    }

    /** The camera the top screen's scanner has open, or null. */
    public Camera camera() {
        BaseScanner scanner = scanner();
        return scanner == null ? null : (Camera) field(scanner, BaseScanner.class, "mCamera");
    }

    /**
     * Shows the camera one frame as it focuses, in the first buffer the scanner queued for it:
     * true when the scanner took it (previewing, recognizing).
     */
    @SuppressWarnings("unchecked")
    public boolean feed(byte[] frame) {
        Camera camera = camera();
        List<byte[]> buffers = camera == null ? null : (List<byte[]>) field(shadowOf(camera), ShadowCamera.class, "callbackBuffers");
        if (camera == null || !shadowOf(camera).isPreviewing() || buffers.isEmpty()
                || !(boolean) field(scanner(), BaseScanner.class, "mRecognize")) {
            return false;
        }
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        byte[] buffer = buffers.remove(0);
        System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
        shadowOf(camera).invokePreviewCallback(buffer);
        return true;
    }

    /**
     * Shows the top screen's camera the picture of the folder that the user holds up: to the
     * back camera the card's front until the scan screen has read it (or scans only the back),
     * then its back; to the front camera the face, or the action the liveness screen asks.
     * When the folder lacks the picture, the camera goes on showing what it showed.
     */
    public void show(File folder) {
        Camera camera = camera();
        if (camera != started) {
            started = camera;
            startedAt = SystemClock.uptimeMillis();
            last = null;
        }
        if (camera == null || SystemClock.uptimeMillis() - startedAt < CAMERA_START_MS) {
            return;
        }
        String name;
        if (top() instanceof ZQOcrActivity) {
            boolean front = !(boolean) field(top(), ZQOcrActivity.class, "hasFront")
                    && (int) field(top(), ZQOcrActivity.class, "mOcr_Check_side") != 2;
            name = front ? "card-front.png" : "card-back.png";
        } else {
            TextView tip = top().findViewById(R.id.tv_action_tip);
            String[] action = tip == null || tip.getVisibility() != View.VISIBLE ? null
                    : ACTION_PICTURES.get(tip.getText().toString());
            name = action == null ? "face.png" : action[shown++ % action.length];
        }
        File picture = new File(folder, name);
        if (picture.isFile()) {
            int id = top() instanceof ZQFaceLivenessActivity ? FRONT_CAMERA : BACK_CAMERA;
            Camera.Size size = camera.getParameters().getPreviewSize();
            last = frames.computeIfAbsent(picture + " " + id + " " + size.width + "x" + size.height,
                    key -> frame(BitmapFactory.decodeFile(picture.getPath()), id, size.width, size.height));
        }
        if (last != null) {
            feed(last);
        }
    }

    /**
     * The camera's NV21 frame (w x h, landscape) of an upright picture scaled to h x w: for the
     * back camera upright (u, v) is frame (x = v, y = h - 1 - u), for the front camera, mirrored,
     * (x = v, y = u); full-range BT.601 (JFIF) colours.
     */
    static byte[] frame(Bitmap picture, int camera, int w, int h) {
        int[] argb = new int[w * h];
        Bitmap.createScaledBitmap(picture, h, w, true).getPixels(argb, 0, h, 0, 0, h, w);
        byte[] nv21 = new byte[w * h + (w + 1) / 2 * 2 * ((h + 1) / 2)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[x * h + (camera == FRONT_CAMERA ? y : h - 1 - y)];
                float r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                nv21[y * w + x] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    int vu = w * h + y / 2 * ((w + 1) & ~1) + x;
                    nv21[vu] = (byte) clamp(128 + 0.5f * r - 0.418688f * g - 0.081312f * b);
                    nv21[vu + 1] = (byte) clamp(128 - 0.168736f * r - 0.331264f * g + 0.5f * b);
                }
            }
        }
        return nv21;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** A field the code keeps to itself. */
    public static Object field(Object owner, Class<?> c, String name) {
        try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
