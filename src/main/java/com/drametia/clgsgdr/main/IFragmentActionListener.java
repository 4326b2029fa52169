/*
 * Single-method contract for handing a StartupAction to an implementing fragment.
 */
package com.drametia.clgsgdr.main;

public interface IFragmentActionListener {
    void setStartupAction(StartupAction action);
}
