/*
 * Carries a news payload, stored as a raw string, on top of BaseMessage's fields.
 */
package wechat.bean.message;

public class NewsMessage extends BaseMessage{
	
	private String news;

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}
}
