/*
 * Wraps a parameter map for a CommonRequest; the map is kept by reference, so later changes by the
 * caller show through.
 */
package com.calvero.common.okhttp;

import java.util.Map;

/**
 * The parameters of one CommonRequest.
 */
public class CommonRequestParams {
    private final Map<String, Object> params;

    public CommonRequestParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
