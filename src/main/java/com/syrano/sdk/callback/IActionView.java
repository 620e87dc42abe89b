/*
 * Callback through which an action view asks its owner to go back from it.
 */
package com.syrano.sdk.callback;

public interface IActionView {
    void goBackFromActionView();
}
