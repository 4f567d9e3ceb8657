/*
 * Reads and writes the seal app's key/value settings from three layers: a properties file in the
 * app's private storage (or, failing that, a bundled asset of the same name), the hard-coded
 * defaults in ConfigConstant, and a map fetched from a seal configuration server and cached.
 * getSealEdition picks the layer: edition 1 reads local properties, while edition 2 reads the
 * server map, where "2" for the show-time or timestamp key sends the lookup back to the local
 * file. All state is static and shared: the Context, the cached server map and a props field that
 * several getters overwrite. The constructor must run before any other call.
 */
package com.quasadex.base;

import android.content.Context;

import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.request.GetSealConfigRequest;
import com.quasadex.base.server.response.GetSealConfigResponse;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * @ClassName: ConfigManager
 * @package com.quasadex.base
 * @description: 配置管理类
 */

public class ConfigManager {

	// 上下文
	private static Context context;

	/**
	 * Constructing an instance is what makes the static getters usable, because getProperty and
	 * setProperty dereference the stored Context; a later construction replaces the Context for
	 * every caller.
	 */
	public ConfigManager(Context context) {

		ConfigManager.context = context;
	}

	/**
	 * 基本配置信息key
	 */

	// BASE版本号key
	public static final String BASE_SEAL_EDITION = "android.seal.edition";
	// BASE版本号key
	public static final String BASE_SEAL_VERSION = "android.seal.version";
	// BASE版本名称key
	public static final String BASE_SEAL_APP_NAME = "android.seal.app.name";
	// BASE版本信息key
	public static final String BASE_SEAL_APP_VERSION = "android.seal.app.version";

	// 签章服务地址
	public static final String SEAL_SERVER_NET_URL = "android.seal.net.server.url";
	// 签章公网服务地址
	public static final String SEAL_SERVER_SINGLE_URL = "android.seal.register.server.url";

	// 时间戳颜色
	public static final String SEAL_TIME_FONT_COLOR = "base.seal.time.color";
	// 时间字体样式
	public static final String SEAL_TIME_FONT_ENABLE = "android.seal.time.font.enable";
	// 时间字体样式名称
	public static final String SEAL_TIME_FONT_NAME = "base.seal.time.fontName";
	// 时间字体大小
	public static final String SEAL_TIME_FONT_SIZE = "base.seal.time.fontSize";
	// 时间格式
	public static final String SEAL_TIME_FORMAT = "base.seal.time.format";
	// 时间戳位置
	public static final String SEAL_TIME_POSITION = "base.seal.time.position";
	// 是否展示时间戳
	public static final String SEAL_TIME_SHOW_ENABLE = "base.seal.showTime";
	// 证书是否验证过期
	public static final String SEAL_IS_VERIFY_END_DATE = "seal.IsVerifyValidDate";
	// 签章类型
	public static final String SEAL_MAKE_TYPE = "seal.make.type";

	// 是否开启时间戳
	public static final String SEAL_TIME_STAMP_ENABLE = "base.timeStamp.enable";
	// 时间戳Url
	public static final String SEAL_TIME_STAMP_URL = "base.timeStamp.url";
	// 时间戳算法
	public static final String SEAL_TIME_STAMP_ALG = "base.timeStamp.algorithm";

	// 是否开启SVS验证
	public static final String SEAL_VERIFY_SVS_ENABLE = "android.seal.verify.svs.enable";
	// SVS服务IP
	public static final String SEAL_VERIFY_SVS_URL = "android.seal.verify.svs.url";
	// SVS验证方式
	public static final String SEAL_VERIFY_SVS_GET_WAY = "base.timeStamp.getWay";
	// 指纹
	public static final String SIGN_FINGERPRINT_ENABLE = "sign.fingerprint.enable";
	// 指纹错误次数
	public static final String SIGN_FINGERPRINT_TIMES = "sign.fingerprint.times";

	// 是否全部横屏
	public static final String WRITE_FULLSCREEN_TYPE = "android.writescreen.type";

	// 是否启用云签章
	public static final String SEAL_HSC_CLOUD_ENABLE = "hsc.base.cloud.enable";
	// 云签章APPID
	public static final String SEAL_HSC_CLOUD_APPID = "hsc.base.cloud.appid";
	// 云签章APPKEY
	public static final String SEAL_HSC_CLOUD_APPKEY = "hsc.base.cloud.appkey";
	// 云签章Url
	public static final String SEAL_HSC_CLOUD_URL = "hsc.base.cloud.url";

