/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits.
 */
package wechat.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 管理员密码摘要
 */
public class DegistUtil {

	/**
	 * 功能描述：md5摘要，32位小写十六进制
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed "ff"; %02x
				// pads 10 to "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
