/*
 * Returns the first run of ASCII digits in text, e.g. "Call 555-1234" gives "555"; text with no
 * digits comes back unchanged, and null throws.
 */
package com.prisazo.phonenumberlookup.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberExtractor {
  private static Pattern numberPattern = Pattern.compile("\\d+");

  public static String extractNumber(String text) {
    String res = text;
    Matcher matcher = numberPattern.matcher(text);
    if (matcher.find()) {
      res = matcher.group();
    }

    return res;
  }
}
