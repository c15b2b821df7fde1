/*
 * Holds the custom permission names used by the app's push channels as string constants, grouped
 * in a nested permission class.
 */
package com.dalrolin.sj;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalrolin.sj.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.dalrolin.sj.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dalrolin.sj.permission.MIPUSH_RECEIVE";
        public static final String sj = "getui.permission.GetuiService.com.dalrolin.sj";
    }
}
