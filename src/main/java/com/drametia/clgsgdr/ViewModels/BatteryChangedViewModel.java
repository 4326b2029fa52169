/*
 * Passes two kinds of one-shot events between components: a battery state update and a changed
 * list of optimizable elements. Each setter pushes a value into its SingleLiveEvent, and each
 * getter returns that same object typed as read-only LiveData for observers.
 */
package com.drametia.clgsgdr.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.drametia.clgsgdr.chargingState.BatteryStateData;
import com.drametia.clgsgdr.optimizableElements.OptimizableElement;

import java.util.List;

public class BatteryChangedViewModel extends ViewModel {

    private final SingleLiveEvent<BatteryStateData> event = new SingleLiveEvent<>();
    private final SingleLiveEvent<List<OptimizableElement>> listChanged = new SingleLiveEvent<>();

    public void setBatteryChanged(BatteryStateData data) {
        event.setValue(data);
    }
    public LiveData<BatteryStateData> getBatteryChanged() {
        return event;
    }

    public void setListChanged(List<OptimizableElement> data) {
        listChanged.setValue(data);
    }
    public LiveData<List<OptimizableElement>> getOptimizableElementList() {
        return listChanged;
    }
}
