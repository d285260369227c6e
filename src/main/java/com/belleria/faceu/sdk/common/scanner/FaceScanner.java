/*
 * Runs a face liveness check on camera preview frames: the preview callback copies each frame into
 * a shared buffer, a detection thread feeds the newest copy to FaceLiveness and judges the current
 * action, and one or two save threads turn chosen frames into bitmaps. start draws a random list
 * of actions, and each success moves to the next one after a delay. An error, a timeout or a lost
 * face schedules a restart that draws a new list. Threads pass work to each other through pairs of
 * rising frame counters and shared buffers, and reach the callback only through the handler.
 * onInitCamera must run before frames are processed, and onReleaseCamera stops every loop.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belleria.faceu.sdk.common.FaceLiveness;
import com.belleria.faceu.sdk.common.ImageUtil;
import com.belleria.faceu.sdk.common.NativeException;
import com.belleria.faceu.sdk.common.ZQBitmap;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.model.FaceInfo;
import com.belleria.faceu.sdk.common.model.LivenessParam;
import com.belleria.faceu.sdk.common.model.Pose;
import com.belleria.faceu.sdk.common.model.PoseUtil;
import com.belleria.faceu.sdk.common.tool.FileUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * 
 * 人脸活体检测扫描器
 * 
 */
public class FaceScanner extends BaseScanner implements Runnable{
	//抓图修正（android版本不同，聚焦不同）
	public static final float MIN_FOCUS_SCORE = 9.0f;
	/**
	 * Added to MIN_FOCUS_SCORE when saved frames are decoded; the constructor sets it to -1 on SDK
	 * 21 and below, so the threshold passed there is 8.0 instead of 9.0.
	 */
	private float MIN_FOCUS_SCORE_OFFSET = 0;
	private static final String TAG = FaceScanner.class.getSimpleName();
	Random random;
	String mFaceDir; //抓取图片根目录
	private String timeString = "";
	private long cameraTimeBefore;//摄像头采集时间（上一帧转当前帧）
	private long timeBefore;//算法处理时间（上一帧转当前帧）

	final int MAX_ACTION_NUM = 3;

	/**
	 * Holds one action image per action index, keyed by lastSaveTypeIndex, in insertion order, so
	 * postActionImage gets them in the order they were captured.
	 */
	HashMap<Integer,Bitmap> actionFaceBitmapList = new LinkedHashMap<>();
	/**
	 * Cleared once the bitmaps are posted to the callback, so onReleaseCamera no longer recycles
	 * bitmaps that the receiver now holds.
	 */
	boolean needRecycleBitmap = true;

	/**
	 * 当前动作成功
	 */
	public final static int ACTION_SUCCESS = -2;
	/**
	 * 活动结束, 同时到达终点
	 */
	public final static int ACTION_ALL_SUCCESS = -1;
	/**
	 * 活动超时
	 */
	public final static int ACTION_TIME_OUT = 94;

