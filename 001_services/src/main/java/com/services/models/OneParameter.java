/*
 * Immutable serializable holder for one value, sent as the sleep request body and unwrapped by the
 * resource.
 */
package com.services.models;

import java.io.Serializable;

public class OneParameter implements Serializable {

    private static final long serialVersionUID = 4895899556321958921L;
    private final Object one;

    public OneParameter(final Object one) {
        this.one = one;
    }

    public Object getOne() {
        return this.one;
    }

}
