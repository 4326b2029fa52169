/*
 * Carries one selectable entry and lets it pass through a Parcel: its icon, texts, package name,
 * an id value, sizes, an attached Parcelable, selection flag, update time and file paths. Each
 * short constructor delegates to the full one and fills what it lacks with an all-zero
 * PackageSize, a pid of 0, a null object, an update time of 0 or null files. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel holds no field
 * names. The icon travels as a Bitmap and comes back wrapped in a BitmapDrawable.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;
import com.drametia.clgsgdr.utils.PackageSize;

import java.util.List;

public final class OptimizableElement implements Parcelable {
    public final Drawable icon;
    public final String title;
    public String description;
    public final String packageName;
    public final Object pid;
    public final PackageSize packageSize;
    /**
     * Byte count shown by the linear adapter and summed by the base adapter; the PackageSize
     * constructors take it from packageSize.getTotalSize(), and the others take it as given.
     */
    public final long size;
    public final Parcelable object;
    /**
     * Left mutable because the adapters' checkbox listeners and changeElementsSelection flip it in
     * place; getSelectedElements reads it.
     */
    public boolean isChecked;
    public final long lastUpdateTime;
    public List<String> files;

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, PackageSize packageSize, long size, Parcelable object, boolean isChecked, long lastUpdateTime, List<String> files) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.packageName = packageName;
        this.pid = pid;
        this.packageSize = packageSize;
        this.size = size;
        this.object = object;
        this.isChecked = isChecked;
        this.lastUpdateTime = lastUpdateTime;
        this.files = files;
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, long size, Parcelable object, boolean isChecked) {
        this(icon, title, description, packageName, pid, new PackageSize(0, 0, 0), size, object, isChecked, 0, null);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, PackageSize packageSize, boolean isChecked) {
        this(icon, title, description, packageName, pid, packageSize, packageSize.getTotalSize(), null, isChecked, 0, null);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, Object pid, long size, boolean isChecked) {
        this(icon, title, description, packageName, pid, new PackageSize(0, 0, 0), size, null, isChecked, 0, null);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, PackageSize packageSize, boolean isChecked, long lastUpdateTime) {
        // Here pid is the autoboxed Integer 0, and the size is the total of the given package
        // size.
        this(icon, title, description, packageName, 0, packageSize, packageSize.getTotalSize(), null, isChecked, lastUpdateTime, null);
    }

    public OptimizableElement(Drawable icon, String title, String description, String packageName, long size, boolean isChecked, List<String> files) {
        this(icon, title, description, packageName, 0, new PackageSize(0, 0, 0), size, null, isChecked, 0, files);
    }

    public OptimizableElement(Parcel in) {
        // The constructor receives only a Parcel, so the Bitmap is wrapped with
        // Resources.getSystem(). If the writer had no BitmapDrawable, the Bitmap read here is
        // null.
        this.icon = new BitmapDrawable(Resources.getSystem(), (Bitmap)in.readParcelable(getClass().getClassLoader()));
        this.title = in.readString();
        this.description = in.readString();
        this.packageName = in.readString();
        this.pid = in.readValue(getClass().getClassLoader());
        this.packageSize = in.readParcelable(getClass().getClassLoader());
        this.size = in.readLong();
        this.object = in.readParcelable(getClass().getClassLoader());
        // Turns the 1 or 0 written by writeToParcel back into a boolean.
        this.isChecked = in.readInt() > 0;
        this.lastUpdateTime = in.readLong();
        this.files = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        BitmapDrawable bitmapDrawable = null;

        // An icon that is not a BitmapDrawable makes this cast throw. The error is logged and a
        // null Bitmap is written in its place, so the remaining fields are still written in order.
        try {
            bitmapDrawable = (BitmapDrawable)this.icon;
        } catch (ClassCastException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
        }

        dest.writeParcelable((bitmapDrawable != null ? bitmapDrawable.getBitmap() : null), flags);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.packageName);
        // writeValue records pid's runtime type, so readValue in the Parcel constructor rebuilds
        // the same kind of value, such as the Integer 0 set by the short constructors.
        dest.writeValue(this.pid);
        dest.writeParcelable(this.packageSize, flags);
        dest.writeLong(this.size);
        dest.writeParcelable(this.object, flags);
        dest.writeInt(this.isChecked ? 1 : 0);
        dest.writeLong(this.lastUpdateTime);
        dest.writeStringList(this.files);
    }

    public static final Creator<OptimizableElement> CREATOR = new Creator<OptimizableElement>() {
        public OptimizableElement createFromParcel(Parcel in) {
            return new OptimizableElement(in);
        }

        public OptimizableElement[] newArray(int size) {
            return new OptimizableElement[size];
        }
    };
}
