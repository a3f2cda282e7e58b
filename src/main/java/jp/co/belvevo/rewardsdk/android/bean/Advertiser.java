/*
 * Plain holder for one advertiser entry: a program code, a URL scheme and a package name, each
 * null until set.
 */
package jp.co.belvevo.rewardsdk.android.bean;

/**
 * <b>Advertiser</b><br>
 * <br>
 * <b>概説</b><br>
 * - 広告一覧 API の Advertiser 要素 (ProgramCode, URLScheme, PackageName)<br>
 * 
 */
public class Advertiser {

	private String programCode;
	private String urlScheme;
	private String packageName;

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getUrlScheme() {
		return urlScheme;
	}

	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Joins the fields with colons as programCode, packageName, urlScheme, e.g.
	 * "RW0002:com.example.offer.quiz:rwquiz"; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return programCode + ":" + packageName + ":" + urlScheme;
	}
}
