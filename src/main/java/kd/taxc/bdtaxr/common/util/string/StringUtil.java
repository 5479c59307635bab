package kd.taxc.bdtaxr.common.util.string;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Null and blank tests on text, and the small text helpers of the formula engine.
 */
public class StringUtil {

    /**
     * Unlike isBlank, whitespace counts as content: "  " is not empty but is blank.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        // Null equals null.
        return Objects.equals(a, b);
    }

    /**
     * True for the text "null" (a null value that went through String.valueOf or a page cache).
     */
    public static boolean eqNull(String s) {
        return "null".equals(s);
    }

    /**
     * The MD5 of the formula text as 32 lowercase hex digits: the same text always gives the same
     * key.
     */
    public static String hashFormulaStr(String formula) {
        if (formula == null) {
            return null;
        }
        try {
            // UTF-8 is fixed so the hash does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(formula.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masked to 0..255 so each byte gives exactly two hex digits: -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String getStackTraceMessage(Throwable e) {
        StringWriter sw = new StringWriter();
        // The text includes the cause chain as printStackTrace writes it.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
