/*
 * One row of the allow-access list: leading and trailing drawable resource IDs and the text shown
 * between them.
 */
package com.drametia.clgsgdr.allowAccess;

class AllowAccessItem {
    final int startIconID;
    final int endIconID;
    final String description;

    AllowAccessItem(int startIconID, int endIconID, String description) {
        this.startIconID = startIconID;
        this.endIconID = endIconID;
        this.description = description;
    }
}
