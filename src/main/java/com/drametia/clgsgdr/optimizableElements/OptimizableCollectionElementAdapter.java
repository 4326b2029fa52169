/*
 * Shows each element from the shared base-class list as an icon, a title and a checkbox inflated
 * from optimizable_collection_element_view. Each checkbox toggle updates the element's isChecked
 * and the adapter's checked count, then tells the parent. The flags passed to the constructors are
 * stored by the base class but never read here.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametia.clgsgdr.R;

import java.util.Collection;
import java.util.Collections;

public class OptimizableCollectionElementAdapter extends OptimizableElementAdapter<OptimizableCollectionElementViewHolder> {
    public OptimizableCollectionElementAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableCollectionElementAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    public OptimizableCollectionElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableCollectionElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_collection_element_view, parent, false);
        return new OptimizableCollectionElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptimizableCollectionElementViewHolder holder, int position) {
        OptimizableElement element = elements.get(position);

        holder.iconView.setImageDrawable(element.icon);

        holder.title.setText(element.title);

        // The old listener is removed first so that setChecked does not fire a listener left from
        // an earlier bind of this recycled holder; a holder last bound to a checked element and
        // rebound to an unchecked one would otherwise uncheck the old element and lower the count.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(element.isChecked);

        holder.checker.setOnCheckedChangeListener((buttonView, isChecked) -> {
            element.isChecked = isChecked;
            if(isChecked)
                checkedElementsCount.incrementAndGet();
            else
                checkedElementsCount.decrementAndGet();
            parent.onElementCheckedStateChanged(element, isChecked);
        });
    }
}
