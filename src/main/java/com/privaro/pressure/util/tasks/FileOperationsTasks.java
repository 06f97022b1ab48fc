/*
 * Runs file operations from FileUtils on a background thread and reports their outcome to a
 * FilesOperationsListener on the Android main thread. Each method wraps one FileUtils call in an
 * RxJava Single, subscribed on the io scheduler and observed on the main thread. A failure travels
 * as a Throwable whose message is the decimal FileOperationsError code. The subscriber's onError
 * parses that message back into an int, and falls back to COMMON_ERROR when it is not numeric.
 * Every method returns at once, and results arrive later through the listener.
 */
package com.privaro.pressure.util.tasks;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;

import com.privaro.pressure.Config;
import com.privaro.pressure.util.FileOperationsError;
import com.privaro.pressure.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds only static methods and no fields, so each call's state lives in its captured final
 * parameters and nothing is shared between calls.
 */
public class FileOperationsTasks
{
    /**
     * Gets the names via FileUtils.getListFileNames on an io thread and hands the list to
     * onFetchFilesListSucceed on the main thread.
     */
    public static void fetchFilesList(final Context context, final String subFolderName, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<List<String>>()
        {
            @Override
            public void call(final SingleSubscriber<? super List<String>> subscriber)
            {
                subscriber.onSuccess(FileUtils.getListFileNames(context, subFolderName));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<String>>()
                {
                    @Override
                    public void onSuccess(List<String> value)
                    {
                        listener.onFetchFilesListSucceed(value);
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        // Every failure on this path is reported as COMMON_ERROR, because no
                        // specific code is produced here.
                        listener.onOperationError(FileOperationsError.COMMON_ERROR);
                    }
                });
    }


    /**
     * FileUtils.renameFile returns a FileOperationsError code, and any code other than OK reaches
     * onOperationError unchanged.
     */
    public static void changeFileName(final Context context, final String oldFileName, final String newFileName, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<String>()
        {
            @Override
            public void call(final SingleSubscriber<? super String> subscriber)
            {
                int resultCode = FileUtils.renameFile(context, oldFileName, newFileName);

                if (resultCode == FileOperationsError.OK)
                {
                    // The emitted name is ignored by the subscriber below, and the listener only
                    // receives onOperationSucceed.
                    subscriber.onSuccess(newFileName);
                } else
                {
                    // Encodes the code as the exception message, so a result code of 3 becomes the
                    // message "3", which onError turns back into 3.
                    subscriber.onError(new Throwable(Integer.toString(resultCode)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>()
                {
                    @Override
                    public void onSuccess(String value)
                    {
                        listener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        // A numeric message came from this class and is parsed back into the
                        // original code. Any other message, such as one from an unexpected
                        // exception, maps to COMMON_ERROR.
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }

                    }
                });
    }


    /**
     * Copies oldFileName to the destination Uri for export. FileUtils.copyFileForExport returns
     * only true or false here, so every failure is reported as FILE_NOT_FOUND whatever its cause.
     */
    public static void copyForExport(final Context context, final String oldFileName, final Uri newFileUri, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<File>()
        {
            @Override
            public void call(final SingleSubscriber<? super File> subscriber)
            {
                if (FileUtils.copyFileForExport(context, oldFileName, newFileUri))
                {
                    // Succeeds with a null File because this overload has no file to hand on, and
                    // the subscriber ignores the value.
                    subscriber.onSuccess(null);
                } else
                {
                    subscriber.onError(new Throwable(Integer.toString(FileOperationsError.FILE_NOT_FOUND)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<File>()
                {
                    @Override
                    public void onSuccess(File value)
                    {
                        listener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }
                    }
                });

    }

    /**
     * Works like the Uri overload but writes to a named file. A null result from
     * FileUtils.copyFileForExport means failure and is reported as FILE_NOT_FOUND.
     */
    public static void copyForExport(final Context context, final String oldFileName, final String newFileName, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<File>()
        {
            @Override
            public void call(final SingleSubscriber<? super File> subscriber)
            {
                File newFile = FileUtils.copyFileForExport(context, oldFileName, newFileName);
                if (newFile != null)
                {
                    subscriber.onSuccess(newFile);
                } else
                {
                    subscriber.onError(new Throwable(Integer.toString(FileOperationsError.FILE_NOT_FOUND)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<File>()
                {
                    @Override
                    public void onSuccess(File value)
                    {
                        // The copied File is not passed to the listener, so callers learn only
                        // that the operation succeeded.
                        listener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }
                    }
                });

    }

    /**
     * A null return from FileUtils.copyFile counts as failure and is reported as FILE_NOT_FOUND,
     * while success is reported through onOperationSucceed.
     */
    public static void copy(final Context context, final String oldFileName, final String newFileName, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<String>()
        {
            @Override
            public void call(final SingleSubscriber<? super String> subscriber)
            {
                if (FileUtils.copyFile(context, oldFileName, newFileName) != null)
                {
                    subscriber.onSuccess(newFileName);
                } else
                {
                    subscriber.onError(new Throwable(Integer.toString(FileOperationsError.FILE_NOT_FOUND)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<String>()
                {
                    @Override
                    public void onSuccess(String value)
                    {
                        listener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }
                    }
                });

    }

    /**
     * Like changeFileName, it forwards the FileOperationsError code from FileUtils.removeFile. OK
     * means success, and any other code reaches onOperationError unchanged.
     */
    public static void removeFile(final Context context, final String fileToDelete, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<Integer>()
        {
            @Override
            public void call(final SingleSubscriber<? super Integer> subscriber)
            {
                int resultCode = FileUtils.removeFile(context, fileToDelete);
                if (resultCode == FileOperationsError.OK)
                {
                    subscriber.onSuccess(resultCode);
                } else
                {
                    subscriber.onError(new Throwable(Integer.toString(resultCode)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Integer>()
                {
                    @Override
                    public void onSuccess(Integer value)
                    {
                        listener.onOperationSucceed();
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }
                    }
                });

    }

    /**
     * Copies the .csv files found at the top level of the app's assets into toFolderPath, unless
     * the folder already holds the same files with matching MD5 digests. After each successful
     * copy it re-lists toFolderPath and posts that list to onFetchFilesListSucceed on the main
     * thread, so the listener can be called once per copied file. call() never signals success on
     * the Single, so those lists never arrive through its onSuccess.
     */
    public static void copyAssetsFilesPack(final Context context, final String toFolderPath, final FilesOperationsListener listener)
    {

        Single.create(new Single.OnSubscribe<List<String>>()
        {
            @Override
            public void call(final SingleSubscriber<? super List<String>> subscriber)
            {


                // A Handler on the main looper lets the io thread deliver list updates on the main
                // thread without going through the Single.
                Handler handler = new Handler(context.getMainLooper());
                try
                {
                    AssetManager assestManager = context.getAssets();
                    // An empty path lists only the top level of the assets, not their subfolders.
                    String[] assetsFileList = assestManager.list("");

                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before the filter below removes entries.
                    List<String> assetsFileListClean = new ArrayList<>(Arrays.asList(assetsFileList));
                    List<String> assetsFileDirectoryList = FileUtils.getListFileNames(context, toFolderPath);

                    final Iterator<String> iterator = assetsFileListClean.iterator();

                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // filtering. A name is kept if it contains ".csv" anywhere, not only at the
                    // end.
                    while (iterator.hasNext())
                    {
                        String f = iterator.next();
                        if (!f.contains(".csv"))
                        {
                            iterator.remove();
                        }
                    }

                    List<String> assetsToFileDirectoryList = new ArrayList<>(assetsFileDirectoryList.size());
                    for (String s : assetsFileDirectoryList)
                    {
                        // Strips the templates subfolder name, with all its slashes removed and
                        // one slash appended, so folder entries can be compared with bare asset
                        // names. For example, if that name were "/t/", the entry "t/a.csv" would
                        // become "a.csv".
                        assetsToFileDirectoryList.add(s.replace(Config.TEMPLATES_SUBFOLDER_NAME.replace("/", "") + "/", ""));
                    }
                    // Skip copying when the same files are already present with identical content
                    if (assetsFileListClean.equals(assetsToFileDirectoryList))
                    {
                        AssetManager assetManager = context.getAssets();
                        boolean assetsEquals = true;
                        // List.equals needs the same names in the same order, so index i pairs
                        // each asset with the folder entry at the same position. The folder file
                        // is opened by its unstripped name under FileUtils.getExternalFolder.
                        for (int i = 0; i < assetsFileListClean.size(); ++i)
                        {
                            String assetsFileMD5 = FileUtils.calculateMD5(assetManager.open(assetsFileListClean.get(i)));
                            String dataFileMD5 = FileUtils.calculateMD5(new FileInputStream(new File(FileUtils.getExternalFolder(context), assetsFileDirectoryList.get(i))));
                            // The first digest mismatch stops the comparison, and then every .csv
                            // asset is copied again.
                            if (!assetsFileMD5.equals(dataFileMD5))
                            {
                                assetsEquals = false;
                                break;
                            }
                        }

                        if (assetsEquals)
                        {
                            // Returning here emits neither success nor error, so the listener gets
                            // no callback when nothing needs copying.
                            return;
                        }
                    }

                    for (String currentFileName : assetsFileListClean)
                    {


                        // Each target name is toFolderPath, a slash, and the asset name after
                        // FileUtils.removeFilePathAndExtension.
                        String newFileName = toFolderPath + "/" + FileUtils.removeFilePathAndExtension(currentFileName);

                        int resultCode = FileUtils.copyAsset(context, currentFileName, newFileName);
                        if (resultCode == FileOperationsError.OK)
                        {

                            // Re-lists the folder after each successful copy, so each posted list
                            // holds the files copied so far plus any that were already there.
                            final List<String> templatesFileList = FileUtils.getListFileNames(context, toFolderPath);
                            handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    listener.onFetchFilesListSucceed(templatesFileList);
                                }
                            });

                        } else
                        {
                            // A failed copy signals an error, but the loop keeps going, so later
                            // assets are still copied and can still post list updates.
                            subscriber.onError(new Throwable(Integer.toString(resultCode)));
                        }

                    }

                } catch (IOException e)
                {
                    // An IOException while listing, hashing or copying ends the task here, and the
                    // listener gets COMMON_ERROR.
                    e.printStackTrace();
                    subscriber.onError(new Throwable(Integer.toString(FileOperationsError.COMMON_ERROR)));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<String>>()
                {
                    @Override
                    public void onSuccess(List<String> value)
                    {
                        listener.onFetchFilesListSucceed(value);
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        String errorMessage = error.getMessage();
                        if (errorMessage.matches("\\d+(?:\\.\\d+)?"))
                        {
                            listener.onOperationError(Integer.valueOf(errorMessage));
                        } else
                        {
                            listener.onOperationError(FileOperationsError.COMMON_ERROR);
                        }
                    }
                });
    }
}
