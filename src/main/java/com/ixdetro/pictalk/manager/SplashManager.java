/*
 * Keeps a directory of splash images in step with a server list and picks the one to show now.
 * Each file name encodes a start date, a day count and a version, as
 * splash<yyyy-MM-dd>-<days>-<version>.jpg. The parsing helpers read those parts back, and listing
 * the directory deletes any file that doesn't match. splashSync fetches the server list and builds
 * one Splash per entry, keyed by version. mergeSplash compares that list with the local files to
 * delete, download (Wi-Fi only) or rename them. getSplashImg loads the first local file that
 * SplashUtil.dateIsBetweenDates accepts.
 */
package com.ixdetro.pictalk.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.pictalk.R;
import com.ixdetro.pictalk.model.Splash;
import com.ixdetro.pictalk.util.BitmapUtil;
import com.ixdetro.pictalk.util.C;
import com.ixdetro.pictalk.util.CommonUtil;
import com.ixdetro.pictalk.util.LOG;
import com.ixdetro.pictalk.util.SplashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashManager {
	
	private static SplashManager instance = null;
	/**
	 * Lazy singleton; the second null check inside the lock stops two threads from each creating
	 * an instance.
	 */
	public static SplashManager getInstance() {
		if (instance == null) {
			synchronized (SplashManager.class) {
				if (instance == null) {
					instance = new SplashManager();
				}
			}
		}
		return instance;
	}
	private SplashManager() {
		super();
	}
	
	/**
	 * 获取splash文件列表
	 * @param file
	 * @return
	 */
	public List<String> getSplashNameList( File file){
		// Stays null when file is null, missing or not a directory, and callers read null as no
		// storage.
		List<String> mlist = null;
		if (file==null) {
		}else {
			if (file.exists()&&file.isDirectory()) {
				File[] listfiles = file.listFiles();
				mlist = new ArrayList<String>();
				for (File one : listfiles) {
					String filename = one.getName();
					// A name that fails splashValid is deleted on the spot, so listing the
					// directory also cleans it.
					if (splashValid(filename)) {
						mlist.add(filename);
					}else {
						// 删除非规格文件
						try {
							one.delete();
						} catch (Exception e) {
							LOG.e(e);
						}
					}
				}
			}
		}
		return mlist;
	}
	/**
	 * 校验splash文件命名规则
	 * */
	public boolean splashValid(String x){
		// Needs "splash", a yyyy-MM-dd date, one to three digits of days, a dash, then any text
		// before jpg. For example splash2013-08-28-7-13.jpg matches, and splash2013-08-28-7-.jpg
		// matches with an empty version.
		return Pattern.matches( "^splash\\d{4}-\\d{2}-\\d{2}-\\d{1,3}-(.*).jpg$", x);
	}
	/**
	 * 正则提取splash中时间（开始时间）,
	 * @return 格式如:2013-08-28
	 * */
	public String splashDate(String x){
		String stardate = null;
		// Returns the first date-shaped run in the name, or null when there is none.
		Pattern p1 = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
		Matcher m1 = p1.matcher(x);
		if (m1.find()) {
			stardate = m1.group();
		}
		return stardate;
	}
	/**
	 * 提取splash版本号,假如没有版本号，后台以空字符串标示，故可以并通配两者
	 * 此处只为和后台校验一致
	 * */
	public String splashVersion(String x){
		String  version="";
		try {
			 // Keeps the text after the last '-' and strips ".jpg", so splash2013-08-28-7-13.jpg
			 // gives "13". A null name is caught and gives "".
			 version = x.substring(x.lastIndexOf("-")+1).replaceAll(".jpg", "");
		} catch (Exception e) {
		}
		return version;
	}
	/**
	 * 提取splash后面连续时间，不包括当天合计
	 * */
	public Integer splashContinueDate(String x){
		// The date uses three parts of the split, so the day count is split[3]. For
		// splash2013-08-28-7-13.jpg the parts are splash2013, 08, 28, 7 and 13.jpg, which gives 7.
		// A missing or non-numeric part gives 0.
		String[] split = x.split("-");
		Integer b = 0;
		try {
			b = Integer.parseInt(split[3]);
		} catch (Exception e) {
		}
		return b;
	}
	/**
	 * 本地存在的splash文件名，需要以当前时间比较
	 * yyyy-MM-dd
	 * */
	public String getSplashTodayName(){
		// "splash" plus today's date, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = sdf.format(new Date());
		String tempString = "splash"+currentTime;
		return tempString;
	}
	
	/**
	 * 1.取得sdcard splash list 
	 * 2.与当前yyyy-mm-dd比较，（在本地只存一个，但万一有多个，只去第一个可为的）
	 * @param context
	 * @return
	 */
	public Bitmap getSplashImg(Context context){
		Bitmap bitMap = null;
		LOG.i(this, "getSplashImg", "get splash");
		File splashDir = StorageManager.getInstance().getSplashDir();
		if (splashDir!=null) {
			List<String> localSplashNameList = getSplashNameList(splashDir);
			if (localSplashNameList!=null) {
				{//需要与本地比较后获得当天相应的localFilename
					String localFilename = null;//本地存在相同flag的splash文件名
					for (int i = 0; i < localSplashNameList.size(); i++) {
						String filename = localSplashNameList.get(i);
						int continueDate = splashContinueDate(filename);
						String startDate = splashDate(filename);
						// The first file in listing order that passes wins. listFiles gives no
						// sorted order, so with several valid files the choice is not fixed.
						boolean inCondition = SplashUtil.getInstance().dateIsBetweenDates(startDate, continueDate);
						if (inCondition) {
							localFilename = filename;
				 			break;
						}
					}
					if (localFilename!=null) {
						try {
							// A failed load is logged and leaves the result null. A null return
							// therefore covers no directory, no matching file and a failed load
							// alike.
							bitMap = BitmapUtil.getBitmapByFile(context, new File(splashDir+File.separator+localFilename));
						} catch (Exception e) {
							LOG.e(e);
						}
					}
				}
			}else {
				LOG.w(this, "mergeSplash", "no sdcard");
			}
		}
		return bitMap;
	}
	/**
	 * 获得默认启动图
	 * @param context
	 * @return
	 */
	public Bitmap getSplashDefault(Context context){
		return BitmapUtil.getBitmapByResid(context, R.drawable.ic_launcher);
	}
	/**
	 * 和服务器同步splash文件
	 * */
	public void splashSync(Context context){
		try {
			Map<String, Splash> serverSplashNameMap;
			// Any network, JSON or missing-key failure is caught below and logged before
			// mergeSplash runs, so local files stay as they are.
			String httpString = CommonUtil.inputStreamToString(CommonUtil.getUrl(C.URL.SYNC_SPLASH_PFX()).openStream());
			if (httpString==null) {
				LOG.w(this, "run", "http return null");
			}else {
				JSONObject object = new JSONObject(httpString);
				JSONObject resp = new JSONObject(object.getString("resp"));
				serverSplashNameMap = new HashMap<String, Splash>();
				// When status is not "true", the map stays empty and is still merged. Every local
				// splash is then deleted.
				if (resp.getString("status").equals("true")) {
					JSONArray lists = resp.getJSONArray("list");
					for (int i = 0; i < lists.length(); i++) {
						JSONObject object2 = lists.getJSONObject(i);
						Splash splash = new Splash();
						splash.setDownload(object2.getString("download"));
						splash.setStart(object2.getString("start"));
						splash.setEnd(object2.getString("end"));
						splash.setVersion(object2.getString("version"));
						// The day count from getBetweenDays becomes the number in the middle of
						// the name, which splashContinueDate later reads back.
						int splashContinueDate = SplashUtil.getInstance().getBetweenDays(splash.getStart(), splash.getEnd());
						splash.setFilename("splash"+splash.getStart()+"-"+splashContinueDate+"-"+splash.getVersion()+".jpg");//eg, splash2013-08-28-7-13.jpg
						// Keyed by version, so when two entries share a version only the last one
						// is kept.
						serverSplashNameMap.put(splash.getVersion(), splash);
					}
				}
				mergeSplash(context, serverSplashNameMap);
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}
	/**
	 * <p>
	 * 目前功能是删除sdcard上老版本的splash,同时，给出需要更新的splash列表
	 * <p>
	 * first step:取得sdcard上的splash文件namelist.
	 * 
	 * sencond step:服务器返回的splash时间与版本flag作为splash校验名
	 * 
	 * third step:比较1,2取得splash的校验名！
		 * <p>
		 * 1）如果flag相同，而时间等没有变化，直接忽略
		 * <p>
		 * 2）如果flag相同，而时间有变化，则更名
		 * <p>
		 * 3）如果flag变化，则sdcard上的splash需要删除，服务器上splash需要下载
		 * 
		 * fourth step:分别删除，更名，更新sdcard（仅在wifi下下载）
	 * */
	private void mergeSplash(Context context,Map<String, Splash> serverSplashNameMap){
		{//first step
			File splashDir = StorageManager.getInstance().getSplashDir();
			List<String> localSplashNameList = getSplashNameList(splashDir);
			if (localSplashNameList==null) {
				LOG.w(this, "mergeSplash", "no sdcard");
			}else {
				Map<String, Splash> localSplashNameMap = new HashMap<String, Splash>();
				for ( String filename : localSplashNameList) {
					Splash localSplash = new Splash();
					if (splashValid(filename)) {
						localSplash.setStart(splashDate(filename));
						localSplash.setVersion(splashVersion(filename));
						// Rebuilds the end date from the start date plus the day count, so it can
						// be compared with the server's end string.
						localSplash.setEnd(SplashUtil.getInstance().dateBetweenDates(localSplash.getStart(), splashContinueDate(filename)));
						localSplash.setFilename(filename);
						// Local files that share a version fall into one map entry. The others are
						// neither deleted nor renamed in this pass.
						localSplashNameMap.put(localSplash.getVersion(), localSplash);
					}else {
						LOG.w(this, "mergeSplash", "why server return: "+filename);
					}
				}
				//third step and fourth step
				Map<String, Splash> splashToAdd = new HashMap<String, Splash>();//需要新增的splash文件
				List<String> splashToDel = new ArrayList<String>();//需要删除的splash文件
				Map<String, String> splashToRename = new HashMap<String, String>();//需要更新名称的splash文件
				Iterator<java.util.Map.Entry<String, Splash>> iterator2 = localSplashNameMap.entrySet().iterator();
				while (iterator2.hasNext()) {
					java.util.Map.Entry<String, Splash> localMap = iterator2.next();
					Splash serverSplash = serverSplashNameMap.get(localMap.getKey());
					// A version the server no longer lists is deleted.
					if (serverSplash==null) {// 需要删除
						splashToDel.add(localMap.getValue().getFilename());
					}else {
						if (!serverSplash.getVersion().equals(localMap.getValue().getVersion())) {//需要更新
							splashToDel.add(localMap.getValue().getFilename());
							splashToAdd.put(localMap.getKey(), serverSplash);
							serverSplashNameMap.remove(localMap.getKey());
						}else {//需要rename时间
							// A matching version whose start or end differs is renamed to the
							// server's file name. Both checks write the same key, so each file is
							// renamed at most once.
							if (!serverSplash.getStart().equals(localMap.getValue().getStart())) {
								splashToRename.put(localMap.getValue().getFilename(), serverSplash.getFilename());
							}
							if (!serverSplash.getEnd().equals(localMap.getValue().getEnd())) {
								splashToRename.put(localMap.getValue().getFilename(), serverSplash.getFilename());
							}
							// Removing matched versions from the server map leaves only new
							// versions, which the loop below adds for download.
							serverSplashNameMap.remove(localMap.getKey());
						}
					}
				}
				Iterator<java.util.Map.Entry<String, Splash>> iterator3 = serverSplashNameMap.entrySet().iterator();
				while (iterator3.hasNext()) {
					java.util.Map.Entry<String, Splash> next = iterator3.next();
					splashToAdd.put(next.getKey(), next.getValue());
				}
				//fourth step
				delete(splashDir, splashToDel);
				if (NetworkManager.getInstance().isWifiConnected(context)) {
					update(splashDir, splashToAdd);
				}
				updateLocalFileName(splashDir, splashToRename);
			}
		}
	}
	private void delete(File splashDir, List<String> splashToDel){
		if (splashDir!=null) {
			for (String one : splashToDel) {
				LOG.i(this, "delete", "deleting: "+one);
				File file = new File(splashDir.getAbsolutePath()+File.separator+one);
				if (file.exists()) {
					try {
						file.delete();
					} catch (Exception e) {
						LOG.e(e);
					}
				}
			}
		}
	}
	private void updateLocalFileName(File splashDir , Map<String, String> updatemaps){
		if (splashDir!=null) {
			Set<Entry<String, String>> entrySet = updatemaps.entrySet();
			for (Entry<String, String> updatemap : entrySet) {
				File oldFile = new File(splashDir+File.separator+updatemap.getKey());// 老文件
				// Both names are resolved against splashDir. If a rename fails, the old name
				// remains and a later sync finds the same mismatch.
				oldFile.renameTo(new File(splashDir+File.separator+updatemap.getValue()));
			}
		}
	}

	private void update(File splashDir, Map<String, Splash> splashToAdd){
		if (splashDir!=null) {
			for (Map.Entry<String, Splash> one : splashToAdd.entrySet()) {
				String filePath = splashDir.getAbsolutePath()+File.separator+ one.getValue().getFilename();
				LOG.i(this, "update-save", filePath);
				String downloadUrl = one.getValue().getDownload();
				
				FileOutputStream fos = null;
				try {
					File localFile = new File(filePath);
					// An existing file with the target name is replaced.
					if (localFile.exists()) {
						localFile.delete();
						localFile.createNewFile();
					}
					fos =  new FileOutputStream(filePath);
					InputStream is = null;
					try {
						URL url = new URL(downloadUrl);
						is = url.openStream();
						// Copies the download into the target file in 4 KB chunks.
						byte[] buffer  = new byte[4096];
						int byteread = 0;
						while ((byteread=is.read(buffer))!=-1) {
							fos.write(buffer, 0, byteread);
						}
						is.close();
					} catch (Exception e) {
						LOG.e(e);
						CommonUtil.closeSilently(is);
						// A failed download deletes the partial file, so a truncated image is
						// never picked. Its version is still missing locally, so the next sync on
						// Wi-Fi tries again.
						localFile.delete();
					}
					fos.close();
				} catch (Exception e) {
					LOG.e(e);
				}
			}
		} 
	}
	
}
