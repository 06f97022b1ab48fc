package com.privaro.pressure.util;

/**
 * Error codes that can be returned from file operations.
 */
public class FileOperationsError
{
    /**
     * Zero means success and any other value is a failure code.
     */
    public static final int OK = 0;
    public static final int COMMON_ERROR = 1;
    public static final int FILE_ALREADY_EXISTS = 2;
    public static final int FILE_NOT_FOUND = 3;
    public static final int FILE_NOT_COMPATIBLE = 4;
}
