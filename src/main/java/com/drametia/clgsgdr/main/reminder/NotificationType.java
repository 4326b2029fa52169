/*
 * Lists the four reminder types, each tied to the intent action that a tap on its reminder opens
 * the splash screen with. A value is parcelled as that action string and restored by looking the
 * string up among the values, so the action strings must stay unique.
 */
package com.drametia.clgsgdr.main.reminder;

import android.os.Parcel;
import android.os.Parcelable;

public enum NotificationType implements Parcelable {
    JUNK_CLEANER(ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE),
    LARGE_FILES(ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE),
    DUPLICATED_PHOTOS(ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE),
    CPU_COOLER(ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE);

    private final String action;

    NotificationType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public static final Creator<NotificationType> CREATOR = new Creator<NotificationType>() {
        @Override
        public NotificationType createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public NotificationType[] newArray(int size) {
            return new NotificationType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
    }

    /**
     * Linear lookup over all values; an unknown or null string matches nothing and yields null
     * rather than throwing.
     */
    private static NotificationType fromParcel(Parcel in) {
        String action = in.readString();

        for(NotificationType type:NotificationType.values()) {
            if(type.action.equals(action))
                return type;
        }

        return null;
    }
}
