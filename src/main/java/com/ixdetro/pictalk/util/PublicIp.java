/*
 * Finds the device's IP address as a string. On Wi-Fi, getIP asks three remote services in turn
 * and moves on when the previous one gave null or empty text. Otherwise, or on any exception, it
 * reads the Wi-Fi interface address locally. Remote replies are read by getUrlString, then either
 * matched with the bracket pattern or used as plain text.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixdetro.pictalk.manager.NetworkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicIp {
	String myip = null;
	String[] ipurls = { "http://iframe.ip138.com/ic.asp",
			"http://members.3322.org/dyndns/getip", "http://ifconfig.me/ip" };
	/**
	 * Captures the run of digits and dots that follows an opening square bracket.
	 */
	String matchs[] = { "\\[([\\d\\.]+)" };

	private Context context;

	public PublicIp(Context context) {
		this.context = context;
	}

	/**
	 * If all three remote lookups fail on Wi-Fi, the null or empty result is returned as is,
	 * without the local fallback.
	 */
	public String getIP() {
		String s = null;
		try {
			if (NetworkManager.getInstance().isWifiConnected(context)) {
				s = getip138Content(C.URL.onServer(ipurls[0]), matchs[0]);
				if (checkNull(s)) {
					s = getipCommonContent(C.URL.onServer(ipurls[1]));
				}
				if (checkNull(s)) {
					s = getipCommonContent(C.URL.onServer(ipurls[2]));
				}
			} else {
				s = getLocalIpAddress(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = getLocalIpAddress(context);
		}
		return s;
	}

	/**
	 * 非外网，获取本地ip
	 * */
	private String getLocalIpAddress(Context context) {
		String ip = "UNKONWN";
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			// The address int holds the first octet in its low byte, so 0x0101A8C0 becomes
			// 192.168.1.1.
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24
					& 0xFF);
		} catch (Exception e) {
			LOG.i(context, "WifiPreference IpAddress", e.toString());
		}

		return ip;
	}

	private String getUrlString(String strUrl) throws Exception {
		URL url = new URL(strUrl);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				url.openStream(), "gb2312"));
		String s = "";
		StringBuffer sb = new StringBuffer("");
		int flag = 0;
		try {
			// A reply with more than 20 lines returns null, which both callers treat as no result.
			while ((s = br.readLine()) != null) {
				sb.append(s + "/r/n");
				flag++;
				// 超过20行视为无效内容
				if (flag > 20)
					return null;
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	private String getip138Content(String url, String matcherString) {
		String s = null;
		try {
			String urlString = getUrlString(url);
			if (urlString == null)
				return null;
			Pattern p = Pattern.compile(matcherString);
			Matcher m = p.matcher(urlString);

			if (m.find())
				s = m.group(1);
		} catch (Exception e) {
		}

		return s;
	}

	private String getipCommonContent(String url) {
		String s = null;
		try {
			String urlString = getUrlString(url);
			if (urlString != null) {
				// Strips the separator that getUrlString appended after each line.
				s = urlString.replaceAll("/r/n", "");
			}
		} catch (Exception e) {
		}

		return s;
	}

	private boolean checkNull(String s) {
		if (s == null || s.equals(""))
			return true;
		return false;
	}
}
