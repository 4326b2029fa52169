/*
 * Shares three one-shot integer events, a result code, an access decision and an app-exit signal,
 * between components that use the same ViewModel. Each setter pushes into a SingleLiveEvent, and
 * each getter returns it as read-only LiveData.
 */
package com.drametia.clgsgdr.ViewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

public class SharedExitViewModel extends ViewModel {
    private final SingleLiveEvent<Integer> resultCode = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> allowAccess = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> appExit = new SingleLiveEvent<>();

    /**
     * Sends the enum's ordinal, so observers compare against 0 for RESULT_CANCELED and 1 for
     * RESULT_OK.
     */
    public void resultCode(ResultCodes value) {
        resultCode.setValue(value.ordinal());
    }

    public LiveData<Integer> getResultCode() {
        return resultCode;
    }

    public void setAllowAccess(int value) {
        allowAccess.setValue(value);
    }

    public LiveData<Integer> getAllowAccess() {
        return allowAccess;
    }

    public void setAppExit(int value) {
        appExit.setValue(value);
    }

    public LiveData<Integer> getAppExit() {
        return appExit;
    }
}
