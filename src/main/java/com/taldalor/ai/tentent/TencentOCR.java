/*
 * Exposes OCR-style recognition calls as module methods. Each jsmethod_ handler reads its
 * parameters from the UZModuleContext and rejects bad input at once. It then starts a new thread
 * that passes the image string to the shared OCRManager and turns the returned model into a JSON
 * reply. The constructor builds that single OCRManager from the appId and appKey feature values,
 * and every handler reuses it. Each reply a handler sends goes through the private success or
 * error helper, so callers see {status:true, data} or {status:false} plus a separate {code, msg}
 * object. Handlers differ only in which OCRManager method they call, which extra parameter they
 * check and which item fields they copy.
 */
package com.taldalor.ai.tentent;

import com.taldalor.ai.tentent.model.ItemCoord;
import com.taldalor.ai.tentent.model.ItemList;
import com.taldalor.ai.tentent.model.ItemWords;
import com.taldalor.ai.tentent.model.general.GeneralModel;
import com.taldalor.ai.tentent.model.idcard.IDCardModel;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers keep no per-call state on the instance, so concurrent calls share only ocrManager
 * and the inherited module plumbing.
 */
public class TencentOCR extends UZModule {

    /**
     * Created once in the constructor and used by every handler and every worker thread they
     * start; being final, it cannot be replaced after construction.
     */
    private final OCRManager ocrManager;

    public TencentOCR(UZWebView webView) {
        super(webView);
        // Both credentials come from the "bgnTencentOCR" feature block through the inherited
        // getFeatureValue and are handed to OCRManager without any null or empty check here.
        String appId = getFeatureValue("bgnTencentOCR", "appId");
        String appKey = getFeatureValue("bgnTencentOCR", "appKey");
        ocrManager = new OCRManager(appId, appKey);
    }