	/**
	 * 重新开始
	 */
	public final static int RESTART = 98;
	/**
	 * 活动错误
	 */
	public final static int ACTION_ERROR = 97;
	/**
	 * 检测到人脸
	 */
	private final static int DETECT_SUCCESS = 96;
	/**
	 * 活动变化
	 */
	private final static int TYPE_CHANGE = 95;
	// 单个动作的超时时间
	private static final long TIME_OUT = 10000;
	/**
	 * 添加动作类型
	 */
	private static final int ADD_TYPE_INDEX = 99;
	/**
	 * 人脸处理引擎
	 */
	FaceLiveness faceLiveness;
	/**
	 * Holds the latest preview frame. onPreview writes it and run copies it, both under
	 * lockObject, and it is allocated once from the first frame's length.
	 */
	private byte[] data;
	LivenessParam livenessParam;
	/**
	 * run restarts the scan once more than TIME_OUT ms have passed since this time, and the
	 * front-face thread flushes its cache 5000 ms after it.
	 */
	private long actionStartTime = 0;
	/**
	 * 活动是否开始
	 */
	private boolean isStart = false;
	/**
	 * 是否正在重新开始
	 */
	private boolean isRestarting = false;
	/**
	 * 丢失人脸
	 */
	private boolean isLoseFace = false;
	/**
	 * 动作是否错误
	 */
	private boolean isErrorAction = false;
	/**
	 * 动作是否超时
	 */
	private boolean isActionTimeout = false;
	/**
	 * 检测到第一张人脸图片
	 */
	private boolean hasFirstImage = false;
	/**
	 * Holds the sharpest front-face image chosen by the front-face save thread; it is posted on
	 * ACTION_ALL_SUCCESS.
	 */
	private Bitmap saveFaceBitmap;
	/**
	 * The score of that image, shown in the per-frame error text; restart sets it back to 0.
	 */
	private float nowScore = 0;
	/**
	 * Set by the front-face save thread while it handles a frame; while it is set, run copies no
	 * new front frame into the buffer.
	 */
	private boolean isSavingImage;
	/**
	 * 活动类型
	 */
	private int typeIndex = 0;
	/**
	 * 上次保存动作类型index
	 */
	private int lastSaveTypeIndex = -1;
	/**
	 * 已经抓取的图片帧数,当前检测帧数
	 */
	private int frameIndex = 0;
	/**
	 * 正在检测的帧数
	 */
	private int threadIndex = 0;
	// 发送时检测到的帧
	private int sendMessageFrame = 0;
	/**
	 * Counter pairs: run sets each ...Index to frameIndex when it copies a frame into the matching
	 * buffer. The save thread works while its ...ThreadIndex is lower, then catches up to mark the
	 * buffer as used.
	 */
	private int saveFrontFaceImageIndex = 0;
	private int saveFrontFaceImageThreadIndex = 0;
	private int saveActionFaceImageIndex = 0;
	private int saveActionFaceImageThreadIndex = 0;
	private byte[] saveFrontFaceImageBuffer;
	private byte[] saveActionFaceImageBuffer;
	private int videoIndex = 1;

	private long saveImageTimeBefore;//保存图片时间（上一帧转当前帧）
	private boolean isSavingActionFaceImage;
	/**
	 * 活动类型
	 */
	private ArrayList<Pose> poses = new ArrayList<>();
	//TODO: 未回收该对象
	/**
	 * 活动类型
	 */
	private final int[] allAction = {FaceLiveness.ZQFaceARDetectorBlink, FaceLiveness.ZQFaceARDetectorFaceToLeft,
			FaceLiveness.ZQFaceARDetectorFaceToRight, FaceLiveness.ZQFaceARDetectorSwingHead, FaceLiveness.ZQFaceARDetectorSmile};
	/**
	 * 活动类型
	 */
	private int nowType = -1000000;
	/**
	 * 当前人脸信息
	 */
	private FaceInfo faceInfo;

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public FaceScanner(Context context, int mOrientation, LivenessParam livenessParam) {
		super(context, mOrientation);
		if (android.os.Build.VERSION.SDK_INT <= 21) {
			MIN_FOCUS_SCORE_OFFSET = -1;
		}
		faceLiveness = new FaceLiveness();
		this.livenessParam = livenessParam;

		// With a null parameter the defaults are used, so later calls on livenessParam never see
		// null.
		if (this.livenessParam == null) {
			this.livenessParam = LivenessParam.getDefaultLivenessParam();
		}
		random = new Random();
		mFaceDir = Environment.getExternalStorageDirectory().toString()+"/ZQFace";
		FileUtil.makeDir(mFaceDir);
	}
	
