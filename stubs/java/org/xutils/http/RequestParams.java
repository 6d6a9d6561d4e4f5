// Stand-in for xUtils3's RequestParams: a small working replacement written for this app's calls.
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String uri;
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The uri with the body parameters appended as URL-encoded (UTF-8) query parameters. */
    public String getUrlWithQuery() {
        StringBuilder sb = new StringBuilder(uri == null ? "" : uri);
        boolean hasQuery = sb.indexOf("?") >= 0;
        for (String[] p : bodyParams) {
            sb.append(hasQuery ? '&' : '?');
            hasQuery = true;
            sb.append(encode(p[0])).append('=').append(encode(p[1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
