/*
 * Fills vertical list rows from the shared element list: icon, title, description, formatted size
 * and checkbox, each of which the construction flags can hide. Checkbox toggles update the element
 * and the checked count and go to the parent, and a row click reports its element. With
 * FLAG_RESIZABLE, a long click switches a row between its inflated height and wrap-content.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametia.clgsgdr.R;
import com.drametia.clgsgdr.utils.Utils;

import java.util.Collection;
import java.util.Collections;

public class OptimizableLinearElementsAdapter extends OptimizableElementAdapter<OptimizableLinearElementViewHolder> {

    /**
     * Defines the {@code flag} index to hide the description {@link TextView}.
     */
    public static final int FLAG_HIDE_DESCRIPTION = 0;

    /**
     * Defines the {@code flag} index to hide the size label {@link TextView}.
     */
    public static final int FLAG_HIDE_SIZE = 1;

    /**
     * Defines the {@code flag} index to hide the {@link CheckBox}.
     */
    public static final int FLAG_HIDE_CHECKBOX = 2;

    /**
     * Defines the {@code flag} index to make the view resizable with the long click.
     */
    public static final int FLAG_RESIZABLE = 3;

    /**
     * Height from the layout params of the most recently inflated row; the long-click toggle
     * treats this value as the collapsed height.
     */
    private int defaultItemHeight;

    public OptimizableLinearElementsAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    public OptimizableLinearElementsAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        super(parent, flags);
    }

    @Override
    public OptimizableLinearElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optimizable_linear_element_view, parent, false);
        OptimizableLinearElementViewHolder holder = new OptimizableLinearElementViewHolder(view);
        defaultItemHeight = holder.itemView.getLayoutParams().height;
        return holder;
    }

    @Override
    public void onBindViewHolder(OptimizableLinearElementViewHolder holder, int position) {
        OptimizableElement element = elements.get(position);

        holder.iconView.setImageDrawable(element.icon);

        holder.title.setText(element.title);
        holder.description.setText(element.description);
        // Visibility is set both ways on every bind, because a recycled holder keeps whatever its
        // previous element left.
        holder.description.setVisibility(flags.contains(FLAG_HIDE_DESCRIPTION) ? View.GONE : View.VISIBLE);
        holder.sizeLabel.setText(Utils.convertHumanReadableBytes(element.size).toString());
        holder.sizeLabel.setVisibility(flags.contains(FLAG_HIDE_SIZE) ? View.GONE : View.VISIBLE);

        // The listener is removed before setChecked, so restoring this element's state cannot fire
        // the holder's previous listener and miscount.
        holder.checker.setOnCheckedChangeListener(null);
        holder.checker.setChecked(element.isChecked);
        holder.checker.setVisibility(flags.contains(FLAG_HIDE_CHECKBOX) ? View.GONE : View.VISIBLE);

        holder.checker.setOnCheckedChangeListener((buttonView, isChecked) -> {
            element.isChecked = isChecked;
            if (isChecked)
                checkedElementsCount.incrementAndGet();
            else
                checkedElementsCount.decrementAndGet();
            parent.onElementCheckedStateChanged(element, isChecked);
        });

        holder.itemView.setOnClickListener(v -> parent.onElementClicked(element));

        // Without FLAG_RESIZABLE, no long-click listener is set here.
        if (flags.contains(FLAG_RESIZABLE)) {
            holder.itemView.setOnLongClickListener(v -> {
                View view = holder.itemView;

                ViewGroup.LayoutParams params = view.getLayoutParams();

                // With a default height of 200 px, the first long click sets WRAP_CONTENT and the
                // next one restores 200.
                params.height = params.height == defaultItemHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : defaultItemHeight;

                view.requestLayout();

                return true;
            });
        }
    }
}
