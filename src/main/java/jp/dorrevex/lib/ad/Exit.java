package jp.dorrevex.lib.ad;

/**
 * Exit広告
 *
 */
public interface Exit {
	/** Exit広告の表示* @return*/
	public boolean showExit();
	/** Exit広告が表示中かを取得する。* @return*/
 public boolean isExitShowing();
 /**
  * Exit用リスナーの登録
  *
  * @param closeListener
  */
 public void setCloseListener(CloseListener closeListener);

	/**
	 * AdManager registers itself, and closeExit forwards to ExitListener.exitClosed.
	 */
	public interface CloseListener{
		public void closeExit();
	}
}
