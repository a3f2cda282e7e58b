package jp.co.belvevo.rewardsdk.android.constants;

/**
 * <b>BelvevoRewardConstants</b><br>
 * <br>
 * <b>概説</b><br>
 * - 定数を定義するクラス<br>
 * <br>
 * <dl>
 * <dt><b>DEBUG_LOG</b></dt>
 * <dd>ログを出力するかどうかを定義</dd>
 * <dt><b>LOG_TAG</b></dt>
 * <dd>ログ出力時のタグを定義</dd>
 * <dt><b>CONNECTION_TIMEOUT</b></dt>
 * <dd>API リクエスト時のタイムアウトを定義(ミリ秒)</dd>
 * <dt><b>WEBVIEW_TIMEOUT</b></dt>
 * <dd>WebView コンテントロード時のタイムアウトを定義(ミリ秒)</dd>
 * <dt><b>API_ADVERTISER_REQUEST</b></dt>
 * <dd>広告リクエスト先 URL を定義</dd>
 * <dt><b>API_PUBLISHER_REQUEST</b></dt>
 * <dd>UUID リクエスト先 URL を定義</dd>
 * <dt><b>API_ADVERTISER_NOTICE</b></dt>
 * <dd>アプリインストール通知先 URL を定義</dd>
 * <dt><b>API_AD_SHOW_URL</b></dt>
 * <dd>表示広告 URL を定義</dd>
 * <dt><b>ACTION_DEFAULT</b></dt>
 * <dd>BelvevoReward から他の Activity を起動する際の Action を定義</dd>
 * <dt><b>PROVIDER_PREFIX</b></dt>
 * <dd>Provider へのアクセス時の Prefix を定義</dd>
 * <dt><b>ADVERTISER_PCODE_SPLITER</b></dt>
 * <dd>プログラムコードを複数通知する場合の区切り文字を定義</dd>
 * <dt><b>TAG_***</b></dt>
 * <dd>広告情報 JSON オブジェクトのキーに使用する文字列定義</dd>
 * <dt><b>DB_NAME</b></dt>
 * <dd>データベース名を定義</dd>
 * <dt><b>DB_VERSION</b></dt>
 * <dd>データベースバージョンを定義</dd>
 * <dt><b>SCREEN_ORIENTATION_HORIZONTAL</b></dt>
 * <dd>画面の向きの識別子を定義<br>
 * (横)</dd>
 * <dt><b>SCREEN_ORIENTATION_VERTICAL</b></dt>
 * <dd>画面の向きの識別子を定義<br>
 * (縦)</dd>
 * <dt><b>SCREEN_ORIENTATION_SENSOR</b></dt>
 * <dd>画面の向きの識別子を定義<br>
 * (センサー)</dd>
 * <dt><b>SDK_VERSION</b></dt>
 * <dd>SDK のバージョンを定義</dd>
 * <dt><strong>MODEL_GALAXY_ANDROID_ID</strong></dt>
 * <dd>Galaxy用のAndroid ID</dd>
 * </dl>
 * 
 */
public class BelvevoRewardConstants {
	
	/**
	 *
	 *  DebugログON/OFF
	 */
    public final static boolean DEBUG_LOG = true;
	
	/**
	 * ログ出力時のタグ
	 */
    public final static String LOG_TAG = "jp.co.belvevo.rewardsdk.android";

	/**
	 * HTTP リクエスト時のタイムアウト値
	 */
    public final static int CONNECTION_TIMEOUT = 10 * 1000;

	/**
	 * WebView リクエスト時のタイムアウト値
	 */
    public final static int WEBVIEW_TIMEOUT = 10 * 1000;
    
	/**
	 * 広告リクエスト先URL
	 */
	public final static String API_ADVERTISER_REQUEST_ALL = "https://cdn.ads.example/api/cadv/";
	
	/**
	 * 広告リクエスト先URL
	 */
	public final static String API_ADVERTISER_REQUEST = "https://cdn.ads.example/api/cadv/";

	/**
	 * UUID リクエスト先URL
	 */
	public final static String API_PUBLISHER_REQUEST =
		"https://cdn.ads.example/api/pub/";
	
	/**
	 * インストール通知先URL
	 */
	public final static String API_ADVERTISER_NOTICE = "https://ads.example/api/etyItl/";
	
	/**
	 * 表示広告 URL
	 */
	public final static String API_AD_SHOW_URL = "https://ads.example/";
	
	/**
	 * Intent のアクションとして利用する定数
	 */
	public final static String ACTION_DEFAULT = "jp.co.belvevo.android.reward.DEFAULT";
	
	/**
	 * ContentProvider へのアクセス時の prefix
	 */
	public static final String PROVIDER_PREFIX = "jp.co.belvevo.android.reward.";
	
	/**
	 * プログラムコードを複数通知する場合の区切り文字
	 */
	public static final String ADVERTISER_PCODE_SPLITER = ",";	
	
	/**
	 * ミニ広告タグ TAG群
	 */
	
    /**
     * PublisherCode TAG
     */
    public static final String TAG_PUBLISHER_CODE = "PublisherCode";
	/**
	 * Publisher情報 TAG
	 */
	public static final String TAG_PUBLISHER = "Publisher";
	
	/**
	 * Advertiser情報 TAG
	 */
	public static final String TAG_ADVERTISER = "Advertiser";

	/**
	 * ProgramCode TAG
	 */
	public static final String TAG_PROGRAM_CODE = "ProgramCode";
	
	/**
	 * URLScheme TAG
	 */
	public static final String TAG_URL_SCHEME = "URLScheme";
	
	/**
	 * PackageName TAG
	 */
	public static final String TAG_PACKAGE_NAME = "PackageName";
	
	/**
	 * Total TAG
	 */
	public static final String TAG_TOTAL = "Total";
	
	/**
	 * DB NAME
	 */
	public final static String DB_NAME = "belvevo_reward_sdk.sqlite";
	
	/**
	 * DB VERSION
	 */
	public final static int DB_VERSION = 2;
	
	/**
	 * バックグラウンドタスクの遅延時間
	 */
	public final static int BGTASK_DELAY_TIME = 480;  
	///////////////////////////////////////////////////////////////
	/**
	 * 画面の向き固定 VERTICAL の値
	 */
	public static final int SCREEN_ORIENTATION_VERTICAL = 1;

	/**
	 * 画面の向き固定 HORIZONTAL の値
	 */
	public static final int SCREEN_ORIENTATION_HORIZONTAL = 2;
	
	/**
	 * 画面の向き SENSOR の値
	 */
	public static final int SCREEN_ORIENTATION_SENSOR = 3;
	
	/**
	 * SDK Version
	 */
	public static final String SDK_VERSION = "2.0.6";
	
	public static final String MODEL_GALAXY_ANDROID_ID="9774d56d682e549c";
}
