package com.sydera.vvm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the manifest. The name is prefixed with the application id.
         */
        public static final String C2D_MESSAGE = "com.sydera.bluegrass.permission.C2D_MESSAGE";
    }
}
