/*
 * Looks up the icon, title and checkbox views of one collection item once, so
 * OptimizableCollectionElementAdapter can fill them on each bind without searching again.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

public class OptimizableCollectionElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;
    final CheckBox checker;

    OptimizableCollectionElementViewHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.elementIcon);
        title = view.findViewById(R.id.elementTitle);
        checker = view.findViewById(R.id.elementCheckbox);
    }
}
