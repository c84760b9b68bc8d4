package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given, as StringBuilder.append does (a char[] adds its
 * characters, null adds "null"). The framework joins its texts through it.
 */
public final class TextConcat {

    private TextConcat() {
    }

    public static String concat(Object... parts) {
        return append(new StringBuilder(), parts).toString();
    }

    public static StringBuilder append(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            if (part instanceof char[]) {
                sb.append((char[]) part);
            } else {
                sb.append(part);
            }
        }
        return sb;
    }

    public static StringBuffer append(StringBuffer sb, Object... parts) {
        sb.append(append(new StringBuilder(), parts));
        return sb;
    }
}
