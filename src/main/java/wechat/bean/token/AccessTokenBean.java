/*
 * Pairs an access token string with its expiresIn lifetime, kept as an int with no expiry check
 * here.
 */
package wechat.bean.token;

public class AccessTokenBean {
	
	private String token;
	
	private int expiresIn;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
}
