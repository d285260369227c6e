package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 图像工具
 */
public class ImageUtil {

    // 后置摄像头
    public final static int backCamera = 1;
    // 前置摄像头
    public final static int frontCamera = -1;

    static {
        System.loadLibrary(Constant.getLibName());
    }

    /**
     * 通过检测框裁剪图像并保存到指定路径<br>
     * 注：裁剪的图像大小取决于传入的检测框大小，裁剪完成后原图即被销毁。
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存
     * @param width      图像宽
     * @param height     图像高
     * @param rect       检测框
     * @return true:成功 false:失败
     */
    public static boolean saveImageByRoi(String savePath, byte[] cameraData, int width, int height, Rect rect,int cameraType) {

        // Scale 1.0f means no resize.
        return saveImageByRoi(savePath, cameraData, width, height, rect, 1.0f,cameraType);
    }

    /**
     * 通过检测框裁剪图像并保存到指定路径<br>
     * 注：裁剪的图像大小取决于传入的检测框大小，裁剪完成后原图即被销毁。
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存
     * @param width      图像宽
     * @param height     图像高
     * @param rect       检测框
     * @param scale      缩放比率
     * @return true:成功/false:失败
     */
    public static boolean saveImageByRoi(String savePath, byte[] cameraData, int width, int height, Rect rect, float scale,int cameraType) {
        // A null or zero-sized box falls back to saving the whole frame.
        if (rect != null && rect.width() != 0 && rect.height() != 0) {
            return saveImageByRoi(savePath, cameraData, width, height, rect.left,
                    rect.top, rect.width(), rect.height(), scale,cameraType);
        } else {
            return saveImage(savePath, cameraData, width, height, scale,cameraType);
        }

    }

    /**
     * 将图像保存到指定路径。
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存(RGB)
     * @param width      图像宽
     * @param height     图像高
     * @return true:成功/false:失败
     */
    public static boolean saveImage(String savePath, byte[] cameraData, int width, int height,int cameraType) {
        // An all-zero ROI is the form used here for the whole image.
        return saveImageByRoi(savePath, cameraData, width, height, 0, 0, 0, 0,cameraType);
    }

    /**
     * 将图像按照指定比率缩放并保存到指定路径。
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存(RGB)
     * @param width      图像宽
     * @param height     图像高
     * @param scale      缩放比率
     * @return true:成功/false:失败
     */
    public static boolean saveImage(String savePath, byte[] cameraData, int width, int height, float scale,int cameraType) {
        return saveImageByRoi(savePath, cameraData, width, height, 0, 0, 0, 0, scale,cameraType);
    }

    /**
     * 通过检测框裁剪图像
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存(RGB)
     * @param width      图像宽
     * @param height     图像高
     * @param roiX       检测框X坐标
     * @param roiY       检测框Y坐标
     * @param roiWidth   检测框宽
     * @param roiHeight  检测框高
     * @return true:成功/false:失败
     */
    private static boolean saveImageByRoi(String savePath, byte[] cameraData, int width, int height, int roiX, int roiY, int roiWidth, int roiHeight,int cameraType) {
        return saveImageByRoi(savePath, cameraData, width, height, roiX, roiY, roiWidth, roiHeight, 1.0f,cameraType);
    }

    /**
     * 通过检测框裁剪图像
     *
     * @param savePath   图像存储路径
     * @param cameraData 图像内存(RGB)
     * @param width      图像宽
     * @param height     图像高
     * @param roiX       检测框X坐标
     * @param roiY       检测框Y坐标
     * @param roiWidth   检测框宽
     * @param roiHeight  检测框高
     * @param scale      缩放比率
     * @return true:成功/false:失败
     */
    private static native boolean saveImageByRoi(String savePath, byte[] cameraData, int width, int height, int roiX, int roiY, int roiWidth, int roiHeight, float scale,int cameraType) throws NativeException;

    /**
     * 通过检测框裁剪图像<br>
     * 注：不销毁原图
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param rect               检测框
     * @param rgbConfig          颜色格式
     * @return true:成功/false:失败
     */
    public static boolean byte2BitmapByCheck(ZQBitmap zbitmap, byte[] src_data, int width, int height, Rect rect, Bitmap.Config rgbConfig) {
        // A minScore of 0.0f applies the lowest threshold.
        return byte2BitmapByCheck(zbitmap, src_data, width, height, rect, 0.0f, rgbConfig);
    }

    /**
     * 通过检测框裁剪图像<br>
     * 注：不销毁原图
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param rect               检测框
     * @param minScore           最小分数标准,低于minScore则不转换bitmap成功
     * @param rgbConfig          颜色格式
     * @return true:成功/false:失败
     */
    public static boolean byte2BitmapByCheck(ZQBitmap zbitmap, byte[] src_data, int width, int height, Rect rect, float minScore, Bitmap.Config rgbConfig) {
        // A null or zero-sized box returns false without calling native code.
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return false;
        }

