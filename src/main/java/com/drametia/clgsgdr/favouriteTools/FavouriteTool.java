/*
 * Holds one tool's icon, title, description and click handler. The handler runs the given listener
 * and then stores the click time in a private SharedPreferences file keyed by the title.
 * getLastUsingTime reads that time back and returns 0 if the tool was never used.
 */
package com.drametia.clgsgdr.favouriteTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class FavouriteTool {
    private static final String TOOL_PREFERENCES_STORAGE = "procleaner.favourite_tools.tools";

    private final Context context;

    final int iconID;
    final String title;
    final String description;
    final View.OnClickListener clickListener;

    FavouriteTool(Context context, int iconID, String title, String description, View.OnClickListener listener){
        this.context = context;
        this.iconID = iconID;
        this.title = title;
        this.description = description;

        this.clickListener = view -> {
            listener.onClick(view);
            saveLastUsingTime(System.currentTimeMillis());
        };
    }

    void saveLastUsingTime(long time){
        SharedPreferences pref = context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The title is the preference key, so tools with the same title share one stored time;
        // apply writes the change asynchronously.
        editor.remove(title);
        editor.putLong(title, time);
        editor.apply();
    }

    long getLastUsingTime(){
        SharedPreferences pref = this.context.getSharedPreferences(TOOL_PREFERENCES_STORAGE, Context.MODE_PRIVATE);
        return pref.getLong(this.title, 0);
    }
}
