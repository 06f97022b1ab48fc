/*
 * Implements every FilesOperationsListener callback with an empty body, so a subclass overrides
 * only the callbacks it needs.
 */
package com.privaro.pressure.util.tasks;

import java.io.File;
import java.util.List;

public class FileOperationsListenerAdapter implements FilesOperationsListener
{

    @Override
    public void onFetchFilesListSucceed(List<String> filesList)
    {

    }

    @Override
    public void onOperationError(int errorType)
    {

    }

    @Override
    public void onOperationSucceed()
    {
    }

    @Override
    public void onCopySucceed(String newFileName)
    {

    }

    @Override
    public void onExportSucceed(File newFile)
    {

    }
}
