/*
 * Converts text to and from Base64 through its UTF-8 bytes: "ab" becomes "YWI=". Decoding input
 * that is not valid Base64 throws IllegalArgumentException.
 */
package wechat.util.security;

import java.nio.charset.StandardCharsets;

/**
 * 应用密码在xml中以Base64保存
 */
public class Base64 {

	/**
	 * 功能描述：UTF-8文本转为Base64
	 * @param str
	 * @return
	 */
	public static String getBase64(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 功能描述：Base64还原为UTF-8文本
	 * @param str
	 * @return
	 */
	public static String getFromBase64(String str) {
		return new String(java.util.Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