	/**
	 * 处理类型变化的handler，用于触发回调函数
	 */
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that created the scanner, so every callback is made
		// there and not on the worker threads. TYPE_CHANGE reads nowType when the message is
		// handled, so it reports the latest type, not the one at send time.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TYPE_CHANGE:
				// On final success the chosen front image goes out before typeChanged, and the
				// action images too when they are enabled.
				if (nowType == ACTION_ALL_SUCCESS && saveFaceBitmap != null) {
					faceScannerCallBack.postImage(saveFaceBitmap);
					if (livenessParam.isSaveActionImage()){
						faceScannerCallBack.postActionImage(actionFaceBitmapList.values().toArray(new Bitmap[actionFaceBitmapList.size()]));
					}
					needRecycleBitmap = false;
				}
				if (faceScannerCallBack != null) {
					faceScannerCallBack.typeChanged(nowType, poses);
				}
				break;
			case DETECT_SUCCESS:
				if (faceScannerCallBack != null) {
					faceScannerCallBack.detSuccess(hasFirstImage, faceInfo);
				}
				break;
			case ACTION_ERROR:
				// 动作错误，调用重新初始化
				doRestart();
				break;
			case RESTART:
				doRestart();
				break;
			case ADD_TYPE_INDEX:
				// ADD_TYPE_INDEX arrives 2000 ms after a success and is ignored if a restart began
				// in between. With 3 poses, a success on index 2 pushes typeIndex to 3, which is
				// clamped back to 2, so getType sees that the last pose succeeded and returns
				// ACTION_ALL_SUCCESS.
				if (!isRestarting) {
					// 成功的话，跳到下一个动作
					typeIndex++;
					if (typeIndex < poses.size()) {
						faceLiveness.setType(poses.get(typeIndex).getType());
					} else {
						// 如果已经到底了，就保持最后一个活动不变
						typeIndex = poses.size() - 1;
					}
					checkType(getType());
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 存放摄像头采集间隔时间
	 */
	private int [] cameraUseTime = new int[20];
	/**
	 * 已经抓取的图片帧数，索引
	 */
	private int cameraUseTimeIndex = 0;
	/**
	 * 存放处理活体计算的时间
	 */
	private int [] useTime = new int[20];
	/**
	 * 已经抓取的图片帧数，索引
	 */
	private int useTimeIndex = 0;
	/**
	 * 线程是否开始
	 */
	private volatile boolean isRunning = true;
	/**
	 * Keeps onPreview from overwriting data while run copies it.
	 */
	private final Object lockObject = new Object();

	@Override
	void onInitCamera(int bufferSize) {
		// The native module gets the listener before the worker threads start, so a lost face can
		// trigger restart. The action-image thread starts only when isSaveActionImage is set, and
		// run checks the same flag before handing it frames.
		faceLiveness.initModule(context, faceChangeListener);
		isRunning = true;
		Thread thread = new Thread(this);
		thread.setName("DetectFaceLivenessThread");
		thread.start();

		Thread saveFrontFaceImageThread = new Thread(saveFrontFaceImageRunnable);
		saveFrontFaceImageThread.setName("saveFrontFaceImageThread");
		saveFrontFaceImageThread.start();

		if (livenessParam.isSaveActionImage()){
			Thread saveActionFaceThread = new Thread(saveActionFaceThreadRunnable);
			saveActionFaceThread.setName("saveActionFaceThread");
			saveActionFaceThread.start();
		}
	}

	protected void generateActionList() {
		ZQLog.d(TAG, livenessParam.toString());
		randomTypeByMachine(livenessParam.getActionNum());
	}

	/**
	 * 启动人脸检测
	 */
	public void start() {
		ZQLog.i(TAG,
				"facescanner start: ====================");
		if ("".equals(timeString)) {
			DateFormat dataFormat = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			timeString = dataFormat.format(System.currentTimeMillis());
		}
		generateActionList();
		actionStartTime = System.currentTimeMillis();
		// getActionNum must be at least 1, or get(0) fails on the empty list.
		faceLiveness.setType(poses.get(0).getType());
		isStart = true;
	}

	/**
	 * 重新开始
	 */
	private void restart() {
		// Does nothing when there are no actions, once the final action has succeeded, or while a
		// restart is pending, so repeated failures schedule only one RESTART.
		if (poses == null || poses.size() == 0) {
			return;
		}
		if (poses.get(poses.size() - 1).isSuccess() || isRestarting) {
			return;
		}
		if (handler != null) {
			// 释放之前的消息
			handler.removeMessages(RESTART);
			// 设置2秒后发送RESTART的消息
			handler.sendEmptyMessageDelayed(RESTART, 2000);
		}
		// With poses cleared, getType decides on its flags alone: it returns 97 if isErrorAction
		// is set, 94 if isActionTimeout is set, and otherwise RESTART (98). checkType then posts
		// that change.
		isRestarting = true;
		poses.clear();

		hasFirstImage = false;
		DateFormat dataFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		timeString = dataFormat.format(System
				.currentTimeMillis());
		nowScore = 0;
		checkType(getType());
	}

	/**
	 * Runs on the handler 2000 ms after restart. start draws a new action list before the flags
	 * clear, and the final checkType reports the first new action.
	 */
	private void doRestart() {
		typeIndex = 0;
		videoIndex = 1;
		start();
		isRestarting = false;
		isErrorAction = false;
		isActionTimeout = false;
		checkType(getType());
	}

	/**
	 * 判断类型是否有变化，type改变时调用
	 */
	private void checkType(int type) {
		// Only a real change posts TYPE_CHANGE; calls with an unchanged type do nothing.
		if (type != nowType) {
			nowType = type;
			if (faceScannerCallBack != null && handler != null) {
				// 马上发送类型变化的消息
				handler.sendEmptyMessage(TYPE_CHANGE);
			}
		}
	}

	/**
	 * 获取当前应该开始的动作
	 * 
	 * -99 初始化 97 动作错误 94 动作超时 98 重新开始
	 */
	public int getType() {
		// Checks run in priority order: error, timeout, restart, empty list, then the current
		// pose. Example: with 3 poses, a succeeded typeIndex 1 gives ACTION_SUCCESS (-2) and a
		// succeeded typeIndex 2 gives ACTION_ALL_SUCCESS (-1).
		int nowAction = -99;
		if (isStart) {
			if (isErrorAction) {
				nowAction = ACTION_ERROR;
			}else if (isActionTimeout){
				nowAction = ACTION_TIME_OUT;//活动超时
			}
			else if (isRestarting) {
				nowAction = RESTART;
			} else {
				if (poses == null || poses.size() == 0) {
					nowAction = -99;
				} else {
					if (typeIndex >= poses.size()) {
						nowAction = ACTION_ALL_SUCCESS;
					} else if (poses.get(typeIndex).isSuccess()) {
						if (typeIndex == poses.size() - 1) {
							// 已经到达终点
							nowAction = ACTION_ALL_SUCCESS;
						} else {
							// 该动作成功，进行下一个动作
							nowAction = ACTION_SUCCESS;
						}
					} else {
						// 正常获取动作
						nowAction = poses.get(typeIndex).getType();
					}
				}
			}
		}
		return nowAction;
	}

	/**
	 * Draws count distinct actions from the specified ones without replacement. count must not
	 * exceed that list's size, because nextInt(0) throws once the list is empty. Example: actions
	 * [1,2,3] with count 2 can give [3,1].
	 */
	private void randomTypeByMachine(int count) {
		// 随机生成动作类型
		int[] types = new int[count];
		ArrayList<Integer> actions = new ArrayList<>();
		actions.clear();
		for (int i: this.livenessParam.getSpecifiedActions())
			actions.add(i);

		for (int i = 0; i < count; i++) {
			int randomPosition = random.nextInt(actions.size());
			int type = actions.get(randomPosition);
			types[i] = type;
			actions.remove(randomPosition);
		}
		poses.clear();
		for (int i : types) {
			poses.add(PoseUtil.newPose(i));
		}
		ZQLog.i(TAG, "randomTypeByMachine: " + Arrays.toString(types));
	}

	/**
	 * Keeps only the first maxCount specified actions and then shuffles them into poses; the clone
	 * leaves livenessParam's list unchanged. Example: [1,2,3,4] with maxCount 3 gives 1, 2 and 3
	 * in random order.
	 */
	private void specifyTypeByUser(int maxCount) {
		int[] types;
		ArrayList<Integer> actions = new ArrayList<>();
		ArrayList<Integer> mycopy;
		mycopy = (ArrayList<Integer>) livenessParam.getSpecifiedActions().clone();
		int size = mycopy.size();
		if (size > maxCount) {
			size = maxCount;
			mycopy = new ArrayList<>(mycopy.subList(0, size));
		}
		types = new int[size];
		for (int i = 0; i < size; i++) {
			int randomPosition = random.nextInt(mycopy.size());
			int type = mycopy.get(randomPosition);
			types[i] = type;
			mycopy.remove(randomPosition);
		}
		poses.clear();
		for (int i : types) {
			poses.add(PoseUtil.newPose(i));
		}
		ZQLog.i(TAG, "specifyTypeByUser: " + Arrays.toString(types));
	}
	@Override
	void onReleaseCamera() {
		// Clearing isRunning ends all three worker loops on their next pass.
		isRunning = false;
		// Bitmaps are recycled only if they were never posted to the callback.
		if(needRecycleBitmap){
			if (saveFaceBitmap != null) {
				saveFaceBitmap.recycle();
				saveFaceBitmap = null;
			}
			for (Bitmap bitmap : actionFaceBitmapList.values()) {
				bitmap.recycle();
			}
			actionFaceBitmapList.clear();
			needRecycleBitmap = false;
		}
		faceLiveness.releaseModule();
	}
	/**
	 * 人脸变化回调
	 */
	private FaceLiveness.FaceChangeListener faceChangeListener = new FaceLiveness.FaceChangeListener() {

		@Override
		public void onLoseFace() {
			// A lost face restarts the scan only after start, while no restart is pending, once
			// per loss, and only while the last action is still open. isLoseFace is cleared again
			// by onDetectFace.
			if (isStart && !isRestarting
					&& !isLoseFace) {
				if (!poses.get(poses.size() - 1).isSuccess()) {
					isLoseFace = true;
					restart();
				}
			}
		}

		@Override
		public void onDetectFace(boolean has) {
			if (has) {
				isLoseFace = false;
			}
		}
	};



	@Override
	void onPreview(byte[] data, Camera camera) {
		// 统计摄像头帧间隔时间
		long timeNow = System.currentTimeMillis();
		// The interval since the previous frame goes into a 20-slot ring, and the full sum is
		// divided by 20, so empty slots count as 0. Example: twenty 33 ms intervals give
		// cameraTime 33.
		cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] = (int) ( timeNow - cameraTimeBefore);
        ZQLog.i(TAG, "摄像头上一帧到当前帧间隔采集时间=" + cameraUseTime[cameraUseTimeIndex % cameraUseTime.length] + "ms");
		cameraTimeBefore = timeNow;
		cameraUseTimeIndex++;
		int total = 0;
		for (int i = 0; i < cameraUseTime.length; i++) {
			total += cameraUseTime[i];
		}
		if (faceInfo == null) {
			faceInfo = new FaceInfo();
		}
		faceInfo.cameraTime = total / cameraUseTime.length;
		//如果超过最大值，归零
		if (frameIndex == Integer.MAX_VALUE) {
			// threadIndex and sendMessageFrame are reset too, so run's threadIndex < frameIndex
			// test and its 5-frame spacing keep working after the wrap.
			threadIndex = 0;
			sendMessageFrame = 0;
			frameIndex = 0;
		}
		// The buffer is sized from the first frame, and later frames are expected to have the same
		// length.
		if (this.data == null){
			this.data = new byte[data.length];
		}
		synchronized (lockObject) {
			frameIndex ++;
			System.arraycopy(data, 0, this.data, 0, data.length);
		}

		//TODO: 使用全局变量，不再产生内存块，由垃圾回收完成回收
		System.gc();
	}

