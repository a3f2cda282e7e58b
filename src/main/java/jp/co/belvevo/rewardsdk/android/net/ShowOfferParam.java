/*
 * Builds the query parameters for the offer listing request, either as a HashMap or as a query
 * string. It repeats the base fields of Param under lower-case keys and adds incentive, page,
 * count, order and filter values. It does not extend Param, so its own copy of generateVerifier
 * computes the verifier, here from the user ID and secure key alone. The constructor turns every
 * null argument into an empty string, and both builders read those normalised fields.
 */
package jp.co.belvevo.rewardsdk.android.net;

import android.net.Uri;

import java.util.HashMap;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.util.Encryption;

/**
 * 広告アーカイブAPI のリクエストに対応した Param 定義
 * 
 */
public class ShowOfferParam  {

	/**
	 * 広告アーカイブAPI のプロパティ定義
	 */
	/**
	 * パブリッシャコードキー
	 */
	public static final String PARAM_KEY_PUBLISHER_CODE = "pcode";

	
	/**
	 * 端末固有ID
	 */
	public static final String PARAM_KEY_UUID = "did";

	
	/**
	 * SDKバージョン
	 */
	public static final String PARAM_KEY_VERSION = "sv";
	
	/**
	 * インセンティブ情報キー
	 */
	public static final String PARAM_KEY_INCENTIVE = "it";
	
	/**
	 * ユーザーIDキー
	 */
	public static final String PARAM_KEY_UID = "uid";
	
	/**
	 * ページ情報キー
	 */
	public static final String PARAM_KEY_PAGE = "page";
	
	/**
	 * 表示件数キー
	 */
	public static final String PARAM_KEY_COUNT = "count";
	
	/**
	 * 並び順キー
	 */
	public static final String PARAM_KEY_ORDER = "odr";
	
	/**
	 * 絞り込み条件キー
	 */
	public static final String PARAM_KEY_WHERE = "wr";
	
	/**
	 * Veri キー
	 */
	public static final String PARAM_KEY_VERIFIER = "v";
	
	/**
	 * プロパティ保持
	 */
	protected String publisherCode = "";

	protected String userId = "";

	protected String uuid = "";

	protected String secureKey = "";
	
	/**
	 * The five extra fields start null, but the constructor replaces each with a string, which is
	 * empty when the argument was null.
	 */
	private String incentive = null;
	
	private String page = null;
	
	private String count = null;
	
	private String order = null;
	
	private String where = null;
	/**
	 * コンストラクタ (引数をプロパティにセット)
	 * 
	 * @param publisherCode
	 * @param uuid
	 * @param userId
	 * @param secureKey
	 * @param incentive
	 * @param page
	 * @param count
	 * @param order
	 * @param where
	 */
	public ShowOfferParam(String publisherCode
							, String uuid
							, String userId
							, String secureKey
							, String incentive
							, Integer page
							, Integer count
							, String order
							, String where) {
		this.publisherCode = publisherCode == null ? "" : publisherCode;
		this.uuid = uuid == null ? "" : uuid;
		this.userId = userId == null ? "" : userId;
		this.secureKey = secureKey == null ? "" : secureKey;
		this.incentive = incentive == null ? "" : incentive;
		// page and count arrive as Integer and are stored as decimal text: page 2 becomes "2", and
		// a null count becomes "".
		this.page = page == null ? "" : String.valueOf(page);
		this.count = count == null ? "" : String.valueOf(count);
		this.order = order == null ? "" : order;
		this.where = where == null ? "" : where;
	}
	/**
	 * パラメータの HashMap 変換メソッド
	 * 
	 * @return HashMap パラメータ
	 */
	public HashMap<String, String> toParamMap() {

		HashMap<String, String> result = new HashMap<String, String>();

		result.put(PARAM_KEY_PUBLISHER_CODE, this.publisherCode);

		result.put(PARAM_KEY_UUID, this.uuid);
		
		result.put(PARAM_KEY_VERSION, BelvevoRewardConstants.SDK_VERSION);

		// Same rule as in toParamString: the verifier is empty unless both secureKey and userId
		// are non-empty.
		String verifier = generateVerifier();
		
		result.put(PARAM_KEY_UID, this.userId);
		
		result.put(PARAM_KEY_VERIFIER, verifier);
		
		result.put(PARAM_KEY_INCENTIVE, this.incentive);
		
		result.put(PARAM_KEY_PAGE, this.page);
		
		result.put(PARAM_KEY_COUNT, this.count);
		
		result.put(PARAM_KEY_ORDER, this.order);
		
		result.put(PARAM_KEY_WHERE, this.where);
		
		return result;
	}
	
