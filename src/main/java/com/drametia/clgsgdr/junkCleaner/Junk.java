/*
 * Base class for one category of removable items, which keeps a running byte total of its elements
 * and forwards changes to UI listeners. Subclasses supply scan and clean and feed results through
 * addElement, which also pushes each element into the shared elements adapter. This object is
 * given to that adapter at construction and implements the element callbacks. Size changes go to
 * the total-size and label listeners, checked-state changes go to the checked-size listener, and
 * onElementCleaned goes to the cleaned-size listener. destroy detaches every listener and empties
 * both lists.
 */
package com.drametia.clgsgdr.junkCleaner;

import androidx.annotation.DrawableRes;

import com.drametia.clgsgdr.optimizableElements.IOptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;
import com.drametia.clgsgdr.optimizableElements.OptimizableLinearElementsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

abstract class Junk implements IOptimizableElement {
    private final int icon;
    private final String title;
    private IJunkSizeListener totalSizeChangedListener = null;
    private IJunkSizeListener checkedElementsSizeChangedListener = null;
    private IJunkSizeListener cleanedSizeChangedListener = null;
    private IJunkSizeListener labelSizeListener = null;
    private IJunkVisibilityListener visibilityListener = null;

    /**
     * The adapter is given this Junk as its owner, so it shares the element list that the
     * callbacks below keep totals for.
     */
    private final OptimizableLinearElementsAdapter elementsAdapter = new OptimizableLinearElementsAdapter(this, 0);
    private final List<OptimizableElement> elements = new ArrayList<>();
    /**
     * Starts true, and only the three-argument constructor or setExpandable changes it.
     */
    private AtomicBoolean isExpandable = new AtomicBoolean(true);

    private final boolean isHidden = false;
    private AtomicBoolean isChecked = new AtomicBoolean(true),
            isExpanded = new AtomicBoolean(false);
    private AtomicLong size = new AtomicLong(0);
    private AtomicBoolean isEnabled = new AtomicBoolean(false);

    Junk(@DrawableRes int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    Junk(@DrawableRes int icon, String title, boolean isExpandable) {
        this.icon = icon;
        this.title = title;
        this.isExpandable.set(isExpandable);
    }

    @Override
    public void onElementAdded(OptimizableElement optimizableElement) {
        // The total grows by the element's size: 100 + 40 becomes 140 and is reported as (100,
        // 140).
        long oldSize = size.get();
        size.set(oldSize + optimizableElement.size);
        onSizeChanged(oldSize, size.get());
    }

    @Override
    public void onElementRemoved(OptimizableElement optimizableElement) {
        long oldSize = size.get();
        // The total shrinks by the removed element's size: 140 - 40 becomes 100 and is reported as
        // (140, 100).
        size.set(oldSize - optimizableElement.size);
        onSizeChanged(oldSize, size.get());
    }

    @Override
    public void onElementCheckedStateChanged(OptimizableElement optimizableElement, boolean isChecked) {
        if (checkedElementsSizeChangedListener != null) {
            long size = optimizableElement.size;
            // Checking a 40-byte element reports (0, 40) and unchecking it reports (40, 0), so a
            // listener can add newSize - oldSize to a running checked total.
            checkedElementsSizeChangedListener.onSizeEvent(isChecked ? 0 : size, isChecked ? size : 0);
        }
    }

    @Override
    public void onElementClicked(OptimizableElement optimizableElement) {}

    public abstract void scan(List<OptimizableElement> junkSources);

    public abstract void clean();

    void addElement(OptimizableElement optimizableElement) {
        // Locking the list keeps an add from running at the same moment as destroy, so the list
        // and the adapter stay matched.
        synchronized (elements) {
            if (!elements.add(optimizableElement)) return;

            elementsAdapter.addItem(optimizableElement);
        }
    }

    void show() {}

    void hide() {
        if (visibilityListener == null) return;

        visibilityListener.onVisibilityChanged(false);
    }

    void destroy() {
        // Listeners are dropped so that rows bound earlier stop getting updates, and the checked
        // and expanded flags go back to their construction defaults; isEnabled and isExpandable
        // keep their values.
        synchronized (elements) {
            labelSizeListener = null;
            totalSizeChangedListener = checkedElementsSizeChangedListener =
                    cleanedSizeChangedListener = null;
            visibilityListener = null;
            size.set(0);
            isChecked.set(true);
            isExpanded.set(false);

            elements.clear();
            elementsAdapter.clear();
        }
    }

    void onElementCleaned(OptimizableElement optimizableElement, long cleanedSize) {
        // Each cleanup is reported as (0, cleanedSize), so the listener treats it as an amount to
        // add.
        if (cleanedSizeChangedListener != null)
            cleanedSizeChangedListener.onSizeEvent(0, cleanedSize);
    }

    /**
     * Both listeners get the same pair; the label listener is the one that JunkAdapter installs
     * per row.
     */
    private void onSizeChanged(long oldSize, long newSize) {
        if (totalSizeChangedListener != null)
            totalSizeChangedListener.onSizeEvent(oldSize, newSize);

        if (labelSizeListener != null)
            labelSizeListener.onSizeEvent(oldSize, newSize);
    }

    void setLabelSizeListener(IJunkSizeListener listener) {
        labelSizeListener = listener;
    }

    void setOnTotalSizeChanged(IJunkSizeListener listener) {
        totalSizeChangedListener = listener;
    }

    void setOnCheckedElementsSizeChanged(IJunkSizeListener listener) {
        checkedElementsSizeChangedListener = listener;
    }

    void setOnCleanedSizeChanged(IJunkSizeListener listener) {
        cleanedSizeChangedListener = listener;
    }

    void setOnVisibilityChanged(IJunkVisibilityListener listener) {
        visibilityListener = listener;
    }

    @DrawableRes
    int getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    OptimizableLinearElementsAdapter getElementsAdapter() {
        return elementsAdapter;
    }

    boolean isExpandable() {
        return isExpandable.get();
    }

    boolean isChecked() {
        return isChecked.get();
    }

    /**
     * Passes the new selection to every element through the adapter, not just to this flag.
     */
    void setChecked(boolean checked) {
        isChecked.set(checked);
        elementsAdapter.changeElementsSelection(checked);
    }

    boolean isExpanded() {
        return isExpanded.get();
    }

    void setExpanded(boolean expanded) {
        isExpanded.set(expanded);
    }

    long getSize() {
        return size.get();
    }

    boolean isEnabled() {
        return isEnabled.get();
    }

    void setEnabled(boolean enabled) {
        isEnabled.set(enabled);
    }

    void setExpandable(boolean visible) {
        isExpandable.set(visible);
    }
}
