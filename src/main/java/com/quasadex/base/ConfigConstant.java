package com.quasadex.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @ClassName: ConfigConstant
 * @package com.quasadex.base
 * @description: 常量配置类
 */

public class ConfigConstant {

	/**
	 * 默认配置表
	 */
	private static Map<String, String> mDefaultConfigMap = new HashMap<String, String>() {
		{

			/**
			 * 基本配置
			 */
			// 版本号
			put("android.seal.edition", "1");
			// Every value here is a string. Callers parse numbers and flags themselves.
			put("android.seal.version", "1.0");
			put("android.seal.app.name", "AndroidPDF");
			put("android.seal.app.version", "1.0");

			// "1" is the default for the certificate end-date check. ConfigManager also asks the
			// server for this key.
			put("seal.IsVerifyValidDate", "1");

			/**
			 * 签章服务配置
			 */
			// 签章服务地址
			// the system properties seal.server.url and seal.register.url point them elsewhere (the tests' stand-in)
			put("android.seal.net.server.url", System.getProperty("seal.server.url", "http://203.0.113.10:389/WYSealService/interface"));
			// 公网签章服务地址
			put("android.seal.register.server.url", System.getProperty("seal.register.url", "http://192.168.4.90:8080/TXSealRegister/interface"));

			/**
			 * 基础配置
			 */
			// 时间是否展示
			put("base.seal.showTime", "0");
			// 时间格式
			put("base.seal.time.format", "0");
			// 时间戳位置
			put("base.seal.time.position", "居下");
			// 时间字体
			put("base.seal.time.fontName", "宋体");
			// 时间戳颜色
			put("base.seal.time.color", "000000");
			// 时间戳字体大小
			put("base.seal.time.fontSize", "8");

			// 时间戳
			put("base.timeStamp.enable", "0");
			// the system property seal.tsa.url points it elsewhere (the tests' stand-in authority)
			put("base.timeStamp.url", System.getProperty("seal.tsa.url", "http://192.168.3.112:8080/tsa/service"));

			// 是否开启服务验证
			put("android.seal.verify.svs.enable", "0");
			put("android.seal.verify.svs.url", "0.0.0.0");
			// 是否全部横屏
			// 0 所有
			// 1 仅判断错误的数据
			put("android.writescreen.type", "0");

			// "0" keeps cloud sealing off by default.
			put("hsc.base.cloud.enable", "0");

			// 是否重签刷新画笔
			put("android.seal.sign.enable", "1");
			// 笔迹默认颜色
			put("android.seal.sign.color", "0");
			// 笔迹默认宽度
			put("android.seal.sign.width", "60");
			// 可选颜色
			put("android.seal.sign.useablecolor", "0;FF0000;00FF00;0000FF;FFFF00;00FFFF;FF00FF;808000;008080;800080;");

		}
	};

	/**
	 * @name getValue
	 * @description 获取默认配置
	 * @param key
	 * @return 缺省的值
	 */
	public static String getValue(String key) {
		// Returns null for any key not listed above. ConfigManager calls this only after the
		// stored property file lacks the key.
		return mDefaultConfigMap.get(key);
	}
}
