/*
 * Turns server JSON responses into model objects and lists for feast days, diy images, templates,
 * typefaces and an upload id. Each public method parses the whole string as one JSON object, takes
 * an array under a fixed key ("resp", "topic" or "official") and maps each element's fields with
 * opt getters, so a missing field becomes "", 0 or false instead of failing. Empty input gives an
 * empty result. Parse errors are caught inside each method, and whether items read before a
 * failure survive depends on the method.
 */
package com.ixdetro.pictalk.util;

import android.text.TextUtils;

import com.ixdetro.pictalk.model.ActiveFeastDay;
import com.ixdetro.pictalk.model.DiyImage;
import com.ixdetro.pictalk.model.FeastDay;
import com.ixdetro.pictalk.model.FeastDayTemplate;
import com.ixdetro.pictalk.model.TypefaceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResolve {
	// 获取专题下的所有节日
	public static ArrayList<FeastDay> getTopicFeastDays(String jsonString) {
		ArrayList<FeastDay> feastDays = new ArrayList<FeastDay>();
		if (TextUtils.isEmpty(jsonString)) {
			return feastDays;
		}
		// Any exception, including one from a non-object element inside parseToFeastDays, skips
		// the assignment below, so the caller gets the empty list rather than the items read so
		// far.
		try {
			JSONObject jObject = new JSONObject(jsonString);
			// A missing or non-array "topic" gives null, which parseToFeastDays turns into an
			// empty list.
			JSONArray array = jObject.optJSONArray("topic");
			feastDays = parseToFeastDays(array);// 通过筛选，整合数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feastDays;
	}

	// 获取所有节日
	public static ArrayList<FeastDay> getFeastDays(String jsonString) {
		ArrayList<FeastDay> feastDays = new ArrayList<FeastDay>();
		if (TextUtils.isEmpty(jsonString)) {
			return feastDays;
		}
		try {
			JSONObject jObject = new JSONObject(jsonString);
			// Same mapping as getTopicFeastDays, reading the "resp" array instead.
			JSONArray array = jObject.optJSONArray("resp");
			feastDays = parseToFeastDays(array);// 通过筛选，整合数据
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feastDays;
	}

	/**
	 * Maps each element of array into a FeastDay, and a null array yields an empty list. An
	 * element that is not a JSON object makes temp null and throws on the first getter, which the
	 * public callers catch.
	 */
	private static ArrayList<FeastDay> parseToFeastDays(JSONArray array) {
		ArrayList<FeastDay> feastDays = new ArrayList<FeastDay>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.optJSONObject(i);
				FeastDay feastDay = new FeastDay();
				feastDay.set_id(temp.optString("_id"));
				feastDay.setTitle(temp.optString("title"));
				feastDay.setSkip(temp.optInt("skip"));
				feastDay.setSurl(temp.optString("surl"));
				feastDay.setPic(temp.optString("pic"));
				feastDay.setNumber(temp.optInt("number"));
				feastDay.setFore(temp.optBoolean("fore"));
				feastDay.setNews(temp.optBoolean("new"));
				feastDay.setHot(temp.optInt("hot"));
				feastDay.setTag(temp.optString("tag"));
				feastDay.setSword(temp.optString("sword"));
				feastDay.setBan(temp.optString("ban"));
				feastDay.setDcs(temp.optInt("dcs"));
				feastDay.setDesc(temp.optString("desc"));
				feastDay.setDay(temp.optString("day"));
				// The three size objects are optional. When one is absent its x and y setters are
				// not called, so FeastDay keeps whatever value it starts with.
				JSONObject picSize_x_y = temp.optJSONObject("pic_size");
				if (picSize_x_y != null){
					feastDay.setPicsize_X(picSize_x_y.optInt("x"));
					feastDay.setPicsize_Y(picSize_x_y.optInt("y"));
				}
				JSONObject banSize_x_y = temp.optJSONObject("ban_size");
				if (banSize_x_y != null){
					feastDay.setBansize_X(banSize_x_y.optInt("x"));
					feastDay.setBansize_Y(banSize_x_y.optInt("y"));
				}
				JSONObject thumb_size_x_y = temp.optJSONObject("thumb_size");
				if (thumb_size_x_y != null){
					feastDay.setThumb_X(thumb_size_x_y.optInt("x"));
					feastDay.setThumb_Y(thumb_size_x_y.optInt("y"));
				}
				feastDay.setTopic(temp.optBoolean("topic"));
				feastDay.setThumbURL(temp.optString("thumb"));
				feastDays.add(feastDay);
			}
		}
		return feastDays;
	}

	// 获取背景照片
	public static ArrayList<DiyImage> getOfficialImageInfos(String jsonString) {
		ArrayList<DiyImage> officalImages = new ArrayList<DiyImage>();
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return officalImages;
			}
			JSONObject jObject = new JSONObject(jsonString);
			if (jObject == null) {
				return officalImages;
			}
			// If "resp" is missing, array is null and length() throws. The catch logs through
			// LOG.e, which also marks this version as having logged an error.
			JSONArray array = jObject.optJSONArray("resp");
			// Items added before a bad element stay in the returned list, because the list is
			// returned after the catch.
			for (int i = 0; i < array.length(); i++) {
				DiyImage diyImage = new DiyImage();
				JSONObject object = array.optJSONObject(i);
				diyImage.set_id(object.optString("_id"));
				diyImage.setOrigin(object.optString("origin"));
				diyImage.setRank(object.optInt("rank"));
				diyImage.setDid(object.optString("did"));
				diyImage.setThumb(object.optString("thumb"));
				diyImage.setView(object.optInt("view"));
				officalImages.add(diyImage);
			}

		} catch (Exception e) {
			LOG.e(e);
		}
		return officalImages;
	}

	/**
	 * Builds an ActiveFeastDay from two arrays: "resp" is required and fills the all list, while
	 * "official" is optional and fills the official list. Both lists are set only after both loops
	 * finish, so on any exception the returned object carries neither list.
	 */
	public static ActiveFeastDay getAllDiyImage(String jsonString) {
		ActiveFeastDay feastDay = new ActiveFeastDay();
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return feastDay;
			}
			ArrayList<DiyImage> officaList = new ArrayList<DiyImage>();
			ArrayList<DiyImage> allList = new ArrayList<DiyImage>();
			JSONObject jObject = new JSONObject(jsonString);
			JSONArray array = jObject.optJSONArray("resp");
			for (int i = 0; i < array.length(); i++) {
				DiyImage diyImage = new DiyImage();
				JSONObject object = array.optJSONObject(i);
				diyImage.set_id(object.optString("_id"));
				diyImage.setDid(object.optString("did"));
				diyImage.setOrigin(object.optString("origin"));
				diyImage.setRank(object.optInt("rank"));
				diyImage.setThumb(object.optString("thumb"));
				diyImage.setView(object.optInt("view"));
				allList.add(diyImage);
			}
			array = jObject.optJSONArray("official");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					DiyImage diyImage = new DiyImage();
					JSONObject object = array.optJSONObject(i);
					diyImage.set_id(object.optString("_id"));
					diyImage.setDid(object.optString("did"));
					diyImage.setOrigin(object.optString("origin"));
					diyImage.setRank(object.optInt("rank"));
					diyImage.setThumb(object.optString("thumb"));
					diyImage.setView(object.optInt("view"));
					officaList.add(diyImage);
				}
			}
			feastDay.setAllList(allList);
			feastDay.setOfficiaList(officaList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feastDay;
	}

	// 获取节日对应模板图片
	public static ArrayList<FeastDayTemplate> getFeastDayTemplateImage(
			String jsonString) {
		ArrayList<FeastDayTemplate> allList = new ArrayList<FeastDayTemplate>();
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return allList;
			}
			JSONObject jObject = new JSONObject(jsonString);
			JSONArray array = jObject.optJSONArray("resp");
			// A missing "resp" or a non-object element throws here, and entries parsed before it
			// remain in the returned list.
			for (int i = 0; i < array.length(); i++) {
				FeastDayTemplate diyImage = new FeastDayTemplate();
				JSONObject object = array.optJSONObject(i);
				diyImage.set_id(object.optString("_id"));
				diyImage.setDid(object.optString("did"));
				diyImage.setThumb(object.optString("thumb"));
				diyImage.setOrigin(object.optString("origin"));
				allList.add(diyImage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allList;
	}

	// 获取所有字体信息
	public static ArrayList<TypefaceInfo> getTypefaceInfos(String jsonString) {
		ArrayList<TypefaceInfo> allList = new ArrayList<TypefaceInfo>();
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return allList;
			}
			JSONObject jObject = new JSONObject(jsonString);
			JSONArray array = jObject.optJSONArray("resp");
			// Same partial-result behaviour as getFeastDayTemplateImage on a missing array or bad
			// element.
			for (int i = 0; i < array.length(); i++) {
				TypefaceInfo typefaceInfo = new TypefaceInfo();
				JSONObject object = array.optJSONObject(i);
				typefaceInfo.setFont(object.optString("font"));
				typefaceInfo.setPic(object.optString("pic"));
				typefaceInfo.setName(object.optString("name"));
				typefaceInfo.set_id(object.optString("_id"));
				allList.add(typefaceInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return allList;
	}

	/**
	 * Returns the "resp" value as a string: null for empty input or JSON that fails to parse, and
	 * "" when the key is absent, since optString defaults to that. A non-string value is
	 * converted, so 42 becomes "42".
	 */
	public static String getUploadEndID(String jsonString) {
		String id = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject jObject = new JSONObject(jsonString);
				id = jObject.optString("resp");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return id;
	}
}
