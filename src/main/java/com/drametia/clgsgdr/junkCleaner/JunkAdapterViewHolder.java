/*
 * Looks up the child views of one junk_view row once, in the constructor, so that binding can
 * reuse them. junkView is the row root itself, which the visibility listener shows or hides, and
 * elementsListPlaceholder swaps with elementsListView when the row is expanded or collapsed. Each
 * field is final and set only here.
 */
package com.drametia.clgsgdr.junkCleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

class JunkAdapterViewHolder extends RecyclerView.ViewHolder {
    final View junkView, elementsListPlaceholder, expanderLabelView;
    final ImageView iconView;
    final TextView titleView, sizeLabelView;
    final ImageButton expanderView;
    final CheckBox checkBoxView;
    final RecyclerView elementsListView;

    JunkAdapterViewHolder(View view) {
        super(view);

        junkView = view;
        iconView = view.findViewById(R.id.junkIcon);
        titleView = view.findViewById(R.id.junkTitle);
        expanderView = view.findViewById(R.id.junkExpander);
        expanderLabelView = view.findViewById(R.id.junkExpanderLabel);
        sizeLabelView = view.findViewById(R.id.junkSizeLabel);
        checkBoxView = view.findViewById(R.id.junkCheckbox);
        elementsListView = view.findViewById(R.id.junkElementsList);
        elementsListPlaceholder = view.findViewById(R.id.junkElementsListPlaceholder);
    }
}
