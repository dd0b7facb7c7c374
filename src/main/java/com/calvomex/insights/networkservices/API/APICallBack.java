package com.calvomex.insights.networkservices.API;

/**
 * Outcome of one APICalls request, reported exactly once: the response body on success, or an
 * error message (the HTTP reason phrase, or the transport failure's message).
 */
public interface APICallBack<T> {
    void onSuccess(T response);

    void onError(String errorMessage);
}
