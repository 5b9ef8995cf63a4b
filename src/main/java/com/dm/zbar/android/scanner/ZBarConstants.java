/*
 * String key names for passing scanner results, result type, scan modes, errors and a merchant id;
 * each value equals its constant's name.
 */
package com.dm.zbar.android.scanner;

public interface ZBarConstants {

    public static final String ERROR_INFO = "ERROR_INFO";
    
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String SCAN_MERCHANT_ID = "SCAN_MERCHANT_ID";
}
