/*
 * Empty View and Presenter interfaces that make up a login contract.
 */
package com.tormerex.sdk.login.presenter;

public interface BaseLoginContract {

    interface View {
    }

    interface Presenter {
    }
}
