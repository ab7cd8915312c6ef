/*
 * Holds the app's shared constants in nested static classes: result codes, file and directory
 * paths, preference and event keys, regular expressions, size and time limits, and server
 * addresses. The path constants chain together: DIR.ROOT prefixes every DIR entry, and FILE builds
 * its log and share paths on DIR.TEMP, all joined with File.separator. URL is the only class with
 * behaviour. Most of its public methods take a base address from an array by the mutable status
 * index, pass it through onServer so the pictalk.server system property can redirect it, and
 * append a fixed path. A few URL methods return fixed strings that neither mechanism touches.
 */
package com.ixdetro.pictalk.util;

import android.net.Uri;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Cannot be instantiated: the private constructor leaves only the nested classes and their static
 * members in use.
 */
public final class C {
	private C() {}

    public static class obreTorConfig {
        public static final int appkey = 0;
    }

    public static class UM {
        public static final String PUSH = "open_push";
        public static final String ShARE_WX_SessionContent = "share_to_wxsession_content";
        public static final String UPLOAD = "upload_diy";
    }
	/**
	 * Each value is distinct, but the numbers have gaps (263, 265 to 271 and others are unused),
	 * so a range check over them would also accept numbers that no constant names.
	 */
	public static class OP {
		public static final int            ERR_OME            = 256;
		public static final int            ERR_NOSD		  = 257;
		public static final int            ERR_NET            = 258;
		public static final int            ERR_IO            = 259;
		public static final int            ERR_SYS            = 260;
		public static final int            FAIL            = 261;
		public static final int            SUCC            = 262;
		public static final int            HELP            = 264;
		public static final int            CANCEL            = 272;
		public static final int            HALF            = 275;
		public static final int            NO_UPDATE        = 277;
		public static final int            REQUIRE_UPDATE  = 278;
		public static final int            OUTOF_SD_STORE  = 279;
		public static final int            NO_FOUND        = 280;
		public static final int            NO_LOCALWALLPAPER= 281;
		public static final int            HAVE_LOCALWALLPAPER= 288;
		public static final int            LESS_TWO_LOCALWALLPAPER= 289;
		public static final int            FILE_ISEXIST    = 290;
		public static final int            LANCHER_LIVEWALLPAPER    = 291;

	}
	public static class FILE {
		public static final String         ZIP_EXTENSION   = ".zip";
		public static final String         JPG_EXTENSION   = ".jpg";
		public static final String         APK_EXTENSION   = ".apk";
		public static final String         TEMP_EXTENSION  = ".tmp";

		/**
		 * 4096 is half of HTTP.BUFFER_SIZE; CommonUtil.unZip declares its own local 4096 instead
		 * of reading this field.
		 */
		public static final int            BUFFER_SIZE     = 4096;

		/**
		 * File.separator is read at run time, so these fields are not compile-time constants; they
		 * are computed when FILE is initialized, which first initializes DIR. On Android LOG comes
		 * out as "/ixdetro-pictalk/temp/pictalk.log".
		 */
		public static final String         LOG             = DIR.TEMP
				+ File.separator + "pictalk.log";
		public static final String         LOG_ERR         = DIR.TEMP
				+ File.separator + "pictalk.err";
        public static final String         SHARE         = DIR.TEMP
                + File.separator + "share.jpg";
	}
    public static class TEMPFILE{
        /**
         * A bare file name; FILE.SHARE is the same name placed under DIR.TEMP.
         */
        public static final String T_SHARE = "share.jpg";
    }
	public static class DIR {
		/**
		 * ROOT begins with the separator, so every path below is a fragment rooted at
		 * "/ixdetro-pictalk". For example, TEMP is "/ixdetro-pictalk/temp" on Android.
		 */
		public static final String         ROOT             = File.separator + "ixdetro-pictalk";
		public static final String         PICTALK          = ROOT + File.separator
				+ "图说说";
		public static final String         SPLASH           = ROOT
				+ File.separator + "splash";
		public static final String         CACHE            = ROOT
				+ File.separator + ".cache";
		public static final String         TEMP             = ROOT
				+ File.separator + "temp";
		public static final String         CROP             = ROOT
				+ File.separator + "crop";
		public static final String         TYPEFACE         = ROOT + File.separator
				+ "typeface";
		public static final String         HTTPCACHE        = ROOT + File.separator
				+ "httpcache";
		/**
		 * A file named .nomedia tells the Android media scanner to skip its directory.
		 * NOMEDIAL_DATA is that marker's path in PICTALK and NOMEDIAL_TEMP its path in TEMP; only
		 * the paths are defined here.
		 */
		public static final String         NOMEDIAL_DATA    = PICTALK
				+ File.separator + ".nomedia";
		public static final String         NOMEDIAL_TEMP    = TEMP
				+ File.separator + ".nomedia";
	}

