/*
 * Holds one Twitter account: its numeric id, screen name and three profile image URLs of different
 * sizes, set only in the constructor and read through getters.
 */
package jp.dorrevex.lib.manager;

public class TwitterUser{
	private long id;
	private String name;
	private String iconOrgUrl;
	private String iconBigUrl;
	private String iconMinUrl;

	public TwitterUser( long id, String name, String iconOrgUrl, String iconBigUrl, String iconMinUrl){
		this.id = id;
		this.name = name;
		this.iconOrgUrl = iconOrgUrl;
		this.iconBigUrl = iconBigUrl;
		this.iconMinUrl = iconMinUrl;
	}
	
	public long getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getIconOrgUrl(){
		return iconOrgUrl;
	}

	public String getIconBigUrl(){
		return iconBigUrl;
	}
	
	public String getIconMinUrl(){
		return iconMinUrl;
	}
}
