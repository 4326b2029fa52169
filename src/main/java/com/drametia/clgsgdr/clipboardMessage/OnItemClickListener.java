/*
 * Contract through which the adapter reports a row tap and a more-button tap; the fragment
 * implements it to select or delete.
 */
package com.drametia.clgsgdr.clipboardMessage;

import android.view.View;

import com.drametia.clgsgdr.domain.ClipboardItemEntity;

public interface OnItemClickListener {
    void onItemClick(ClipboardItemEntity clipboardItemEntity);

    void onDeleteItemClick(View v, ClipboardItemEntity clipboardItemEntity);
}