	public static class SHORTCUT {
		/**
		 * These are the broadcast actions the stock Android launcher handles to add and remove
		 * home-screen shortcuts. SHORTCUT_DUPLICATE is the extra name that says whether a second
		 * copy of a shortcut is allowed.
		 */
		public static final String         ACTION_ADD_SHORTCUT    = "com.android.launcher.action.INSTALL_SHORTCUT";
		public static final String         ACTION_DEL_SHORTCUT    = "com.android.launcher.action.UNINSTALL_SHORTCUT";
		public static final String         SHORTCUT_DUPLICATE    = "duplicate";
	}

	public static class VALUE {
		public static final int SHOW_IMG_SIZE = 720;
		public static final String FOLDER_POSITION = "folderPosition";
		public static final String ANZHI_CHANNEL = "goapk";

		public static final int Max_ShareWXImageSize = 32767; //最大32767
		/**
		 * 1024 * 1024 * 4 is 4,194,304 pixels, the size of one 2048 by 2048 bitmap.
		 */
		public static final int MAX_BITMAP_PIXELS = 1024 * 1024 * 4;
	}

	public static class KEY {
		public static final String           LOG_REPORTING          = "LOG_REPORTING";
		public static final String           LOG_REPORTED           = "LOG_REPORTED";
		public static final String           USER_STATISTICS        = "USER_S";
		public static final String           UPDATE_STATISTICS      = "UPDATE_S";
		public static final String           SAMSUNG_SCROLL      = "SAMSUNG_SCROLL";

		public static final String           WEIBO      = "weibo";
		public static final String           TENCENT      = "tencent";
	}

	public static class LOCAL {
		/**
		 * This is the standard MIME type of an Android package archive, the type an install intent
		 * gives an .apk file.
		 */
		public static final String           INSTALL_CMD        = "application/vnd.android.package-archive";
		public static final String           MARKET_LINK        = "market://details?id=com.androidesk";
		public static final String           LIVEWALLPAPER_SIGN        = "android.service.wallpaper.WallpaperService";
		public static final String           SYS_LIVE_WALLPAPER_PACKAGE        = "com.android.wallpaper";
		public static final String           PACKAGE_PARSER        = "android.content.pm.PackageParser";
		public static final String         ASSET_MANAGER        = "android.content.res.AssetManager";
		/**
		 * Parsed once when LOCAL is initialized; unlike its neighbours this field is not final.
		 */
		public static Uri                 URI_PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");
	}
    public static class EVENT
    {
        public static final String Start           = "start";
        public static final String End           = "end";
        public static final String EventSendType   = "eventst";
        public static final String EventSendSucc   = "eventss";

