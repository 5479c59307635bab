package kd.taxc.bdtaxr.common.refactor.formula.parse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * Reads the operand tokens of a formula text. A token is {@code {X[content]}} with X the operand
 * type (Q cell, P parameter, M msql, CP code plugin); the content may itself hold tokens (the
 * arguments of a CP call), so the closing {@code ]}} is found by counting square brackets.
 */
public class ParseUtils {

    private static final String VALUE = "value";

    /**
     * The content may not contain brackets, so only innermost Q tokens match, including those
     * inside CP arguments.
     */
    private static final Pattern Q_PATTERN = Pattern.compile("\\{Q\\[([^\\[\\]]+)]}");

    /**
     * An operand token found in a formula text: its type, its content and where it stands.
     */
    public static class Token {
        private final String type;
        private final String value;
        private final int start;
        private final int end;

        Token(String type, String value, int start, int end) {
            this.type = type;
            this.value = value;
            this.start = start;
            this.end = end;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /** index of the opening brace */
        public int getStart() {
            return start;
        }

        /** index after the closing brace */
        public int getEnd() {
            return end;
        }
    }

    /**
     * True when the whole text (trimmed) is one token, e.g. {@code {Q[tcvat_nsrxx#1#bqybtse]}}.
     */
    public static boolean isFormulaFormat(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        List<Token> tokens = parseTokens(trimmed);
        // For example, "{Q[a]}+1" is not one token because the token ends before the text does.
        return tokens.size() == 1 && tokens.get(0).getStart() == 0 && tokens.get(0).getEnd() == trimmed.length();
    }

    /**
     * The bracket content ("value") of a text that is one token; empty map otherwise.
     */
    public static Map<String, String> parseFormulaZKH(String text) {
        Map<String, String> map = new HashMap<>(4);
        if (isFormulaFormat(text)) {
            map.put(VALUE, parseTokens(text.trim()).get(0).getValue());
        }
        return map;
    }

    /**
     * The outermost tokens of a formula text, in text order.
     */
    public static List<Token> parseTokens(String formula) {
        List<Token> tokens = new ArrayList<>();
        if (formula == null) {
            return tokens;
        }
        int i = 0;
        while (i < formula.length()) {
            // A "{" that does not open a valid token is read as plain text.
            int end = formula.charAt(i) == '{' ? tokenEnd(formula, i) : -1;
            if (end < 0) {
                i++;
                continue;
            }
            // tokenEnd has checked that only upper-case letters stand between "{" and this "[", so
            // these letters are the type.
            int open = formula.indexOf('[', i);
            // For example, "{Q[a#1#b]}" gives type Q, open = 2, end = 10 and value "a#1#b"; end -
            // 2 drops "]}".
            tokens.add(new Token(formula.substring(i + 1, open), formula.substring(open + 1, end - 2), i, end));
            // Parsing jumps past the token, so nested tokens are part of its value and are not
            // listed on their own.
            i = end;
        }
        return tokens;
    }

    /**
     * Every cell key referenced by a {@code {Q[key]}} token, also inside the arguments of a CP call.
     */
    public static Set<String> getQKeys(String formula) {
        Set<String> keys = new LinkedHashSet<>();
        if (formula != null) {
            Matcher m = Q_PATTERN.matcher(formula);
            while (m.find()) {
                keys.add(m.group(1));
            }
        }
        return keys;
    }

    /**
     * The text with each "#name" replaced by the value of parameter name (a date as yyyy-MM-dd), the
     * longest names first so that "#orgId" is not taken for "#org"; parameters without a value are left.
     */
    public static String replaceParams(String text, Map<String, Object> params) {
        if (text == null || text.indexOf('#') < 0 || params == null) {
            return text;
        }
        List<String> names = new ArrayList<>(params.keySet());
        // Null or empty names and null values are skipped, so "#name" placeholders without a value
        // stay in the text.
        names.removeIf(name -> name == null || name.isEmpty() || params.get(name) == null);
        names.sort(Comparator.comparingInt(String::length).reversed());
        String result = text;
        for (String name : names) {
            Object value = params.get(name);
            // Every occurrence of "#name" is replaced, not only the first.
            result = result.replace('#' + name, value instanceof Date ? DateUtils.format((Date) value) : value.toString());
        }
        return result;
    }

    /**
     * Index after the "]}" closing the token that opens at {@code start}, or -1 if none opens there.
     */
    private static int tokenEnd(String s, int start) {
        int i = start + 1;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) {
            i++;
        }
        // There must be at least one upper-case letter followed by "["; "{[x]}" and "{q[x]}" are
        // not tokens.
        if (i == start + 1 || i >= s.length() || s.charAt(i) != '[') {
            return -1;
        }
        int depth = 0;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
                if (depth == 0) {
                    // The bracket that closes the outermost "[" must be followed directly by "}";
                    // "{Q[a]x}" is not a token.
                    return i + 1 < s.length() && s.charAt(i + 1) == '}' ? i + 2 : -1;
                }
            }
        }
        // If the brackets never balance, there is no token.
        return -1;
    }
}
