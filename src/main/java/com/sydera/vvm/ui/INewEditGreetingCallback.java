/*
 * Declares a single no-argument close() callback that implementers must provide.
 */
package com.sydera.vvm.ui;

public interface INewEditGreetingCallback
{
     void close();
}
