/*
 * Downloads a file from the URL given to execute() into the "update" folder of the app's external
 * files directory while a horizontal progress dialog is shown, then asks the system to open the
 * file as an APK. onPreExecute builds the dialog on the UI thread. doInBackground streams the
 * response body to disk and publishes percentages, which onProgressUpdate applies to the bar.
 * onPostExecute closes the dialog and either reports an error or starts the install intent. The
 * progressDialog field links these callbacks, and a null File from the background step is the only
 * failure signal that reaches onPostExecute.
 */
package com.jalreria.android.acquityam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK given to execute() into the "update" directory, then opens the installer.
 * A null result means the download failed.
 */
public class ApkUpdateTask extends AsyncTask<String, Integer, File> {

    /**
     * Used for the dialog and string resources on the UI thread, and for the files directory and
     * FileProvider lookup.
     */
    private final Context context;
    private ProgressDialog progressDialog;

    public ApkUpdateTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progress_downloadUpdate));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Back cannot close the dialog, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Any status other than 200 is logged and returns null, so onPostExecute shows the
            // download error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AMUtils.logError("[ApkUpdateTask] doInBackground HTTP " + connection.getResponseCode());
                return null;
            }
            File dir = new File(context.getExternalFilesDir(null), "update");
            if (!dir.exists())
                dir.mkdirs();
            String path = url.getPath();
            // The file name is the last segment of the URL path, without any query string; for
            // example "/dl/app-3.2.apk" gives "app-3.2.apk". FileOutputStream overwrites an
            // existing file of that name.
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            // getContentLength returns -1 when the server sends no length; then no progress is
            // published and the bar stays at 0.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 512000 of 1024000 bytes gives 50. done is a long, so done * 100
                    // cannot overflow for large files.
                    if (total > 0)
                        publishProgress((int) (done * 100 / total));
                }
            } finally {
                // Runs even when the copy throws; the exception then reaches the catch below.
                connection.disconnect();
            }
            return file;
        } catch (Exception e) {
            AMUtils.logError("[ApkUpdateTask] doInBackground " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDialog.dismiss();
        if (file == null) {
            MessageUtils.showErrorMessage(context, R.string.err_updateDownload);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared for the app whose paths cover the
            // update directory; otherwise getUriForFile throws and the catch below shows the
            // error.
            intent.setDataAndType(FileProvider.getUriForFile(context, "com.jalreria.android.acquityam.fileprovider", file),
                    "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK allows the start
            // when context is not an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AMUtils.logError("[ApkUpdateTask] onPostExecute " + e.getMessage());
            MessageUtils.showErrorMessage(context, R.string.err_updateDownload);
        }
    }
}
