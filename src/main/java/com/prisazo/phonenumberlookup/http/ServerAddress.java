package com.prisazo.phonenumberlookup.http;

/**
 * Where the server calls go. Unset, the URL the code names stands; when the system property
 * "lookup.server" holds a base such as http://127.0.0.1:8080, the call goes to that base with
 * its path and query kept (for the stand-in server in stubs/).
 */
public class ServerAddress {

    public static String url(String codeUrl) {
        String base = System.getProperty("lookup.server");
        if (base == null || "".equals(base)) return codeUrl;
        return base + codeUrl.substring(codeUrl.indexOf('/', codeUrl.indexOf("://") + 3));
    }
}
