/*
 * Parses a string of braces and commas into a tree. Text that starts with a brace gets one subtree
 * for each top-level brace group, which is parsed the same way. Any other text gets one leaf for
 * each comma-separated part.
 */
package jp.dorrevex.lib.beans;

import java.util.ArrayList;

public class StringTree extends StringNode {
	private ArrayList<StringNode> childs = new ArrayList<StringNode>();

	public StringTree(String str) {
		super(str);
		// A null input, or the literal text "null", gives a node with no children.
		if (str == null || "null".equals(str)) {
			return;
		}
		if (str.startsWith("{")) {
			int start = 0;
			int depth = 0;
			// Depth counting keeps nested braces inside their group, and characters outside a
			// top-level group are skipped; "{a,b}x{c}" gives the subtrees "a,b" and "c".
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c == '{') {
					if (depth == 0) {
						start = i;
					}
					depth++;
				}
				if (c == '}') {
					depth--;
					if (depth == 0) {
						childs.add(new StringTree(str.substring(start + 1, i)));
					}
				}
			}
		} else {
			String[] vals = str.split(",");
			for (int i = 0; i < vals.length; i++) {
				childs.add(new StringNode(vals[i]));
			}
		}
	}

	/**
	 * Removes one outer brace pair: "{{a}{b}}" parses to a single subtree "{a}{b}", and that
	 * subtree is returned in place of the emptied outer tree.
	 */
	public static final StringTree createRoot(String str) {
		StringTree tree = new StringTree(str);
		if (tree.getChildCount() == 1 && tree.getChild(0) instanceof StringTree) {
			StringTree t = tree;
			tree = (StringTree) tree.getChild(0);
			t.childs.clear();
		}
		return tree;
	}

	public int getChildCount() {
		return childs.size();
	}

	public StringNode getChild(int i) {
		return childs.get(i);
	}

}
