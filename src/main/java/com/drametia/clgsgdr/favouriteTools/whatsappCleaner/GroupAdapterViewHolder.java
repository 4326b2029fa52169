/*
 * Finds the five views of one group row by id in the inflated whatsapp_group_view layout, once per
 * holder, so GroupAdapter can set logo, title, count, size and the clean action on each bind
 * without searching the view tree again.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

class GroupAdapterViewHolder extends RecyclerView.ViewHolder {
    ImageView groupLogo;
    TextView groupTitle;
    TextView elementsCountTitle;
    TextView elementsSizeTitle;
    ImageButton cleanButton;

    GroupAdapterViewHolder(View view) {
        super(view);
        groupLogo = view.findViewById(R.id.groupLogo);
        groupTitle = view.findViewById(R.id.groupTitle);
        elementsCountTitle = view.findViewById(R.id.groupFilesCountLabel);
        elementsSizeTitle = view.findViewById(R.id.groupFilesSizeLabel);
        cleanButton = view.findViewById(R.id.groupCleanButton);
    }
}
