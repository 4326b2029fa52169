/*
 * Looks up the icon, title, description, size label and checkbox of one vertical list row once by
 * id. OptimizableLinearElementsAdapter can then fill these views and show or hide them on each
 * bind.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

/**
 * ViewHolder for the any vertical list.
 */
class OptimizableLinearElementViewHolder extends RecyclerView.ViewHolder {

    final ImageView iconView;
    final TextView title;
    final TextView description;
    final TextView sizeLabel;
    final CheckBox checker;

    OptimizableLinearElementViewHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.elementIcon);
        title = view.findViewById(R.id.elementTitle);
        description = view.findViewById(R.id.elementDescription);
        sizeLabel = view.findViewById(R.id.elementSizeLabel);
        checker = view.findViewById(R.id.elementCheckbox);
    }
}
