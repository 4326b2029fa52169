/*
 * Tracks whether the current clipboard item is being edited and signals when edits should be
 * applied. Both values are wrapped in Event, so an observer can consume each change once; the
 * public fields expose the private mutable ones as read-only LiveData.
 */
package com.drametia.clgsgdr.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ClipboardFragmentViewModel extends ViewModel {

    // Edit state of the current clipboard item and its exposed LiveData
    private MutableLiveData<Event<Boolean>>  _isCurrentClipboardEdited = new MutableLiveData<>();
    public LiveData<Event<Boolean>>  isCurrentClipboardEdited = _isCurrentClipboardEdited;

    // Fires when the edits should be applied, and its exposed LiveData
    private MutableLiveData<Event<Boolean>>  _applyChanges = new MutableLiveData<>();
    public LiveData<Event<Boolean>>  applyChanges = _applyChanges;

    /**
     * Works as a toggle: null or false becomes true (editing starts); true becomes false and also
     * fires applyChanges with true.
     */
    public void setCurrentClipboardEdited()
    {
        if(_isCurrentClipboardEdited.getValue()!=null)
        {
            // peekContent reads the flag without consuming the event, so observers still receive
            // it.
            if(_isCurrentClipboardEdited.getValue().peekContent())
            {
                _isCurrentClipboardEdited.setValue(new Event<>(false));
                _applyChanges.setValue(new Event<>(true));
            }
            else
                _isCurrentClipboardEdited.setValue(new Event<>(true));
        }
        else{
            _isCurrentClipboardEdited.setValue(new Event<>(true));
        }
    }

    /**
     * Ends editing without firing applyChanges, so the edits are dropped.
     */
    public void discardClipboardChanges(){
        _isCurrentClipboardEdited.setValue(new Event<>(false));
    }
}
