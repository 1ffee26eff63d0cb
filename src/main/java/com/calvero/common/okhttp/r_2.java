package com.calvero.common.okhttp;

import java.util.Map;

/**
 * The parameters of one CommonRequest.
 */
public class r_2 {
    private final Map<String, Object> params;

    public r_2(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> a() {
        return params;
    }
}
