/*
 * Immutable, package-private row data: an icon resource id, a title, a description and the
 * listener MenuItemsAdapter attaches to the row.
 */
package com.drametia.clgsgdr.main.userMenu;

import android.view.View;

public class MenuItem {
    final int iconID;
    final String title;
    final String description;
    final View.OnClickListener clickListener;

    MenuItem(int iconID, String title, String description, View.OnClickListener clickListener){
        this.iconID = iconID;
        this.title = title;
        this.description = description;
        this.clickListener = clickListener;
    }
}
