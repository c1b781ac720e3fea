package com.sydera.vvm;

/**
 * @brief This class is contains all the constants of Content Provider
 */
public class ContentProviderConstants {

    /**
     * Matches the application id. Must equal the authority declared for the provider in the
     * manifest.
     */
    public static final String AUTHORITY = "com.sydera.bluegrass";
}
