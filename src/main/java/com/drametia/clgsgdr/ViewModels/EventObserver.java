/*
 * Passes each Event's content to the callback at most once: getContentIfNotHandled marks the Event
 * handled, so a redelivered Event yields null and is dropped.
 */
package com.drametia.clgsgdr.ViewModels;

import androidx.lifecycle.Observer;

/**
 * An Observer of Events that passes each content to the callback once.
 */
public class EventObserver<T> implements Observer<Event<T>> {

    public interface OnEventUnhandledContent<T> {
        void onEventUnhandledContent(T content);
    }

    private final OnEventUnhandledContent<T> onEventUnhandledContent;

    public EventObserver(OnEventUnhandledContent<T> onEventUnhandledContent) {
        this.onEventUnhandledContent = onEventUnhandledContent;
    }

    @Override
    public void onChanged(Event<T> event) {
        if (event != null) {
            T content = event.getContentIfNotHandled();
            // An Event created with null content is skipped the same way.
            if (content != null) {
                onEventUnhandledContent.onEventUnhandledContent(content);
            }
        }
    }
}
