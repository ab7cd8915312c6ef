/*
 * Static helpers shared across the app: formatting sizes and times, regex extraction, zip
 * extraction, device identifiers, dp and px conversion, posting Handler messages, and handling
 * streams, file names and URLs. Many of them catch their own failures and return a fallback such
 * as null, "" or false after logging or printing the error, so callers check return values rather
 * than catch exceptions. getUniqueID and getFdParamForQihoo both hash through digest, and
 * getFdParamForQihoo also draws on getCPUSerial. unZip relies on closeSilently to release streams
 * after an error. getCookie takes its host from C.URL.HOST(), so it follows that class's status
 * index and server override.
 */
package com.ixdetro.pictalk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.ixdetro.pictalk.manager.DisplayManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every method is static and the class has no fields, so the single instance carries no state.
 */
public class CommonUtil {

    /**
     * The holder idiom creates the instance on the first getInstance call; the JVM's
     * class-initialization lock guarantees one instance even if first calls are concurrent.
     */
    private static class CommonUtilHoder {
        private static CommonUtil instance = new CommonUtil();
    }

    private CommonUtil() {
    }

    public static CommonUtil getInstance() {
        return CommonUtilHoder.instance;
    }

    /**
     * 大小自适应
     */
    public static String TransfSize(long size) {
        String resultString;
        DecimalFormat df = new DecimalFormat("###.##");
        // Sizes below 1,048,576 bytes print in KB, larger ones in MB. "###.##" keeps at most two
        // decimals and drops trailing zeros: 1536 gives "1.5KB", 1048576 gives "1MB", and 5000000
        // gives "4.77MB".
        if (size < (1024 * 1024)) {
            float f = (float) size / 1024;
            resultString = df.format(new Float(f).doubleValue()) + "KB";
        } else {
            float f = (float) size / (1024 * 1024);
            resultString = df.format(new Float(f).doubleValue()) + "MB";
        }
        return resultString;
    }

    /**
     * 时间自适应
     */
    public static String TransfData(long milliseconds) {
        // HH is the 24-hour field, so 13:05 and 01:05 print apart. An argument of 0 means the
        // current time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Both branches pass a long, boxed to Long, which DateFormat.format(Object) reads as epoch
        // milliseconds and renders in the device's default time zone.
        return milliseconds == 0 ? sdf.format(new Date().getTime()) : sdf.format(milliseconds);
    }

