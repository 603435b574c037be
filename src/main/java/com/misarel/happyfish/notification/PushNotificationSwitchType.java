package com.misarel.happyfish.notification;

/**
 * The kinds of reminder the player can switch off; value is the number the game passes to
 * setNotifyTypeSwitch.
 */
public enum PushNotificationSwitchType {
    PNST_VIP(0),
    PNST_return(1),
    PNST_summon(2),
    PNST_crownTrade(3),
    PNST_gemCombine(4),
    PNST_fishEgg(5),
    PNST_bandFish(6),
    PNST_mateFish(7),
    PNST_feedFish(8),
    PNST_collectProduce(9),
    PNST_social(10),
    PNST_unknown(11);

    public final int value;

    PushNotificationSwitchType(int value) {
        this.value = value;
    }
}
