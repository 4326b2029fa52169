/*
 * Builds the fixed list of four explanation rows for the allow-access screen. Each description
 * string is resolved through the given Context, and every row uses the same trailing icon.
 */
package com.drametia.clgsgdr.allowAccess;

import android.content.Context;

import com.drametia.clgsgdr.R;

import java.util.Arrays;
import java.util.List;

public class AllowAccessItems {
    public static List<AllowAccessItem> get(Context ctx) {
        // Arrays.asList gives a fixed-size list; a new one is built on each call.
        return Arrays.asList(
                new AllowAccessItem(R.drawable.download_icon, R.drawable.allow_icon, ctx.getString(R.string.allowAccessItmCache)),
                new AllowAccessItem(R.drawable.folder_icon, R.drawable.allow_icon, ctx.getString(R.string.allowAccessItmResidual)),
                new AllowAccessItem(R.drawable.tv_icon, R.drawable.allow_icon, ctx.getString(R.string.allowAccessItmAds)),
                new AllowAccessItem(R.drawable.apk_icon, R.drawable.allow_icon, ctx.getString(R.string.allowAccessItmApk))
        );
    }
}