    /**
     * 从AndroidManifest.xml中获取参数
     */
    public static String getAppkey(Context context) {
        String appkey = "";
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the application has no meta-data, info.metaData is null; the NullPointerException
            // is caught below and "" is returned. A present entry of any type becomes text through
            // toString.
            if (info != null) {
                Object obj = info.metaData.get("UMENG_CHANNEL");
                if (obj != null) {
                    appkey = obj.toString();
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return appkey;
    }

    public static boolean PretendScreen(Context context) {
        String brand = Build.BRAND;
        int sdkversion = Build.VERSION.SDK_INT;
        int WWResolution = DisplayManager.getInstance().getDesiredWidth(context);
        int WHResolution = DisplayManager.getInstance().getDesiredHeight(context);
        // The method returns true only when neither dimension is -1, width equals height,
        // Build.BRAND equals the brand string tested (ignoring case), and the SDK is at least
        // ICE_CREAM_SANDWICH (API 14); any other case returns false.
        if (WWResolution != -1 && WHResolution != -1) {
            if (WWResolution == WHResolution && brand.equalsIgnoreCase("samsung") && sdkversion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    /**
     * 正则匹配
     *
     * @param string2Compare 需要匹配的内容
     * @param regular        正则表达式
     */
    public static String getMatcger(String regular, String string2Compare) {
        String groupString = null;
        try {
            if (regular != null
                    && !regular.equals("")
                    && string2Compare != null
                    && !string2Compare.equals("")) {
                // regular is the first parameter, ahead of the text. Every match is visited and
                // only the last one's group 1 is kept: with regular "id=(\w+)" and text "id=a
                // id=b" the result is "b". A pattern with no capturing group makes group(1) throw,
                // and the catch then leaves the result null.
                Pattern pattern = Pattern.compile(regular);
                Matcher matcher = pattern.matcher(string2Compare);
                while (matcher.find()) {
                    groupString = matcher.group(1);
                }
            } else {
                groupString = null;
            }
            // A match whose group 1 is empty is reported as null, the same as no match.
            if (groupString != null && !groupString.equals("")) {
            } else {
                groupString = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupString;
    }

    /**
     * 匹配网络请求
     *
     * @param string2Compare 需要匹配的内容
     */
    public static boolean getMatcgerSuccHttp(int string2Compare) {
        String splitt = "^2[0-9]{2}";
        boolean isTrue;
        String materString = string2Compare + "";
        // matches() must cover the whole string, so only 200 through 299 return true; 2000, 20 and
        // -200 all fail.
        isTrue = materString.matches(splitt);
        return isTrue;
    }

    /**
     * 解压缩功能. 将zipFile文件解压到folderPath目录下. Returns false if the archive or an entry failed.
     */
    public static boolean unZip(final String zipFile, String folderPath) {
        boolean done = true;
        ZipInputStream zis = null;
        try {
            int BUFFER = 4096;
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                BufferedOutputStream dest = null;
                try {
                    byte data[] = new byte[BUFFER];
                    // 创建该文件
                    String strEntry = entry.getName();
                    File entryFile = new File(folderPath, strEntry);
                    // 跳过解压到目标目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(
                            new File(folderPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Parent directories are created here because an archive may list a file
                    // before its directory entry, or without one.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists()) {
                        entryDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;

                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    closeSilently(dest);
                    done = false;
                }
            }
            zis.close();
        } catch (Exception cwj) {
            cwj.printStackTrace();
            closeSilently(zis);
            done = false;
        }
        return done;
    }

    public static String getUniqueID(final Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = "";
        try {
            // The result is the device ID when it is available. Otherwise it is the MD5 of the
            // Wi-Fi MAC address, and "" if that also fails. A null MAC address makes digest return
            // "".
            device_id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            device_id = null;
        }

        // The fallback runs when getDeviceId returned null or threw.
        if (device_id == null) {
            try {
                device_id = "";
                WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                device_id = digest(wifiInfo.getMacAddress());
            } catch (Exception efck) {
                device_id = "";
            }
        }

        return device_id;
    }

    private static String digest(String input) {
        String s = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // BigInteger drops leading zeros, so the hex string can be shorter than 32 characters;
            // a hash whose first byte is 0x0A gives 31. Text is encoded with the default charset,
            // and a null input returns "".
            s = new BigInteger(1, md.digest(input.getBytes())).toString(16).toUpperCase();
        } catch (Exception e) {
            s = "";
        }

        return s;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative results to the nearest integer: at
        // density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px. Negative values truncate toward
        // zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 3.0, 100 px gives 33.33 + 0.5 = 33.83, so 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String unit(int size) {
        String resultString;
        DecimalFormat df = new DecimalFormat("###.##");
        // Same scaling as TransfSize but for an int, with the shorter suffixes K and M.
        if (size < (1024 * 1024)) {
            float f = (float) size / 1024;
            resultString = df.format(new Float(f).doubleValue()) + "K";
        } else {
            float f = (float) size / (1024 * 1024);
            resultString = df.format(new Float(f).doubleValue()) + "M";
        }
        return resultString;
    }

    /**
     * @param string 如果为null，""返回true
     * @方法功能: 判断字符串是否为空
     */
    public static boolean checkSNull(String string) {
        // A string of spaces counts as non-empty here; isSpaceString is the check that treats
        // whitespace as blank.
        return string == null || string.equals("");
    }

    public static void sendToTarget(Handler hdlTarget, int nWhat) {
        if (hdlTarget != null) {
            // The message is created with new rather than Message.obtain, so no pooled message is
            // reused; a null Handler makes the call do nothing. The other two overloads attach a
            // Bundle or an obj in the same way.
            Message msgReport = new Message();
            msgReport.what = nWhat;
            msgReport.setTarget(hdlTarget);
            msgReport.sendToTarget();
        }
    }

    public static void sendToTarget(Handler hdlTarget, int nWhat, Bundle data) {
        if (hdlTarget != null) {
            Message msgReport = new Message();
            msgReport.what = nWhat;
            msgReport.setData(data);
            msgReport.setTarget(hdlTarget);
            msgReport.sendToTarget();
        }
    }

    public static void sendToTarget(Handler hdlTarget, int nWhat, Object obj) {
        if (hdlTarget != null) {
            Message msgReport = new Message();
            msgReport.what = nWhat;
            msgReport.obj = obj;
            msgReport.setTarget(hdlTarget);
            msgReport.sendToTarget();
        }
    }

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Neither stream is closed or flushed here. A read or write error is logged and the copy stops
     * part way, returning false.
     */
    public static boolean CopyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte chunks until read returns -1, so the call blocks until the input
        // reaches its end.
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            LOG.e(ex);
            return false;
        }
        return true;
    }

    public static void closeSilently(Closeable c) {
        if (c == null)
            return;
        // A close failure is logged and swallowed, so this can run in error paths without hiding
        // the first exception.
        try {
            c.close();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 获取文件名
     */
    public static String getFileName(File file) {
        String fileName = file.getAbsolutePath();
        return getFileName(fileName);
    }

    public static String getFileName(String fileName) {
        if (fileName == null) {
            fileName = "";
        } else {
            // Only '/' is treated as a separator: "/x/y/z.jpg" gives "z.jpg", a name with no slash
            // is returned unchanged, and "a/b/" gives "".
            int start = fileName.lastIndexOf("/");
            if (start != -1) {
                fileName = fileName.substring(start + 1);
            }
        }
        return fileName;
    }

    public static Object readMetaData(Context context, String key) {
        Object obj = null;
        try {
            ApplicationInfo appi = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appi.metaData;
            // Returns null when the key is absent or the package name cannot be found.
            obj = bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            obj = null;
        }
        return obj;
    }

    public static URI getUri(String url) {
        URI uri = null;
        try {
            // Only spaces are percent-encoded; any other illegal character makes the URI
            // constructor throw, and null is returned after logging.
            url = url.replace(" ", "%20");
            uri = new URI(url);
        } catch (URISyntaxException e) {
            LOG.e(e);
        }
        return uri;
    }

    public static URL getUrl(String url) {
        URL retUrl = null;
        try {
            // Returns null, after logging, for a string the URL parser rejects.
            retUrl = new URL(url);
        } catch (MalformedURLException e) {
            LOG.e(e);
        }
        return retUrl;
    }

    public static String replaceEnter(String str, String inserString) {
        // "\r\n" is listed first, so a Windows line break is replaced once rather than twice: with
        // "<br>", "a\r\nb\nc" becomes "a<br>b<br>c".
        Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = p.matcher(str);
        str = m.replaceAll(inserString);
        return str;
    }

    public static String getCookie() {
        String cookie = "";
        try {
            // Only the host part of C.URL.HOST() is passed, with no scheme or path; any failure
            // leaves the result "".
            cookie = CookieManager.getInstance().getCookie(new URL(C.URL.HOST()).getHost());
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(e);
        }
        return cookie;
    }

    /**
     * 获取360市场需要的参数: Imei+CPU序列号(取不到时用Mac)的MD5
     */
    public static String getFdParamForQihoo(final Context ctx) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String guid = getCPUSerial();
        // getCPUSerial returns this same default when it finds no serial, so the comparison means
        // "no CPU serial was read"; in that case the Wi-Fi MAC is used, and the default is kept if
        // wifiInfo is null.
        if (guid.equals("0000000000000000")) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is switched on to read the MAC and then put back to its earlier state.
            boolean wifiWasEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(true);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                guid = wifiInfo.getMacAddress();
            }
            wifiManager.setWifiEnabled(wifiWasEnabled);
        }
        // A null device ID is formatted by %s as the text "null", so the hashed input then begins
        // "null+".
        String fd = String.format("%s+%s", imei, guid);
        String result = digest(fd).toUpperCase();

        return result;
    }

    /****************************
     * Get the Serial number in cpu
     *******************/
    public static String getCPUSerial() {
        // cpuAddress keeps its default value unless a line containing "Serial" is found.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // The loop reads at most 99 lines and stops at the first line containing "Serial" or
            // at end of output.
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    if (str.indexOf("Serial") > -1) {
                        // get the serial number and strip white spaces
                        strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Destroying the process also closes its pipes.
            if (pp != null) {
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    public static boolean isSpaceString(String str) {
        // Returns true for "" and for whitespace-only text; str must not be null.
        return str.matches("^\\s*$");
    }

    /**
     * All bytes are decoded at once with the default charset. The stream is not closed here.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int ret;
        byte[] temp = new byte[1024];
        // The bytes are decoded only after the loop, so a multi-byte character that spans a
        // 1024-byte chunk boundary still decodes correctly; an IOException from read reaches the
        // caller.
        while ((ret = inputStream.read(temp)) != -1) {
            buffer.write(temp, 0, ret);
        }
        return buffer.toString();
    }
}
