/*
 * Static helpers for splitting text on a literal delimiter, joining arrays, reading name=value
 * pairs out of a delimited string, and testing which characters a string holds. split underlies
 * splitInt and the two-delimiter split. getSplitParamString finds the raw value; getSplitParamInt
 * checks it with isNumeric before parsing, and getSplitParamBoolean maps it through toBoolean. No
 * method keeps state between calls.
 */
package jp.dorrevex.lib.util;

import java.util.ArrayList;

public class StringUtil {

    private static final String ALPHABET_SMALL = "abcdefghijklmnopqrstuvwxyz";
    private static final String ALPHABET_BIG = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String MARK = " !\"#$%&'()*+,-./0123456789:;<=>?@[\\]^_`{|}~";
    private static final String NUM = "0123456789";

    /**
     * Joins [1,2,3] with "," into "1,2,3"; an empty array gives "".
     */
    public static String joinInt(int[] ary, String delimiter) {

        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < ary.length; i++) {

            if (i != 0) {
                sb.append(delimiter);
            }

            sb.append(ary[i]);
        }

        return sb.toString();
    }

    /**
     * Entries that do not parse stay 0, so "1,x,3" gives [1,0,3].
     */
    public static int[] splitInt(String text, String delimiter) {
        String[] texts = split(text, delimiter);
        int[] ret = new int[texts.length];

        for (int i = 0; i < ret.length; i++) {
            try {
                ret[i] = Integer.parseInt(texts[i]);
            } catch (NumberFormatException e) {
            }
        }

        return ret;
    }

    /**
     * The delimiter is matched literally, not as a regex, and empty pieces are kept. "a,,b" gives
     * ["a","","b"], and "a," gives ["a",""] because a delimiter at the very end adds a final empty
     * piece. Null or "" text gives an empty array, and an empty delimiter returns the text as one
     * element.
     */
    public static String[] split(String text, String delimiter) {
        String[] ret;

        if (isNothing(text)) {
            ret = new String[0];
        } else {
            if (isNothing(delimiter)) {
                return new String[]{text};
            }

            int start;
            ArrayList<String> retArray = new ArrayList<String>();

            while (text.length() > 0) {
                start = text.indexOf(delimiter);
                if (start == -1) {
                    retArray.add(text);
                    text = "";
                } else {
                    retArray.add(text.substring(0, start));
                    if (start + delimiter.length() == text.length()) {
                        retArray.add("");
                    }
                    text = text.substring(start + delimiter.length(),
                            text.length());
                }
            }

            ret = retArray.toArray(new String[retArray.size()]);

        }

        return ret;
    }

    /**
     * Splits into rows on delimiterY, then splits each row on delimiterX, so rows can differ in
     * length.
     */
    public static String[][] split(String text, String delimiterY, String delimiterX) {
        String[] temps = split(text, delimiterY);
        String[][] rets = new String[temps.length][];

        for (int i = 0; i < temps.length; i++) {
            rets[i] = split(temps[i], delimiterX);
        }

        return rets;
    }

    /**
     * Unlike split, this uses String.split, so regex is a regular expression. A pair counts only
     * if it splits on "=" into exactly two parts, which skips "a=b=c" and "a=". The first matching
     * name wins; for "x=1&y=2" with name "y" and regex "&" the result is "2". A missing name, or
     * any null or empty argument, gives null.
     */
    public static String getSplitParamString(final String result,
                                             final String name, final String regex) {
        String ret = null;
        if (!isNothing(result) && !isNothing(name) && !isNothing(regex)) {
            String[] parameters = result.split(regex);
            for (int i = 0; i < parameters.length; i++) {
                String[] parameter = parameters[i].split("=");
                if (parameter.length == 2) {
                    if (parameter[0].equals(name)) {
                        ret = parameter[1];
                        break;
                    }
                }
            }
        }

        return ret;
    }

    public static int getSplitParamInt(final String result, final String name,
                                       final String regex, final int defaultValue) {
        int ret = defaultValue;
        String value = getSplitParamString(result, name, regex);
        // A null or non-digit value fails isNumeric, so defaultValue is returned.
        if (isNumeric(value)) {
            try {
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // a lone "-" or a value beyond int range
            }
        }

        return ret;
    }

    public static boolean getSplitParamBoolean(final String result, final String name,
                                               final String regex) {
        String value = getSplitParamString(result, name, regex);
        return toBoolean(value);
    }

    /**
     * 5 gives "+5", while 0 gives "0" and -3 gives "-3".
     */
    public static String addPlusMark(final int num) {
        return num > 0 ? "+" + num : String.valueOf(num);
    }

    public static boolean isNothing(String text) {
        boolean result = false;

        if (text == null || "".equals(text)) {
            result = true;
        }

        return result;
    }

    /**
     * A character passes if it is an ASCII letter, a digit, or one of the marks in MARK, which
     * include the space. Any other character, such as a non-ASCII letter, makes the result false,
     * as does null or empty text.
     */
    public static boolean isNumericAndAlphabet(String text) {
        boolean result = false;

        if (!isNothing(text)) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                if (!(i == 0 && c == '-')) {
                    if (!(NUM.indexOf(c) != -1 || ALPHABET_SMALL.indexOf(c) != -1
                            || ALPHABET_BIG.indexOf(c) != -1 || MARK.indexOf(c) != -1)) {
                        return result;
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * A leading '-' is skipped, so "-12" passes and "-" alone also returns true; "1-2" fails.
     */
    public static boolean isNumeric(String text) {
        boolean result = false;

        if (!isNothing(text)) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                if (!(i == 0 && c == '-')) {
                    if (!(NUM.indexOf(c) != -1)) {
                        return result;
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Only the listed true spellings return true. Any other text, including unrecognised text and
     * null, returns false.
     */
    public static boolean toBoolean(final String text) {
        boolean result = false;

        if (!isNothing(text)) {
            if ("true".equals(text)
                    || "True".equals(text)
                    || "TRUE".equals(text)
                    || "T".equals(text)
                    || "t".equals(text)
                    || "1".equals(text)) {
                result = true;
            } else if ("false".equals(text)
                    || "False".equals(text)
                    || "FALSE".equals(text)
                    || "F".equals(text)
                    || "f".equals(text)
                    || "0".equals(text)) {
                result = false;
            }
        }

        return result;
    }

    /**
     * A null array gives "". A null element is appended by StringBuffer as "null".
     */
    public static String join(final String[] strs, final String delimiter) {

        if (strs != null) {
            final StringBuffer sb = new StringBuffer();

            for (int i = 0; i < strs.length; i++) {
                if (i != 0) {
                    sb.append(delimiter);
                }

                sb.append(strs[i]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the first index whose element equals target, or -1 if none does. Null elements never
     * match, because equals is called on target.
     */
    public static int indexOf(final String[] array, final String target) {
        for (int i = 0; i < array.length; i++) {
            if (target.equals(array[i])) {
                return i;
            }
        }

        return -1;
    }
}
