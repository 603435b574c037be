/*
 * Turns a map of fields into a NameValuePair list, and such a list into an x-www-form-urlencoded
 * body string.
 */
package com.misarel.poseidon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form bodies (application/x-www-form-urlencoded) for the SDK's POSTs.
 */
public class FormUtils {

    public static List<NameValuePair> createParams(Map<String, String> values) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Pairs follow the map's iteration order, which becomes the order of the fields in the
        // body.
        for (Map.Entry<String, String> e : values.entrySet()) {
            params.add(new NameValuePair(e.getKey(), e.getValue()));
        }
        return params;
    }

    /** The fields as name=value pairs joined by '&', each part URL-encoded in UTF-8. */
    public static String buildFormData(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example, name "a b" with value "x&y" gives a+b=x%26y, since URLEncoder encodes
            // spaces as '+'.
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
