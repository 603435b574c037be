/*
 * Stand-in for the Facebook service behind the SDK: the one local account that signs in, read
 * from the class path's facebook/account.properties (stubs/resources), and the ids it issues for
 * requests and posts.
 */
package com.facebook.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class LocalAccount {
    private static LocalAccount instance;

    public final String id;
    public final String name;
    public final String picture;
    public final String token;
    /** The permissions the user grants when asked. */
    public final List<String> permissions;
    private int lastId = 0;

    private LocalAccount(Properties p) {
        id = p.getProperty("id");
        name = p.getProperty("name");
        picture = p.getProperty("picture");
        token = p.getProperty("token");
        permissions = Arrays.asList(p.getProperty("permissions").split(","));
    }

    public static synchronized LocalAccount get() {
        if (instance == null) {
            Properties p = new Properties();
            try {
                InputStream in = LocalAccount.class.getResourceAsStream("/facebook/account.properties");
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("facebook/account.properties", e);
            }
            instance = new LocalAccount(p);
        }
        return instance;
    }

    /**
     * The id of a new request or post: the account's id and a running number.
     */
    public synchronized String issueId() {
        return id + "_" + (++lastId);
    }
}
