/*
 * Holds a snapshot of a status-bar notification: its post time, package, tag, key, id, a text line
 * and whether the user may clear it. It is built from a StatusBarNotification, passed between
 * components as a Parcelable, and stored as Gson JSON that getFromJSON reads back. Gson fills the
 * final fields by reflection without calling either constructor.
 */
package com.drametia.clgsgdr.notificationCleaner;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;

import java.util.Objects;

public class Notification implements Parcelable {

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    final long postTime;
    final String packageName;
    final String tag;
    final int uid;
    final String key;
    final String data;
    final boolean isCancellable;

    Notification(final StatusBarNotification statusBarNotification){

        this.postTime = statusBarNotification.getPostTime();
        this.packageName = statusBarNotification.getPackageName();
        this.tag = statusBarNotification.getTag();
        // getKey exists only from API 20, so on older devices key stays null.
        this.key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? statusBarNotification.getKey() : null;
        String data = "";

        // The text falls back from EXTRA_TEXT to sub-text and then to summary text, keeping the
        // first non-empty one. If all three are null, data is null. Below KitKat the extras are
        // not read and data stays "".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            data = Objects.toString(statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT), null);
            if (data == null || data.equals("")) data = Objects.toString(statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_SUB_TEXT), null);
            if (data == null || data.equals("")) data = Objects.toString(statusBarNotification.getNotification().extras.getCharSequence(android.app.Notification.EXTRA_SUMMARY_TEXT), null);
        }

        this.data = data;
        // uid holds the notification id from getId(), not an app user id.
        this.uid = statusBarNotification.getId();
        // Cancellable only when the notification is both not ongoing and clearable.
        this.isCancellable = !statusBarNotification.isOngoing() && statusBarNotification.isClearable();
    }

    public Notification(Parcel source) {
        // Fields must be read in exactly the order writeToParcel writes them; changing one order
        // without the other corrupts every later field.
        this.postTime = source.readLong();
        this.packageName = source.readString();
        this.tag = source.readString();
        this.key = source.readString();
        this.data = source.readString();
        this.uid = source.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        this.isCancellable = source.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postTime);
        dest.writeString(this.packageName);
        dest.writeString(this.tag);
        dest.writeString(this.key);
        dest.writeString(this.data);
        dest.writeInt(this.uid);
        dest.writeInt(this.isCancellable ? 1 : 0);
    }

    public static Notification getFromJSON(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, Notification.class);
    }
}