        public static final String MQQuit   = "mqquit";
        public static final String MQCancel   = "mqcancel";
    }
	public static class SPLASH {
		/**
		 * Anchored at both ends. It requires "splash", then digit groups of four, two and two
		 * separated by dashes, a dash, a 1 to 3 digit field and another dash; group 1 captures the
		 * rest up to the jpg suffix.
		 */
		public final static String         SPLASH_REGEX_FULL    = "^splash\\d{4}-\\d{2}-\\d{2}-\\d{1,3}-(.*).jpg$";
		public final static String         SPLASH_REGEX_V       = "-\\d{1,3}-(.*)+.jpg$";
		/**
		 * The lookahead keeps the suffix out of the match. For a name ending "-12.jpg", find()
		 * followed by group() yields "12". SPLASH_PATTERN_C below instead matches a 1 to 3 digit
		 * run that is followed by a dash and text ending in jpg.
		 */
		public final static Pattern         SPLASH_PATTERN_V     = Pattern.compile("\\d+(?=.jpg)");
		public final static Pattern         SPLASH_PATTERN_C     = Pattern.compile("\\d{1,3}(?=-(.*)+.jpg)");
	}

	public static class TASK {
		public static final int             SPLASH_SECOND     = 4;
		public static final int            LOAD_SLOW_SECOND = 10;
	}

	public static class LOGGER {
		/**
		 * 40 * 1024 evaluates as an int to 40,960 before it is widened to long.
		 */
		public static final long           LOG_MAX_LENGTH    = 40 * 1024;
		public static final String         TAG               = "Vendor-Diy";
		/**
		 * 0x0100 and 0x0101 are 256 and 257, the same ints as OP.ERR_OME and OP.ERR_NOSD, so a
		 * Handler that receives both sets sees equal what values.
		 */
		public static final int            MHDL_REPORT_SUCC  = 0x0100;
		public static final int            MHDL_REPORT_FAIL  = 0x0101;
	}

	public static class HTTP {
		/**
		 * The same string as LOGGER.TAG.
		 */
		public static final String         USER_AGENT_PFX  = "Vendor-Diy";

		public static final int            BUFFER_SIZE     = 8192;

		public static final int            CONNECT_TIMEOUT = 20000;
		public static final int            SO_TIMEOUT      = 30000;

		/**
		 * Matches "#t" plus digits, optionally followed by ":" and comma-separated words, and only
		 * where the next character is "#" or the input ends. In "#t3:x,y#t4", find() yields
		 * "#t3:x,y" and then "#t4".
		 */
		public static final Pattern        CMD_PATTERN     = Pattern.compile("#t\\d+(:[\\w|.]+(,[\\w|.]+)*)?(?=#|$)");
		/**
		 * Used with String.split, this regex cuts on either ":" or ",": "#t3:x,y" becomes "#t3",
		 * "x" and "y".
		 */
		public static final String         CMD_SPLIT        = ":|,";

		public static final int            MAX_IMAGE_LIMIT = 50;

		/**
		 * Group 1 holds the alphanumeric value after "imgid=", which is the group that
		 * CommonUtil.getMatcger returns.
		 */
		public static final String         MATCHER_IMAGID   = "imgid=([0-9a-zA-Z]+)";
	}

	public static class URL {
		// --------------------------管理变量
		public static final int             STATUS_FORMAL                  = 0;
		public static final int             STATUS_TEST                    = 1;

		/**
		 * Not final, and var reads it on every call, so assigning it switches all later addresses
		 * at once. Only 0 and 1 exist in every array; STATISTICS_HOME_VAR is the only array that
		 * also has entries at 2 and 3.
		 */
		public static int                   status                        = STATUS_FORMAL;

		// --------------------------不可控变量
		/** 服务器主域名 **/
		private static String[]               HOST_MAIN_VAR                   = new String[] {
			"http://aoi.vendor.example",
			"http://test2.aoi.vendor.example" };

		/** 资源站域名 **/
		private static String[]               HOST_STATIC_VAR                 = new String[] {
			"http://static.vendor.example",
			"http://test.static.vendor.example:8888" };
		/**
		 * 接口站域名
		 **/
		private static String[]               HOST_SERVICE_VAR                = new String[] {
			"http://service.vendor.example",
			"http://test.service.vendor.example:8888" };

