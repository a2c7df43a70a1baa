/*
 * Uploads one file to the WeChat Work temporary-media API as a multipart POST and returns the
 * parsed answer, which holds media_id. The URL gets the current token from AccessTokenUtil and its
 * host through HttpRequestUtil.apiUrl, and HttpRequestUtil.readJson reads the answer. Failures
 * inside the request are logged and give null.
 */
package wechat.util.media;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import wechat.util.http.HttpRequestUtil;
import wechat.util.log.LogUtil;
import wechat.util.token.AccessTokenUtil;

/**
 * 临时素材上传
 */
public class MediaUtil {

	/**
	 * 上传临时素材Url定义
	 */
	public static final String upload_media_url = "https://qyapi.weixin.qq.com/cgi-bin/media/upload?access_token=ACCESS_TOKEN&type=TYPE";

	/**
	 * 功能描述：上传临时素材
	 * @param type 媒体文件类型
	 * @param file 文件
	 * @return 返回结果，含media_id；失败时为null
	 */
	public static JsonObject upload_tempmedia(String type, File file) {
		String token = AccessTokenUtil.getInstance().getAccessToken().getToken();
		String requestUrl = HttpRequestUtil.apiUrl(upload_media_url.replace("ACCESS_TOKEN", token).replace("TYPE", type));
		// The boundary opens the part and, followed by --, closes the body, so both uses must
		// match it exactly.
		String boundary = "----wechat" + System.currentTimeMillis();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(requestUrl).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = con.getOutputStream();
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"media\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			// The whole file is read into memory and written between the part headers and the
			// closing boundary.
			out.write(Files.readAllBytes(file.toPath()));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return HttpRequestUtil.readJson(con.getInputStream());
		} catch (Exception e) {
			LogUtil.getInstance().info("上传临时素材失败：" + e);
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
