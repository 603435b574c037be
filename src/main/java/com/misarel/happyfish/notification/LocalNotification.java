/*
 * An immutable value holding one reminder's title, text, delay, sequence number and user id, each
 * set once by the constructor and only read back through its getter.
 */
package com.misarel.happyfish.notification;

/**
 * One reminder the game asked for: shown second seconds from now under its sequence number.
 */
public class LocalNotification {
    private final String title;
    private final String content;
    private final int second;
    private final int seqNum;
    private final String userId;

    /**
     * No argument is checked: null texts or a negative delay are stored exactly as given.
     */
    public LocalNotification(String title, String content, int second, int seqNum, String userId) {
        this.title = title;
        this.content = content;
        this.second = second;
        this.seqNum = seqNum;
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getSecond() {
        return second;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public String getUserId() {
        return userId;
    }
}
