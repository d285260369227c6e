/*
 * Tests `ImageUtil`'s handling of NV21 camera frames, built by the `nv21` helper from a colour per
 * pixel. The tests check the upright, mirrored picture of a front-camera frame, a face crop
 * clamped to the picture with a sharpness score checked against a minimum, and a JPEG saved at the
 * crop's size.
 */
package com.belleria.faceu.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.util.function.IntBinaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    // camera frame as the camera gives it (landscape); the upright picture is H wide, W high
    static final int W = 12, H = 8;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** NV21 of a colour per frame pixel (x, y); chroma from each 2x2 block's top-left pixel */
    static byte[] nv21(int w, int h, IntBinaryOperator rgb) {
        // NV21 size: w*h luma bytes, then w*h/2 interleaved chroma bytes (12*8 gives 96 + 48 =
        // 144).
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = rgb.applyAsInt(x, y), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // BT.601 luma. The `byte` cast keeps values 128 to 255 as their unsigned bit
                // pattern, as NV21 holds them.
                out[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    // One chroma row serves two luma rows and holds w bytes, that is w/2 pairs. An
                    // even x lands on its pair's first byte. For example, (4, 2) in a 12x8 frame
                    // gives 96 + 1*12 + 4 = 112.
                    int i = w * h + y / 2 * w + x;
                    // V is first in each pair, then U, as NV21 orders them. The clamp catches pure
                    // red: 128 + 127.5 rounds to 256, which would wrap to 0.
                    out[i] = (byte) Math.min(255, Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b));
                    out[i + 1] = (byte) Math.min(255, Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b));
                }
            }
        }
        return out;
    }

    static void assertColor(int expected, int actual) {
        // A tolerance of 12 per channel allows for the loss of the YUV round trip and the chroma
        // shared by each 2x2 block.
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.green(expected), Color.green(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void byte2BitmapTurnsAndMirrorsTheFrontCameraFrame() {
        int[] quarters = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        // Frame quarters: red top-left, green top-right, blue bottom-left, white bottom-right.
        byte[] frame = nv21(W, H, (x, y) -> quarters[(x < W / 2 ? 0 : 1) + (y < H / 2 ? 0 : 2)]);

        Bitmap bitmap = ImageUtil.byte2Bitmap(frame, W, H);

        assertEquals(H, bitmap.getWidth());
        assertEquals(W, bitmap.getHeight());
        // upright (u, v) of the front camera is frame (x = v, y = u)
        assertColor(Color.RED, bitmap.getPixel(1, 1));
        // Upright (6, 1) is frame (x 1, y 6), the bottom-left quarter, so blue.
        assertColor(Color.BLUE, bitmap.getPixel(H - 2, 1));
        assertColor(Color.GREEN, bitmap.getPixel(1, W - 2));
        assertColor(Color.WHITE, bitmap.getPixel(H - 2, W - 2));
    }

    static int rough(int x, int y) {
        // Neighbours differ by 7 across and 29 down (mod 200), which makes a sharp frame. The +30
        // keeps values in 30..229.
        return (x * 7 + y * 29) % 200 + 30;
    }

    @Test
    public void cropKeepsTheRoiPixelsAndFailsBelowMinScoreOfABlurredFrame() {
        byte[] sharp = nv21(W, H, (x, y) -> Color.rgb(rough(x, y), rough(x, y), rough(x, y)));
        // A gradient of one level per pixel, blurred compared with `rough`.
        byte[] blurred = nv21(W, H, (x, y) -> Color.rgb(30 + x + y, 30 + x + y, 30 + x + y));
        ZQBitmap sharpCrop = new ZQBitmap();
        ZQBitmap blurredCrop = new ZQBitmap();

        // a face rect as FaceScanner builds it, reaching past the picture: clamped to it
        assertTrue(ImageUtil.byte2BitmapByCheck(sharpCrop, sharp, W, H, new Rect(2, 3, 20, 10), 9f, Bitmap.Config.ARGB_8888));
        // In the upright 8x12 picture, the right edge 20 is clamped to 8, giving a 6x7 crop.
        boolean blurredOk = ImageUtil.byte2BitmapByCheck(blurredCrop, blurred, W, H, new Rect(2, 3, 20, 10), 9f, Bitmap.Config.ARGB_8888);

        assertEquals(H - 2, sharpCrop.bitmap.getWidth());
        assertEquals(10 - 3, sharpCrop.bitmap.getHeight());
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i < H - 2; i++) {
                // Crop pixel (i, j) is upright (2+i, 3+j), which is frame (x 3+j, y 2+i). The
                // pixel is grey, so its red equals its luma exactly.
                assertEquals(rough(3 + j, 2 + i), Color.red(sharpCrop.bitmap.getPixel(i, j)));
            }
        }
        // The minimum score 9 separates the two frames. The blurred frame still gets a positive
        // score, but fails and gets no bitmap.
        assertTrue(sharpCrop.score > 9f && blurredCrop.score < 9f && blurredCrop.score > 0f);
        assertFalse(blurredOk);
        assertNull(blurredCrop.bitmap);
    }

    @Test
    public void savedImageDecodesAtTheRoiSize() throws Exception {
        byte[] frame = nv21(W, H, (x, y) -> Color.rgb(rough(x, y), 90, 160));
        File file = new File(tmp.getRoot(), "face.jpg");

        assertTrue(ImageUtil.saveImageByRoi(file.getPath(), frame, W, H, new Rect(1, 2, 7, 11), ImageUtil.backCamera));

        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(decoded);
        // The saved picture's size is the rect's width 7-1 and height 11-2.
        assertEquals(6, decoded.getWidth());
        assertEquals(9, decoded.getHeight());
    }
}
