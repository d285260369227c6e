/*
 * Keeps one event list per order id in a process-wide map, so any screen holding the id appends to
 * the same list. The close report takes a copy of the list and then drops the order with remove.
 */
package com.belleria.faceu.sdk.common.inf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一个订单的埋点事件列表，随交易关闭(sdk_close)一起上报<br/>
 *
 */
public class TrackEventList {

	/**
	 * Guarded by the static synchronized methods. A null order id is a valid key here.
	 */
	private static final HashMap<String, TrackEventList> trackEventLists = new HashMap<>();

	/** 订单的服务编码 */
	private String serviceCode = "";

	private final List<TrackEventBean> trackEventBeans = new ArrayList<>();

	public static synchronized TrackEventList getInstance(String orderId) {
		TrackEventList trackEventList = trackEventLists.get(orderId);
		if (trackEventList == null) {
			trackEventList = new TrackEventList();
			trackEventLists.put(orderId, trackEventList);
		}
		return trackEventList;
	}

	/**
	 * 交易关闭上报后，不再保留订单的事件列表
	 */
	public static synchronized void remove(String orderId) {
		trackEventLists.remove(orderId);
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
	 * 新增一个埋点事件
	 */
	public synchronized TrackEventBean getTrackEventBean() {
		TrackEventBean trackEventBean = new TrackEventBean();
		trackEventBeans.add(trackEventBean);
		return trackEventBean;
	}

	public synchronized List<TrackEventBean> getTrackEventBeanList() {
		// Returns a copy, so events appended while a report is being sent do not change it.
		return new ArrayList<>(trackEventBeans);
	}
}
