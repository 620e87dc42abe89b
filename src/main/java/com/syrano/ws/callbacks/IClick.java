/*
 * Two-way result callback: succes with no data, or failed with an error message.
 */
package com.syrano.ws.callbacks;

public interface IClick {
    void succes();

    void failed(String errorMsg);
}
