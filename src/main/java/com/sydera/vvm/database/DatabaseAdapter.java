/*
 * Keeps one shared DatabaseAdapter that holds a writable SQLiteDatabase opened through
 * DatabaseHelper. The Context overload of getInstance builds and opens it once under the class
 * lock. The no-argument overload and setInstance only read and replace that static field and open
 * nothing.
 */
package com.sydera.vvm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAdapter {
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	
	private Context context;
	
	private static DatabaseAdapter instance;

	private DatabaseAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * adapter.
	 */
	public synchronized static DatabaseAdapter getInstance(Context context) {
		if(instance == null){
			instance = new DatabaseAdapter(context);
			
			instance.setDatabaseHelper(new DatabaseHelper(context));
			instance.setDatabase(instance.getDatabaseHelper().getWritableDatabase());
		}
		
		return instance;
	}
	
	/**
	 * Unsynchronized; returns null until the Context overload has run or setInstance has stored a
	 * value.
	 */
	public static DatabaseAdapter getInstance(){
		return instance;
	}
	
	public static void setInstance(DatabaseAdapter instance) {
		DatabaseAdapter.instance = instance;
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	public boolean isOpen() {
		if(database != null){
			return database.isOpen();
		}
		return false;
	}
	
	/**
	 * The static instance stays set afterward, so later getInstance calls return this adapter with
	 * its closed database.
	 */
	public void close(){
		database.close();
	}
}
