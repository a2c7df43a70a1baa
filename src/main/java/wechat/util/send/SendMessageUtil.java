package wechat.util.send;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import wechat.bean.message.NewsMessage;
import wechat.bean.message.TextMessage;
import wechat.bean.token.AccessTokenBean;
import wechat.util.http.HttpRequestUtil;
import wechat.util.log.LogUtil;
import wechat.util.token.AccessTokenUtil;

/**
 * @description: 微信消息发送工具
 */
public class SendMessageUtil {
	// 消息发送URL
	public final static String send_msg_url = "https://qyapi.weixin.qq.com/cgi-bin/message/send?access_token=ACCESS_TOKEN";

	/**
	 * 
	 * 功能描述：微信消息推送
	 * @param myaccess_token 微信凭证
	 * @param msg 消息json
	 */
	public static JsonObject sendMsg(String myaccess_token, String msg) {
		// The token is placed in the query string without encoding.
		String requestUrl = send_msg_url.replace("ACCESS_TOKEN", myaccess_token);
		return HttpRequestUtil.httpRequest(requestUrl, "POST", msg);
	}

	/**
	 * 
	 * 功能描述：文本消息推送
	 * @param tm
	 */
	public static String sendTextMessage(TextMessage tm) {
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();

		// touser and agentid are inserted unescaped, so they must contain no double quote or
		// backslash; the content is written as a JSON string.
		String json = "{\"touser\": \"" + tm.getToUserName() + "\", " + "\"agentid\": \"" + tm.getAgentid()
				+ "\"," + "\"msgtype\": \"text\", " + "\"text\": {\"content\": " + new Gson().toJson(tm.getContent())
				+ "}" + "}";
		JsonObject jsonObject = accessToken == null ? null : sendMsg(accessToken.getToken(), json);
		
		// jsonObject must contain errmsg, or this line throws. Only the value "ok" counts as success.
		if (jsonObject != null && "ok".equals(jsonObject.get("errmsg").getAsString())) {
			LogUtil.getInstance().info("发送消息成功！");
			// Returns {"flag":"1"} on success and {"flag":"0"} otherwise.
			return "{\"flag\""+":"+"\"1\"}";
		} else {
			LogUtil.getInstance().info("发送消息失败！");
			return "{\"flag\""+":"+"\"0\"}";
		}
	}

	/**
	 * 
	 * 功能描述：图文消息推送
	 * @param tm
	 */
	public static void sendNewsMessage(NewsMessage tm) {
		AccessTokenBean accessToken = AccessTokenUtil.getInstance().getAccessToken();

		// getNews() is inserted unquoted, so it must already be a JSON value.
		String json = "{\"touser\": \"" + tm.getToUserName() + "\", " + "\"agentid\": \"" + tm.getAgentid()
				+ "\"," + "\"msgtype\": \"news\", " + "\"news\": " + tm.getNews() + "}";
		// The send result is discarded.
		sendMsg(accessToken.getToken(), json);
	}
}
