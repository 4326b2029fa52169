/*
 * Holds the icon and title of a small row and can replace the row background with a drawable
 * resource.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.R;

/**
 * A special {@link RecyclerView.ViewHolder} that has an icon and a title for the small elements.
 */
class OptimizableLinearMiniElementViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView title;

    OptimizableLinearMiniElementViewHolder(View view) {
        this(view, 0);
    }

    OptimizableLinearMiniElementViewHolder(View view, int background) {
        super(view);
        // Zero means no resource, so the layout's own background stays; the one-argument
        // constructor passes zero.
        if (background != 0)
            view.setBackgroundResource(background);
        iconView = view.findViewById(R.id.elementIcon);
        title = view.findViewById(R.id.elementTitle);
    }
}
