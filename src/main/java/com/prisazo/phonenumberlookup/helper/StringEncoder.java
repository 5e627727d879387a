/*
 * Reversibly scrambles text. encode Base64-encodes the bytes, then shifts each letter or digit
 * forward by its index mod 10, wrapping digits into uppercase, uppercase into lowercase and
 * lowercase into digits. decode undoes the shift, then Base64-decodes. Other characters such as
 * '+', '/' and '=' pass through unchanged but still use up an index.
 */
package com.prisazo.phonenumberlookup.helper;

public class StringEncoder {

	public static String decode(String text){
		char[] tempc = text.toCharArray();
		int charindex = 0;
		int n = 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tempc.length; i++) {
			charindex = i % 10;
			n = text.charAt(i);
			if(((n>='0')&&(n<='9'))||((n>='A')&&(n<='Z'))||((n>='a')&&(n<='z')))
			{
				// 按位置回退偏移量，越界时在 小写/数字/大写 之间循环
				int shifted = n - charindex;
				if(shifted < 48)
				{
					// A shift below '0' wraps to the end of the lowercase range, e.g. '1' (49) at
					// index 5 gives 44 and then 122 - 4 + 1 = 119 ('w'), which reverses encode's
					// wrap of 'w' at index 5 back to '1'.
					n = 122 - (48 - shifted) + 1 ;
				}else if((n>='A') && (shifted<65))
				{
					// An uppercase letter shifted below 'A' wraps to the end of the digits, e.g.
					// 'B' (66) at index 3 gives 63 and then 57 - 2 + 1 = 56 ('8').
					n = 57 - (65 - shifted) + 1 ;
				}else if((n>='a') && (shifted<97))
				{
					n = 90 - (97 - shifted) + 1;
				}else
				{
					n = shifted;
				}
			}
			try {
				// A single code with no comma, so charCodesToString returns just that one
				// character.
				sb.append(charCodesToString(String.valueOf(n)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String text1 = "";
		try {
			// The Base64 result becomes a String in the platform default charset, matching
			// getBytes in encode; any failure returns "".
			text1 = new String(Base64Codec.decode(String.valueOf(sb)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text1;
	}


	/**
	 * Parses comma-separated decimal codes into characters, e.g. "72,105" gives "Hi". A parse
	 * error stops at that item and keeps the characters already added.
	 */
	public static String charCodesToString (String text) {
		StringBuffer sb = null;
		try {
			sb = new StringBuffer();
			String[] b = text.split(",");
			for (int i = 0; i < b.length; i++) {
				sb.append((char)Integer.parseInt(b[i]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static String encode(String text)
	{
		StringBuilder sb = new StringBuilder();
		char[] tempc = Base64Codec.encode(text.getBytes()).toCharArray();
		int charindex = 0;
		int n = 0;
		for (int i = 0; i < tempc.length; i++) {
			charindex = i%10;
			n = tempc[i];
			if(((n>='0')&&(n<='9'))||((n>='A')&&(n<='Z'))||((n>='a')&&(n<='z')))
			{
				// 按位置加上偏移量，越界时在 数字/大写/小写 之间循环
				int shifted = n+charindex;
				// A lowercase letter shifted past 'z' wraps into the digits, e.g. 'y' (121) at
				// index 4 gives 125, then 3, then 47 + 3 = 50 ('2').
				if(shifted> 122)
				{
					shifted = shifted-122;
					n = (((48-1) + shifted));
				}else if((n<= 90) && (shifted>90))
				{
					shifted = shifted-90;
					n = (((97-1) + shifted));
				}else if((n<=57) && (shifted>57))
				{
					shifted = shifted-57;
					n = (((65-1) + shifted));
				}else
				{
					n = shifted;
				}
			}
			sb.append(charCodesToString(String.valueOf(n)));
		}
		return sb.toString();
	}
}
