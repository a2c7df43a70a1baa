/*
 * Holds the recipient user id and the agentid that every outgoing message shares; TextMessage
 * extends it.
 */
package wechat.bean.message;

public class BaseMessage {
	
	private String toUserName;
	
	private String agentid;

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}
}
