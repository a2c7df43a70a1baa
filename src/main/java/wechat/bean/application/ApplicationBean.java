/*
 * Holds one application's settings as plain strings with no checks, so any field stays null until
 * it is set. The fields match the application card form that ConsoleIT posts, for example agentid
 * 1000002 and version 6.5. agentid and initport stay strings rather than numbers.
 */
package wechat.bean.application;

public class ApplicationBean {
	
	/**
	 * innercode is the value, such as ncapp, that SyncServiceIT sends as apptype; a message sent
	 * that way reached agent 1000002, which is this card's agentid.
	 */
	private String innercode;
	
	private String corpid;
	
	private String agentid;
	
	private String agentname;
	
	private String pk_group;
	
	private String datasource;
	
	private String username;
	
	private String password;
	
	/**
	 * address is where the card's connection test and contact loads go; ConsoleIT moves it to port
	 * 1 to make a load fail.
	 */
	private String address;
	
	private String version;
	
	private String initmenuname;
	
	private String initport;

	public String getInnercode() {
		return innercode;
	}

	public void setInnercode(String innercode) {
		this.innercode = innercode;
	}

	public String getCorpid() {
		return corpid;
	}

	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}

	public String getAgentid() {
		return agentid;
	}

	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	public String getPk_group() {
		return pk_group;
	}

	public void setPk_group(String pk_group) {
		this.pk_group = pk_group;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInitmenuname() {
		return initmenuname;
	}

	public void setInitmenuname(String initmenuname) {
		this.initmenuname = initmenuname;
	}

	public String getInitport() {
		return initport;
	}

	public void setInitport(String initport) {
		this.initport = initport;
	}
}
