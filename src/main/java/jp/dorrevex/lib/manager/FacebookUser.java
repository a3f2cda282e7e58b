package jp.dorrevex.lib.manager;

/**
 * Holds one Facebook account's id, user name, names and birthday. It is set only in the
 * constructor and has getters only.
 */
public class FacebookUser{
	private String id;
	private String userName;
	private String name;
	private String firstName;
	private String lastName;
	private String birthday;

	public FacebookUser( String id, String userName, String name, String firstName, String lastName, String birthday){
		this.id = id;
		this.userName = userName;
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
		this.birthday = birthday;
	}

	public String getId(){
		return id;
	}

	public String getUserName(){
		return userName;
	}

	public String getName(){
		return name;
	}

	public String getFirstName(){
		return firstName;
	}

	public String getLastName(){
		return lastName;
	}

	public String getBirthday(){
		return birthday;
	}
}
