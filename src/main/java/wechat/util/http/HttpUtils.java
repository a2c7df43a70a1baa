/*
 * Posts a JSON string to a URL and parses the reply body into a Gson JsonObject, logging the
 * request, the raw reply and the parsed result through LogUtil. Any exception is logged and
 * swallowed, so callers get null both for a failed call and for an empty reply. The finally block
 * closes each reader and stream that was opened and disconnects the connection.
 */
package wechat.util.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import wechat.util.log.LogUtil;

public class HttpUtils {

	/**
	 * 
	 * 功能描述：调用NC服务器
	 * @param url
	 * @param postdata
	 * @return
	 */
	public static JsonObject httpPost(String url, String postdata) {
		URL u = null;
		HttpURLConnection con = null;
		InputStreamReader isr = null;
		BufferedReader bfr = null;
		OutputStreamWriter osw = null;
		OutputStream ops = null;
		InputStream is = null;
		JsonObject jsonObject = null;
		// 尝试发送请求
		StringBuilder json = new StringBuilder("");
		try {
			LogUtil.getInstance().info("调用NC服务器");
			LogUtil.getInstance().info("传输给NC的数据信息:" + postdata);
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			// Only the connect phase is bounded, at 5000 ms; no read timeout is set here.
			con.setConnectTimeout(5000);
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			ops = con.getOutputStream();
			osw = new OutputStreamWriter(ops, "UTF-8");
			osw.write(postdata);
			osw.flush();
			is = con.getInputStream();
			isr = new InputStreamReader(is, "UTF-8");
			bfr = new BufferedReader(isr);

			String str = null;
			// readLine drops line breaks, so a multi-line body is joined into one string.
			while ((str = bfr.readLine()) != null) {
				json.append(str);
			}
			// An empty body returns null here; the finally block still runs, but the final result
			// log is skipped.
			if (json.toString().equals("")) {
				return jsonObject;
			}
			LogUtil.getInstance().info("调用NC服务器返回结果String形式：" + json.toString());
			// Every backslash is removed before parsing, so a body like {\"errcode\":0} becomes
			// {"errcode":0}.
			String json1 = json.toString().replace("\\", "");
			JsonParser jsonParser = new JsonParser();
			// A body that is not a JSON object makes parse or getAsJsonObject throw, and the catch
			// turns that into a null result.
			jsonObject = jsonParser.parse(json1).getAsJsonObject();
		} catch (Exception e) {
			LogUtil.getInstance().info(e.toString());
		} finally {

			if (bfr != null) {
				try {
					bfr.close();
				} catch (IOException e) {
					LogUtil.getInstance().info(e.toString());
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					LogUtil.getInstance().info(e.toString());
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.getInstance().info(e.toString());
				}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					LogUtil.getInstance().info(e.toString());
				}
			}

			if (ops != null) {
				try {
					ops.close();
				} catch (IOException e) {
					LogUtil.getInstance().info(e.toString());
				}
			}

			if (con != null) {
				// 关闭链接请求
				con.disconnect();
			}

		}
		LogUtil.getInstance().info("调用NC服务器返回结果JSON形式：" + jsonObject);
		return jsonObject;
	}

}
