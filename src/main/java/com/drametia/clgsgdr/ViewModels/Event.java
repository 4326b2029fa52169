package com.drametia.clgsgdr.ViewModels;

import androidx.annotation.Nullable;

/**
 * Content exposed through LiveData that is to be handled once.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content and marks it handled, or null if it was handled already.
     */
    @Nullable
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }

        hasBeenHandled = true;
        return content;
    }

    /**
     * Returns the content, even if it was handled already.
     */
    public T peekContent() {
        return content;
    }
}
