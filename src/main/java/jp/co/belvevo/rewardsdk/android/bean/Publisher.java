package jp.co.belvevo.rewardsdk.android.bean;

/**
 * <b>Publisher</b><br>
 * <br>
 * <b>概説</b><br>
 * - パブリッシャ一覧 API の Publisher 要素 (PublisherCode)<br>
 * 
 */
public class Publisher {

	private String programCode;

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
}
