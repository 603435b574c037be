package com.misarel.poseidon;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class ResourceLocationConfigTest {

    @Test
    public void textFormRoundTrips() throws Exception {
        String text = "version=2\nso_md5=abc\nscripts/main.lua 0cc175b9c0f1b6a831c399e269772661 1\n";
        ResourceLocationConfig cfg = ResourceLocationConfig.parse(text);
        assertEquals(2, cfg.version);
        assertEquals("abc", cfg.soMd5);
        assertEquals(1L, cfg.entries.get("scripts/main.lua").size);
        assertEquals(text, cfg.toText());
    }

    @Test(expected = IOException.class)
    public void aBrokenLineIsRejected() throws Exception {
        ResourceLocationConfig.parse("version=2\nscripts/main.lua nomd5\n");
    }
}
