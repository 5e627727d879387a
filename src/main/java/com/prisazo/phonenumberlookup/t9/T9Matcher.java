package com.prisazo.phonenumberlookup.t9;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial pad (T9) search: names and numbers become keypad digits, and a query matches when its
 * digits appear in a row within them. Characters that are on no key (spaces, dashes, brackets,
 * non-Latin letters) are left out on both sides.
 */
public class T9Matcher {

    /**
     * What a bean matched: the query as keypad digits.
     */
    public static class MatchInfo {
        public final String key;

        public MatchInfo(String key) {
            this.key = key;
        }
    }

    private static final String KEYS = "22233344455566677778889999";

    /**
     * The keypad digit of one character, or 0 when it is on no key. Digits, '+', '*' and '#' stand
     * for themselves.
     */
    private static char keyOf(char c) {
        if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#') {
            return c;
        }
        char lower = Character.toLowerCase(c);
        if (lower >= 'a' && lower <= 'z') {
            return KEYS.charAt(lower - 'a');
        }
        return 0;
    }

    /**
     * "John Smith" gives "56467648"; null gives "".
     */
    public static String toT9Key(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char key = keyOf(text.charAt(i));
                if (key != 0) {
                    sb.append(key);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The beans whose number or name holds the query's keys, in their order. Each bean's
     * phoneNumberMatchInfo and nameMatchInfo are set on a match and cleared otherwise.
     */
    public static ArrayList<CallLogBean> match(List<CallLogBean> beans, String query) {
        ArrayList<CallLogBean> result = new ArrayList<>();
        String key = toT9Key(query);
        if (beans == null || key.length() == 0) {
            return result;
        }
        MatchInfo info = new MatchInfo(key);
        for (CallLogBean bean : beans) {
            if (bean == null) {
                continue;
            }
            String nameKey = bean.t9Key != null ? bean.t9Key : toT9Key(bean.getName());
            bean.phoneNumberMatchInfo = toT9Key(bean.getNumber()).contains(key) ? info : null;
            bean.nameMatchInfo = nameKey.contains(key) ? info : null;
            if (bean.phoneNumberMatchInfo != null || bean.nameMatchInfo != null) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * The text with the first run of characters spelling the match drawn in color. The builder is
     * reused for the work; the result is a copy, so the caller may keep it.
     */
    public static CharSequence highlight(SpannableStringBuilder builder, MatchInfo info, String text, int color) {
        builder.clear();
        builder.clearSpans();
        builder.append(text == null ? "" : text);
        if (info != null && text != null) {
            // Keys of the text's mapped characters, and where each one sits in the text.
            StringBuilder keys = new StringBuilder();
            int[] positions = new int[text.length()];
            for (int i = 0; i < text.length(); i++) {
                char key = keyOf(text.charAt(i));
                if (key != 0) {
                    positions[keys.length()] = i;
                    keys.append(key);
                }
            }
            int start = info.key.length() == 0 ? -1 : keys.indexOf(info.key);
            if (start != -1) {
                int end = positions[start + info.key.length() - 1] + 1;
                builder.setSpan(new ForegroundColorSpan(color), positions[start], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return new SpannableString(builder);
    }
}
