/*
 * Keeps one plain Object per TYPE value, created on first request, so repeated lookups of the same
 * key return the same instance.
 */
package com.drarotro.easycapture.context;

import java.util.HashMap;

public class TokenAccessContext {
    private HashMap<TYPE, Object> tokenAccessContextMap;

    public enum TYPE {
        SecureFile,
        UpdateTemplate
    }

    public HashMap<TYPE, Object> getTokenAccessContextMap() {
        return tokenAccessContextMap;
    }

    public void setTokenAccessContextMap(HashMap<TYPE, Object> tokenAccessContextMap) {
        this.tokenAccessContextMap = tokenAccessContextMap;
    }

    /**
     * Synchronized so that concurrent first calls for one key cannot each create their own
     * instance.
     */
    @SuppressWarnings("CheckStyle")
    public synchronized Object getFromType(TYPE pType) {
        // The map starts null, and the setter may store null.
        if (tokenAccessContextMap == null) {
            tokenAccessContextMap = new HashMap<TYPE, Object>();
        }

        return tokenAccessContextMap.computeIfAbsent(pType, k -> new Object());
    }

}
