/*
 * Callback given an HTTP status, or -1 for a network failure, that answers whether WebRequest
 * should retry.
 */
package com.sydera.vvm.webclientlibrary;

public interface IWebFailHandler {
    boolean webStatus(int status);
}
