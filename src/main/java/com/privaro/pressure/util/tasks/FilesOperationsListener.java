/*
 * Callbacks through which FileOperationsTasks reports a fetched file list, a plain success or an
 * integer error code.
 */
package com.privaro.pressure.util.tasks;

import java.io.File;
import java.util.List;

public interface FilesOperationsListener
{
    public void onFetchFilesListSucceed(List<String> filesList);

    public void onOperationError(int errorType);

    public void onOperationSucceed();

    public void onCopySucceed(String newFileName);

    public void onExportSucceed(File newFile);

}
