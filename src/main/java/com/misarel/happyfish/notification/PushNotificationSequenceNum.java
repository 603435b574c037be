package com.misarel.happyfish.notification;

/**
 * The game's reminder sequence numbers; priority is the seconds after the window start at which a
 * reminder pushed there shows, so that reminders of one morning come one after another.
 */
public enum PushNotificationSequenceNum {
    PNSN_return1(101, 0),
    PNSN_return2(102, 60),
    PNSN_return3(103, 120),
    PNSN_VIP(2, 180),
    PNSN_feedFish(13, 240),
    PNSN_collectProduce(14, 300),
    PNSN_mateFish1(3, 360),
    PNSN_mateFish2(4, 420),
    PNSN_fishEgg(5, 480),
    PNSN_bandFish(6, 540),
    PNSN_gemCombine(7, 600),
    PNSN_crownTrade(8, 660),
    PNSN_summon(9, 720),
    PNSN_social1(10, 780),
    PNSN_social2(11, 840),
    PNSN_social3(12, 900),
    PNSN_common(1, 960);

    public final int value;
    public final int priority;

    PushNotificationSequenceNum(int value, int priority) {
        this.value = value;
        this.priority = priority;
    }
}
