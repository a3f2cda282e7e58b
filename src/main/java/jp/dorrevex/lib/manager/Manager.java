/*
 * Base class for helpers tied to a GameActivity. It holds the activity set by setMain and a
 * language code, and it gives lifecycle hooks that do nothing by default. onCreate records that
 * the manager was created during the activity's onCreate, so subclasses that override it must call
 * super for isRaiseOnCreate to become true.
 */
package jp.dorrevex.lib.manager;

import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.dorrevex.lib.activity.GameActivity;

public abstract class Manager {
	
	private GameActivity main;
	
	private boolean isRaiseOnCreate;
	
	/**
	 * Defaults to "ja"; GoogleManager uses it as the target language for its toast texts.
	 */
	private String language = Locale.JAPANESE.getLanguage();
	
	public Manager()
	{
		super();
	}

	public void setMain(GameActivity main)
	{
		this.main = main;
	}
	
	public GameActivity getMain()
	{
		return main;
	}
	
	/**
	 * Activity の onCreate時に生成されたかを判定します。
	 * GameActivity のonCreate後に生成された場合は、この値は　false になります。
	 * @return true Activity の onCreate 時に生成された場合
	 */
	public boolean isRaiseOnCreate(){
		return isRaiseOnCreate;
	}
	
	public String getLanguage(){
		return language;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		this.isRaiseOnCreate = true;
	}
	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	public void onDestroy()
	{}

	public void onStart()
	{}
	
	public void onStop()
	{}

	public void onResume()
	{}

	public void onPause()
	{}

	public boolean onBackPressed()
	{
		return false;
	}

	public void onSaveInstanceState(Bundle outState)
	{}

}
