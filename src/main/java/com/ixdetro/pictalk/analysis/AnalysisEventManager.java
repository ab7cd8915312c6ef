/*
 * Collects user-action events in memory and hands them out as one JSON array for upload. Each
 * record method builds an EventAnalysis, fills it from the activity or fragment, and appends its
 * JSON text to a shared static buffer of comma-separated objects. getJson wraps that text in
 * brackets, parses it and empties the buffer. The buffer lives only in memory, so events gathered
 * between reads stay there until the next getJson call.
 */
package com.ixdetro.pictalk.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.pictalk.activity.AbstractFragmentActivity;
import com.ixdetro.pictalk.fragment.AbstractFragment;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @category event统计
 */
public class AnalysisEventManager {
    /**
     * Holds serialized events joined by commas, like "{...},{...}", without surrounding brackets;
     * it is shared by every caller of this class.
     */
    private static StringBuffer buffer = new StringBuffer();

    /**
     * Returns null when nothing is buffered. Otherwise the buffer is cleared before parsing, so
     * each buffered event is returned by at most one call. For example, "{a},{b}" becomes
     * "[{a},{b}]" and parses to an array of length 2.
     */
    public static JSONArray getJson(Context mContext) {
        JSONArray jsonArray = null;

        // 取出以存的event数据
        String eventStr = getString();

        try {
            if (TextUtils.isEmpty(eventStr)) {
                // 不存
            } else {
                clean();
                // 合并数据
                jsonArray = new JSONArray(String.format("[%s]", eventStr));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * event字体统计
     */
    public static void setEventFontToPrefs(AbstractFragmentActivity mContext, String adid,
                                           EVENT_KEY eventKey, String value) {

        EventAnalysis eventAnalysis = new EventAnalysis();
        eventAnalysis.setEvent(eventKey.name());
        eventAnalysis.setValue(value);
        // The device id from the activity is the default active id; a non-null adid below replaces
        // it.
        eventAnalysis.setActiveid(mContext.getDid());

        eventAnalysis.setClientTs(System.currentTimeMillis());
        if (adid != null) {
            eventAnalysis.setActiveid(adid);
        }
        eventAnalysis.setImgid(mContext.getImageID());
        eventAnalysis.setTempid(mContext.getTemPlateID());
        eventAnalysis.setPage(mContext.getPageName());

        setStringToPrefs(mContext, eventAnalysis);
    }
    /**
     * as more统计
     */
    public static void setEventMoreToPrefs(AbstractFragmentActivity mContext, String value) {

        EventAnalysis eventAnalysis = new EventAnalysis();
        eventAnalysis.setEvent(EVENT_KEY.more.name());
        eventAnalysis.setValue(value);
        // Events recorded here carry no image, template or active id; those fields hold the
        // literal text "null".
        eventAnalysis.setActiveid("null");

        eventAnalysis.setClientTs(System.currentTimeMillis());
        eventAnalysis.setActiveid("null");
        eventAnalysis.setImgid("null");
        eventAnalysis.setTempid("null");
        eventAnalysis.setPage(mContext.getPageName());

        setStringToPrefs(mContext, eventAnalysis);
    }

    /**
     * share统计
     */
    public static void setEventShareToPrefs(AbstractFragmentActivity mContext,
                                            AbstractFragment fragment, String adid,
                                            EVENT_KEY eventKey, EVENT_SHARE_VALUE eventValue) {

        EventAnalysis eventAnalysis = new EventAnalysis();
        eventAnalysis.setEvent(eventKey.name());
        eventAnalysis.setValue(eventValue.name());
        save(mContext, fragment, adid, eventAnalysis);
    }

    /**
     * up down统计
     */
    public static void setEventUpDownToPrefs(AbstractFragmentActivity mContext,
                                             AbstractFragment fragment, EVENT_KEY eventKey) {
        EventAnalysis eventAnalysis = new EventAnalysis();
        eventAnalysis.setEvent(eventKey.name());
        eventAnalysis.setValue("null");
        save(mContext, fragment, null, eventAnalysis);
    }

    /**
     * 保存event数据
     */
    private static void save(AbstractFragmentActivity mContext, AbstractFragment fragment,
                             String adid, EventAnalysis eventAnalysis) {
        // Share and up/down events both go through here. Image, template and page come from the
        // fragment rather than the activity, while the active id comes from the activity unless
        // adid is non-null.
        eventAnalysis.setActiveid(mContext.getDid());
        eventAnalysis.setClientTs(System.currentTimeMillis());

        if (adid != null) {
            eventAnalysis.setActiveid(adid);
        }

        eventAnalysis.setImgid(fragment.getImageID());
        eventAnalysis.setTempid(fragment.getTemPlateID());
        eventAnalysis.setPage(fragment.getPageName());

        setStringToPrefs(mContext, eventAnalysis);
    }

    /**
     * toString保存到buffer
     */
    public static void setStringToPrefs(Context mContext, EventAnalysis eventAnalysis) {

        // The first record is appended bare and later ones get a leading comma, so the buffer
        // never starts with a comma and stays valid once wrapped in brackets.
        if (buffer.length() == 0) {
            buffer.append(eventAnalysis.toString());
        } else {
            //"json1,json2"
            buffer.append(String.format(",%s", eventAnalysis.toString()));
        }
    }

    /**
     * event json
     */
    public static String getString() {
        return buffer.toString();
    }

    public static void clean() {
        // Deletes from 0 to the current length, emptying the shared instance in place.
        buffer.delete(0, buffer.toString().length());
    }

    //event 事件大类
    public static enum EVENT_KEY { share, up, down, font, more}

    //share小类
    public static enum EVENT_SHARE_VALUE { weixin, pengyou, weibo, more}

    /* 中菜单 */
    public static enum MidMenu {camera,template,local,back;}
}
