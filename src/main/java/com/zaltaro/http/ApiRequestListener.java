/*
 * Receives either an API result object or an integer error type.
 */
package com.zaltaro.http;

public interface ApiRequestListener {
    public void onSuccess(Object param);
    public void onError(int errType);
}
