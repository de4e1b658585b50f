package com.drarotro.easycapture.core.model.gateway.request;

/**
 * Body of a gateway message: the request fields live in the subclasses, the gateway answers with
 * a result or an error.
 */
public abstract class AGatewayBody<T> {

    /**
     * Result and error are independent fields; nothing here stops both, or neither, from being
     * set.
     */
    private T result;
    private String error;

    protected AGatewayBody(T pResult, String pError) {
        this.result = pResult;
        this.error = pError;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
