/*
 * Mutable settings shared by the helpers. LINK_DATABASE and LINK_DATA_SDCARD have no default, so
 * they must be assigned before the database and file helpers read them.
 */
package com.ralrero.core;

public class Contants {
	public static int IO_BUFFER_SIZE = 4 * 1024;
	public static boolean IS_DATABASE = false;
	public static String DATABASE_NAME = "ralrero_comic.db";
	public static String LINK_DATABASE;
	public static String LINK_DATA_SDCARD;
	public static String folderPackage;
	public static String LINK_SERVER = "http://server.example/apps/comic/list.php";
	public static Class<?> activityBack = null;
}
