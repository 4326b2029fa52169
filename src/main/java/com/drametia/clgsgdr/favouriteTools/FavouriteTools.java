/*
 * Builds the fixed list of four tools. Each click handler pops the supplied fragment manager's
 * whole back stack and then opens that tool's fragment through FragmentWrapper. Unless sorting is
 * disabled, the list is ordered by each tool's stored last-use time.
 */
package com.drametia.clgsgdr.favouriteTools;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.clipboardMessage.ClipboardMessageFragment;
import com.drametia.clgsgdr.favouriteTools.appManager.AppManagerFragment;
import com.drametia.clgsgdr.favouriteTools.largeFiles.LargeFilesFragment;
import com.drametia.clgsgdr.favouriteTools.whatsappCleaner.WhatsappCleanerFragment;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.logger.Event;
import com.drametia.clgsgdr.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FavouriteTools {
    public static List<FavouriteTool> get(Context context, FragmentManager fragmentManager){
        return get(context, fragmentManager,false);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by an array, so sorting works in place but
     * callers can't add or remove tools.
     */
    public static List<FavouriteTool> get(Context context, FragmentManager fragmentManager, boolean sortingDisabled){
        List<FavouriteTool> tools = Arrays.asList(
                new FavouriteTool(context, R.drawable.appmanager_tool_icon_1, context.getString(R.string.appManagerTitle), context.getString(R.string.appManagerDescription), view -> {
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry,
                    // so the tool opens on an empty stack instead of on top of an earlier tool.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // On Android 8.0 and later, a missing usage-stats permission brings up the
                    // permission dialog, but the app manager fragment is opened either way.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.hasStatsPermissions(context)){
                        Utils.showPermissionsDialog(context);
                    }
                    FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_APP_MANAGER, new AppManagerFragment());
                }),
                new FavouriteTool(context, R.drawable.large_file_tool_icon_1, context.getString(R.string.largeFilesTitle), context.getString(R.string.largeFilesDescription), view -> {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_LARGE_FILES, new LargeFilesFragment());
                }),
                new FavouriteTool(context, R.drawable.whatsapp_tool_icon_1, context.getString(R.string.whatsAppCleanerTitle), context.getString(R.string.whatsAppCleanerDescription), view -> {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentWrapper.openFragment(fragmentManager, Event.FAVOURITE_TOOLS_WHATS_APP, new WhatsappCleanerFragment());
                }),
                new FavouriteTool(context, R.drawable.paste_from_clipboard_1, context.getString(R.string.clipboard_manager), "Clipboard message management", view -> {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Uses the openFragment overload that takes no Event.
                    FragmentWrapper.openFragment(fragmentManager, new ClipboardMessageFragment());
                })
        );
        if(!sortingDisabled)
            sortTools(tools);
        return tools;
    }

    private static void sortTools(List<FavouriteTool> tools){
        // Sorts ascending, so never-used tools (time 0) and the least recently used come first and
        // the most recently used comes last; for example, times 0, 500 and 200 sort to 0, 200,
        // 500. Every comparison reads SharedPreferences again.
        Collections.sort(tools, (a, b) -> Long.compare(a.getLastUsingTime(), b.getLastUsingTime()));
    }
}
