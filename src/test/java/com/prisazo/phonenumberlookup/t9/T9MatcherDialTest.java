package com.prisazo.phonenumberlookup.t9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.prisazo.phonenumberlookup.bean.CallLogBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dial pad search as MainActivity's filter runs it (T9Matcher.match over the call log and the
 * contacts, whose t9Key ContactQueryHandler sets) and as DialAdapter draws a row (highlight).
 */
@RunWith(RobolectricTestRunner.class)
public class T9MatcherDialTest {

    @Test
    public void digitsMatchNumbersAndNamesAndTheMatchIsColoured() {
        CallLogBean contact = bean("John Smith", "+1 (555) 010-0123");
        contact.t9Key = T9Matcher.toT9Key(contact.getName());
        CallLogBean caller = bean(null, "020 7946 0958");
        List<CallLogBean> logs = new ArrayList<>(Arrays.asList(contact, caller));

        assertEquals(Arrays.asList(contact), T9Matcher.match(logs, "4676"));
        assertNull(contact.phoneNumberMatchInfo);
        assertEquals(Arrays.asList(contact, caller), T9Matcher.match(logs, "0"));
        assertEquals(Arrays.asList(caller), T9Matcher.match(logs, "79460"));
        assertNull(contact.nameMatchInfo);
        assertEquals(0, T9Matcher.match(logs, "99").size());

        T9Matcher.match(logs, "4676");
        assertEquals("hn Sm", coloured(T9Matcher.highlight(new SpannableStringBuilder(), contact.nameMatchInfo, "John Smith", 0xff00ff00)));
        T9Matcher.match(logs, "5550100");
        assertEquals("555) 010-0", coloured(T9Matcher.highlight(new SpannableStringBuilder(), contact.phoneNumberMatchInfo, contact.getNumber(), 0xff00ff00)));
    }

    private static CallLogBean bean(String name, String number) {
        CallLogBean bean = new CallLogBean();
        bean.setName(name);
        bean.setNumber(number);
        return bean;
    }

    private static String coloured(CharSequence text) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xff00ff00, spans[0].getForegroundColor());
        return text.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString();
    }
}
