/*
 * Holds shared compile-time values: subscription product ids, timeouts and minimum check periods
 * in milliseconds, and event names with JSON strings built from them. Each *_PARAM string nests
 * the matching name constants, so renaming a name constant also changes its JSON text.
 */
package com.drametia.clgsgdr.utils;

public class Constants {

    public static final String BILLING_KEY = "YOUR_BILLING_PUBLIC_KEY";

    public static final String ONE_MONTH_SUBSCRIPTION_ID = "premium";
    public static final String ONE_YEAR_SUBSCRIPTION_ID = "premium1";
    public static final String THREE_MONTH_SUBSCRIPTION_ID = "premium3";
    public static final String FREE_SUBSCRIPTION_ID = "tryfree";

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour; battery saver and speed booster use the same value.
     */
    public static final long JUNK_TIMEOUT = 60 * 60 * 1000;
    public static final long BATTERY_SAVER_TIMEOUT = 60 * 60 * 1000;
    public static final long SPEED_BOOSTER_TIMEOUT = 60 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600,000 ms, ten minutes.
     */
    public static final long NOTIFICATION_CLEANER_TIMEOUT = 10 * 60 * 1000;

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, three days. The product is worked out in int
     * before it is widened to long. It fits under 2,147,483,647, but about 25 days or more would
     * overflow unless one factor is written as a long literal.
     */
    public static final long LARGE_FILES_TIMEOUT = 3 * 24 * 60 * 60 * 1000;
    public static final long DUPLICATED_PHOTOS_TIMEOUT = 3 * 24 * 60 * 60 * 1000;

    /**
     * The JSON strings below embed these names as keys, so their spelling and case are part of
     * that JSON text.
     */
    public static final String CLEAN_GROUP = "Clean_Group";
    public static final String JUNK_CLEANER_CLEAN = "Junk_Cleaner_Clean";
    public static final String BATTERY_SAVER_CLEAN = "Battery_Saver";
    public static final String CPU_COOLER_CLEAN = "CPU_Cooler_Clean";
    public static final String APP_MANAGER_CLEAN = "App_Manager_Clean";
    public static final String LARGE_FILES_CLEAN = "Large_File_Clean";
    public static final String WHATSAPP_CLEAN_GROUP = "Whatsapp_Clean_Group";
    public static final String WHATSAPP_AUDIO_CLEAN = "Whatsapp_Audio_Clean";
    public static final String WHATSAPP_PHOTO_CLEAN = "Whatsapp_Profile_Photo_Clean";
    public static final String WHATSAPP_IMAGE_CLEAN = "Whatsapp_Image_Clean";
    public static final String WHATSAPP_VOICE_MSG_CLEAN = "Whatsapp_Voice_Msg_CLean";
    public static final String WHATSAPP_BACKGROUNDS_CLEAN = "Whatsapp_Backgrounds_Clean";
    public static final String WHATSAPP_BACKUP_CLEAN = "Whatsapp_Backup_Clean";
    public static final String WHATSAPP_VIDEO_CLEAN = "Whatsapp_Video_Clean";
    public static final String WHATSAPP_ALL_CLEAN = "Whatsapp_All_Clean";
    public static final String CLIPBOARD_MSG_ONE_CLEAN = "Clipboard_Msg_One_Clean";
    public static final String CLIPBOARD_MSG_ALL_CLEAN = "Clipboard_Msg_All_Clean";
    public static final String SPEEDBOOST_CLEAN = "Speed_Boost_Clean";
    public static final String CLIPBOARD_MSG_GROUP = "Clipboard_Msg_Clean_Group";
    public static final String NOTIFICATION_CLEANER_CLEAN = "Notification_Cleaner_Clean";
    public static final String DUPLICATED_PHOTO_CLEAN = "Duplicated_Photo_Clean";

    // json formats
    // {"GroupName":"SelectedItem"}
    public static final String APP_MANAGER_PARAM = "{\"" + APP_MANAGER_CLEAN + "\":\"Clicked\"}";
    /**
     * Joined at compile time; for example BATTERY_SAVER_PARAM is {"Battery_Saver":"Clicked"}.
     */
    public static final String BATTERY_SAVER_PARAM = "{\"" + BATTERY_SAVER_CLEAN + "\":\"Clicked\"}";
    public static final String CPU_COOLER_PARAM = "{\"" + CPU_COOLER_CLEAN + "\":\"Clicked\"}";
    public static final String LARGE_FILES_PARAM = "{\"" + LARGE_FILES_CLEAN + "\":\"Clicked\"}";
    public static final String DUPLICATED_PHOTO_PARAM = "{\"" + DUPLICATED_PHOTO_CLEAN + "\":\"Clicked\"}";
    public static final String JUNK_CLEANER_PARAM = "{\"" + JUNK_CLEANER_CLEAN + "\":\"Clicked\"}";
    public static final String SPEEDBOOST_PARAM = "{\"" + SPEEDBOOST_CLEAN + "\":\"Clicked\"}";
    public static final String NOTIFICATION_CLEANER_PARAM = "{\"" + NOTIFICATION_CLEANER_CLEAN + "\":\"Clicked\"}";

    // {"GroupName":{"SubGroupName":"SelectedItem"}}
    public static final String WHATSAPP_ALL_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_ALL_CLEAN + "\":\"Clicked\"}}";
    /**
     * WHATSAPP_AUDIO_PARAM expands to {"Whatsapp_Clean_Group":{"Whatsapp_Audio_Clean":"Clicked"}},
     * and the clipboard entries use Clipboard_Msg_Clean_Group as the outer key in the same way.
     */
    public static final String WHATSAPP_AUDIO_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_AUDIO_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_PHOTO_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_PHOTO_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_IMAGE_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_IMAGE_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_VOICE_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_VOICE_MSG_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_BACKGROUNDS_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_BACKGROUNDS_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_BACKUP_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_BACKUP_CLEAN + "\":\"Clicked\"}}";
    public static final String WHATSAPP_VIDEO_PARAM = "{\"" + WHATSAPP_CLEAN_GROUP + "\":{\"" + WHATSAPP_VIDEO_CLEAN + "\":\"Clicked\"}}";
    public static final String CLIPBOARD_MSG_ONE_PARAM = "{\"" + CLIPBOARD_MSG_GROUP + "\":{\"" + CLIPBOARD_MSG_ONE_CLEAN + "\":\"Clicked\"}}";
    public static final String CLIPBOARD_MSG_ALL_PARAM = "{\"" + CLIPBOARD_MSG_GROUP + "\":{\"" + CLIPBOARD_MSG_ALL_CLEAN + "\":\"Clicked\"}}";


    /**
     * 72 * 60 * 60 * 1000 = 259,200,000 ms, the same three days as LARGE_FILES_TIMEOUT, written in
     * hours.
     */
    public static final long minPeriodForCheckLargeFiles = 72 * 60 * 60 * 1000;
    public static final long minPeriodForCheckDuplicates = 72 * 60 * 60 * 1000;
    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, five hours, for both junk and CPU.
     */
    public static final long minPeriodForCheckJunk = 5 * 60 * 60 * 1000;
    public static final long minPeriodForCheckCPU = 5 * 60 * 60 * 1000;

}
