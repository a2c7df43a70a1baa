/*
 * Sends requests to the WeChat Work API and parses each answer as one JSON object. httpRequest
 * routes every URL through apiUrl, so the system property wechat.api can move all calls,
 * MediaUtil's uploads included, to another host; MediaUtil also shares readJson. Failures are
 * logged and return null.
 */
package wechat.util.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wechat.util.log.LogUtil;

/**
 * 调用微信企业号接口
 */
public class HttpRequestUtil {

	/**
	 * 微信接口地址前缀，系统属性wechat.api设置时以其替换
	 */
	public static final String WECHAT_API = "https://qyapi.weixin.qq.com";

	/**
	 * 功能描述：按系统属性wechat.api替换接口地址前缀
	 * @param url
	 * @return
	 */
	public static String apiUrl(String url) {
		String api = System.getProperty("wechat.api");
		// Only URLs beginning with WECHAT_API change: with wechat.api set to X, WECHAT_API +
		// "/cgi-bin/gettoken" becomes X + "/cgi-bin/gettoken".
		if (api != null && url.startsWith(WECHAT_API)) {
			return api + url.substring(WECHAT_API.length());
		}
		return url;
	}

	/**
	 * 功能描述：发起http请求并获取结果
	 * @param requestUrl 请求地址
	 * @param requestMethod 请求方式（GET、POST）
	 * @param outputStr 提交的数据，GET时拼接在地址后
	 * @return JsonObject，失败时为null
	 */
	public static JsonObject httpRequest(String requestUrl, String requestMethod, String outputStr) {
		JsonObject jsonObject = null;
		HttpURLConnection con = null;
		try {
			String url = apiUrl(requestUrl);
			// GET data is appended verbatim, so the caller supplies the separator and the
			// encoding.
			if ("GET".equalsIgnoreCase(requestMethod) && outputStr != null) {
				url = url + outputStr;
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(requestMethod);
			con.setDoInput(true);
			con.setUseCaches(false);
			if ("POST".equalsIgnoreCase(requestMethod) && outputStr != null) {
				con.setDoOutput(true);
				OutputStream ops = con.getOutputStream();
				ops.write(outputStr.getBytes("UTF-8"));
				ops.close();
			}
			jsonObject = readJson(con.getInputStream());
		} catch (Exception e) {
			LogUtil.getInstance().info("调用微信接口失败：" + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return jsonObject;
	}

	/**
	 * 功能描述：读取返回的JSON
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static JsonObject readJson(InputStream is) throws Exception {
		BufferedReader bfr = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder json = new StringBuilder();
		String str = null;
		while ((str = bfr.readLine()) != null) {
			json.append(str);
		}
		bfr.close();
		return JsonParser.parseString(json.toString()).getAsJsonObject();
	}
}