    /**
     * Checks image, then on a worker thread calls ocrManager.bc and replies with an item_list plus
     * the result's angle; it is the only handler that copies angle.
     */
    public void jsmethod_bc(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        // Null and empty image strings are both rejected with code -1 before any thread starts, so
        // this error reply is sent on the calling thread. No other check of the string's content
        // is made.
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        // The OCRManager call and the JSON building run on a new thread so the caller is not held
        // up. The reply is then sent from that worker thread, and each call creates its own thread
        // with no pooling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.bc(moduleContext.getContext(), image);
                // There are three outcomes. A null model gives code -1 with the parse-failure
                // message, and a non-zero ret passes the model's own code and msg straight to
                // error. Only ret == 0 reaches the conversion; for example ret 7 with msg "m"
                // sends error {code:7, msg:"m"}.
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        // Each ItemList becomes one JSON object holding item, itemstring, an
                        // itemcoord array of x/y/width/height boxes and a words array of
                        // character/confidence pairs. The objects are appended in the order the
                        // model returns them.
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            // JSONObject.put with a null value removes the key, so a null item or
                            // itemstring is left out of the reply rather than sent as null.
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            // Boxes are copied field by field into fresh objects, and the output
                            // keeps the order of getItemcoord().
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            JSONArray listItemwords = new JSONArray();
                            // Each ItemWords entry becomes {character, confidence}. An item whose
                            // words array is empty still gets a "words" key holding an empty
                            // array.
                            for (ItemWords words : item.getWords()) {
                                JSONObject jsonWords = new JSONObject();
                                jsonWords.put("character", words.getCharacter());
                                jsonWords.put("confidence", words.getConfidence());
                                listItemwords.put(jsonWords);
                            }

                            // The nested arrays are attached only after both are fully built. A
                            // JSONException while building either one abandons the whole reply,
                            // not just this item.
                            jsonItem.put("itemcoord", listItemcoord);
                            jsonItem.put("words", listItemwords);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        // angle comes from the same data object as item_list and sits beside it at
                        // the top level of the payload, as {angle, item_list}.
                        json.put("angle", data.getData().getAngle());
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Same flow as jsmethod_bc, but it calls ocrManager.handwriting and leaves out angle, so the
     * payload carries only item_list.
     */
    public void jsmethod_handwriting(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.handwriting(moduleContext.getContext(), image);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        // Items keep both itemcoord and words, which gives the same item shape as
                        // jsmethod_general.
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            JSONArray listItemwords = new JSONArray();
                            for (ItemWords words : item.getWords()) {
                                JSONObject jsonWords = new JSONObject();
                                jsonWords.put("character", words.getCharacter());
                                jsonWords.put("confidence", words.getConfidence());
                                listItemwords.put(jsonWords);
                            }

                            jsonItem.put("itemcoord", listItemcoord);
                            jsonItem.put("words", listItemwords);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Same shape as jsmethod_handwriting: it checks image, calls ocrManager.general on a worker
     * thread and replies with an item_list whose items include boxes and per-character words.
     */
    public void jsmethod_general(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.general(moduleContext.getContext(), image);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            JSONArray listItemwords = new JSONArray();
                            for (ItemWords words : item.getWords()) {
                                JSONObject jsonWords = new JSONObject();
                                jsonWords.put("character", words.getCharacter());
                                jsonWords.put("confidence", words.getConfidence());
                                listItemwords.put(jsonWords);
                            }

                            jsonItem.put("itemcoord", listItemcoord);
                            jsonItem.put("words", listItemwords);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Calls ocrManager.plate. Unlike the text handlers it copies no words array, so each item
     * holds only item, itemstring and itemcoord.
     */
    public void jsmethod_plate(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.plate(moduleContext.getContext(), image);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            // No "words" key is ever set for this call, so callers get no
                            // per-character confidence from it.
                            jsonItem.put("itemcoord", listItemcoord);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Calls ocrManager.bizlicense and returns the same reduced item shape as jsmethod_plate: item,
     * itemstring and itemcoord only.
     */
    public void jsmethod_bizlicense(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.bizlicense(moduleContext.getContext(), image);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            // As in jsmethod_plate, itemcoord is the only nested array attached to
                            // each item.
                            jsonItem.put("itemcoord", listItemcoord);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Calls ocrManager.creditcard and returns the reduced item shape without words or angle.
     */
    public void jsmethod_creditcard(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.creditcard(moduleContext.getContext(), image);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            jsonItem.put("itemcoord", listItemcoord);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Needs a type of 0 or 1 as well as image, and forwards type unchanged to
     * ocrManager.driverlicense. The reply uses the reduced item shape without words.
     */
    public void jsmethod_driverlicense(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        // type is read before image is checked, but an empty image is still reported first because
        // that check runs before the type check.
        final int type = moduleContext.optInt("type");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        // Any other value, for example 2 or -1, is rejected with code -1 on the calling thread,
        // and no OCR call is made.
        if (type != 0 && type != 1) {
            error(-1, "type参数错误", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeneralModel data = ocrManager.driverlicense(moduleContext.getContext(), image, type);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        ItemList[] list = data.getData().getItem_list();
                        JSONArray jsonList = new JSONArray();
                        for (ItemList item : list) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("item", item.getItem());
                            jsonItem.put("itemstring", item.getItemstring());

                            JSONArray listItemcoord = new JSONArray();
                            for (ItemCoord coord : item.getItemcoord()) {
                                JSONObject jsonCoord = new JSONObject();
                                jsonCoord.put("x", coord.getX());
                                jsonCoord.put("y", coord.getY());
                                jsonCoord.put("width", coord.getWidth());
                                jsonCoord.put("height", coord.getHeight());
                                listItemcoord.put(jsonCoord);
                            }

                            jsonItem.put("itemcoord", listItemcoord);

                            jsonList.put(jsonItem);
                        }

                        JSONObject json = new JSONObject();
                        json.put("item_list", jsonList);

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Checks image and card_type, then calls ocrManager.idcard, which returns an IDCardModel
     * rather than a GeneralModel. Its data is flattened into one object instead of an item list.
     */
    public void jsmethod_idcard(final UZModuleContext moduleContext) {
        final String image = moduleContext.optString("image");
        final int card_type = moduleContext.optInt("card_type");
        if (image == null || "".equals(image)) {
            error(-1, "image参数不能为空", moduleContext);
            return;
        }
        // Same 0-or-1 rule as the type check in jsmethod_driverlicense. card_type is passed to
        // ocrManager.idcard without any mapping.
        if (card_type != 0 && card_type != 1) {
            error(-1, "card_type参数错误", moduleContext);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDCardModel data = ocrManager.idcard(moduleContext.getContext(), image, card_type);
                if (data == null) {
                    error(-1, "解析失败", moduleContext);
                } else if (data.getRet() != 0) {
                    error(data.getRet(), data.getMsg(), moduleContext);
                } else {
                    try {
                        // All ten fields are read from the same getData() result. Because put
                        // drops null values, any field the model leaves null is omitted, so a
                        // reply may carry only part of the set.
                        JSONObject json = new JSONObject();
                        json.put("name", data.getData().getName());
                        json.put("sex", data.getData().getSex());
                        json.put("nation", data.getData().getNation());
                        json.put("birth", data.getData().getBirth());
                        json.put("address", data.getData().getAddress());
                        json.put("id", data.getData().getId());
                        json.put("frontimage", data.getData().getFrontimage());
                        json.put("valid_date", data.getData().getValid_date());
                        json.put("authority", data.getData().getAuthority());
                        json.put("backimage", data.getData().getBackimage());

                        success(json, moduleContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error(-1, "解析失败", moduleContext);
                    }
                }
            }
        }).start();
    }

    /**
     * Wraps any payload as {status:true, data:payload} and sends it through moduleContext.success.
     * The second argument is true on every call in this class.
     */
    private void success(Object data, UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("data", data);
        } catch (JSONException e) {
            // A JSONException here is only logged; the reply below is still sent with whatever
            // keys were set.
            e.printStackTrace();
        }
        moduleContext.success(ret, true);
    }

    /**
     * Builds two separate objects: ret holds only status:false, while the code and message go into
     * a second object sent alongside it. For example, error(-1, msg, ctx) sends ret {status:false}
     * and error {code:-1, msg:msg}.
     */
    private void error(int result, String msg, UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            ret.put("status", false);
            error.put("code", result);
            error.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even if building either object failed, so once error is entered the caller is
        // still answered.
        moduleContext.error(ret, error, true);
    }

}
