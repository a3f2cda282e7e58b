/*
 * Builds the query parameters shared by the ad API requests, either as a HashMap or as a query
 * string. The constructors turn each null argument into an empty string. Both toParamMap and
 * toParamString get the verifier field from generateVerifier, which hashes the string that
 * selectVerifierFields builds. Subclasses such as AdvertiserNoticeParam extend the output by
 * calling super and overriding selectVerifierFields, so the hash also covers their extra fields.
 */
package jp.co.belvevo.rewardsdk.android.net;

import java.util.HashMap;

import jp.co.belvevo.rewardsdk.android.constants.BelvevoRewardConstants;
import jp.co.belvevo.rewardsdk.android.util.Encryption;

/**
 * ミニ広告APIリクエスト用クラス
 * 
 */
public class Param {

	/**
	 * パブリッシャコードキー
	 */
	public static final String PARAM_KEY_PUBLISHER_CODE = "pCode";

	
	/**
	 * 端末固有IDのキー
	 */
	public static final String PARAM_KEY_UUID = "dId";

	
	/**
	 * SDKバージョンのキー
	 */
	public static final String PARAM_KEY_VERSION = "sv";
	

	/**
	 * ユーザIDキー
	 */
	public static final String PARAM_KEY_UID = "uId";
	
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
	 * コンストラクタ
	 * 
	 * @param publisherCode
	 *            パブリッシャコード
	 */
	public Param(String publisherCode) {
		// A null code becomes an empty string, so the builders append an empty value instead of
		// the text null.
		this.publisherCode = publisherCode == null ? "" : publisherCode;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param publisherCode
	 *            パブリッシャコード
	 * @param uuid
	 *            端末固有ID
	 * @param userId
	 *            ユーザーID
	 * @param secureKey
	 *            セキュアキー
	 */
	public Param(String publisherCode, String uuid, String userId,
			String secureKey) {
		// Lets the one-argument constructor handle the publisher code, then applies the same
		// null-to-empty rule to the other fields, which generateVerifier relies on when it calls
		// equals.
		this(publisherCode);
		this.uuid = uuid == null ? "" : uuid;
		this.userId = userId == null ? "" : userId;
		this.secureKey = secureKey == null ? "" : secureKey;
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

		// The verifier is empty unless both secureKey and userId are non-empty, but the key v is
		// still put into the map.
		String verifier = generateVerifier();
		
		result.put(PARAM_KEY_UID, this.userId);
		
		result.put(PARAM_KEY_VERIFIER, verifier);
		
		return result;
	}

	/**
	 * Verifier フィールドの生成処理
	 * 
	 * @return ハッシュ値 (セキュアキーかユーザIDが空なら空文字)
	 */
	private String generateVerifier() {
		String result = "";
		// Both checks call equals on the fields, so they depend on the constructors' null-to-empty
		// rule; the setters store whatever they are given.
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
		// The order matters for the hash: with publisherCode P1, userId U, uuid D and secureKey K
		// the source is P1UDK. AdvertiserNoticeParam inserts the program code before the secure
		// key.
		sb.append(this.publisherCode).append(this.userId).append(
				this.uuid).append(this.secureKey);
		return sb.toString();
	}

	/**
	 * 文字列変換メソッド
	 * 
	 * @return 文字列のパラメータ
	 */
	public String toParamString() {
		// Values are appended as stored, without URL encoding, in the order pCode, dId, uId, sv,
		// v. They are joined by & with no trailing separator, so subclasses can append &key=value.
		StringBuilder sb = new StringBuilder();
		String verifier = generateVerifier();

		sb.append(PARAM_KEY_PUBLISHER_CODE).append("=").append(this.publisherCode)
				.append("&");
		
		sb.append(PARAM_KEY_UUID).append("=").append(this.uuid)
				.append("&");
		
		sb.append(PARAM_KEY_UID).append("=").append(this.userId)
				.append("&");

		sb.append(PARAM_KEY_VERSION).append("=").append(BelvevoRewardConstants.SDK_VERSION)
		.append("&");
		
		sb.append(PARAM_KEY_VERIFIER).append("=").append(verifier);

		return sb.toString();
	}

	/**
	 * 文字列変換メソッド
	 * 
	 * @return 文字列のパラメータ
	 */
	public String toShortParamString() {
		// Carries only the publisher code and SDK version, with no user, device or verifier
		// fields.
		StringBuilder sb = new StringBuilder();
		sb.append(PARAM_KEY_PUBLISHER_CODE).append("=").append(this.publisherCode)
				.append("&");
		
		sb.append(PARAM_KEY_VERSION).append("=").append(BelvevoRewardConstants.SDK_VERSION);

		return sb.toString();
	}
	/**
	 * 1．pCodeゲッター
	 * 
	 * @return パブリッシャコード
	 */
	public String getPublisherCode() {
		return publisherCode;
	}

	/**
	 * 1．pCodeセッター
	 * 
	 * @param publisherCode
	 *            パブリッシャコード
	 */
	public void setPublisherCode(String publisherCode) {
		this.publisherCode = publisherCode;
	}

	/**
	 * 2．uIdゲッター
	 * 
	 * @return ユーザID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 2．uIdセッター
	 * 
	 * @param userId
	 *            ユーザID
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 3．dIdゲッター
	 * 
	 * @return 端末固有ID
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * 3．dIdセッター
	 * 
	 * @param uuid
	 *            端末固有ID
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * セキュアキーゲッター
	 * 
	 * @return セキュアキー
	 */
	public String getSecureKey() {
		return secureKey;
	}

	/**
	 * セキュアキーセッター
	 * 
	 * @param secureKey
	 *            セキュアキー
	 */
	public void setSecureKey(String secureKey) {
		this.secureKey = secureKey;
	}

}
