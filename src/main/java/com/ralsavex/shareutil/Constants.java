/*
 * Defines the preference key under which share state is stored, and the broadcast actions sent
 * after a share. Each action is the prefix plus a suffix.
 */
package com.ralsavex.shareutil;

public class Constants {

    public static final String SP_SHARE_STATE = "shareState";

    public final static String APP_PKG = "shareUtil09_";

    public final static String INTENT_ACTION_SHARE_ERR = APP_PKG
            + "for_share_err";

    public final static String INTENT_ACTION_SHARE_SUCCESS = APP_PKG
            + "for_share_success";

    public final static String INTENT_ACTION_SHARE_CANCELED = APP_PKG
            + "for_share_canceled";

}
