/*
 * Empty subclass that inherits androidx FileProvider's content-URI file sharing unchanged.
 */
package com.sydera.vvm.database;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{

}
