package com.drametia.clgsgdr.optimizableElements;

import android.app.Activity;

/**
 * Callbacks an adapter sends to the screen that hosts it as its elements are added, removed,
 * clicked or checked.
 */
public interface IOptimizableElement {
    /**
     * Also called when a checked element is added, and with false when any element is removed.
     */
    void onElementCheckedStateChanged(OptimizableElement optimizableElement, boolean checked);

    void onElementClicked(OptimizableElement optimizableElement);

    void onElementAdded(OptimizableElement optimizableElement);

    void onElementRemoved(OptimizableElement optimizableElement);

    /**
     * This method is required to run tasks on the UI thread on the activity.
     */
    Activity getActivity();
}
