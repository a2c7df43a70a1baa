/*
 * Fetches WeChat Work access tokens from the gettoken endpoint and caches them per corpid in a
 * static map. getToken queries with the given credentials and does no caching. getAccessToken
 * reads corpid and corpsecret from enterprise.xml and reuses a cached token younger than 7,000,000
 * ms; otherwise it fetches a new one and stores it as "token|fetchMillis".
 */
package wechat.util.token;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wechat.bean.token.AccessTokenBean;
import wechat.util.http.HttpRequestUtil;
import wechat.util.xml.XMLUtil;

/**
 * 功能描述：单例模式获取token
 */
public class AccessTokenUtil {

	public final static String GET_TOKEN_URL = "https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=APPID&corpsecret=APPSECRET";
	public final static String APP_ID = "YOUR_APP_ID";
	public final static String SECRET = "YOUR_APP_SECRET";

	/**
	 * Get instance of class
	 */
	private static final AccessTokenUtil INSTANCE = new AccessTokenUtil();

	public static AccessTokenUtil getInstance() {
		return INSTANCE;
	}

	// 缓存保存token
	static Map<String, String> tokenMap = new ConcurrentHashMap<String, String>();

	/**
	 * 
	 * 功能描述：获取Token
	 * @param appid 应用ID
	 * @param secret 应用秘钥
	 * @return AccessTokenBean 返回token
	 */
	public AccessTokenBean getToken(String appid, String secret) {
		AccessTokenBean accessToken = null;
		// APPID and APPSECRET in the URL template are replaced by the arguments.
		String turl = GET_TOKEN_URL.replace("APPID", appid).replace(
				"APPSECRET", secret);
		JsonObject json = HttpRequestUtil.httpRequest(turl,
				"GET", null);
		// A token is built only when the reply has no errcode or errcode 0; otherwise the method
		// returns null.
		if (json.get("errcode") == null || json.get("errcode").getAsInt() == 0) {
			accessToken = new AccessTokenBean();
			accessToken.setToken(json.get("access_token").getAsString());
			accessToken.setExpiresIn(json.get("expires_in").getAsInt());
		}
		return accessToken;
	}

	/**
	 * 
	 * 功能描述：获取Token
	 * @return AccessTokenBean 返回token
	 */
	public AccessTokenBean getAccessToken() {
		AccessTokenBean accessToken = null;
		String access_token = null;
		String cache_token = null;
		// Splitting the classpath root at classes gives the module directory, so
		// /app/WEB-INF/classes/ becomes /app/WEB-INF/conf/corpconf/enterprisexml/enterprise.xml.
		String[] paths = this.getClass().getClassLoader().getResource("")
				.getPath().split("classes");
		String path = paths[0] + "conf/corpconf/enterprisexml/enterprise.xml";
		HashMap<String, String> map = XMLUtil.getEnterprise(path);
		String corpid = map.get("corpid");
		String corpsecret = map.get("corpsecret");
		String token = tokenMap.get(corpid);
		if (token != null) {
			// The cached value joins the token and its fetch time with a pipe, as in abc|T; the
			// first part is the token and the second the millis.
			cache_token = token.split("\\|")[0];
			Long tokenTime = Long.parseLong(token.split("\\|")[1]);
			// 7,000,000 ms is about 116.7 minutes, so a refresh starts about 3.3 minutes before
			// 7200 seconds have passed since the fetch.
			if (System.currentTimeMillis() - tokenTime >= 7000000) {
				String requestUrl = GET_TOKEN_URL.replace("APPID", corpid)
						.replace("APPSECRET", corpsecret);
				JsonObject json = HttpRequestUtil.httpRequest(requestUrl,
						"GET", null);
				// The fetch time is taken after the reply arrives and is stored with the token for
				// the next age check.
				Long currenttime = System.currentTimeMillis();
				// On a null reply the method returns null and leaves the stale entry in place, so
				// the next call tries the fetch again.
				if (json != null) {

					accessToken = new AccessTokenBean();
					access_token = json.has("access_token") ? json.get("access_token").getAsString() : null;

					accessToken.setToken(access_token);
					accessToken.setExpiresIn(json.has("expires_in") ? json.get("expires_in").getAsInt() : 0);
					if (access_token != null) {
						cache_token = access_token + "|" + currenttime;
						tokenMap.put(corpid, cache_token);
					} else {
						// Removing the entry sends the next call down the fresh-fetch branch; an error
						// reply returns null like a null reply.
						tokenMap.remove(corpid);
						accessToken = null;
					}

				}
			} else {

				accessToken = new AccessTokenBean();
				accessToken.setToken(cache_token);
				// A cached token always reports 7200 seconds, whatever its real age.
				accessToken.setExpiresIn(7200);
			}
		} else {
			// There is no entry for this corpid yet, or it was removed after a reply without a
			// token, so the token is fetched without an age check.
			String requestUrl = GET_TOKEN_URL.replace("APPID", corpid)
					.replace("APPSECRET", corpsecret);
			JsonObject json = HttpRequestUtil.httpRequest(requestUrl,
					"GET", null);
			Long currenttime = System.currentTimeMillis();
			if (json != null) {

				accessToken = new AccessTokenBean();
				access_token = json.has("access_token") ? json.get("access_token").getAsString() : null;

				accessToken.setToken(access_token);
				accessToken.setExpiresIn(json.has("expires_in") ? json.get("expires_in").getAsInt() : 0);
				if (access_token != null) {
					cache_token = access_token + "|" + currenttime;
					tokenMap.put(corpid, cache_token);
				} else {
					tokenMap.remove(corpid);
					accessToken = null;
				}
			}
		}
		return accessToken;
	}

}
