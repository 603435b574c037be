/*
 * Checks URLParserUtils. UrlPage trims the text and keeps what comes before "?". URLRequest splits
 * the query on "&", maps a key without "=" to "", and returns an empty map when there is no query.
 */
package com.misarel.happyfish.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class URLParserUtilsTest {

    @Test
    public void splitsPageAndParameters() {
        String url = " happyfish://fc.app?url=http://x/y&flag ";
        assertEquals("happyfish://fc.app", URLParserUtils.UrlPage(url));
        Map<String, String> params = URLParserUtils.URLRequest(url);
        assertEquals("http://x/y", params.get("url"));
        assertEquals("", params.get("flag"));
        assertEquals(2, params.size());
    }

    @Test
    public void urlWithoutQueryHasNoParameters() {
        assertEquals("http://host/page", URLParserUtils.UrlPage("http://host/page"));
        assertTrue(URLParserUtils.URLRequest("http://host/page").isEmpty());
    }
}