		/**
		 * This is the only array with four entries, so status values 2 and 3 are valid here and
		 * nowhere else.
		 */
		private static String[]               STATISTICS_HOME_VAR                = new String[] {
			"http://analytic.vendor.example/diy/android",
			"http://test.analytic.vendor.example/vendor",
			"http://192.168.0.128:9005/vendor",
			"http://192.168.0.230:9005/vendor" };


        /**
         * Both entries are equal, so status leaves this address unchanged, though onServer can
         * still replace its host.
         */
        private static String[]               ShareDiyImageInWeb                = new String[] {
                "http://pictalk.vendor.example/share2u/diy/",
                "http://pictalk.vendor.example/share2u/diy/" };

        private static String[]               ShareOfficialImageInWeb                = new String[] {
                "http://pictalk.vendor.example/share2u/official/",
                "http://pictalk.vendor.example/share2u/official/" };

		/**
		 * With the system property pictalk.server set (e.g. http://127.0.0.1:8089), read on each
		 * call, the address keeps its path and takes that value in place of its scheme://host[:port].
		 * Without it the address is returned as it is.
		 */
		public static String onServer(String address) {
			// The property is read on each call, so setting or clearing it changes the very next
			// address built.
			String server = System.getProperty("pictalk.server");
			if (server == null || server.length() == 0) {
				return address;
			}
			int path = address.indexOf('/', address.indexOf("://") + 3);
			return path < 0 ? server : server + address.substring(path);
		}

		/**
		 * Every status-driven address passes through here, so both the status index and the server
		 * override apply to it.
		 */
		private static String var(String[] v) {
			return onServer(v[status]);
		}

        public static String ShareDiyImageInWeb(){
            return var(ShareDiyImageInWeb);
        }

        public static String ShareOfficialImageInWeb(){
            return var(ShareOfficialImageInWeb);
        }
		public static String IMAGEDOWN_URL() {
			// The trailing slash lets a caller append a file name directly.
			return var(HOST_STATIC_VAR) + "/download/";
		}
		public static String USER_STATISTICS_URL() {
			return var(STATISTICS_HOME_VAR) + "/user";
		}
		public static String UPDATE_STATISTICS_URL() {
			return var(STATISTICS_HOME_VAR) + "/update";
		}
		public static String BEHAVIOR_STATISTIC_URL() {
			return var(STATISTICS_HOME_VAR) + "/behavior";
		}
		public static String APKS_STATISTIC_URL() {
			return var(STATISTICS_HOME_VAR) + "/app";
		}
		/**
		 * A fixed address: neither status nor pictalk.server changes it. The same holds for
		 * HOME_PUSH_URL, WEIBO_SINA, WEIBO_QQ and parter_market_hiapk.
		 */
		public static String CUSTOM_IP_URL() {
			return "http://automation.whatismyip.com/n09230945.asp";
		}
		/**
		 * 获取推送服务器地址
		 */
		public static String HOME_PUSH_URL() {
			return "http://mq.vendor.example:1883";
		}
		/**
		 * 服务器域
		 **/
		public static String HOST() {
			return var(HOST_MAIN_VAR);
		}

		public static String CONF_REPORT() {
			return var(HOST_MAIN_VAR) + "/device_start";
		}

		/**
		 * 壁纸
		 **/
		public static String WALLPAPER() {
			return var(HOST_STATIC_VAR) + "/wallpaper";
		}

		/**
		 * 启动图更新检测
		 */
		public static String SYNC_SPLASH_PFX() {
			return var(HOST_SERVICE_VAR) + "/splash/list";
		}

