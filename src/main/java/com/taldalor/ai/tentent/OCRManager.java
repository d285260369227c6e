/*
 * Calls a remote OCR HTTP service, one method per document kind, and each follows the same steps.
 * It collects the request fields into a TreeMap, adds a "sign" computed from those fields plus the
 * app key, and posts every field as form parameters through APICloudHttpClient. A status-200 body
 * is parsed with JsonUtil into GeneralModel, or IDCardModel for ID cards. Any other status or a
 * parse failure yields null. The TreeMap gives ascending key order, so the signed string and the
 * posted fields both list keys sorted by name.
 */
package com.taldalor.ai.tentent;

import android.content.Context;

import com.taldalor.ai.tentent.model.general.GeneralModel;
import com.taldalor.ai.tentent.model.idcard.IDCardModel;
import com.taldalor.ai.tentent.util.JsonUtil;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class OCRManager {
	
	/**
	 * appId is sent as the "app_id" field; appKey is never sent and only feeds the signature.
	 */
	private String appId;
	private String appKey;
	
	public OCRManager(String appId,String appKey){
		this.appId = appId;
		this.appKey = appKey;
		
	}
	
	private static String bizlicenseocr = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_bizlicenseocr";
	
	/**
	 * 执照
	 */
	public GeneralModel bizlicense(Context context,String image){
		
		// The braces after the declaration are a plain code block, not an initializer. Keys
		// iterate sorted, e.g. app_id, image, nonce_str, time_stamp.
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			// time_stamp is in whole seconds, while nonce_str takes the same clock in
			// milliseconds.
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
		}
		
		// sign must be the last field added so it is not part of its own input; any field put
		// after it would be posted but left unsigned.
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(bizlicenseocr,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		// Only status 200 is parsed; every other status falls through to null.
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String driverlicense = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_driverlicenseocr";
	
	/**
	 * 行驶证/驾驶证识别
	 */
	public GeneralModel driverlicense(Context context,String image,int type){
		
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
			param.put("type", String.valueOf(type));
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(driverlicense,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String creditcard = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_creditcardocr";
	/**
	 * 银行卡识别
	 */
	public GeneralModel creditcard(Context context,String image){
		
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(creditcard,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String idcard = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_idcardocr";
	
	/**
	 * 身份证
	 */
	public IDCardModel idcard(Context context,String image,int card_type){
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
			param.put("card_type", String.valueOf(card_type));
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(idcard,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				IDCardModel model=(IDCardModel) JsonUtil.toObject(result.data,IDCardModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String general = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_generalocr";
	
	/**
	 * 通用印刷体复印件
	 */
	public GeneralModel general(Context context,String image){
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(general,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String handwriting = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_handwritingocr";
	/**
	 * 印刷体与手写体识别
	 */
	public GeneralModel handwriting(Context context,String image){
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			param.put("image", image);
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(handwriting,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String plate = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_plateocr";
	/**
	 * 车牌识别
	 */
	public GeneralModel plate(Context context,String image){
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			
			if(image.toLowerCase().startsWith("http")){
				param.put("image_url", image);
			}else{
				param.put("image", image);
			}
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(plate,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private static String bc = "https://api.ai.qq.com/fcgi-bin/ocr/ocr_bcocr";
	
	
	/**
	 * 名片
	 */
	public GeneralModel bc(Context context,String image){
		Map<String,String> param = new TreeMap<String,String>();{
			param.put("app_id", appId);
			param.put("time_stamp", String.valueOf(System.currentTimeMillis()/1000));
			param.put("nonce_str", String.valueOf(System.currentTimeMillis()));
			
			param.put("image", image);
		}
		
		param.put("sign",getSign(appKey,param));
		
		HttpPost post = new HttpPost(bc,getParams(param));
		HttpResult result = APICloudHttpClient.createInstance(context).doRequest(post);
		if(result.statusCode == 200){
			try {
				GeneralModel model=(GeneralModel) JsonUtil.toObject(result.data,GeneralModel.class);
				return model;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	
	/**
	 * Copies every entry, sign included, into the form parameters in the map's key order.
	 */
	private HttpParams getParams(Map<String, String> map) {
		HttpParams params = new HttpParams();
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);
			params.addValue(key, value);
		}
		return params;
	}
	
	/**
	 * Joins key=value pairs in the map's iteration order, each value URL-encoded as UTF-8, appends
	 * app_key last, then uppercases the result of UZUtility.toMd5. Example: {app_id=1, image=a b}
	 * with key K hashes "app_id=1&image=a+b&app_key=K". On any exception res stays null, and the
	 * request then goes out with a null sign.
	 */
	private String getSign(String appKey,Map<String, String> parameters){
		String res =null;
		try {
			String str = null;
			Iterator<String> it = parameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = parameters.get(key);
				// The first pair is written without a leading "&"; later pairs are prefixed with
				// it.
				if (str == null) {
					str = key + "=" + URLEncoder.encode(value, "utf-8");
				} else {
					str = str + "&" + key + "="
							+ URLEncoder.encode(value, "utf-8");
				}
			}

			// app_key is appended after the sorted pairs rather than sorted among them.
			str = str + "&app_key=" + URLEncoder.encode(appKey, "utf-8");

			res = UZUtility.toMd5(str).toUpperCase();
		} catch (Exception e) {
		}
		return res;
		
	}
	
	

}
