/*
 * Keeps page-stay records in memory the same way events are kept. Each PageAnalysis is appended as
 * JSON text to a shared comma-joined buffer. getJson returns the records as one array and clears
 * the buffer, or returns null when nothing is stored.
 */
package com.ixdetro.pictalk.analysis;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *@category page统计
 */
public class AnalysisPageManager {

	private static StringBuffer buffer = new StringBuffer();
	
	/**
	 * 数据转换JSONArray格式
	 */
	public static JSONArray getJson(Context mContext) {
		JSONArray jsonArray = null;

		//取出以存的page数据
		String pageStr = getString();

		try {
			// An empty buffer builds no array, so the caller gets null.
			if (TextUtils.isEmpty(pageStr)) { } else {
				clean();
				// 合并数据
				jsonArray = new JSONArray(String.format("[%s]", pageStr));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * toString保存到buffer
	 */
	public static void setStringToPrefs(Context mContext, PageAnalysis pageAnalysis) {

			if (buffer.length()==0){
				buffer.append(pageAnalysis.toString());
			}else{
				//"json1,json2"
				buffer.append(String.format(",%s", pageAnalysis.toString()));
			}
	}

	/**
	 * page json
	 */
	public static String getString() {
		return buffer.toString();
	}

	public static void clean() {
		buffer.delete(0, buffer.toString().length());
		
	}

}
