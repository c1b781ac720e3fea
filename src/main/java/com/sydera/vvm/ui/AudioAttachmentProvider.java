/*
 * Serves read-only file descriptors for files in the app's cache directory to other components,
 * addressed by content URIs under one authority. onCreate must run first to build the matcher.
 * openFile then takes the URI's last path segment as a file name in the cache directory and opens
 * it.
 */
package com.sydera.vvm.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sydera.vvm.GenericLogger;

import java.io.File;
import java.io.FileNotFoundException;

public class AudioAttachmentProvider extends ContentProvider {
	
	public final static String aAUTHORITY = "com.sydera.bluegrass.ui.AudioAttachmentProvider";
	private static final GenericLogger logger = GenericLogger.getLogger(AudioAttachmentProvider.class);
	private UriMatcher uriMatcher;
	private final int URI_MATCHED = 0x1;

	/**
	 * Initialize your content provider on startup.
	 */
	@Override
	public boolean onCreate() {
	    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    // The "*" pattern matches any single path segment. A URI with one segment after the
	    // authority matches, while one with two segments does not and is rejected below.
	    uriMatcher.addURI(aAUTHORITY, "*", URI_MATCHED);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
	    logger.d("Called with uri: '" + uri +"'."+ uri.getLastPathSegment());
	 
	    if(uriMatcher.match(uri) == URI_MATCHED) {
	    	// only the plain file name is used, so the path cannot leave the cache directory
	    	String filepath = getContext().getCacheDir()+File.separator+new File(uri.getLastPathSegment()).getName();
	    	logger.d("file to be shared via content provider is - "+filepath);
	        // The mode argument is ignored, so files always open read-only. A missing file makes
	        // open throw FileNotFoundException.
	        return ParcelFileDescriptor.open(new File(filepath),
	            ParcelFileDescriptor.MODE_READ_ONLY);
	    }
	 
	    logger.d("Unsupported uri: '" + uri + "'.");
	    // Unmatched URIs end here, including any under another authority.
	    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
}
