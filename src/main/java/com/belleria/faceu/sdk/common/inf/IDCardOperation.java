/*
 * Holds ID-card capture options and static validators for them. The instance fields carry the
 * chosen mode and the result-page field sets. The static checks take those values as arguments and
 * throw ParamInvalidException on the first invalid one. checkModifyInfoValid reads displayInfo, so
 * it should run after checkDisplayInfoValid has passed.
 */
package com.belleria.faceu.sdk.common.inf;

import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 身份证采集操作类<br/>
 * mode 按位组合：1-正面检测，2-正面识别，16-反面检测，32-反面识别；
 * 支持 1、3、16、48、17、19、51。<br/>
 * displayInfo/modifyInfo 为结果页显示/可修改的字段：1-姓名，2-性别，3-民族，4-出生，
 * 5-住址，6-号码，7-签发机关，8-有效期限；displayInfo 含 -1 表示不显示结果页。
 */
public class IDCardOperation {

	/**
	 * Only these exact combinations are accepted, so some bit mixes fail checkValid even though
	 * each bit is known; for example, 2, 32 or 50 are rejected.
	 */
	private static final List<Integer> MODES = Arrays.asList(1, 3, 16, 48, 17, 19, 51);
	/**
	 * The valid result-page field numbers; both field checks test against this list.
	 */
	private static final List<Integer> FIELDS = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);

	/** 采集模式，默认正反面识别 */
	private int mode = 51;

	/** 结果页显示的字段，默认全部显示 */
	private Set<Integer> displayInfo = new HashSet<>(FIELDS);

	/** 结果页可修改的字段，默认不可修改 */
	private Set<Integer> modifyInfo = new HashSet<>();

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Set<Integer> getDisplayInfo() {
		// Returns the live set, not a copy, so changes made by the caller affect this object.
		return displayInfo;
	}

	public void setDisplayInfo(Set<Integer> displayInfo) {
		this.displayInfo = displayInfo;
	}

	public Set<Integer> getModifyInfo() {
		return modifyInfo;
	}

	public void setModifyInfo(Set<Integer> modifyInfo) {
		this.modifyInfo = modifyInfo;
	}

	/**
	 * 身份证采集的模式校验
	 */
	public static void checkValid(int mode) throws ParamInvalidException {
		if (!MODES.contains(mode)) {
			throw new ParamInvalidException("无效的身份证采集模式:" + mode);
		}
	}

	/**
	 * 认证(活体比对身份证人像)的模式校验：必须采集正面
	 */
	public static void checkValidForAuth(int mode) throws ParamInvalidException {
		checkValid(mode);
		// Bit 1 must be set: 3 & 1 = 1 passes, while 16 & 1 = 0 and 48 & 1 = 0 fail. After
		// checkValid, the modes left are 1, 3, 17, 19 and 51.
		if ((mode & 1) != 1) {
			throw new ParamInvalidException("认证需要采集身份证正面:" + mode);
		}
	}

	/**
	 * APICloud模块的模式校验
	 */
	public static void checkValidApiCloud(int mode) throws ParamInvalidException {
		// Applies exactly the checkValid rules, with no extra restriction.
		checkValid(mode);
	}

	/**
	 * 显示字段校验：-1 单独出现，或 1~8 的字段
	 */
	public static void checkDisplayInfoValid(int mode, Set<Integer> displayInfo) throws ParamInvalidException {
		if (displayInfo == null || displayInfo.isEmpty()) {
			throw new ParamInvalidException("displayInfo为空");
		}
		// -1 must stand alone: {-1} passes and returns early, while {-1, 1} fails.
		if (displayInfo.contains(-1)) {
			if (displayInfo.size() != 1) {
				throw new ParamInvalidException("displayInfo含-1时不能有其他字段");
			}
			return;
		}
		// Every entry must be 1 to 8: {1, 6} passes, {0} or {9} fails. A null element also fails,
		// because contains(null) is false.
		for (Integer info : displayInfo) {
			if (!FIELDS.contains(info)) {
				throw new ParamInvalidException("无效的displayInfo字段:" + info);
			}
		}
	}

	/**
	 * 修改字段校验：只能修改显示的字段
	 */
	public static void checkModifyInfoValid(int mode, Set<Integer> displayInfo, Set<Integer> modifyInfo)
			throws ParamInvalidException {
		// An empty set is allowed and makes no field editable; only null is rejected.
		if (modifyInfo == null) {
			throw new ParamInvalidException("modifyInfo为空");
		}
		for (Integer info : modifyInfo) {
			// A field must be displayed to be editable: display {1, 6} with modify {6} passes,
			// while modify {2} fails. With display {-1}, any non-empty modify set fails, because
			// no field is displayed.
			if (!FIELDS.contains(info) || !displayInfo.contains(info)) {
				throw new ParamInvalidException("无效的modifyInfo字段:" + info);
			}
		}
	}
}
