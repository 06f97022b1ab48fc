/*
 * Reads and writes files under one app folder on external storage, with every name given relative
 * to it. Saving and copying create missing parent folders first. Every copy runs through one
 * buffered stream loop, whether it comes from a file or an app asset or goes to a document the
 * user picked. Failures come back as null or false, or as FileOperationsError codes for removing,
 * renaming and copying assets. The suffix in Config that getTempDiffFileName appends is the one
 * the listing uses to leave temp files out.
 */
package com.privaro.pressure.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.privaro.pressure.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the app's folder on external storage. File names are relative to that folder,
 * such as "main.csv" or "sets/a.csv".
 */
public class FileUtils {

    public static File getExternalFolder(Context context) {
        // Always under the shared external storage directory, in the folder named by
        // Config.SAVED_DIR_NAME.
        return new File(Environment.getExternalStorageDirectory(), Config.SAVED_DIR_NAME);
    }

    /**
     * Names of the files in a subfolder such as "/sets", as "sets/a.csv", sorted. The temporary
     * diff and copy files that live beside the sets are left out.
     */
    public static List<String> getListFileNames(Context context, String subFolderName) {
        List<String> names = new ArrayList<>();
        // list returns null when the folder does not exist or cannot be read, which gives an empty
        // list.
        String[] files = new File(getExternalFolder(context), subFolderName).list();
        if (files == null) {
            return names;
        }
        // Sorting the bare names keeps the result in name order.
        Arrays.sort(files);
        // A leading slash is dropped, so "/sets" and "sets" both give names such as "sets/a.csv".
        String folder = subFolderName.replaceFirst("^/", "");
        for (String name : files) {
            // Subfolders are skipped, and so are names ending in either temp suffix.
            if (new File(getExternalFolder(context), folder + "/" + name).isFile()
                    && !name.endsWith(Config.SAVED_TMP_CSV_FILE_NAME) && !name.endsWith(Config.SAVED_TMP_COPY_FILE_NAME)) {
                names.add(folder + "/" + name);
            }
        }
        return names;
    }

    /**
     * Writes the text to the file, creating its folders. Returns null when it cannot be written.
     */
    public static File createDirectoryAndSaveFile(Context context, String fileName, String text) {
        File file = new File(getExternalFolder(context), fileName);
        // The file is built with a parent, so getParentFile is not null even for a name with no
        // folder part.
        file.getParentFile().mkdirs();
        // An existing file is replaced, because FileOutputStream truncates it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File createDirectoryAndSaveFile(Context context, String subFolderName, String fileName, String text) {
        return createDirectoryAndSaveFile(context, subFolderName + "/" + fileName, text);
    }

    /**
     * Returns the new name, or null when the source is missing or the copy fails.
     */
    public static String copyFile(Context context, String fileName, String newFileName) {
        File source = new File(getExternalFolder(context), fileName);
        File dest = new File(getExternalFolder(context), newFileName);
        // Checked before dest is opened, so a missing source never leaves an empty dest file
        // behind.
        if (!source.isFile()) {
            return null;
        }
        dest.getParentFile().mkdirs();
        // An existing dest is overwritten.
        try (OutputStream out = new FileOutputStream(dest)) {
            copy(source, out);
            return newFileName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the file into the export folder under the last part of dest.
     */
    public static File copyFileForExport(Context context, String fileName, String dest) {
        // Only the last name of dest is kept: "x/y/b.csv" is exported as EXPORT_SUBFOLDER_NAME +
        // "/b.csv".
        String exportName = Config.EXPORT_SUBFOLDER_NAME + "/" + new File(dest).getName();
        // Returns the exported file, or null when the copy failed.
        return copyFile(context, fileName, exportName) == null ? null : new File(getExternalFolder(context), exportName);
    }

    /**
     * Copies the file to a document the user picked.
     */
    public static boolean copyFileForExport(Context context, String fileName, Uri dest) {
        try (OutputStream out = context.getContentResolver().openOutputStream(dest)) {
            // A null stream from the resolver and a missing source file both give false.
            return out != null && copy(new File(getExternalFolder(context), fileName), out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int removeFile(Context context, String fileName) {
        File file = new File(getExternalFolder(context), fileName);
        // A missing file is reported apart from a failed delete.
        if (!file.exists()) {
            return FileOperationsError.FILE_NOT_FOUND;
        }
        return file.delete() ? FileOperationsError.OK : FileOperationsError.COMMON_ERROR;
    }

    public static int renameFile(Context context, String fileName, String newFileName) {
        File file = new File(getExternalFolder(context), fileName);
        File dest = new File(getExternalFolder(context), newFileName);
        if (!file.exists()) {
            return FileOperationsError.FILE_NOT_FOUND;
        }
        // Renaming never overwrites: an existing target is refused before renameTo is called.
        if (dest.exists()) {
            return FileOperationsError.FILE_ALREADY_EXISTS;
        }
        return file.renameTo(dest) ? FileOperationsError.OK : FileOperationsError.COMMON_ERROR;
    }

    /**
     * "sets/a.csv" gives "sets/a_temp$.csv", the file that holds the set's pending changes.
     */
    public static String getTempDiffFileName(String fileName) {
        // A dot counts only after the last slash: "sets.v1/a" has no extension, so the suffix goes
        // after the whole name.
        int dot = fileName.lastIndexOf(".");
        return (dot > fileName.lastIndexOf("/") ? fileName.substring(0, dot) : fileName) + Config.SAVED_TMP_CSV_FILE_NAME;
    }

    /**
     * "sets/a.csv" gives "a".
     */
    public static String removeFilePathAndExtension(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf("/") + 1);
        int dot = name.lastIndexOf(".");
        // dot > 0 keeps a leading dot, so ".csv" stays ".csv", while "a.b.csv" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Hex MD5 of the stream's content; the stream is closed.
     */
    public static String calculateMD5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // BigInteger drops leading zeros, and %032x pads them back, so a digest starting with
            // 00 0f still gives "000f" and 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms. The checked exception
            // is wrapped so callers only handle IOException.
            throw new IOException(e);
        } finally {
            // Closed even when reading fails.
            in.close();
        }
    }

    /**
     * Copies an asset to dest, a name without extension, as a .csv file. Returns a
     * FileOperationsError code.
     */
    public static int copyAsset(Context context, String assetName, String dest) {
        // dest gets ".csv" added, so "sets/a" becomes "sets/a.csv".
        File file = new File(getExternalFolder(context), dest + ".csv");
        file.getParentFile().mkdirs();
        // Both streams close on every path. A missing asset throws from open and gives
        // COMMON_ERROR.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return FileOperationsError.OK;
        } catch (IOException e) {
            e.printStackTrace();
            return FileOperationsError.COMMON_ERROR;
        }
    }

    private static boolean copy(File source, OutputStream out) throws IOException {
        // A missing source returns false without writing to out.
        if (!source.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source)) {
            copy(in, out);
        }
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the bytes actually read are written from the 8 KB buffer.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
