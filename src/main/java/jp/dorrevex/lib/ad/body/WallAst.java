/*
 * Shows a Japanese-only wall ad through a mediation library. onCreate builds the loader from the
 * media code and starts loading, and isReady stays false until that has happened. showWall
 * launches the library's wall activity on the UI thread, passing the media code as the "id" extra.
 */
package jp.dorrevex.lib.ad.body;

import android.content.Intent;
import android.os.Bundle;

import jp.maru.mrd.astawall.MrdAstaWallActivity;
import jp.maru.mrd.wall.mediation.WallMediationLoader;
import jp.dorrevex.lib.activity.GameActivity;
import jp.dorrevex.lib.ad.DefaultAd;
import jp.dorrevex.lib.ad.Wall;
import jp.dorrevex.lib.util.NetworkUtil;

/**
 * アスタリスクウォールを表示するクラス。
 * <p>
 * なお、アスタリスクウォールでは
 * 日本語言語のみを取り扱っています。<br>
 */
public class WallAst extends DefaultAd implements Wall{
	private WallMediationLoader loader;
	private String mediaCode;
	
	public WallAst(int resId, GameActivity game) {
		mediaCode = game.getString(resId);
		
		setGameActivity(game);
		// Registers only LANG_JAPAN for the Wall space, so no other language flag is enabled.
		addLanguageFlg(Wall.class, LANG_JAPAN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loader = new WallMediationLoader(mediaCode);
		loader.startLoading(getGameActivity());
	}

	@Override
	public void showWall() {
		getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getGameActivity(), MrdAstaWallActivity.class);
                i.putExtra("id", mediaCode);
                // The activity is started with the NEW_TASK flag.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getGameActivity().startActivity(i);
            }
        });
	}

	@Override
	public boolean isReady(Class<?> spaceClass) {
		// Before onCreate the loader is null, so this returns false even when the network is
		// available.
		return NetworkUtil.canConnectionNetwork(getGameActivity()) && loader != null;
	}
}
