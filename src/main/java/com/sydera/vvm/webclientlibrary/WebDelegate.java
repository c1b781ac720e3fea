/*
 * Receives the result bundle of a WebRequest background fetch, first on the worker thread, then
 * after the task completes.
 */
package com.sydera.vvm.webclientlibrary;

import android.os.Bundle;

public interface WebDelegate {
    void workThreadProcess(Bundle bundle);
    void postProcess(Bundle bundle);
}
