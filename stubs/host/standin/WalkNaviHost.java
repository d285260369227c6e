// Stand-in for Baidu's walk navigation (a map renderer, not to be had): on a route update it
// hands the route-guide points of a JSON file to the app's marker overlay on its navigation
// screen, a.b().a(context, x, y, type), and prints each marker that the overlay then holds:
// its position and its icon's size.
//
//   mvn -q test-compile exec:exec -Dargs="walknavi <points file>"
//
// The file: {"x": [...], "y": [...], "type": [...]}, points in Mercator units, kinds as
// RouteGuideKind's ordinals.
package standin;

import android.app.Activity;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.platform.comapi.wnplatform.g.a;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkNaviHost {

    @Test
    public void run() throws Exception {
        JSONObject points = HostRun.params();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        a.b().a(screen, ints(points.getJSONArray("x")), ints(points.getJSONArray("y")), ints(points.getJSONArray("type")));
        for (MarkerOptions marker : a.b().getAllItem()) {
            Bitmap icon = marker.getIcon().getBitmap();
            System.out.println(new JSONObject().put("x", marker.getPosition().longitude)
                    .put("y", marker.getPosition().latitude)
                    .put("icon", icon.getWidth() + "x" + icon.getHeight()));
        }
    }

    private static int[] ints(JSONArray array) throws Exception {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }
}