	// 实例
	private static Properties props;
	// 默认配置文件
	private static final String CONFIG_PROPERTIES_FILE = "sealConfig.property";
	// token
	private static String token = "";

	/**
	 * 是否开启手持签名
	 */
	public static final String SEAL_HAND_WRITE_ENABLE = "base.seal.handwrite.enable";

	/**
	 * 签字版参数
	 */
	// 屏幕方向
	public static final String SCREEN_ORIENTATION = "android.screen.orientation";

	/**
	 * 签字版获取签名的默认颜色
	 */
	public static final String SEAL_SIGN_COLOR = "android.seal.sign.color";
	/**
	 * 签名输入框的宽度
	 */
	public static final String SEAL_SIGN_WIDTH = "android.seal.sign.width";
	/**
	 * 获取签字版颜色的方式
	 */
	public static final String SEAL_SIGN_ENABLE = "android.seal.sign.enable";
	/**
	 * 可以填写的颜色
	 */
	public static final String SEAL_SIGN_USEABLECOLOR = "android.seal.sign.useablecolor";

	/**
	 * 是否启用公章
	 */
	public static final String PUBLIC_EQUIPMENT_ENABLE = "public.equipment.enable";
	/**
	 * 公章的印章唯一性
	 */
	public static final String PUBLIC_EQUIPMENT_CERTUNIQUE = "public.equipment.certUnique";
	/**
	 * 机具密码
	 */
	public static final String PUBLIC_EQUIPMENT_PASSWORD = "public.equipment.password";

	/**
	 * 定制项
	 */
	public static final String ZXQ_CUSTOM_WEB = "zxq.custom.web";
	/**
	 * None of these keys has a default in ConfigConstant, so getLocalKeyValue returns null for
	 * them until the properties file or asset defines them.
	 */
	public static final String ZXQ_RECORD_VOICE = "zxq.record.voice";
	public static final String ZXQ_VERIFY_TYPE = "zxq.verify.type";
	public static final String ZXQ_SEAL_PORT_MAIN = "zxq.seal.port.main";
	public static final String ZXQ_SEAL_PICTURE_MAX_SIZE = "zxq.seal.picture.max.size";
	public static final String ZXQ_SEAL_SCREEN_SHARE_SCREENSHOT = "zxq.seal.screen.share.screenshot";

	// 缓存配置信息
	private static Map<String, String> serverConfigMap;

	/**
	 * @name getSealEdition
	 * @description 版本判断
	 * @return 1 或 2
	 */
	public static int getSealEdition() {
		// Local properties win over ConfigConstant; with no entry anywhere the default "1"
		// applies, so edition 1 is the result unless configuration sets another value.
		String versionTemp = null;
		Properties props = ConfigManager.getProperty();
		if (props != null) {
			versionTemp = props.getProperty(BASE_SEAL_EDITION);
		}
		if (versionTemp == null) {
			versionTemp = ConfigConstant.getValue(BASE_SEAL_EDITION);
		}
		// Only the exact string "1" means edition 1; any other value, such as "2" or "3", yields
		// 2.
		if (versionTemp.equals("1")) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * @name getLocalKeyValue
	 * @description 获取值
	 * @param strKey
	 */
	public String getLocalKeyValue(String strKey) {
		// The lookup order is the properties file first, then ConfigConstant; null comes back when
		// neither has the key.
		String temp = null;
		Properties props = ConfigManager.getProperty();
		if (props != null) {
			temp = props.getProperty(strKey);
		}
		if (temp == null) {
			temp = ConfigConstant.getValue(strKey);
		}

		return temp;
	}

	/**
	 * @name setLocalKeyValue
	 * @description 设置值
	 * @param strKey
	 * @param strValue
	 */
	public void setLocalKeyValue(String strKey, String strValue) {
		// The whole file is read, one entry changed and the whole set written back, so keys that
		// came from the asset are copied into the private file too.
		Properties props = ConfigManager.getProperty();
		props.setProperty(strKey, strValue);
		// After the first save the private file exists, so getProperty reads it instead of the
		// asset from then on.
		ConfigManager.setProperty(props);
	}

	/**
	 * @name getProperty
	 * @description 获取配置信息
	 * @return 配置信息对象
	 */
	public static Properties getProperty() {
		// A fresh Properties object is built on every call, so repeated getters each reread
		// storage, and the result is never null.
		Properties props = new Properties();
		InputStream fileInput = null;

		try {
			// The private file written by setProperty takes precedence; the bundled asset is only
			// read when opening or loading that file throws.
			fileInput = context.openFileInput(CONFIG_PROPERTIES_FILE);
			// 加载流数据
			props.load(fileInput);

		} catch (Exception e) {

			try {
				// 默认读取配置文件
				fileInput = context.getAssets().open(CONFIG_PROPERTIES_FILE);
				// If the asset also fails, the empty Properties object is returned, and getters
				// then see null for every key.
				props.load(fileInput);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} finally {

			try {
				// When both opens fail, fileInput is still null here; the resulting exception is
				// swallowed by the empty catch.
				fileInput.close();
			} catch (Exception e1) {
			}

		}

		return props;

	}

	/**
	 * @name setProperty
	 * @description 保存配置信息
	 */
	private static void setProperty(Properties props) {

		FileOutputStream fileOutput = null;

		try {
			// MODE_PRIVATE replaces the file's contents rather than appending, so the stored set
			// is exactly the props passed in.
			fileOutput = context.openFileOutput(CONFIG_PROPERTIES_FILE, Context.MODE_PRIVATE);
			// 写入流数据
			props.store(fileOutput, null);
			fileOutput.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fileOutput.close();
			} catch (Exception e) {
			}
		}

	}

	public static String getShowTime() {

		String time = "";
		// Edition 2 example: a server value "1" is returned as is, while "2" means the local file
		// decides. No ConfigConstant default is consulted, so a missing entry gives null.
		if (1 == getSealEdition()) {
			Properties props = ConfigManager.getProperty();
			time = props.getProperty(ConfigManager.SEAL_TIME_SHOW_ENABLE);
		} else {
			time = getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE);
			// 根据配置表
			if ("2".equals(time)) {
				Properties props = ConfigManager.getProperty();
				time = props.getProperty(ConfigManager.SEAL_TIME_SHOW_ENABLE);
			}
		}

		return time;
	}

