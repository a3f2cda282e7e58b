package jp.co.belvevo.rewardsdk.android.net;

import java.util.HashMap;

/**
 * 広告インストール通知API のリクエストに対応した Param 定義
 * 
 */
public class AdvertiserNoticeParam extends Param {

	/**
	 * 広告インストール通知API のプロパティ定義
	 */
	public static final String PARAM_KEY_PROGRAM_CODE = "pPCode"; 
	
	/**
	 * プロパティ保持
	 */
	private String programCode = null;
	
	/**
	 * コンストラクタ (引数をプロパティにセット)
	 * 
	 * @param publisherCode
	 * @param uuid
	 * @param userId
	 * @param secureKey
	 * @param programCode
	 */
	public AdvertiserNoticeParam(String publisherCode
							, String uuid
							, String userId
							, String secureKey
							, String programCode) {
		super(publisherCode, uuid, userId, secureKey);
		this.programCode = programCode == null ? "" : programCode;
	}
	/*
	 * (非 Javadoc)
	 * HashMap に変換して返す
	 * @see jp.co.belvevo.rewardsdk.android.net.Param#toParamMap()
	 */
	@Override
	public HashMap<String, String> toParamMap() {

		HashMap<String, String> result = super.toParamMap();
		result.put(PARAM_KEY_PROGRAM_CODE, this.programCode);
		return result;
	}
	/*
	 * (非 Javadoc)
	 * StringBuilder を使って文字列情報に変換して return
	 * @see jp.co.belvevo.rewardsdk.android.net.Param#toParamString()
	 */
	@Override
	public String toParamString() {
		String result = super.toParamString();
		StringBuilder sb = new StringBuilder(result);
		sb.append("&");
		sb.append(PARAM_KEY_PROGRAM_CODE);
		sb.append("=");
		sb.append(this.programCode);
		return sb.toString();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.belvevo.rewardsdk.android.net.Param#selectVerifierFields()
	 */
	@Override
	protected String selectVerifierFields() {

		StringBuilder sb = new StringBuilder();
		sb.append(this.publisherCode)
				.append(this.userId)
				.append(this.uuid)
				.append(this.programCode)
				.append(this.secureKey);
		return sb.toString();
	}
	
	/**
	 * プログラムコードのゲッター
	 * 
	 * @return プログラムコード
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * プログラムコードのセッター
	 * 
	 * @param programCode
	 *            プログラムコード
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
}
