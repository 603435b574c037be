/*
 * Holds the names of two custom permissions as string constants in the nested permission class, so
 * code can refer to them.
 */
package com.misarel.happyfishml;

/**
 * 此类是从已处理的资源生成的，此类被用于在 Android 项目中从 XML 引用所有声明的权限列表。
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.misarel.gsp.android.permission.C2D_MESSAGE";
        public static final String PAYMENT_BROADCAST_PERMISSION = "com.misarel.happyfish.PAYMENT_BROADCAST_PERMISSION";
    }
}
