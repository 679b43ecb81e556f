/*
 * Holds one permission-name string constant in a nested class so code can refer to it by field
 * instead of repeating the literal.
 */
package com.melvodor.lobi.sdk.rec;

public final class Manifest {
    public static final class permission { 
        /**
         * Permission for Google cloud messaging.
         */
        public static final String C2D_MESSAGE = "jp.co.zenledex.drif.permission.C2D_MESSAGE";
    } 
}
