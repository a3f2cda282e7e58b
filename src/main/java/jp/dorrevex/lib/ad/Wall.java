package jp.dorrevex.lib.ad;

/**
 * Wall広告
 *
 */
public interface Wall{
	/** ウォール広告の表示 */
	public void showWall();
}