	public static boolean getSealTimeFontEnable() {
		boolean ennable = true;
		// This assigns the shared static props field rather than a local, so each of these getters
		// replaces the object the others last stored.
		props = ConfigManager.getProperty();
		String strTemp = props.getProperty(SEAL_TIME_FONT_ENABLE);
		if (strTemp == null) {
			strTemp = ConfigConstant.getValue(SEAL_TIME_FONT_ENABLE);
		}
		if (strTemp.equals("0")) {
			ennable = false;
		}
		return ennable;
	}

	/**
	 * 设置调用政务云开关
	 * 
	 * @return true 是 false 否
	 */
	public static boolean getSealHscCloudEnable() {
		// Cloud signing is off when the key is absent from local properties or equals "0"; any
		// other value, such as "1", turns it on.
		boolean ennable = true;
		props = ConfigManager.getProperty();
		if (props.getProperty(ConfigManager.SEAL_HSC_CLOUD_ENABLE) != null) {
			String strTemp = props.getProperty(SEAL_HSC_CLOUD_ENABLE);
			if (strTemp == null) {
				strTemp = ConfigConstant.getValue(SEAL_HSC_CLOUD_ENABLE);
			}
			if (strTemp.equals("0")) {
				ennable = false;
			}
		} else {
			ennable = false;
		}
		return ennable;
	}

	public static String getSealHscCloudAppid() {
		props = ConfigManager.getProperty();
		return props.getProperty(ConfigManager.SEAL_HSC_CLOUD_APPID);
	}

	public static String getSealHscCloudAppkey() {
		props = ConfigManager.getProperty();
		return props.getProperty(ConfigManager.SEAL_HSC_CLOUD_APPKEY);
	}

	public static String getSealHscCloudUrl() {
		props = ConfigManager.getProperty();
		return props.getProperty(ConfigManager.SEAL_HSC_CLOUD_URL);
	}

	public static String getSealMakeType() {
		props = ConfigManager.getProperty();
		return props.getProperty(ConfigManager.SEAL_MAKE_TYPE);
	}

	/**
	 * @name getSealTimestampAlg
	 * @description 获取时间戳加密算法
	 * @return 算法类型
	 */
	public static boolean getSealTimestampAlg() {
		// The algorithm flag is false only for "0"; every other value, including "1", gives true.
		String strTimestampAlg = "";
		if (1 == getSealEdition()) {
			Properties props = ConfigManager.getProperty();
			strTimestampAlg = props.getProperty(SEAL_TIME_STAMP_ALG);
		} else {
			strTimestampAlg = getServerConfigMap().get(ConfigManager.SEAL_TIME_STAMP_ALG);
			if ("2".equals(strTimestampAlg)) {
				Properties props = ConfigManager.getProperty();
				strTimestampAlg = props.getProperty(ConfigManager.SEAL_TIME_STAMP_ALG);
			}
		}
		if (strTimestampAlg.equals("0")) {
			return false;
		}

		return true;
	}