	/**
	 * 文字列変換メソッド
	 * 
	 * @return 文字列のパラメータ
	 */
	public String toParamString() {
		// Only uid, odr and wr pass through Uri.encode; the other values are appended as stored.
		// The verifier is computed from the raw user ID, not the encoded one.
		StringBuilder sb = new StringBuilder();
		String verifier = generateVerifier();

		sb.append(PARAM_KEY_PUBLISHER_CODE).append("=").append(this.publisherCode)
				.append("&");
		
		sb.append(PARAM_KEY_UUID).append("=").append(this.uuid)
				.append("&");
		
		sb.append(PARAM_KEY_UID).append("=").append(Uri.encode(this.userId))
				.append("&");

		sb.append(PARAM_KEY_VERSION).append("=").append(BelvevoRewardConstants.SDK_VERSION)
		.append("&");
		
		sb.append(PARAM_KEY_VERIFIER).append("=").append(verifier)
		.append("&");
		
		sb.append(PARAM_KEY_INCENTIVE).append("=").append(this.incentive)
		.append("&");
		
		sb.append(PARAM_KEY_PAGE).append("=").append(this.page)
		.append("&");
		
		sb.append(PARAM_KEY_COUNT).append("=").append(this.count)
		.append("&");
		
		sb.append(PARAM_KEY_ORDER).append("=").append(Uri.encode(this.order))
		.append("&");
		
		// The last pair ends without a trailing &.
		sb.append(PARAM_KEY_WHERE).append("=").append(Uri.encode(this.where));
		

		return sb.toString();
	}
	
	/**
	 * Verifier フィールドの生成処理
	 * 
	 * @return ハッシュ値 (セキュアキーかユーザIDが空なら空文字)
	 */
	 private String generateVerifier() {
		String result = "";
		// Calling equals on secureKey and userId depends on the constructor having replaced null
		// with an empty string.
		if(!this.secureKey.equals("")&&!this.userId.equals("")){
			String verifierSourceString = selectVerifierFields();
			Encryption encrypt = new Encryption();
			result = encrypt.toHashValue(verifierSourceString);
		}
		return result;
	}

	/**
	 * Verifier フィールド用に必要なプロパティを連結する
	 * 
	 * @return 連結文字列
	 */
	protected String selectVerifierFields() {
		StringBuilder sb = new StringBuilder();
		// Unlike Param, the source covers only the user ID and secure key: userId U and secureKey
		// K give UK. The publisher code, device ID and paging fields therefore do not affect v.
		sb.append(this.userId).append(this.secureKey);
		return sb.toString();
	}
	/**
	 * @return the incentive
	 */
	public String getIncentive() {
		return incentive;
	}

	/**
	 * @param incentive the incentive to set
	 */
	public void setIncentive(String incentive) {
		this.incentive = incentive;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @param page the page to set
	 */
	public void setPage(String page) {
		// setPage and setCount take strings that are already formatted, bypassing the Integer
		// conversion done in the constructor.
		this.page = page;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @return the order
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * @return the where
	 */
	public String getWhere() {
		return where;
	}

	/**
	 * @param where the where to set
	 */
	public void setWhere(String where) {
		this.where = where;
	}
}