        // This clamps the caller's Rect in place, so the caller sees the edited edges afterwards.
        // Right is capped by height and bottom by width, the same order byte2Bitmap uses for its
        // full-frame box.
        if (rect.left < 0) {
            rect.left = 0;
        }

        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.right > height) {
            rect.right = height;
        }

        if (rect.bottom > width) {
            rect.bottom = width;
        }

        // This path always passes frontCamera, whatever camera produced the data.
        return byte2BitmapByCheck(zbitmap, src_data, width, height, rect.left, rect.top, rect.width(), rect.height(), minScore, rgbConfig, ImageUtil.frontCamera);

    }

    /**
     * byte转Bitmap
     *
     * @param src_data
     * @param width
     * @param height
     * @return
     */
    public static Bitmap byte2Bitmap(byte[] src_data, int width, int height) {
        ZQBitmap zbitmap = new ZQBitmap();
        // Full-frame ROI is given as height by width, with minScore 0 and RGB_565. Example: a
        // 640-wide, 480-high frame gives an ROI 480 wide and 640 high.
        boolean bool = byte2BitmapByCheck(zbitmap, src_data, width, height, 0, 0, height, width, 0, Bitmap.Config.RGB_565,ImageUtil.frontCamera);
        if (bool) {
            return zbitmap.bitmap;
        }
        // Null on native failure. Callers must check before use.
        return null;
    }

    /**
     * 通过检测框裁剪图像<br>
     * 注：不销毁原图
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param rect               检测框
     * @param rgbConfig          颜色格式
     * @return true:成功/false:失败
     */
    public static boolean byte2BitmapByCheckAndRoi(ZQBitmap zbitmap, byte[] src_data, int width, int height, Rect rect, Bitmap.Config rgbConfig,int cameraType) {
        return byte2BitmapByCheckAndRoi(zbitmap, src_data, width, height, rect, 0.0f, rgbConfig,cameraType);
    }

    /**
     * 通过检测框裁剪图像<br>
     * 注：不销毁原图
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param rect               检测框
     * @param minScore           图像清晰度阈值
     * @param rgbConfig          颜色格式
     * @return true:成功/false:失败
     */
    public static boolean byte2BitmapByCheckAndRoi(ZQBitmap zbitmap, byte[] src_data, int width, int height, Rect rect, float minScore, Bitmap.Config rgbConfig,int cameraType) {
        // Same checks as byte2BitmapByCheck, but cameraType comes from the caller.
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return false;
        }

        // Edits the caller's Rect in place. Right is clamped by height and bottom by width.
        if (rect.left < 0) {
            rect.left = 0;
        }

        if (rect.top < 0) {
            rect.top = 0;
        }

        if (rect.right > height) {
            rect.right = height;
        }

        if (rect.bottom > width) {
            rect.bottom = width;
        }
        return byte2BitmapByCheckAndRoi(zbitmap, src_data, width, height, rect.left, rect.top, rect.width(), rect.height(), minScore, rgbConfig,cameraType);

    }

    /**
     * 通过检测框裁剪图像
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param roiX               检测框X坐标
     * @param roiY               检测框Y坐标
     * @param roiWidth           检测框宽
     * @param roiHeight          检测框高
     * @param rgbConfig          颜色格式(ARGB_8888 or RGB_565)
     * @return true:成功/false:失败
     */
    private static native boolean byte2BitmapByCheckAndRoi(ZQBitmap zbitmap, byte[] src_data, int width, int height, int roiX, int roiY, int roiWidth, int roiHeight, float minScore, Bitmap.Config rgbConfig,int cameraType) throws NativeException;

    /**
     * 通过检测框裁剪图像
     *
     * @param zbitmap            ZQBitmap
     * @param src_data           图像内存(RGB)
     * @param width              图像宽
     * @param height             图像高
     * @param roiX               检测框X坐标
     * @param roiY               检测框Y坐标
     * @param roiWidth           检测框宽
     * @param roiHeight          检测框高
     * @param rgbConfig          颜色格式(ARGB_8888 or RGB_565)
     * @return true:成功/false:失败
     */
    private static native boolean byte2BitmapByCheck(ZQBitmap zbitmap, byte[] src_data, int width, int height, int roiX, int roiY, int roiWidth, int roiHeight, float minScore, Bitmap.Config rgbConfig,int cameraType) throws NativeException;

    /**
     * 保存bitmap到指定目录
     *
     * @param savePath 保存路径
     * @param bitmap   bitmap信息
     * @return true:成功/false:失败
     */
    private native boolean saveBitmap(String savePath, Bitmap bitmap) throws NativeException;

    /**
     * 通过检测框裁剪图像
     *
     * @param src_data  图像内存(RGB)
     * @param width     图像宽
     * @param height    图像高
     * @param rect      检测框
     * @return Bitmap
     */
    public static Bitmap byte2BitmapByRoi(byte[] src_data, int width, int height, Rect rect) {
        // Unlike the check variants, the box is not clamped here. It goes to native code as given,
        // always as RGB_565.
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            return null;
        }
        return byte2BitmapByRoi(src_data, width, height, rect.left, rect.top, rect.width(), rect.height(), Bitmap.Config.RGB_565);

    }

    /**
     * 通过检测框裁剪图像
     *
     * @param src_data  图像内存(RGB)
     * @param width     图像宽
     * @param height    图像高
     * @param x         检测框X坐标
     * @param y         检测框Y坐标
     * @param roiWidth  检测框宽
     * @param roiHeight 检测框高
     * @param rgbConfig 颜色格式(ARGB_8888 or RGB_565)
     * @return Bitmap
     */
    private static native Bitmap byte2BitmapByRoi(byte[] src_data, int width, int height, int x, int y, int roiWidth, int roiHeight, Bitmap.Config rgbConfig) throws NativeException;
}