		public static String LIVE_VERSION_CHECK() {
			return var(HOST_MAIN_VAR) + "/versioncheck";
		}
		/**
		 * 更新检测
		 */
		public static String VERSION_CHECK_PFX() {
			return var(HOST_SERVICE_VAR) + "/version/check";
		}
		public static String WEIBO_SINA() {
			return "http://weibo.com/vendor";
		}
		public static String WEIBO_QQ() {
			return "http://t.qq.com/vendor";
		}
		/** 合作链接-安卓市场 */
		public static String parter_market_hiapk() {
			return "http://m.sc.hiapk.com/himarket?srcCode=PARTNER_SRC_CODE&clientType=81002";
		}
		/**
		 * The %s slots are filled with String.format in the order skip, limit. DIY_IMG_LIST,
		 * DIY_OFFICAL_LIST and DIY_TEMPLATE_LIST put did first and take three arguments.
		 */
		public static String DIY_DAY_LIST() {
			// diy/day/list?skip=0&limit=10
			return var(HOST_SERVICE_VAR) + "/diy/day/list?skip=%s&limit=%s";
		}
		public static String DIY_TOPIC_LIST() {
			return var(HOST_SERVICE_VAR) + "/diy/topic/list?skip=%s&limit=%s";
		}
		public static String DIY_IMG_LIST() {
			return var(HOST_SERVICE_VAR) + "/diy/img/list?did=%s&skip=%s"
				+ "&limit=%s";
		}
        public static String DIY_GeneralIMG_LIST() {
            return var(HOST_SERVICE_VAR) + "/diy/img/list?&skip=%s"
                    + "&limit=%s";
        }
		public static String DIY_OFFICAL_LIST() {
			// diy/official/list?did=201303&skip=0&limit=10
			return var(HOST_SERVICE_VAR) + "/diy/official/list?did=%s&skip="
				+ "%s&limit=%s";
		}
		public static String DIY_TEMPLATE_LIST() {
			return var(HOST_SERVICE_VAR) + "/diy/template/list?did=%s&skip="
				+ "%s&limit=%s";
		}
        public static String DIY_GeneralTEMPLATE_LIST() {
            return var(HOST_SERVICE_VAR) + "/diy/template/list?skip="
                    + "%s&limit=%s";
        }

		public static String DIY_TYPEFACE_LIST() {
			return var(HOST_SERVICE_VAR) + "/diy/font/list";
		}
		public static String DIY_UPLOAD() {
			return var(HOST_SERVICE_VAR) + "/diy/img/upload";
		}
		public static String DIY_UPLOAD_CONFIRM() {
			return var(HOST_SERVICE_VAR) + "/diy/confirm/list";
		}
		/**
		 * Builds the same address as BEHAVIOR_STATISTIC_URL; likewise ANA_UPDATE and ANA_USER
		 * repeat UPDATE_STATISTICS_URL and USER_STATISTICS_URL.
		 */
		public static String ANA_BEHAVIOR() {
			return var(STATISTICS_HOME_VAR) + "/behavior";
		}
		public static String ANA_PAGE() {
			return var(STATISTICS_HOME_VAR) + "/page";
		}
		public static String ANA_UPDATE() {
			return var(STATISTICS_HOME_VAR) + "/update";
		}
		public static String ANA_USER() {
			return var(STATISTICS_HOME_VAR) + "/user";
		}
	}

	public static class NETWORK {
		public static final String         WIFI            = "WIFI";
		public static final String         CMWAP           = "CMWAP";
		public static final String         CTWAP           = "CTWAP";
		public static final String         UNIWAP          = "UNIWAP";
		public static final String         GPRS            = "GPRS";
		public static final String         MOBILE          = "MOBILE";
		public static final String         OTHER           = "OTHER";

		public static final String         DISABLED        = "DISABLED";
	}

	public static class SHOUFA {
		public static final boolean         SHOUFA_SPLASH = false;
		/**
		 * 86400000 * 5 is computed in int arithmetic as 432,000,000, which is below
		 * Integer.MAX_VALUE, so it does not overflow before being widened to long.
		 */
		public static final long           SHOUFA_DURATION = 86400000*5;//发行日期起5天内首掌
		public static final String        SHOUFA_DATE   = "SHOUFA_DATE";
	}

	public static class DEBUG {
		/**
		 * A mutable flag that starts false.
		 */
		public static boolean SDCARD_LISTENER = false;
	}
}
