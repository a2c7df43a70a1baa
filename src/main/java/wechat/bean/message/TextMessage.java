/*
 * Adds the text body to the recipient and agentid inherited from BaseMessage.
 */
package wechat.bean.message;

public class TextMessage extends BaseMessage{
	
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
