/*
 * Checks a web directory listing for a newer build of the app and offers to install it.
 * downloadLastVersion clears the shared static list, then fetches the page on a worker thread that
 * fills the list through parseHtmlResponse. A second thread waits for that worker and posts the
 * result step to the main thread. There findLastVersion picks the highest listed version, and if
 * it ranks above the installed versionName the user is asked before ApkUpdateTask downloads that
 * file.
 */
package com.jalreria.android.acquityam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.MessageUtils;
import com.jalreria.android.acquityam.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionUpdater {

    /**
     * Listed files are named with this prefix, a dotted number and .apk; cutting the prefix and
     * the extension leaves the version text.
     */
    private static final String VERSION_PREFIX = "JalreriaAM_V";
    /**
     * Can be set through the acquityam.updateUrl system property, and file names are appended to
     * it directly, so it must end with a slash.
     */
    private static final String VERSION_DIR_URL = System.getProperty("acquityam.updateUrl", "https://downloads.example/android/");

    private String fileName;
    private Date dateRelease;

    /**
     * Static state: emptied at the start of each check, filled by parseHtmlResponse on the worker
     * and read by findLastVersion once that worker has been joined.
     */
    private static final ArrayList<VersionUpdater> allVersion = new ArrayList<>();

    public static void downloadLastVersion(Context context) {
        // Returns before the dialog is created, so no progress dialog is opened when there is no
        // network.
        if (NetworkUtils.isNetworkUnavailable(context)) {
            MessageUtils.showErrorMessage(context, R.string.err_noInternetConnection);
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progress_getVersion));
        // It cannot be cancelled and is dismissed only in the worker's finally block, whether the
        // fetch succeeds, gets another status code or throws.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The worker thread can't create a dialog: its errors are shown on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread backgroundThread = new Thread(() -> {
            try {
                URL url = new URL(VERSION_DIR_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        String line;

                        while ((line = reader.readLine()) != null) {
                            // Lines are appended without their line breaks, and the whole page is
                            // parsed once it has been read.
                            response.append(line);
                        }
                    }
                    parseHtmlResponse(response.toString());
                } else {
                    // A non-200 answer adds no versions, so after this message the result step
                    // also reports that no app was found.
                    String error = String.format("Error [%d]\n%s", responseCode, connection.getResponseMessage());
                    mainHandler.post(() -> MessageUtils.showErrorMessage(context, error));
                }
            } catch (IOException e) {
                mainHandler.post(() -> MessageUtils.showErrorMessage(context, e.getMessage()));
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
            }
        });
        // Only the versions of this check's page are compared, not those of an earlier check.
        allVersion.clear();
        backgroundThread.start();
        // The worker is awaited off the main thread, which keeps drawing; the result is shown on it.
        new Thread(() -> {
            try {
                // join blocks only this helper thread and returns after the worker ends, even when
                // the worker failed, so the result step runs for each check.
                backgroundThread.join();
                mainHandler.post(() -> {

                    // At this moment, the thread that retrieve all the version seems finished
                    VersionUpdater lastVersion = VersionUpdater.findLastVersion();
                    // Null when the fetch failed or the page listed no matching file.
                    if (lastVersion == null) {
                        MessageUtils.showErrorMessage(context, context.getString(R.string.err_noAppFound, VERSION_DIR_URL));
                        return;
                    }

                    PackageInfo pInfo = AMUtils.getPackageInfo(context);
                    String strVersion = pInfo.versionName;

                    // JalreriaAM_V3.2.23.apk becomes 3.2.23, which is compared with the installed
                    // versionName.
                    String onlineVersion = lastVersion.getFileName().substring(VERSION_PREFIX.length(), lastVersion.getFileName().lastIndexOf(".apk"));
                    VersionComparator versionComparator = new VersionComparator();
                    int iCompare = versionComparator.compare(onlineVersion, strVersion);
                    // Zero or less means the listed build is not newer, e.g. 3.2.22 listed while
                    // 3.2.22 is installed.
                    if (iCompare <= 0) {
                        // Current version is already the last
                        MessageUtils.showMessage(context, context.getString(R.string.txt_alreadyUpToDate));
                    } else {
                        MessageUtils.confirmMessage(context,
                                context.getString(R.string.txt_newVersionFound, onlineVersion),
                                () -> {
                                    ApkUpdateTask apkUpdateTask = new ApkUpdateTask(context);
                                    // The download URL is the directory URL followed by the file
                                    // name as listed.
                                    apkUpdateTask.execute(VERSION_DIR_URL + lastVersion.getFileName());
                                },
                                null);
                    }
                });
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }).start();
    }

    /**
     * Scans the list once, keeping the entry whose version text VersionComparator ranks highest;
     * only a strictly higher version replaces it, so on ties the earlier entry is kept, and an
     * empty list gives null.
     */
    public static VersionUpdater findLastVersion() {

        if (allVersion.isEmpty()) {
            return null;
        }

        VersionUpdater lastVersion = allVersion.get(0);
        VersionComparator comparator = new VersionComparator();
        for (int i = 1; i < allVersion.size(); i++) {
            // The current best is sliced again on each pass because the previous pass may have
            // replaced it.
            String curVer = lastVersion.getFileName().substring(VERSION_PREFIX.length(), lastVersion.getFileName().indexOf(".apk"));
            String subVer = allVersion.get(i).getFileName().substring(VERSION_PREFIX.length(), allVersion.get(i).getFileName().indexOf(".apk"));
            if (comparator.compare(curVer, subVer) < 0) {
                lastVersion = allVersion.get(i);
            }
        }

        return lastVersion;
    }

    /**
     * Appends to allVersion instead of replacing it, so the caller clears the list before a new
     * check.
     */
    public static void parseHtmlResponse(String html) {
        Document doc = Jsoup.parse(html);
        Elements rows = doc.select("table tr");

        // Format de la date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        for (Element row : rows) {
            Elements cols = row.select("td");
            // The second cell holds the name and the third the date; header rows built from th
            // cells have no td and are skipped.
            if (cols.size() >= 3) { // On vérifie que c'est une ligne de fichier
                String fileName = cols.get(1).text();
                String dateStr = cols.get(2).text().trim();

                // On récupère uniquement les fichiers APK (filtrage)
                if (fileName.matches(VERSION_PREFIX + "[\\d\\.]+\\.apk")) {
                    VersionUpdater versionUpdater = new VersionUpdater(fileName, null);
                    try {
                        Date date = sdf.parse(dateStr); // Convertir la date

                        versionUpdater.setDateRelease(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } finally {
                        // Added in finally, so a file whose date fails to parse is still listed,
                        // with a null release date.
                        allVersion.add(versionUpdater);
                    }
                }
            }
        }
    }

    public VersionUpdater(String fileName, Date dateRelease) {
        this.fileName = fileName;
        this.dateRelease = dateRelease;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getDateRelease() {
        return dateRelease;
    }

    public void setDateRelease(Date dateRelease) {
        this.dateRelease = dateRelease;
    }


    @Override
    public String toString() {
        // Uses the default locale and adds seconds, unlike the pattern used for parsing.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return this.fileName + " modified on " + sdf.format(this.dateRelease);
    }

}
