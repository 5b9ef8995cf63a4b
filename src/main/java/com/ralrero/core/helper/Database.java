package com.ralrero.core.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrero.core.Contants;

public class Database {

	/**
	 * Check if you have a Database
	 * 
	 * @return true if you have or false if do not have
	 */
	public static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(Contants.LINK_DATABASE, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does not exist yet
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	/**
	 * Create a database
	 * 
	 * @return true if success or false if fail
	 */
	public static boolean createDatabase() {
		SQLiteDatabase checkDB = SQLiteDatabase.openOrCreateDatabase(Contants.LINK_DATABASE, null);
		boolean isOpen = checkDB.isOpen();
		checkDB.close();
		return isOpen;
	}

	/**
	 * create new tables in Database
	 * 
	 * @return true if success or false if fail
	 */
	public static boolean createTableDatabase() {
		if (Contants.IS_DATABASE == false) {
			return false;
		} else {
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(Contants.LINK_DATABASE, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			checkDB.close();
			return true;
		}
	}

}
