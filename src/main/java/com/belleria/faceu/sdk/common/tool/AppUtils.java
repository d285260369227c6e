/*
 * Static helpers that read the package name and label, check for an active network, and find the
 * resumed Activity through reflection on framework internals.
 */
package com.belleria.faceu.sdk.common.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belleria.faceu.sdk.common.ZQLog;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 应用信息工具
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // getApplicationLabel returns a CharSequence, hence the toString.
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager and no active network both count as offline, as does a
        // network that exists but is not yet connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 当前显示(未暂停)的Activity，从 ActivityThread 的 mActivities 中查找
     */
    public static Activity getCurrentActivity() {
        // Reads the private mActivities map of the process's ActivityThread and returns the
        // activity of the first record whose paused field is false, so map order decides between
        // several unpaused records. Any reflection failure, such as a field that does not exist on
        // this platform version, is logged and gives null, as does a map with no unpaused record.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
        return null;
    }
}
