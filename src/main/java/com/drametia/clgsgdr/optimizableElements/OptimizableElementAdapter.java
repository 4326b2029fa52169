/*
 * Base adapter that owns the element list shared by the concrete adapters, plus running totals of
 * checked elements and bytes. addItem, removeItem and clear update the counters on the calling
 * thread. They then hand the list change or the notification to the activity's UI thread and block
 * on a Semaphore until that runnable has run. As a result, a worker-thread caller finds the change
 * applied when the method returns. Subclasses bind views from the elements and adjust
 * checkedElementsCount from their checkbox listeners. The parent hears of additions, removals and
 * selection changes.
 */
package com.drametia.clgsgdr.optimizableElements;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.clgsgdr.logger.LogLevel;
import com.drametia.clgsgdr.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class OptimizableElementAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Copied from the constructor argument, duplicates kept; OptimizableLinearElementsAdapter
     * checks it to hide parts of a row or allow resizing.
     */
    final List<Integer> flags = new ArrayList<>();
    final IOptimizableElement parent;
    volatile List<OptimizableElement> elements = new ArrayList<>();
    /**
     * Raised or lowered by each path in this class or a subclass listener that flips an element's
     * isChecked; getCheckedItemsCount returns it.
     */
    volatile AtomicInteger checkedElementsCount = new AtomicInteger(0);
    /**
     * Sum of size over the added elements, lowered by removeItem and zeroed by clear.
     */
    volatile AtomicLong elementsSize = new AtomicLong(0);

    OptimizableElementAdapter(IOptimizableElement parent) {
        this(parent, Collections.emptySet());
    }

    OptimizableElementAdapter(IOptimizableElement parent, int flag) {
        this(parent, Collections.singletonList(flag));
    }

    OptimizableElementAdapter(IOptimizableElement parent, Collection<Integer> flags) {
        this.parent = parent;
        this.flags.addAll(flags);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void addAll(List<OptimizableElement> optimizableElements) {
        for (OptimizableElement element : optimizableElements)
            addItem(element);
    }

    public void addItem(OptimizableElement optimizableElement) {
        // No screen to show the item on any more
        Activity activity = parent.getActivity();
        // With no activity the element is dropped entirely: it is neither counted nor listed.
        if (activity == null)
            return;

        if (optimizableElement.isChecked)
            checkedElementsCount.incrementAndGet();
        elementsSize.addAndGet(optimizableElement.size);

        // The semaphore starts with zero permits, so acquire below waits until the UI runnable
        // releases one.
        Semaphore semaphore = new Semaphore(0);

        // The list changes on the UI thread, together with its notification
        activity.runOnUiThread(() -> {
            elements.add(optimizableElement);
            notifyItemInserted(elements.indexOf(optimizableElement));
            parent.onElementAdded(optimizableElement);
            // A pre-checked element is also reported as a selection change, to match the count
            // already raised above.
            if(optimizableElement.isChecked)
                parent.onElementCheckedStateChanged(optimizableElement, optimizableElement.isChecked);
            semaphore.release();
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
            // If interrupted, the method stops waiting, logs the error and restores the interrupt
            // flag; the UI runnable may still run afterwards.
            Thread.currentThread().interrupt();
        } finally {
            semaphore.release();
        }
    }

    /**
     * An index at or past the end gives null instead of an exception.
     */
    public OptimizableElement getElementAt(int index) {
        if (elements.size() > index)
            return elements.get(index);
        else
            return null;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public List<OptimizableElement> getElements() {
        return elements;
    }

    public List<OptimizableElement> getSelectedElements() {
        List<OptimizableElement> selected = new ArrayList<>();

        for (OptimizableElement element : elements)
            if (element.isChecked)
                selected.add(element);

        return selected;
    }

    public void changeElementsSelection(boolean forceChecked) {
        for (int i = 0; i < elements.size(); i++) {
            OptimizableElement element = elements.get(i);
            // Only elements whose state differs are flipped. For example, three elements with one
            // checked and forceChecked true give two increments, a count of three, and two parent
            // callbacks.
            if (element.isChecked != forceChecked) {
                element.isChecked = forceChecked;
                if (forceChecked)
                    checkedElementsCount.incrementAndGet();
                else
                    checkedElementsCount.decrementAndGet();
                parent.onElementCheckedStateChanged(element, element.isChecked);
            }
        }
        notifyDataSetChanged();
    }

    public void removeItem(OptimizableElement optimizableElement) {
        // The index is taken before removal and captured for notifyItemRemoved, which needs the
        // position the element held.
        int index = elements.indexOf(optimizableElement);
        elements.remove(index);
        if (optimizableElement.isChecked)
            checkedElementsCount.decrementAndGet();
        elementsSize.set(elementsSize.get() - optimizableElement.size);

        Semaphore semaphore = new Semaphore(0);

        Activity activity = parent.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                notifyItemRemoved(index);
                parent.onElementRemoved(optimizableElement);
                // The parent always receives false for a removed element, whether or not it was
                // checked.
                parent.onElementCheckedStateChanged(optimizableElement, false);
                semaphore.release();
            });
        } else {
            // No activity to notify, so don't wait for the UI thread
            semaphore.release();
        }

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
            Thread.currentThread().interrupt();
        } finally {
            semaphore.release();
        }
    }

    public void clear() {
        elements.clear();
        checkedElementsCount.set(0);
        elementsSize.set(0);

        Semaphore semaphore = new Semaphore(0);

        Activity activity = parent.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                notifyDataSetChanged();
                semaphore.release();
            });
        } else {
            // No activity to notify, so don't wait for the UI thread
            semaphore.release();
        }

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.get().writeLog(this, LogLevel.ERROR, e);
            Thread.currentThread().interrupt();
        } finally {
            semaphore.release();
        }
    }

    public int getCheckedItemsCount() {
        return checkedElementsCount.get();
    }

    public long getElementsSize() {
        return elementsSize.get();
    }
}