	public static String getSealServerNetUrl() {
		String netIp = "";
		props = ConfigManager.getProperty();
		netIp = props.getProperty(SEAL_SERVER_NET_URL);
		if (netIp == null) {
			netIp = ConfigConstant.getValue(SEAL_SERVER_NET_URL);
		}
		return netIp;
	}

	public static int getSealTimeFontColor() {
		int fontColor = 000;
		props = ConfigManager.getProperty();

		// Short-circuit evaluation means edition 1 never touches the server map, so no network
		// load happens; for edition 2 the server's show-time value "2" sends every timestamp style
		// setting to local properties.
		if (1 == getSealEdition() || "2".equals(getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE))) {
			String str = props.getProperty(SEAL_TIME_FONT_COLOR);
			str = str == null ? "0" : str;
			// The local colour is read as hexadecimal: "000000" gives 0 and "FF0000" gives
			// 16711680, while a missing entry falls back to "0".
			fontColor = Integer.parseInt(str, 16);
		} else {
			// The server's colour string is parsed with Integer.parseInt's default radix of 10.
			fontColor = Integer.parseInt(getServerConfigMap().get(ConfigManager.SEAL_TIME_FONT_COLOR));
		}

		return fontColor;
	}

	public static int getSealTimeFormat() {

		String fontFormat = "";

		if (1 == getSealEdition() || "2".equals(getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE))) {
			Properties props = ConfigManager.getProperty();
			fontFormat = props.getProperty(SEAL_TIME_FORMAT);
		} else {
			fontFormat = getServerConfigMap().get(ConfigManager.SEAL_TIME_FORMAT);
		}

		// Integer.parseInt throws NumberFormatException when the chosen source has no entry or
		// holds a non-numeric value.
		return Integer.parseInt(fontFormat);
	}

	public static String getSealTimePosition() {
		String position = "";
		if (1 == getSealEdition() || "2".equals(getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE))) {
			Properties props = ConfigManager.getProperty();
			position = props.getProperty(SEAL_TIME_POSITION);
			// Only the local path has a fallback, "居下"; a server-provided position is returned
			// unchanged, including null.
			position = position == null ? "居下" : position;
		} else {
			position = getServerConfigMap().get(ConfigManager.SEAL_TIME_POSITION);
		}

		return position;
	}

	public static String getSealTimeFontName() {
		String fontName = "宋体";
		if (1 == getSealEdition() || "2".equals(getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE))) {
			Properties props = ConfigManager.getProperty();
			fontName = props.getProperty(SEAL_TIME_FONT_NAME);
		} else {
			fontName = getServerConfigMap().get(ConfigManager.SEAL_TIME_FONT_NAME);
		}

		return fontName;
	}

	public static int getSealTimeFontSize() {
		final String defSize = "16";

		String fontSize = "";
		if (1 == getSealEdition() || "2".equals(getServerConfigMap().get(ConfigManager.SEAL_TIME_SHOW_ENABLE))) {
			Properties props = ConfigManager.getProperty();
			fontSize = props.getProperty(SEAL_TIME_FONT_SIZE);
		} else {
			fontSize = getServerConfigMap().get(ConfigManager.SEAL_TIME_FONT_SIZE);
		}

		// "Auto" in any case, or "0", is replaced by 16; for example a server value "auto" yields
		// 16, while "8" yields 8.
		if ("Auto".equalsIgnoreCase(fontSize) || "0".equalsIgnoreCase(fontSize)) {
			fontSize = defSize;
		}

		return Integer.parseInt(fontSize);
	}

	public static String getBaseSealVersion() {
		String version = "";
		props = ConfigManager.getProperty();
		version = props.getProperty(BASE_SEAL_VERSION);
		if (version == null) {
			version = ConfigConstant.getValue(BASE_SEAL_VERSION);
		}
		return version;
	}

	public static String getBaseSealAppName() {
		String version = "";
		props = ConfigManager.getProperty();
		version = props.getProperty(BASE_SEAL_APP_NAME);
		if (version == null) {
			version = ConfigConstant.getValue(BASE_SEAL_APP_NAME);
		}
		return version;
	}

	public static String getBaseSealAppVersion() {
		String version = "";
		props = ConfigManager.getProperty();
		version = props.getProperty(BASE_SEAL_APP_VERSION);
		if (version == null) {
			version = ConfigConstant.getValue(BASE_SEAL_APP_VERSION);
		}
		return version;
	}

	/**
	 * @name getSealTimestampEnable
	 * @description 获取时间戳加密是否启用
	 * @return 是否启用
	 */
	public static boolean getSealTimestampEnable() {
		String strTimestampEnable = "";

		// Same layering as getShowTime, then any value other than "0" counts as enabled, so "1"
		// gives true.
		if (1 == getSealEdition()) {
			Properties props = ConfigManager.getProperty();
			strTimestampEnable = props.getProperty(SEAL_TIME_STAMP_ENABLE);
		} else {
			strTimestampEnable = getServerConfigMap().get(ConfigManager.SEAL_TIME_STAMP_ENABLE);
			if ("2".equals(strTimestampEnable)) {
				Properties props = ConfigManager.getProperty();
				strTimestampEnable = props.getProperty(ConfigManager.SEAL_TIME_STAMP_ENABLE);
			}
		}
		if (strTimestampEnable.equals("0")) {
			return false;
		}

		return true;
	}

	/**
	 * @name getSealTimestampUrl
	 * @description 获取时间戳服务地址
	 * @return 网络地址
	 */
	public static String getSealTimestampUrl() {
		String timestampUrl = "";
		if (1 == getSealEdition()) {
			Properties props = ConfigManager.getProperty();
			timestampUrl = props.getProperty(SEAL_TIME_STAMP_URL);
		} else {
			// The server's timestamp-enable entry, not its URL entry, decides the source: "2"
			// reads the URL from local properties, anything else reads the server's URL entry.
			timestampUrl = getServerConfigMap().get(ConfigManager.SEAL_TIME_STAMP_ENABLE);
			if (timestampUrl.equals("2")) {
				Properties props = ConfigManager.getProperty();
				timestampUrl = props.getProperty(ConfigManager.SEAL_TIME_STAMP_URL);
			} else {
				timestampUrl = getServerConfigMap().get(ConfigManager.SEAL_TIME_STAMP_URL);
			}
		}
		// Whichever layer was used, a null URL falls back to the ConfigConstant default, which the
		// seal.tsa.url system property can override.
		if (timestampUrl == null) {
			timestampUrl = ConfigConstant.getValue(SEAL_TIME_STAMP_URL);
		}

		return timestampUrl;
	}

	/**
	 * 从服务器加载配置表
	 * 
	 * @name loadServerConfig
	 */
	public static void loadServerConfig() throws Exception {
		// These ten keys are all the server is asked for; any other key read through
		// getServerConfigMap would have to be added here.
		GetSealConfigRequest req = new GetSealConfigRequest();
		req.addItem(ConfigManager.SEAL_TIME_SHOW_ENABLE);
		req.addItem(ConfigManager.SEAL_TIME_FORMAT);
		req.addItem(ConfigManager.SEAL_TIME_POSITION);
		req.addItem(ConfigManager.SEAL_TIME_FONT_NAME);
		req.addItem(ConfigManager.SEAL_TIME_FONT_COLOR);
		req.addItem(ConfigManager.SEAL_TIME_FONT_SIZE);
		req.addItem(ConfigManager.SEAL_TIME_STAMP_ENABLE);
		req.addItem(ConfigManager.SEAL_TIME_STAMP_URL);
		req.addItem(ConfigManager.SEAL_TIME_STAMP_ALG);
		req.addItem(ConfigManager.SEAL_IS_VERIFY_END_DATE);
		GetSealConfigResponse res;
		try {
			// The cloud URL is used only when the cloud switch is on in local properties;
			// otherwise the seal service URL, with its ConfigConstant fallback, is used.
			if (ConfigManager.getSealHscCloudEnable()) {
				res = ServerManager.getManager(context, ConfigManager.getSealHscCloudUrl()).getSealConfig(req);
			} else {
				res = ServerManager.getManager(context, ConfigManager.getSealServerNetUrl()).getSealConfig(req);
			}
			// The cache is replaced only after getSealConfig returns, so a failed request leaves
			// the previous map in place.
			serverConfigMap = null;
			serverConfigMap = res.getConfigMap();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown after printing, so callers of loadServerConfig see the
			// failure and getServerConfigMap can wrap it.
			throw e;
		}

	}

	/**
	 * The server map is cached statically for the process; only another loadServerConfig call
	 * refreshes it.
	 */
	public static Map<String, String> getServerConfigMap() {
		// The load is retried on every call while the cache is null. A failed load reaches the
		// caller as the exception's cause.
		if (serverConfigMap == null) {
			try {
				loadServerConfig();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return serverConfigMap;
	}

}
