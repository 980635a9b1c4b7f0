/*
 * Downloads an APK from the URL in the launching intent's "url" extra into a fixed Merchant.apk
 * file, showing a horizontal progress dialog, then hands that file to the package installer.
 * onCreate chooses the storage directory and stores it in the shared path field. It deletes any
 * earlier copy and, when ConnectivityInfo.isConnectivityAvailable returns true, starts
 * DownloadFileFromURL. The task writes to the same path and returns it; onPostExecute then
 * dismisses the dialog and fires an ACTION_VIEW intent. Errors are reported through
 * MerchantAppUtils.sendException, and showError toasts a message and finishes the activity.
 */
package com.telvinia.snapmerchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvinia.snapmerchant.R;
import com.telvinia.snapmerchant.util.ConnectivityInfo;
import com.telvinia.snapmerchant.util.MerchantAppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class AppDownload extends Activity {
    /**
     * Directory chosen in onCreate; doInBackground and onPostExecute both build the APK file name
     * from it, so it must be set before the task is started.
     */
    String path = null;
    String dwnload_file_path;
    /**
     * Created in onPreExecute and then used on the UI thread by onProgressUpdate and
     * onPostExecute.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_app_download);

        // Turns off StrictMode's thread-policy checks for the thread running onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            dwnload_file_path = getIntent().getStringExtra("url");
            // External storage is used only when its state is exactly MEDIA_MOUNTED; otherwise the
            // file goes under the data directory.
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isSDPresent) {
                path = Environment.getExternalStorageDirectory().getPath();
            } else {
                path = Environment.getDataDirectory().getPath();
            }
            File file = new File(path + "/Merchant.apk");
            // Removes a copy left by an earlier run before the new download begins.
            if (file.exists()) {
                file.delete();
            }
            if (ConnectivityInfo.isConnectivityAvailable(this)) {
                new DownloadFileFromURL().execute(dwnload_file_path);
            } else {
                showError(getString(R.string.no_internet_connection));
                finish();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            MerchantAppUtils.sendException(e, AppDownload.this);
        }
    }

    /**
     * Posts to the UI thread so doInBackground can call it from its worker thread; the toast is
     * shown and the activity finishes in the same runnable.
     */
    void showError(final String err) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AppDownload.this, err, Toast.LENGTH_LONG).show();
                finish();
            }

        });
    }

    /**
     * Type parameters: the URL string in, the percentage as text for progress, and the saved file
     * path (or null on failure) as the result.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AppDownload.this);
            progressDialog.setMessage("Downloading Merchant app. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // The percentage published below is computed against this reported length.
                int lenghtOfFile = connection.getContentLength();
                // Both streams close even when the read or write fails; the input is the
                // connection's own, so closing it releases the connection.
                try (InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                     OutputStream output = new FileOutputStream(path + "/Merchant.apk")) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Example: 512000 of 1024000 bytes gives 51200000 / 1024000 = 50, sent as
                        // "50"; total is a long, so total * 100 is computed in long arithmetic.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                // Only a finished download is handed to the installer.
                return path + "/Merchant.apk";
            } catch (UnknownHostException e) {
                showError("Unknownhost " + e);
                MerchantAppUtils.sendException(e, AppDownload.this);
            } catch (FileNotFoundException e) {
                showError("File Not Found " + e);
                MerchantAppUtils.sendException(e, AppDownload.this);
            } catch (MalformedURLException e) {
                showError("Error : MalformedURLException " + e);
                MerchantAppUtils.sendException(e, AppDownload.this);
                e.printStackTrace();
            } catch (IOException e) {
                showError("Error : IOException " + e);
                MerchantAppUtils.sendException(e, AppDownload.this);
                e.printStackTrace();
            } catch (Exception e) {
                showError("Error : Please check your internet connection " + e);
                MerchantAppUtils.sendException(e, AppDownload.this);
            }

            // Reached only after one of the catch blocks; the null tells onPostExecute not to
            // launch the installer.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Parses back the percentage string built by publishProgress.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // null: the download failed, and showError has told the user.
                if (file_url == null)
                    return;
                // ACTION_VIEW with the package-archive MIME type opens the downloaded file, at the
                // same path doInBackground wrote, for installation; the activity finishes once the
                // intent is sent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.fromFile(new File(path + "/Merchant.apk")),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                MerchantAppUtils.sendException(e, AppDownload.this);
            }
        }
    }
}
