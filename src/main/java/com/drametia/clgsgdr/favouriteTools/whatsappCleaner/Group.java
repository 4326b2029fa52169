/*
 * Holds a titled, iconed list of scanned files, their running total size and two listeners.
 * Subclasses fill the list in scan() through addElement/addElements, delete it in clean() and open
 * a detail screen in onElementClicked(). Each add or removal posts a size update to the UI thread
 * through the parent fragment, so getSize() catches up with the list only after those runnables
 * run. onCleaningStart() must come before the deletion's onCleaningComplete(), or completion is
 * not forwarded.
 */
package com.drametia.clgsgdr.favouriteTools.whatsappCleaner;

import com.drametia.clgsgdr.fragmentWrapper.FragmentWrapper;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

abstract class Group {
    private final FragmentWrapper parentFragment;
    private final int logoID;
    private final String title;
    private final IGroupElementListener elementListener;

    /**
     * Set by GroupAdapter on each bind and nulled by destroy(), so size runnables still queued
     * after destroy reach no listener.
     */
    private IGroupSizeListener sizeChangedListener = null;
    /**
     * Lets onCleaningComplete() forward only after a matching onCleaningStart(), and only once per
     * start.
     */
    private boolean isCleanClicked = false;
    private final ArrayList<OptimizableElement> elements = new ArrayList<>();
    /**
     * Total bytes of the listed elements; changed inside the UI-thread runnables below and reset
     * to 0 by cleanElementsList().
     */
    private final AtomicLong size = new AtomicLong(0);

    Group(FragmentWrapper parentFragment, int logoID, String title, IGroupElementListener elementListener) {
        this.parentFragment = parentFragment;
        this.logoID = logoID;
        this.title = title;
        this.elementListener = elementListener;
    }

    abstract public void onElementClicked();

    abstract public void scan();

    public abstract void clean();

    void addElement(OptimizableElement element) {
        // Locks the list so several callers can add at once; the size work inside the lock only
        // posts a runnable.
        synchronized (elements) {
            // ArrayList.add always returns true, so every element is counted, duplicates included.
            if (elements.add(element)) {
                onElementAdded(element);
            }
        }
    }

    void addElements(List<OptimizableElement> elements) {
        for (OptimizableElement element : elements) {
            addElement(element);
        }
    }

    /**
     * Some subclasses call this at the start of scan() so a rescan starts empty; the (0, 0) event
     * goes out directly on the calling thread, not through runOnUiThread.
     */
    void cleanElementsList() {
        elements.clear();
        size.set(0);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeEvent(0, 0);
        }
    }

    /**
     * Returns the live list itself; deleteFiles removes entries from it through its iterator.
     */
    ArrayList<OptimizableElement> getElements() {
        return elements;
    }

    /**
     * Drops the listener and the entries together under the list lock.
     */
    void destroy() {
        synchronized (elements) {
            this.sizeChangedListener = null;
            this.elements.clear();
        }
    }

    void onElementAdded(OptimizableElement element) {
        // Reading and writing size inside the runnable keeps updates in UI-thread order; e.g. size
        // 100 plus a 40-byte element reports (100, 140).
        parentFragment.runOnUiThread(() -> {
            final long oldSize = size.get();
            size.set(oldSize + element.size);

            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeEvent(oldSize, size.get());
            }
        });
    }

    void onElementRemoved(OptimizableElement element) {
        // Mirrors onElementAdded: with size 140, removing a 40-byte element reports (140, 100).
        parentFragment.runOnUiThread(() -> {
            final long oldSize = size.get();
            size.set(oldSize - element.size);

            if (sizeChangedListener != null) {
                sizeChangedListener.onSizeEvent(oldSize, size.get());
            }
        });
    }

    void onCleaningStart() {
        isCleanClicked = true;
        elementListener.onCleaningStart();
    }

    void onCleaningComplete() {
        // A completion without a prior start is ignored, and the flag is cleared so a second
        // completion is dropped too.
        if (isCleanClicked) {
            elementListener.onCleaningComplete();
            isCleanClicked = false;
        }
    }

    void setOnSizeChanged(IGroupSizeListener listener) {
        this.sizeChangedListener = listener;
    }

    FragmentWrapper getParentFragment() {
        return parentFragment;
    }

    int getLogoID() {
        return this.logoID;
    }

    String getTitle() {
        return title;
    }

    int getElementsCount() {
        return elements.size();
    }

    long getSize() {
        return size.get();
    }

}
