package com.tellafen.util;

import java.util.Random;

/**
 * 
 * @ClassName: RandomGen
 * @description: 随机数字符串生成类<br>
 *               该类主要用于从数字和英文字母中随机生成字符串<br>
 */
public class RandomGen {

	/**
	 * strChar 源字符串
	 */
	private final String strChar = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUWXYZ";

	/**
	 * @name RandomGen
	 * @description 构造方法
	 */
	public RandomGen() {

	}

	/**
	 * 
	 * @name nextStr
	 * @description 指定长度
	 * @param length
	 * @return 指定长度的随机字符串
	 */
	public String nextStr(final int length) {
		// Zero or negative lengths give an empty string rather than an exception.
		if (length <= 0) {
			return "";
		}
		String strTmp = "";
		Random random = new Random();
		for (int index = 0; index < length; index++) {
			// Each character is picked independently and uniformly from strChar, so equal
			// characters may repeat.
			strTmp = strTmp + strChar.charAt(random.nextInt(strChar.length()));
		}
		return strTmp;
	}

	/**
	 * 
	 * @name nextStr
	 * @description 默认长度
	 * @return 默认长度的随机字符串
	 */
	public String nextStr() {
		// The default length is 16 characters.
		return this.nextStr(16);
	}

}
