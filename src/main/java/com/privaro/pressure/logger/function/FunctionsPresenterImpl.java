/*
 * Drives the function menu for one logger record. bind picks which menu to show from whether the
 * fragment arguments carry a "log" name, and groupClick maps the tapped label to a download, save,
 * send, export or remove action. Send, and export on platforms before KitKat, first run a CSV
 * export task whose listener continues the flow. Export from KitKat on opens a document picker and
 * finishes in onActivityResult, which copies the log to the chosen document. mLogName is set in
 * bind and read through getLogPath by every action, so bind must run before any menu action.
 */
package com.privaro.pressure.logger.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.privaro.pressure.Config;
import com.privaro.pressure.R;
import com.privaro.pressure.adapters.TwoLevelMenuAdapter;
import com.privaro.pressure.csv.write.CSVDataExportListener;
import com.privaro.pressure.csv.write.CSVDataExportTask;
import com.privaro.pressure.logger.BaseLoggerPresenter;
import com.privaro.pressure.logger.interfaces.LoggerView;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.LanguageUtils;
import com.privaro.pressure.util.tasks.FileOperationsTasks;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class FunctionsPresenterImpl extends BaseLoggerPresenter {

    /**
     * Temporary CSV made for sending. It is kept until the chooser returns, so that
     * onActivityResult can delete it.
     */
    private File mExportFile;
    /**
     * These request codes let onActivityResult tell the share chooser's result apart from the
     * document picker's.
     */
    private static final int REQUEST_CODE_SEND_FILE = 2000;
    private static final int REQUEST_CODE_EXPORT_FILE = 2001;
    /**
     * Holds the name of the saved log shown on this screen, or null when the screen is for the
     * main log.
     */
    private String mLogName;

    FunctionsPresenterImpl(LoggerView view) {
        super(view);
    }

    @Override
    public void bind(Context context) {
        // A missing "log" argument yields null. That selects the customized menu and makes
        // getLogPath fall back to the main log file.
        mLogName = ((Fragment) mView).getArguments().getString("log", null);
        String[] menuArray = (mLogName == null) ?
                context.getResources().getStringArray(R.array.function_logger_customized) :
                context.getResources().getStringArray(R.array.function_logger_saved);
        mView.showGroups(Arrays.asList(menuArray));
    }

    @Override
    public void groupClick(TwoLevelMenuAdapter adapter, int position) {
        // Dispatch goes by the label's index in the full list, not by the tapped row, because the
        // two menus from bind may place labels in different rows. For example, a label at index 3
        // of the full list runs exportLog whatever row it sits in. An unknown label gives -1 and
        // falls to default.
        List<String> allMenuArr =
                Arrays.asList(mView.getContext().getResources().getStringArray(R.array.function_logger_all));
        switch (allMenuArr.indexOf(adapter.getGroup(position))) {
            case 0:
                // The dialog appears at once, but the download is handed to queueOperation instead
                // of being run here.
                mView.showHoldDeviceDialog();
                queueOperation(new Runnable() {
                    @Override
                    public void run() {
                        downloadData();
                    }
                });
                break;
            case 1:
                saveLog();
                break;
            case 2:
                sendLog();
                break;
            case 3:
                exportLog();
                break;
            case 4:
                removeLog();
                break;
            default:
                break;
        }
    }

    private String getLogPath() {
        // Opening the screen without a "log" argument makes every action here use
        // Config.SAVED_MAIN_LOG_FILE_NAME.
        return mLogName == null ? Config.SAVED_MAIN_LOG_FILE_NAME : mLogName;
    }

    private void sendLog() {
        // The log is exported to a CSV file first, and sharing starts only once the task reports
        // success.
        new CSVDataExportTask(mView.getContext(), getLogPath(), new CSVDataExportListener() {
            @Override
            public void onExportSucceed(File file) {
                mExportFile = file;
                Log.d("FUNC", "Send file " + file.getAbsolutePath());

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("vnd.android.cursor.dir/email");
                // Read permission lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String applicationId
                        = mView.getContext().getApplicationContext().getPackageName();
                // The authority is the package name plus ".fileProvider", which has to match the
                // provider the app declares.
                Uri fileUri = FileProvider.getUriForFile(mView.getContext(),
                            applicationId + ".fileProvider",
                            file);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);

                // On Android P and later, the data and MIME type are also set from the content
                // URI, replacing the type set above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.setDataAndType(fileUri,
                            mView.getContext().getContentResolver().getType(fileUri));
                }

                ((Fragment) mView).startActivityForResult(Intent.createChooser(intent,
                        mView.getContext().getString(R.string.function_menu_send_log)),
                        REQUEST_CODE_SEND_FILE);
            }

            @Override
            public void onExportFailed(Throwable throwable) {
                // On a failed export the error message is shown and the screen closes without
                // sharing.
                mView.showMessage(throwable.getMessage());
                mView.returnToPreviousScreen();
            }
        }).execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The send branch ignores resultCode, so the temporary file is deleted and the screen
        // closes even when the chooser was cancelled.
        if (requestCode == REQUEST_CODE_SEND_FILE) {
            if (mExportFile != null) {
                mExportFile.delete();
                mExportFile = null;
            }
            mView.returnToPreviousScreen();
        } else if (requestCode == REQUEST_CODE_EXPORT_FILE && resultCode == Activity.RESULT_OK) {
            FileOperationsTasks.copyForExport(mView.getContext().getApplicationContext(), getLogPath(), data.getData(),this);
        }
    }

    /**
     * Asks the system picker to create a CSV named after the current local date, starting at
     * initialLocation. The answer comes back through REQUEST_CODE_EXPORT_FILE.
     */
    private void createFile(URI initialLocation) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, LanguageUtils.generateLocalDate() + ".csv");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialLocation);

        ((Fragment) mView).startActivityForResult(intent, REQUEST_CODE_EXPORT_FILE);
    }


    /**
     * Copies the main log, never mLogName, into the logs folder under a date-based name, with this
     * presenter as listener.
     */
    private void saveLog() {
        FileOperationsTasks.copy(mView.getContext().getApplicationContext(), Config.SAVED_MAIN_LOG_FILE_NAME,
                "/logs/" + LanguageUtils.generateLocalDate() + ".csv", this);
    }

    private void exportLog() {
        // From KitKat on, the user picks the target, starting in the app's external documents
        // folder. Earlier versions only run the export task and treat its success as the
        // operation's success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            createFile(mView.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toURI());
        } else {
            new CSVDataExportTask(mView.getContext(), getLogPath(), new CSVDataExportListener() {
                @Override
                public void onExportSucceed(File ignored) {
                    onOperationSucceed();
                }

                @Override
                public void onExportFailed(Throwable throwable) {
                    mView.showMessage(throwable.getMessage());
                    mView.returnToPreviousScreen();
                }
            }).execute();
        }
    }

    private void removeLog() {
        // With the log deleted, this screen has nothing left to show, so it goes back to the home
        // screen rather than the previous one.
        FileUtils.removeFile(mView.getContext(), getLogPath());
        mView.returnToHomeScreen();
    }

    /**
     * Does nothing, because the send and export flows pass their own listeners to
     * CSVDataExportTask.
     */
    @Override
    public void onExportSucceed(File ignored) {

    }

    /**
     * Each operation and transfer callback below keeps the base handling and then leaves this
     * screen.
     */
    @Override
    public void onOperationSucceed() {
        super.onOperationSucceed();
        mView.returnToPreviousScreen();
    }

    @Override
    public void onOperationError(int code) {
        super.onOperationError(code);
        mView.returnToPreviousScreen();
    }

    @Override
    public void onTransferSucceed() {
        super.onTransferSucceed();
        mView.returnToPreviousScreen();
    }

    @Override
    public void onTransferFailed(int code) {
        super.onTransferFailed(code);
        mView.returnToPreviousScreen();
    }
}
