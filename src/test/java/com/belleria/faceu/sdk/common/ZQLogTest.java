/*
 * Tests `ZQLog`: every line reaches logcat, and it is written to `<path>/ZQLog/<name>.log` only
 * while debug is on and after a flush. Passing true to `setLogFile` adds a date-time to the file
 * name, so it makes a new file. The settings are static, so `tearDown` puts the defaults back for
 * the other tests.
 */
package com.belleria.faceu.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZQLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ZQLog.setLogDebug(false);
        ZQLog.setLogPath(Environment.getExternalStorageDirectory().getPath());
        ZQLog.setLogFile("default", false);
    }

    @Test
    public void linesGoToLogcatAndToTheNamedFileOnlyWhenEnabled() throws Exception {
        ZQLog.setLogPath(tmp.getRoot().getPath());
        ZQLog.setLogFile("ocr-1", false);
        ZQLog.setLogDebug(false);
        ZQLog.i("card", "not in the file");
        ZQLog.setLogDebug(true);
        ZQLog.e("card", "in the file");
        // Lines are cached, so the file is only complete after a flush.
        ZQLog.flushLogCache();

        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "ZQLog/ocr-1.log").toPath()), "UTF-8");
        assertFalse(text.contains("not in the file"));
        // The file holds only the error line: a millisecond timestamp, the level letter, then the
        // tag.
        assertTrue(text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} E/card: in the file\n"));
        // The info line written with debug off still went to logcat.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("card").get(0).type);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("card").get(1).type);

        ZQLog.setLogFile("face-2", true);
        ZQLog.w("face", "timed name");
        ZQLog.flushLogCache();
        String[] names = new File(tmp.getRoot(), "ZQLog").list();
        // Both names in one folder: ocr-1.log and the timed face-2 file.
        assertEquals(2, names.length);
        assertTrue(String.join(",", names).matches(".*face-2-\\d{8}-\\d{6}\\.log.*"));
    }
}
