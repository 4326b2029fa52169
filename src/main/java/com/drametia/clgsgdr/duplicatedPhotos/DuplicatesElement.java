/*
 * Holds one photo's path, size, date and checked state, and reports each actual state change to a
 * listener. Two flags keep the current state apart from the user's own choice, so bulk selection
 * does not re-check a photo the user unchecked.
 */
package com.drametia.clgsgdr.duplicatedPhotos;

import java.util.Date;

class DuplicatesElement {
    final String path;
    final long size;
    final Date creationDate;

    private CheckedStateListener checkedStateListener;

    private boolean isChecked;
    private boolean isCheckedByUser;

    DuplicatesElement(String path, long size, long creationDate, boolean isChecked) {
        this.path = path;
        this.size = size;
        this.creationDate = new Date(creationDate);
        this.isChecked = isChecked;
        // The initial state counts as the user's choice.
        this.isCheckedByUser = isChecked;
    }

    void setOnCheckedChangeListener(CheckedStateListener listener) {
        this.checkedStateListener = listener;
    }

    void setChecked(boolean isChecked) {
        setChecked(isChecked, true);
    }

    /**
     * The new state is isChecked && isCheckedByUser: a bulk check leaves a user-unchecked photo
     * unchecked, and a bulk uncheck clears the state but keeps the user flag, so a later bulk
     * check restores it.
     */
    void changeCheckingState(boolean isChecked) {
        setChecked(isChecked && isCheckedByUser, false);
    }

    boolean isChecked() {
        return this.isChecked;
    }

    private void setChecked(boolean isChecked, boolean isCheckedByUser) {
        // Returning on an unchanged state keeps the listener, and the fragment's counters, from
        // counting one change twice.
        if (this.isChecked == isChecked) {
            return;
        }
        this.isChecked = isChecked;
        this.isCheckedByUser = isCheckedByUser ? isChecked : this.isCheckedByUser;
        if (checkedStateListener != null) {
            checkedStateListener.onChanged(this, isChecked);
        }
    }

    interface CheckedStateListener {
        void onChanged(DuplicatesElement element, boolean state);
    }
}
