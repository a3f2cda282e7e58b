/*
 * Holds one string, fixed at construction, as a leaf of the parsed tree.
 */
package jp.dorrevex.lib.beans;

public class StringNode {
	private String str;

	public StringNode(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}
}
