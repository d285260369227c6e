/*
 * Holds liveness options and static validators for them: action counts and action sets for the
 * main and login flows, image saving, and comparison settings. The setters store values without
 * checking them. Callers run checkActionValid, checkLoginActionValid and checkCompareImageValid on
 * the chosen values, and each throws ParamInvalidException at the first bad input.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.FaceLiveness;
import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 活体采集操作类<br/>
 * 动作取值为 FaceLiveness 的检测类型：0-眨眼，1-微笑，2-向左，3-向右，6-左右摇头；
 * 每次最多 3 个动作。<br/>
 * compareImageType：1-活体人脸，2-高清人脸(默认)，3-带水印人脸。
 */
public class LivenessOperation {

	/**
	 * Upper bound shared by actionNum and loginActionNum.
	 */
	private static final int MAX_ACTION_NUM = 3;
	/**
	 * The five supported action constants; both default action sets start as copies of this list.
	 */
	private static final List<Integer> ACTIONS = Arrays.asList(
			FaceLiveness.ZQFaceARDetectorBlink, FaceLiveness.ZQFaceARDetectorSmile,
			FaceLiveness.ZQFaceARDetectorFaceToLeft, FaceLiveness.ZQFaceARDetectorFaceToRight,
			FaceLiveness.ZQFaceARDetectorSwingHead);
	private static final List<Integer> COMPARE_IMAGE_TYPES = Arrays.asList(1, 2, 3);

	/**
	 * The main flow defaults to two actions.
	 */
	private int actionNum = 2;
	private Set<Integer> actions = new HashSet<>(ACTIONS);
	/**
	 * Login defaults to one action, drawn from the same five.
	 */
	private int loginActionNum = 1;
	private Set<Integer> loginActions = new HashSet<>(ACTIONS);
	private boolean saveActionImage = false;
	private boolean compare = false;
	/**
	 * Starts null, so comparing with no image set would fail checkCompareImageValid.
	 */
	private Bitmap compareImage;
	private int compareImageType = 2;
	private boolean needRealAuth = false;
	private boolean needFaceCompare = true;

	public int getActionNum() {
		return actionNum;
	}

	public void setActionNum(int actionNum) {
		this.actionNum = actionNum;
	}

	public Set<Integer> getActions() {
		return actions;
	}

	/**
	 * Stores the caller's set itself, so later changes to that set show up here.
	 */
	public void setActions(Set<Integer> actions) {
		this.actions = actions;
	}

	public int getLoginActionNum() {
		return loginActionNum;
	}

	public void setLoginActionNum(int loginActionNum) {
		this.loginActionNum = loginActionNum;
	}

	public Set<Integer> getLoginActions() {
		return loginActions;
	}

	public void setLoginActions(Set<Integer> loginActions) {
		this.loginActions = loginActions;
	}

	public boolean isSaveActionImage() {
		return saveActionImage;
	}

	public void setSaveActionImage(boolean saveActionImage) {
		this.saveActionImage = saveActionImage;
	}

	public boolean isCompare() {
		return compare;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	public Bitmap getCompareImage() {
		return compareImage;
	}

	public void setCompareImage(Bitmap compareImage) {
		this.compareImage = compareImage;
	}

	public int getCompareImageType() {
		return compareImageType;
	}

	public void setCompareImageType(int compareImageType) {
		this.compareImageType = compareImageType;
	}

	public boolean isNeedRealAuth() {
		return needRealAuth;
	}

	public void setNeedRealAuth(boolean needRealAuth) {
		this.needRealAuth = needRealAuth;
	}

	public boolean isNeedFaceCompare() {
		return needFaceCompare;
	}

	public void setNeedFaceCompare(boolean needFaceCompare) {
		this.needFaceCompare = needFaceCompare;
	}

	/**
	 * 动作校验：动作数 1~3，动作为支持的类型且不少于动作数(动作随机抽取不重复)
	 */
	public static void checkActionValid(int actionNum, Set<Integer> actions) throws ParamInvalidException {
		// Example: actionNum 0 or 4 fails here, while 1, 2 or 3 passes this step.
		if (actionNum < 1 || actionNum > MAX_ACTION_NUM) {
			throw new ParamInvalidException("无效的动作数:" + actionNum);
		}
		// A null set fails, and so does a set smaller than the count; for example, actionNum 3
		// with two actions is rejected.
		if (actions == null || actions.size() < actionNum) {
			throw new ParamInvalidException("动作数大于可选动作");
		}
		// Every entry must be one of the five constants. A null element fails, because
		// contains(null) is false.
		for (Integer action : actions) {
			if (!ACTIONS.contains(action)) {
				throw new ParamInvalidException("无效的动作:" + action);
			}
		}
	}

	/**
	 * 人脸登录动作校验
	 */
	public static void checkLoginActionValid(int loginActionNum, Set<Integer> loginActions)
			throws ParamInvalidException {
		// Login actions follow exactly the same rules, including the 1 to 3 range.
		checkActionValid(loginActionNum, loginActions);
	}

	/**
	 * 比对图片校验
	 */
	public static void checkCompareImageValid(Bitmap compareImage, int compareImageType)
			throws ParamInvalidException {
		// A recycled bitmap counts as missing, because its pixels can no longer be read.
		if (compareImage == null || compareImage.isRecycled()) {
			throw new ParamInvalidException("比对图片为空");
		}
		// Only 1, 2 and 3 pass; 0 or 4 fails.
		if (!COMPARE_IMAGE_TYPES.contains(compareImageType)) {
			throw new ParamInvalidException("无效的比对图片类型:" + compareImageType);
		}
	}
}