	@Override
	int getCameraId() {
		// 0 为后置，1为前置
		return 1;
	}

	@Override
	float getH2wRatio() {
		return 0.75f;
	}

	@Override
	public void run() {
		// Polls every 5 ms until a newer frame arrives. Setting threadIndex to frameIndex skips
		// frames that came in during the previous detection, so only the latest frame is
		// processed.
		while (isRunning) {
			if (threadIndex < frameIndex && this.data != null) {
				long timeNow = System.currentTimeMillis();
				useTime[useTimeIndex % useTime.length] = (int) (timeNow - timeBefore);
                ZQLog.i(TAG, "摄像头上一帧到当前帧间隔处理时间=" + useTime[useTimeIndex % useTime.length] + "ms");
				timeBefore = timeNow;
				useTimeIndex ++;
				int totalTime = 0;
				for (int i : useTime) {
					totalTime += i;
				}
				// faceInfo exists here because onPreview creates it before it first raises
				// frameIndex.
				this.faceInfo.frameTime = totalTime / useTime.length;
				threadIndex = frameIndex;
				/*
				 * 调用SDK人脸检测
				 */
				int isSuccess = -1;
				// Taken before detection: actions are judged only after the front-face thread has
				// stored its first image.
				boolean fromUser = isStart && hasFirstImage;
				long start = System.currentTimeMillis();
				byte[] tmp_data;
				// A private copy lets onPreview keep writing data while the engine works on this
				// frame.
				synchronized (lockObject){
					 tmp_data = new byte[this.data.length];
					System.arraycopy(this.data, 0, tmp_data, 0, this.data.length);
                }
				// A failed detection skips the frame; threadIndex has already moved on, so the
				// frame is not retried.
				try {
					isSuccess = faceLiveness.faceDetect(tmp_data,
							mPreviewWidth, mPreviewHeight,
							faceInfo, fromUser);
				} catch (NativeException ne) {
                    ZQLog.w(TAG, ne.getMessage(), ne);
					continue;
				} catch (Exception e){
                    ZQLog.w(TAG, e.getMessage(), e);
					continue;
				}
				faceInfo.errorString = "";
				if (!checkSensor()) {
					faceInfo.errorString += "\n手机有晃动";
				}
				if (!faceInfo.hasFace) {
					faceInfo.errorString += "\n没检测到人脸";
				}
				if (!faceInfo.isFaceToScreen) {
					faceInfo.errorString += "\n没正对屏幕";
				}
				faceInfo.errorString += "\n图像清晰度="+String.format(
						"%.2f", nowScore);
				ZQLog.d(TAG, "当前帧描述：" + faceInfo.errorString);
				//第一张图片清晰度抓取限制
				if (!hasFirstImage && checkSensor() && frameIndex > 5 &&
						faceInfo.hasFace && faceInfo.isFaceToScreen && !isSavingImage) {
					//TODO: 使用全局变量，不再产生内存块，由垃圾回收完成回收
					if (saveFrontFaceImageBuffer == null){
						saveFrontFaceImageBuffer
							= new byte[tmp_data.length];
					}
					System.arraycopy(tmp_data, 0,
							saveFrontFaceImageBuffer, 0,
							tmp_data.length);
					// Raising the index tells the front-face thread that a new candidate is in its
					// buffer. This happens only until the first image is stored, only after the
					// first 5 frames, and not while that thread is saving.
					saveFrontFaceImageIndex = frameIndex;
				} else if (hasFirstImage && livenessParam.isSaveActionImage() &&
						faceInfo.hasFace && lastSaveTypeIndex != typeIndex  && !isSavingActionFaceImage){
					// Marks this action index as taken, so only the first frame with a face after
					// typeIndex changes is handed to the action-image thread.
					lastSaveTypeIndex = typeIndex;
					//TODO: 使用全局变量，不再产生内存块，由垃圾回收完成回收
					if (saveActionFaceImageBuffer == null){
						saveActionFaceImageBuffer
							= new byte[tmp_data.length];
					}
					System.arraycopy(tmp_data, 0,
							saveActionFaceImageBuffer, 0,
							tmp_data.length);
					saveActionFaceImageIndex = frameIndex;
				}
                if (fromUser) {
					// A -1 from faceDetect counts as a wrong action and schedules a restart.
					if (isSuccess == -1) {
						// 动作类型有误
						isErrorAction = true;
						restart();
					} else if (!isRestarting) {
                        // Example: an action that started at t=0 and is still open at t=10001 ms
                        // times out.
                        if (actionStartTime > 0
                                && System.currentTimeMillis() - actionStartTime > TIME_OUT) {
                            //动作超时
							isActionTimeout = true;
							restart();
						} else {						//活动执行逻辑
							if (typeIndex < poses.size()) {
								Pose tmpPose = poses.get(typeIndex);
								boolean wasSuccess = tmpPose.isSuccess();
								// Success sticks: once set, it stays true for this pose. A new
								// success restarts the clock and posts ADD_TYPE_INDEX, which moves
								// to the next action 2000 ms later.
								tmpPose.setSuccess(wasSuccess
										|| (isSuccess == 1 && checkSensor()));
								checkType(getType());
								//如果动作未完成，继续等；如果完成了，重置时间
								if (wasSuccess != tmpPose.isSuccess()) {
									actionStartTime = System
											.currentTimeMillis();
									if (handler != null) {
										handler.sendEmptyMessageDelayed(
												ADD_TYPE_INDEX, 2000);
									}
								}
							}
						}
					}
				}

				// 发送消息后，每5帧左右发送一次检测消息，只发送已经判断过动作的图像
				if (faceScannerCallBack != null && handler != null
						&& threadIndex - sendMessageFrame > 5) {

					// 发送消息时只能在判断后发送，
					handler.sendEmptyMessage(DETECT_SUCCESS);
					// Example: if the last report was at frame 10, the next goes out at
					// threadIndex 16 or later, because threadIndex can skip frames.
					sendMessageFrame = threadIndex;
				}
                //TODO: 使用垃圾回收机制更为合理
				System.gc();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true, so every sensor condition in run passes.
	 */
	private boolean checkSensor() {

		return true;
	}

	// 保存清晰度最高的那张图片
	private Runnable saveFrontFaceImageRunnable = new Runnable() {

		@Override
		public void run() {
			ArrayList<ZQBitmap> bitmaps = new ArrayList<>();
			// Resets the capture state each time the thread starts, so a new camera session needs
			// a new first image.
			hasFirstImage = false;
			saveFaceBitmap = null;
			while (isRunning) {
				if ((saveFrontFaceImageThreadIndex < saveFrontFaceImageIndex) && saveFrontFaceImageBuffer != null) {
					// The crop box comes from the shared faceInfo, widened 10 px left and right
					// and 100 px above and below. Example: faceX 200, faceY 300 and faceSize 150
					// give Rect(190, 200, 360, 550).
					Rect faceRect = new Rect(faceInfo.faceX - 10, faceInfo.faceY - 100,
							faceInfo.faceX + faceInfo.faceSize + 10, faceInfo.faceY + faceInfo.faceSize + 100);
					ZQBitmap bitmap = new ZQBitmap();
					boolean flag = ImageUtil.byte2BitmapByCheck(bitmap,
							saveFrontFaceImageBuffer, mPreviewWidth, mPreviewHeight, faceRect,
							MIN_FOCUS_SCORE + MIN_FOCUS_SCORE_OFFSET, Bitmap.Config.ARGB_8888);
					ZQLog.d(TAG, "saveFrontFaceImageRunnable: 脸部照片清晰度=" + bitmap.score);
					// If the frame is rejected or the scan has not started,
					// saveFrontFaceImageThreadIndex stays behind. The next pass then decodes the
					// buffer again, using whatever frame run has copied in by then.
					if (isStart) {
						// 动作合法才进行抓图
						if (flag) {
							// 设置信号量为正在save image，其他线程不得访问
							isSavingImage = true;
							// 现有的数据已经保存
							saveFrontFaceImageThreadIndex = saveFrontFaceImageIndex;
							long timeNow = System.currentTimeMillis();
                            ZQLog.i(TAG, "上一帧检测到人脸到当前检测到有人脸间隔时间=" + (timeNow - saveImageTimeBefore) + "ms");
							saveImageTimeBefore = timeNow;
                            ZQLog.i(TAG, "saveFrontFaceImageRunnable:开始获取脸部照片...");
							if (bitmap.score > 0){
								bitmaps.add(bitmap);
								// Flushes after 10 candidates, or on the first candidate that
								// arrives more than 5000 ms after actionStartTime.
								if (bitmaps.size() >= 10 || (bitmaps.size() > 0 && System.currentTimeMillis() - actionStartTime > 5000)){
									//达到指定帧数或者5秒钟获取最清晰的保存
									ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存数量达到阈值");
									String score = "[";
									hasFirstImage = true;
									float maxScore = 0;
									int maxPosition = -1;
									// Keeps one running best: a higher score drops the earlier
									// best, and a lower or equal score is dropped itself. Example:
									// scores 3, 5, 4 leave only 5, at index 0.
									for(int i = 0;i < bitmaps.size();i++){
										score += bitmaps.get(i).score;
										score += ",";
										if (maxScore < bitmaps.get(i).score){
											maxScore = bitmaps.get(i).score;
											if (maxPosition == -1){
												maxPosition = i;
											} else {
												if (bitmaps.get(i - 1).bitmap != null)
													bitmaps.get(i - 1).bitmap.recycle();
												bitmaps.remove(i - 1);
												i--;
												maxPosition = i;
											}
										} else {
											if (bitmaps.get(i).bitmap != null)
											    bitmaps.get(i).bitmap.recycle();
											bitmaps.remove(i);
											i--;
										}
									}
									score += "]";
									ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存中清晰度分别为：" + score);
									ZQLog.d(TAG, "saveFrontFaceImageRunnable: 缓存中清晰度最大为：" + maxScore);
									//选择最清晰的一张
									nowScore = maxScore;
									// The best image replaces any earlier saveFaceBitmap, which is
									// recycled first, and then the cache is emptied.
									if (saveFaceBitmap == null){
										saveFaceBitmap = Bitmap.createBitmap(bitmaps.get(0).bitmap);
									} else {
										saveFaceBitmap.recycle();
										saveFaceBitmap = Bitmap.createBitmap(bitmaps.get(0).bitmap);
									}
									bitmaps.get(0).bitmap.recycle();
									bitmaps.clear();
								}
							}
							isSavingImage = false;
							System.gc();
						} else {
							if (bitmap.bitmap != null)
							    bitmap.bitmap.recycle();
						}
					} else {
						if (bitmap.bitmap != null)
						    bitmap.bitmap.recycle();
					}
				} else {
					try {
						// 保存完毕或没有需要保存的状态，线程休息10毫秒
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			//检测结束回收缓存
			for (ZQBitmap bitmap:bitmaps){
				// Candidates still cached when the loop stops are recycled.
				if (bitmap.bitmap != null)
					bitmap.bitmap.recycle();
			}
			bitmaps.clear();
		}
	};

	private Runnable saveActionFaceThreadRunnable = new Runnable(){

		@Override
		public void run() {
			while (isRunning) {
				// Uses the same handoff as the front-face thread, with the action buffer and
				// counters.
				if ((saveActionFaceImageThreadIndex < saveActionFaceImageIndex) && saveActionFaceImageBuffer != null) {
					Rect faceRect = new Rect(faceInfo.faceX - 10,
							faceInfo.faceY - 100, faceInfo.faceX
							+ faceInfo.faceSize + 10,
							faceInfo.faceY + faceInfo.faceSize
							+ 100);
					ZQBitmap image = new ZQBitmap();
					boolean flag = false;
					try {
						// A decode exception is logged, and the frame is then treated as rejected.
						flag = ImageUtil.byte2BitmapByCheck(image, saveActionFaceImageBuffer,
								mPreviewWidth, mPreviewHeight, faceRect,
								MIN_FOCUS_SCORE + MIN_FOCUS_SCORE_OFFSET, Bitmap.Config.ARGB_8888);

					} catch (Exception e) {
						ZQLog.e(TAG, e.getMessage(), e);
					}
					// A rejected frame leaves the counter behind, so the loop retries at once
					// without sleeping, on whatever the buffer holds by then.
					if (!flag) {
						if (image.bitmap != null) image.bitmap.recycle();
						continue;
					} else {
						ZQLog.d(TAG, "saveActionFaceThreadRunnable: 脸部照片清晰度=" + image.score);
						// 设置信号量为正在save image，其他线程不得访问
						isSavingActionFaceImage = true;
						// 现有的数据已经保存
						saveActionFaceImageThreadIndex = saveActionFaceImageIndex;
						//只保留清晰的图片，单个动作暂只保留一张最清晰的
						if (image.score > 0){
							// Keeps one image per action index: the new image replaces the earlier
							// entry under lastSaveTypeIndex and recycles it.
							Bitmap tmpBitmap = Bitmap.createBitmap(image.bitmap);
							image.bitmap.recycle();
							if (actionFaceBitmapList.get(lastSaveTypeIndex) != null)
								actionFaceBitmapList.remove(lastSaveTypeIndex).recycle();
							actionFaceBitmapList.put(lastSaveTypeIndex, tmpBitmap);
						}
						isSavingActionFaceImage = false;
					}
				} else {
					try {
						// 保存完毕或没有需要保存的状态，线程休息10毫秒
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * @see FaceScannerCallBack
	 */
	private FaceScannerCallBack faceScannerCallBack;

	/**
	 * 设置人脸扫描回调函数
	 * 
	 * @param faceScannerCallBack
	 */
	public void setFaceScannerCallBack(
			FaceScannerCallBack faceScannerCallBack) {
		// While this is null, checkType posts no TYPE_CHANGE and run posts no DETECT_SUCCESS.
		this.faceScannerCallBack = faceScannerCallBack;
	}

	/**
	 * 人脸扫描回调
	 */
	public interface FaceScannerCallBack {
		/**
		 * 检测到人脸
		 * 
		 * @param success
		 *            是否已获取第一张人脸图片
		 * @param faceInfo
		 *            人脸信息
		 */
		public void detSuccess(boolean success, FaceInfo faceInfo);

		/**
		 * 发送图片
		 * 
		 * @param postImage
		 *            图片
		 */
		public void postImage(Bitmap postImage);

		/**
		 * 发送动作图片
		 *
		 * @param postImage
		 *            图片
		 */
		public void postActionImage(Bitmap[] postImage);

		/**
		 * 动作类型改变
		 * 
		 * @param type
		 *            当前动作类型
		 */
		public void typeChanged(int type, ArrayList<Pose> poses);

	}

}
