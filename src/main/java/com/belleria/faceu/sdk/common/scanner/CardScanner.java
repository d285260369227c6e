/*
 * Turns camera preview frames into ID card front and back detections. onPreview copies each frame
 * into one shared buffer under threadLock, and the worker thread started by onInitCamera polls
 * that buffer and runs native detection on it. Results from the worker loop and from
 * ocrDetectListener reach the Handler as message codes, and the Handler calls ScanCallBack or
 * shows toasts. The call order is: construct, set callbacks, then onInitCamera, which needs
 * context, mGuideRect and the preview size. onReleaseCamera clears isRunning, so the worker ends
 * its loop and frees the native module itself.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.IDCardOCR;
import com.belleria.faceu.sdk.common.NativeException;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.OcrParam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CardScanner extends BaseScanner implements Runnable {
    private static final String TAG =CardScanner.class.getSimpleName();
    public static final int CARD_SIDE_FRONT = 1;
    public static final int CARD_SIDE_BACK = 2;
    /** 正反面同时检测 */
    public static final int CARD_SIDE_BOTH = 3;
    private IDCardOCR ocr;
    private ScanCallBack scanCallBack;
    private DetectionInfo dInfo;
    /**
     * Volatile because onReleaseCamera writes it on the camera's thread and the worker loop reads
     * it on every pass.
     */
    private volatile boolean isRunning = true;
    /**
     * Incremented once per accepted preview frame; the worker copies it into threadIndex and
     * sleeps while the two are equal, so a frame is never processed twice.
     */
    private int frameIndex = 0;
    private int threadIndex = 0;
    private int mCardSide;
    /**
     * Allocated once, sized to the first frame, then overwritten in place; later frames must not
     * be longer or System.arraycopy throws IndexOutOfBoundsException.
     */
    private byte[] dataBuffer;
    /**
     * Guide frame in view coordinates, used both for the preview ROI mapping and for the touch hit
     * test in notifyTouch.
     */
    private Rect mGuideRect = null;
    private OcrParam ocrParam;
    private long copyCount = 0;

    /**变暗时间*/
    private long imageToDarkTime = 0;
    /**变亮时间*/
    private long imageToBrightTime = 0;
    private Toast mImageTooFuzzyToast;
    /**需要对焦的开始时间*/
    private long focusTime = 0;
    /**
     * Start of an unbroken run of frames in which a card was found; it is reset to 0 on any frame
     * without a card.
     */
    private long cardDetectedTime = 0;
    /**上一帧预览到达时间*/
    private long lastCameraFrameTime = 0;
    private long timeBefore = 0;

    private final int CardDetected = 98;
    private final int EdgeUpdate = 97;
    private final int ImageTooDark = 96;
    private final int ImageTooBright = 95;
    private final int ImageTooFuzzy = 94;
    private final int cardDetSuccessFront = 93;
    private final int cardDetSuccessBack = 92;
    private final int CardDetectedScore = 91;
    private final int CardDetectException = 90;
    /**
     * Held while a frame is copied in and while it is detected, so the native code never reads a
     * half-overwritten frame; onPreview blocks until detection finishes.
     */
    private final Object threadLock = new Object();
    private DateFormat dataFormat;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the scanner, and
     * all callbacks and toasts run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // release() nulls context, so every message that arrives after release is dropped
            // here.
            if (context == null) {
                return;
            }
            switch (msg.what) {
                case EdgeUpdate:
                    ZQLog.i(TAG, "handleMessage: EdgeUpdate");
                    if (scanCallBack != null) {
                        scanCallBack.onEdgeUpdate(dInfo);
                    }

                    break;
                case ImageTooDark:
                    Toast.makeText(context, "图片过暗", Toast.LENGTH_SHORT).show();
                    break;
                case ImageTooBright:
                    Toast.makeText(context, "图片过亮", Toast.LENGTH_SHORT).show();
                    break;
                case ImageTooFuzzy:
                    // Drops queued duplicates so that a burst of fuzzy warnings shows one toast
                    // and makes one focus attempt.
                    handler.removeMessages(ImageTooFuzzy);
                    toastShow();
                    try {
                        doAutoFocus();
                    }catch (Exception e){
                        ZQLog.e(TAG, e.getMessage(), e);
                    }
                    break;
                case CardDetected:
                    // A detected card cancels a fuzzy warning that is still waiting out its 1000
                    // ms delay.
                    handler.removeMessages(ImageTooFuzzy);

                    ZQLog.i(TAG, "handleMessage: CardDetected");
                    if (scanCallBack != null) {
                        scanCallBack.onCardDetected(dInfo);
                    }
                    break;
                case cardDetSuccessFront:
                    if (scanCallBack != null) {
                        // The first argument is 0 for the front and 1 for the back; only the front
                        // carries a face crop.
                        scanCallBack.onCardDetSuccess(0, dInfo.frontBitmap, dInfo.frontFaceBitmap, dInfo);
                    }
                    break;
                case cardDetSuccessBack:
                    if (scanCallBack != null) {
                        scanCallBack.onCardDetSuccess(1, dInfo.backBitmap, null, dInfo);
                    }
                    break;
                case CardDetectedScore:
                    if (scanCallBack != null) {
                        scanCallBack.detSuccessScore((String) msg.obj);
                    }
                    break;
                case 999:
                    if (findCardCallBack != null) {
                        findCardCallBack.drawCard((Bitmap) msg.obj);
                    }
                    break;
            }
        }
    };
    private FindCardCallBack findCardCallBack = null;

    /**
     * dInfo.cardType picks the side. Only the first result for each side is stored and reported;
     * later duplicates are recycled at once, until setCardside clears the flag.
     */
    IDCardOCR.OcrDetectListener ocrDetectListener = new IDCardOCR.OcrDetectListener() {
        @Override
        public boolean detectSuccess(int type, Bitmap bitmapCard, Bitmap faceBitmap,
                                     float focusScore, float brightScore, float nearScore) {
            ZQLog.e(TAG,"detectSuccess: CardScanner");
            switch (dInfo.cardType) {
                case 0:
                    if (dInfo.isHasFront) {
                        bitmapCard.recycle();
                        faceBitmap.recycle();
                    } else {
                        dInfo.isHasFront = true;
                        dInfo.frontBitmap = bitmapCard;
                        dInfo.frontFaceBitmap = faceBitmap;
                        dInfo.focusScore = focusScore;
                        dInfo.minFocusScore = nearScore;
                        dInfo.brightScore = brightScore;
                        handler.sendEmptyMessage(cardDetSuccessFront);
                    }
                    break;
                case 1:
                    if (dInfo.isHasBack) {
                        bitmapCard.recycle();
                    } else {
                        dInfo.isHasBack = true;
                        dInfo.focusScore = focusScore;
                        dInfo.minFocusScore = nearScore;
                        dInfo.brightScore = brightScore;
                        dInfo.backBitmap = bitmapCard;
                        handler.sendEmptyMessage(cardDetSuccessBack);
                    }
                    break;
            }
            return true;
        }
        @Override
        public void detectScore(float focusScore, float lightScore, float fuzzyScore) {
            String msgString = "清晰度：";
            msgString += String.format("%.2f", focusScore);
            msgString += "  亮度：";
            msgString += String.format("%.2f", lightScore);
            msgString += "  清晰度阈值：";
            msgString += String.format("%.1f", fuzzyScore);
            Message msg = new Message();
            msg.obj = msgString;
            msg.what = CardDetectedScore;
            handler.sendMessage(msg);
        }
    };

    /**
     * Only the values 1, 2 and 3 are accepted; a null cParam falls back to OcrParam.getOcrParam().
     * The native OCR is created here but is initialised only in onInitCamera.
     */
    public CardScanner(Context context, int currentFrameOrientation, int cardSide, OcrParam cParam, Rect viewRect) throws Exception {
        super(context, currentFrameOrientation);
        if (cardSide != CARD_SIDE_FRONT && cardSide != CARD_SIDE_BACK && cardSide != CARD_SIDE_BOTH) {
            throw new Exception("无效的检测面类型:" + cardSide);
        }
        ocrParam = cParam;
        mGuideRect = viewRect;
        if (ocrParam == null) {
            ocrParam = OcrParam.getOcrParam();
        }
        mCardSide = cardSide;
        ocr = new IDCardOCR();
        dInfo = new DetectionInfo();
        dataFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 0为后置 , 1为前置
     */
    @Override
    int getCameraId() {
        return 0;
    }

    public void setRecognize(boolean recognize) {
        mRecognize = recognize;
    }

    @Override
    float getH2wRatio() {
        // 9/16 = 0.5625; getPreviewRoiRect divides by it, so a 1080-wide display gives a 1920-high
        // surface.
        return 9f / 16f;
    }

    public void release() {
        context = null;
        scanCallBack = null;
    }

    /**
     * Maps the guide frame from the portrait view into the landscape preview, swapping the axes.
     * Example: display 1080, preview 1920x1080, guide (90,500) of size 900x570 gives both factors
     * 1 and rectRotate (500,90,1070,990). As a side effect it stores a half-size rectangle at the
     * same centre in mFocusRect: centre (785,540) with half-sizes 142 and 225 gives
     * (643,315,927,765).
     */
    Rect getPreviewRoiRect(final Rect rectInSurviceView) {    //  surfaceviex的ROI->preview的roi
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float surfaceViewWidth = wm.getDefaultDisplay().getWidth();
        float surfaceViewHeight = surfaceViewWidth * (1f / getH2wRatio());
        //竖屏模式下
        float widthFactor = mPreviewWidth / surfaceViewHeight;
        float heightFactor = mPreviewHeight / surfaceViewWidth;
        float leftForNewRect = rectInSurviceView.left * widthFactor;
        float topForNewRect = rectInSurviceView.top * heightFactor;
        float widthForNewRect = rectInSurviceView.width() * widthFactor;
        float heightForNewRec = rectInSurviceView.height() * heightFactor;
        Rect rectRotate = new Rect((int) (topForNewRect), (int) ((mPreviewHeight - widthForNewRect) / 2), (int) (topForNewRect + heightForNewRec),
                (int) ((float) mPreviewHeight - leftForNewRect));
        int centerX = rectRotate.centerX();
        int centerY = rectRotate.centerY();
        double left = centerX - rectRotate.width() / 4;
        double right = rectRotate.width() / 4 + centerX;
        double top = centerY - rectRotate.height() / 4;
        double bottom = rectRotate.height() / 4 + centerY;
        mFocusRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rectRotate;
    }

    /**
     * Clears only the "already found" flag for the chosen side, so the worker resumes detecting
     * that side while an earlier result for the other side is kept.
     */
    public void setCardside(int cardSide) {
        mCardSide = cardSide;
        if (cardSide == CARD_SIDE_FRONT) {
            dInfo.isHasFront = false;
        } else if (cardSide == CARD_SIDE_BACK) {
            dInfo.isHasBack = false;
        } else if (cardSide == CARD_SIDE_BOTH) {
            dInfo.isHasFront = false;
            dInfo.isHasBack = false;
        }
    }

    @Override
    void onInitCamera(int previewFormat) {
        // Init, listener and ROI all come before the thread starts, so the first detection already
        // uses them.
        ocr.init(context, ocrParam);
        ocr.setOcrDetectListener(ocrDetectListener);

        Rect previewRoiRect = getPreviewRoiRect(mGuideRect);
        ocr.setCardRoi(previewRoiRect.left, previewRoiRect.top,previewRoiRect.width(),previewRoiRect.height());

        // Set back to true so the scanner can be restarted after onReleaseCamera.
        isRunning = true;
        Thread thread = new Thread(this);
        thread.setName("NativeCardThread");
        thread.start();
        ZQLog.d(TAG, "onInitCamera: ");
    }

    @Override
    void onReleaseCamera() {
        // Only signals the worker; it finishes its current frame and then releases the native
        // module itself.
        isRunning = false;
        ZQLog.d(TAG, "onReleaseCamera: ");
    }

    @Override
    void onPreview(byte[] data, Camera camera) {
        // Frames are dropped until the base class reports a successful autofocus.
        if (!mAutoFocusSuccess) return;
            long currentTimeMillis = System.currentTimeMillis();
            if (lastCameraFrameTime != 0) {
                ZQLog.i(TAG, "收到的帧间隔=" + (currentTimeMillis - lastCameraFrameTime) + "ms");
            }
            lastCameraFrameTime = currentTimeMillis;

            frameIndex++;
            if (mFirstPreviewFrame) {
                mFirstPreviewFrame = false;
                // The orientation is forced to ROTATION_90 on the first frame, whatever
                // orientation was passed to the constructor.
                mFrameOrientation = Surface.ROTATION_90;
                if (scanCallBack != null) {
                    scanCallBack.onFirstFrame(Surface.ROTATION_90);
                }
            }
            synchronized (threadLock) {
               if (dataBuffer == null) {
                   dataBuffer = new byte[data.length];
               }
               System.arraycopy(data, 0, dataBuffer, 0, data.length);
           }
    }

    @Override
    public void run() {
        // Polls every 50 ms. A new frame is processed only after a further 50 ms sleep, so at most
        // about one frame per 100 ms plus detection time is handled.
        while (isRunning) {
            if (threadIndex >= frameIndex || dataBuffer == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long t1 = System.currentTimeMillis();
            if (timeBefore != 0) {
                ZQLog.i(TAG, "处理的帧间隔=" + (t1 - timeBefore) + "ms");
            }
            timeBefore = t1;
            // Recorded before detection; frames that arrive during detection overwrite the buffer
            // afterwards, so only the latest one is processed next.
            threadIndex = frameIndex;
            synchronized (threadLock) {
                Rect borderRect = new Rect();
                boolean bCardDetected = false;
                try {
                    if (mCardSide == CARD_SIDE_FRONT || mCardSide == CARD_SIDE_BACK || mCardSide == CARD_SIDE_BOTH) {
                        // When the requested side is already found, no branch runs and
                        // bCardDetected stays false, but the edge update and the timers below
                        // still run.
                        if (mCardSide == CARD_SIDE_FRONT && !dInfo.isHasFront) {
                            //正面检测
                            bCardDetected = ocr.idCardFrontDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                        } else if (mCardSide == CARD_SIDE_BACK && !dInfo.isHasBack) {
                            //反面检测
                            bCardDetected = ocr.idCardBackDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                        } else if (mCardSide == CARD_SIDE_BOTH) {
                            if (!dInfo.isHasFront) {
                                //正面检测
                                bCardDetected = ocr.idCardFrontDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                            } else if (!dInfo.isHasBack) {
                                bCardDetected = ocr.idCardBackDetect(dataBuffer, mPreviewWidth, mPreviewHeight, dInfo, Bitmap.Config.ARGB_8888);
                            }
                        }
                    } else {
                        throw new Exception("参数错误，不支持的检测面:" + mCardSide);
                    }
                } catch (NativeException e) {
                    //自定义异常，native层算法可能发生错误
                    handler.sendEmptyMessage(CardDetectException);
                } catch (Exception e) {
                    ZQLog.e(TAG, e.getMessage(), e);
                }
                // Sent after every processed frame, even when detection threw.
                handler.sendEmptyMessage(EdgeUpdate);

                //亮度检测
                if(dInfo.lightType==1) {
                    if (imageToBrightTime == 0) {
                        imageToBrightTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - imageToBrightTime >= 2000) {
                            imageToBrightTime = 0;
                            handler.sendEmptyMessage(ImageTooBright);
                        }
                    }
                }else if(dInfo.lightType==-1) {
                    if (imageToDarkTime == 0) {
                        imageToDarkTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - imageToDarkTime >= 10000) {
                            imageToDarkTime = 0;
                            handler.sendEmptyMessage(ImageTooDark);
                        }
                    }
                } else {
                    imageToDarkTime = 0;
                    imageToBrightTime = 0;
                }

                //清晰度检测
                if(dInfo.isNeedFocus) {
                    if (focusTime == 0) {
                        focusTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - focusTime > 5000) {
                            focusTime = 0;
                            handler.sendEmptyMessageDelayed(ImageTooFuzzy, 1000);
                        }
                    }

                } else{
                    focusTime = 0;
                }

                // A card must be found on consecutive processed frames for more than 2000 ms
                // before CardDetected is sent; the timer then resets, so it is sent again every 2
                // s or more while the card stays found.
                if(bCardDetected) {
                    if (cardDetectedTime == 0) {
                        cardDetectedTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - cardDetectedTime > 2000) {
                            handler.sendEmptyMessage(CardDetected);
                            cardDetectedTime = 0;
                        }
                    }
                } else{
                    cardDetectedTime = 0;
                }
            }

        }
        // Reached only once the loop ends. The native module is released on this worker thread, so
        // it never happens during a detection.
        if(!isRunning){
            if (ocr != null ) {
                try {
                    ocr.removeOcrDetectListener();
                    ocr.releaseModule();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses one Toast, so repeated warnings replace the text instead of stacking; it needs a
     * non-null context, which handleMessage checks.
     */
    public void toastShow() {
        if (mImageTooFuzzyToast == null) {
            mImageTooFuzzyToast = Toast.makeText(context, "身份证照片质量低，请保持光线充足并重试", Toast.LENGTH_SHORT);
        } else {
            mImageTooFuzzyToast.setText("身份证照片质量低，请保持光线充足并重试");
        }
        mImageTooFuzzyToast.show();
    }

    /**
     * 获取在屏幕上的引导框位置
     */
    public Rect getGuideFrame(int surfaceWidth, int surfaceHeight, Rect pointRect) {
        // Both size arguments and pointRect are ignored; the stored guide frame is returned as it
        // is.
        ZQLog.i(TAG, "getGuideFrame: [left,right][right,bottom]=" + mGuideRect.toShortString() + ",mGuideRect.width=" + mGuideRect.width()+",mGuideRect.height=="+mGuideRect.height());
        return mGuideRect;
    }

    /**
     * 设置回调
     */
    public void setScanCallBack(ScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    /**
     * 检测到身份证回调这个接口
     */
    public interface ScanCallBack {
        void onCardDetSuccess(int cardType, Bitmap cardBitmap, Bitmap faceBitmap, DetectionInfo dInfo);

        void onCardDetected(DetectionInfo dInfo);

        void onFirstFrame(int previewDirect);

        void onEdgeUpdate(DetectionInfo dInfo);

        void detSuccessScore(String msg);
    }

    public interface FindCardCallBack {
        void drawCard(Bitmap bitmap);
    }

    public void setFindCardCallBack(FindCardCallBack findCardCallBack) {
        this.findCardCallBack = findCardCallBack;
    }

    public void notifyTouch(MotionEvent event) {
        if (mGuideRect == null) return;
        // Only ACTION_DOWN strictly inside the guide frame (edges excluded) triggers focus; event
        // coordinates must be in the same view space as mGuideRect.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > mGuideRect.left && event.getX() < mGuideRect.right && event.getY() > mGuideRect.top && event.getY() < mGuideRect.bottom) {
            try {
                doAutoFocus();
            }catch (Exception e){
                ZQLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void endScanning() {
        super.endScanning();
        try {
            if (handler != null)
                handler.removeMessages(ImageTooFuzzy);
            if (mImageTooFuzzyToast != null)
                mImageTooFuzzyToast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
