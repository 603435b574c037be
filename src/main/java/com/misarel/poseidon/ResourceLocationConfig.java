/*
 * Holds one resource version in memory and converts it to and from the line-based text form. parse
 * builds it from text and toText writes it back, so a parsed config can be saved again.
 * ResourceLocator compares two of these by version and by each file's MD5.
 */
package com.misarel.poseidon;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A version of the game's resources: its number, the .so patch it needs ("none" for none, else
 * its MD5 and size), and each file with its MD5 and size. Text form, one item a line:
 * <pre>
 * version=2
 * so_md5=e80b5017098950fc58aad83c8c14978e 1048576
 * scripts/main.lua 0cc175b9c0f1b6a831c399e269772661 1
 * </pre>
 */
public class ResourceLocationConfig {

    /**
     * One resource file: its relative path, which is also its key in entries, its lowercase hex
     * MD5 and its size in bytes.
     */
    public static class Entry {
        public final String path;
        public final String md5;
        public final long size;

        Entry(String path, String md5, long size) {
            this.path = path;
            this.md5 = md5;
            this.size = size;
        }
    }

    int version = 0;
    String soMd5 = "none";
    long soSize = 0;
    /**
     * A LinkedHashMap keeps files in the order they appear in the text, so toText writes them back
     * in that order. A repeated path replaces the earlier entry but keeps the earlier entry's
     * position.
     */
    final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();

    static ResourceLocationConfig parse(String text) throws IOException {
        ResourceLocationConfig cfg = new ResourceLocationConfig();
        // Splitting on "\n" and trimming each line also removes a trailing "\r" from CRLF text.
        // Blank lines are skipped.
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                if (line.startsWith("version=")) {
                    // substring(8) removes the eight characters of "version=". "version= 2" leaves
                    // " 2", which parseInt rejects.
                    cfg.version = Integer.parseInt(line.substring(8));
                } else if (line.startsWith("so_md5=")) {
                    String[] parts = line.substring(7).split("\\s+");
                    cfg.soMd5 = parts[0];
                    // "so_md5=none" with no size gives soSize 0.
                    cfg.soSize = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
                } else {
                    String[] parts = line.split("\\s+");
                    // A file line needs at least three whitespace-separated parts, and any after
                    // the third are ignored. Fewer parts, or a size that is not a number, throws a
                    // runtime exception.
                    cfg.entries.put(parts[0], new Entry(parts[0], parts[1], Long.parseLong(parts[2])));
                }
            } catch (RuntimeException e) {
                // Any malformed line fails the whole parse, so a caller gets either a complete
                // config or an IOException.
                throw new IOException("bad resource config line: " + line);
            }
        }
        return cfg;
    }

    String toText() {
        StringBuilder sb = new StringBuilder();
        sb.append("version=").append(version).append('\n');
        // A size of 0 or less is left out, so "none" is written as "so_md5=none". parse reads that
        // back as size 0.
        sb.append("so_md5=").append(soMd5).append(soSize > 0 ? " " + soSize : "").append('\n');
        for (Entry e : entries.values()) {
            sb.append(e.path).append(' ').append(e.md5).append(' ').append(e.size).append('\n');
        }
        return sb.toString();
    }

    Collection<Entry> getEntries() {
        return entries.values();
    }
}
