/*
 * Callbacks FragmentWrapper fires from onAttach and onDetach.
 */
package com.drametia.clgsgdr.fragmentWrapper;

public interface IFragmentWrapperListener
{
    void onFragmentAttached(String fragmentTag);
    /**
     * cleaningComplete is true once a clean pass finished without being interrupted.
     */
    void onFragmentDetached(String fragmentTag, boolean cleaningComplete);
}
