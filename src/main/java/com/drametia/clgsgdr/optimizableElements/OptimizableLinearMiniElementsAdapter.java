/*
 * Fills small rows with only an element's icon and title from the shared list. With no checkbox or
 * click listener, selection and counts change only through the base-class methods. The flags are
 * stored by the base class but not read here.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametia.clgsgdr.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearMiniElementsAdapter extends OptimizableElementAdapter<OptimizableLinearMiniElementViewHolder> {
    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    public OptimizableLinearMiniElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableLinearMiniElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_linear_mini_element_view, parent, false);
        // Uses the one-argument holder constructor, so each row keeps the background set in
        // optimizable_linear_mini_element_view.
        return new OptimizableLinearMiniElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptimizableLinearMiniElementViewHolder holder, int position) {
        OptimizableElement element = elements.get(position);

        holder.iconView.setImageDrawable(element.icon);

        holder.title.setText(element.title);
    }
}
