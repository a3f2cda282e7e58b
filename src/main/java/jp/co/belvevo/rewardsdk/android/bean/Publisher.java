package jp.co.belvevo.rewardsdk.android.bean;

/**
 * <b>Publisher</b><br>
 * <br>
 * <b>概説</b><br>
 * - パブリッシャ一覧 API の Publisher 要素 (PublisherCode)<br>
 * 
 */
public class Publisher {

	private String publisherCode;

	public String getPublisherCode() {
		return publisherCode;
	}

	public void setPublisherCode(String publisherCode) {
		this.publisherCode = publisherCode;
	}
}
