/*
 * Shared constants: string business codes grouped by name into upload, dig and comment kinds, and
 * integer codes naming the purpose of an SMS being sent.
 */
package com.ixrorel.app.manager;

public interface BusinessIdManager {

    String UPLOAD_AVATAR = "10000";
    String UPLOAD_BACKGROUND = "10001";
    String UPLOAD_AUDIO = "10002";

    String UPLOAD_BACK_AUDIO = "50000";
    String UPLOAD_BACK_BACKGROUND = "50001";

    String DIG_CREAK = "70000";
    String DIG_COMMENT = "70001";

    String COMMENT_ALL = "60000";

    int SEND_SMS_BUSINESS_ID_REGISTER = 1;
    int SEND_SMS_BUSINESS_ID_FORGET_PASSWORD = 2;
    int SEND_SMS_BUSINESS_ID_BIND_MOBILE = 3;
    int SEND_SMS_BUSINESS_ID_CHANGE_OLD_MOBILE = 4;
    int SEND_SMS_BUSINESS_ID_CHANGE_NEW_MOBILE = 5;
}
