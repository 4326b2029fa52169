/*
 * Builds the menu's entries, one settings item in an immutable singleton list, so callers can't
 * add to it.
 */
package com.drametia.clgsgdr.main.userMenu;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.main.userMenu.settings.SettingsFragment;

import java.util.Collections;
import java.util.List;

public class MenuItems {
    public static List<MenuItem> get(Context context, FragmentManager fragmentManager){
        return Collections.singletonList(
                new MenuItem(android.R.drawable.ic_menu_preferences, context.getString(R.string.settingsMenuTitle), context.getString(R.string.settingsMenuDescription), view -> {
                    // A null name with the inclusive flag pops every back-stack entry before
                    // settings opens, so fragments stacked earlier are not left beneath it.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentWrapper.openFragment(fragmentManager, new SettingsFragment());
                })
        );
    }
}
