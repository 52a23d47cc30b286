/*
 * Downloads and installs a data package in the background after the user confirms, then records
 * where it was installed. onPreExecute shows a confirmation dialog while doInBackground waits in a
 * polling loop until a dialog button clears isPaused. install then picks the target directory and
 * checks free space, and installData posts a request, streams the zip to disk and extracts it. The
 * background steps report to the UI thread through publishProgress codes, which onProgressUpdate
 * turns into connect, download, unzip, error and warning dialogs. On success onPostExecute saves
 * the data directory in shared preferences and notifies the callback.
 */
package com.weldalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldalio.billing.BillingConstants;
import com.weldalio.handylex.MainActivity;
import com.weldalio.handylex.R;
import com.listeners.TaskCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.UUID;

/**
 * The first element of each progress array is one of the codes below. doInBackground returns false
 * only when the task is cancelled before install runs; a failed install still returns true but
 * leaves pathToData empty.
 */
public class DataInstaller extends AsyncTask <Boolean, Integer, Boolean> {
    /**
     * These codes serve both as DialogSetup ids and as progress codes. QUESTION and QUESTION2 are
     * only ever dialog ids.
     */
    private static final int QUESTION = 0;
    private static final int QUESTION2 = 5;
    private static final int DOWNLOAD = 1;
    private static final int ERROR = 2;
    private static final int UNZIP = 3;
    private static final int CONNECT = 4;
    private static final int COPY_BUFFER_SIZE = 4096;
    private static final int WARNING = 6;

    /**
     * Error subcodes go in the second progress element. onProgressUpdate maps 2, 3 and 4 to
     * specific strings and any other value to the generic error string; the code shown publishes
     * only ERROR_default.
     */
    private static final int ERROR_default = 1;
    private static final int ERROR_2 = 2;
    private static final int ERROR_3 = 3;
    private static final int ERROR_4 = 4;

    private Context ctx;
    private String url;
    private TaskCallback mCallback;
    /**
     * Ownership level returned by the view controller for pack_base; install uses it to build the
     * package id.
     */
    private int pack_lvl = 1;
    private String pack_base;
    private String pack;
    private AlertDialog downDlg = null;
    private ProgressDialog zipDlg = null;
    private ProgressDialog connDlg = null;
    private ProgressBar level;
    private TextView actV;
    private TextView time;
    private TextView speed;
    private long startTime = 0;
    private int download = 0;
    private int maxDownload = 0;
    private String errorMessage = "";
    private Intent intent = null;
    private String pathToData;
    /**
     * install overwrites this with the required byte count before it publishes any WARNING, so the
     * warning dialog shows that figure.
     */
    private long downloadSize = 400;
    /**
     * Starts true so the background thread blocks until the user answers a dialog or
     * continueInstall is called.
     */
    private boolean isPaused = true;
    /**
     * Starts from SD availability; the QUESTION2 answer can overwrite it before install reads it.
     */
    private boolean installToSDCard;

    public DataInstaller(Context ctx, String url, String pack, TaskCallback weldalioShop){
        this.installToSDCard = Utils.isSdAvail(ctx);

        this.ctx = ctx;
        this.url = url;

        // pack needs at least four dot-separated parts, and the fourth needs at least two
        // characters, or indexing throws. For example "a.b.c.xy1" gives pack "a.b.c" and pack_base
        // "xy".
        String[] parts = pack.split("\\.");
        this.pack = parts[0] + '.' + parts[1] + '.' + parts[2];
        pack_base = "" + parts[3].charAt(0) + parts[3].charAt(1);
        // ctx must be a MainActivity, or this cast throws ClassCastException.
        pack_lvl = ((MainActivity)ctx).getViewController().getProductOwnershipLVL(pack_base);

        // An empty path means nothing was installed; onPostExecute persists nothing in that case.
        this.pathToData = "";

        this.mCallback = weldalioShop;
    }

    /**
     * Releases the doInBackground wait loop without going through the dialogs.
     */
    public void continueInstall()
    {
        isPaused = false;
    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, which waits until one of this dialog's
        // buttons clears isPaused.
        DialogSetup(QUESTION).show();
    }

    protected Boolean doInBackground(Boolean... args) {
        // Polls every 100 ms. An interrupt is only printed, and waiting continues.
        while(isPaused) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The negative button calls cancel(true) and then clears isPaused, so the loop ends and
        // this returns early. AsyncTask then calls onCancelled instead of onPostExecute.
        if (isCancelled())
            return false;

        // install returns an empty string on any failure or shortage of space.
        this.pathToData = this.install();

        return true;
    }

    /**
     * Runs on the UI thread in publish order. args[0] is the code, and the meaning of args[1] and
     * args[2] depends on it.
     */
    protected void onProgressUpdate(Integer... args) {
            switch (args[0]) {
                case (DOWNLOAD):
                    // The first DOWNLOAD chunk replaces the connect spinner with the download
                    // dialog, sized from args[2], the total byte count.
                    if (connDlg != null)
                    {
                        connDlg.dismiss();
                        connDlg = null;
                    }
                    if (downDlg == null)
                    {
                        downDlg = DialogSetup(DOWNLOAD, args[2]);
                        downDlg.show();
                    }
                    // args[1] is the byte count of this chunk only, not a running total.
                    setNewVal(args[1]);
                    break;
                // All progress dialogs are closed first, so only the error dialog stays on screen.
                case (ERROR):
                    if (downDlg != null)
                    {
                        downDlg.dismiss();
                        downDlg = null;
                    }
                    if(zipDlg != null)
                    {
                        zipDlg.dismiss();
                        zipDlg = null;
                    }
                    if (connDlg != null)
                    {
                        connDlg.dismiss();
                        connDlg = null;
                    }
                    DialogSetup(ERROR, (args[1] == ERROR_2)
                            ? ctx.getResources().getString(R.string.downloadingWarning)
                            : (args[1] == ERROR_3)
                            ? ctx.getResources().getString(R.string.downloadingError3)
                            : (args[1] == ERROR_4)
                            ? ctx.getResources().getString(R.string.downloadingError4)
                            : ctx.getResources().getString(R.string.downloadingError)).show();
                    break;
                // installData publishes UNZIP twice: the first call shows this spinner and the
                // second dismisses it.
                case (UNZIP):
                    if (downDlg != null)
                    {
                        downDlg.dismiss();
                        downDlg = null;
                    }
                    if(zipDlg == null)
                    {
                        zipDlg = ProgressDialog.show(ctx, "", Html.fromHtml("<big>" + ctx.getResources().getString(R.string.downloadingZip) + "</big>"));
                        zipDlg.show();
                    }
                    else
                    {
                        zipDlg.dismiss();
                        zipDlg = null;
                    }

                    break;
                // Toggles like UNZIP. install publishes CONNECT once, and the spinner is closed by
                // the first DOWNLOAD or by ERROR.
                case (CONNECT):
                    if(connDlg == null)
                    {
                        connDlg = ProgressDialog.show(ctx, "", Html.fromHtml("<big>" + ctx.getResources().getString(R.string.downloadingConnect) + "</big>"));
                        connDlg.show();
                    }
                    else
                    {
                        connDlg.dismiss();
                        connDlg = null;
                    }
                    break;
                // The dialog message includes downloadSize, which install sets just before
                // publishing WARNING.
                case WARNING:
                    DialogSetup(WARNING,ctx.getResources().getString(R.string.downloadingWarning)).show();
                    break;
                default:
                    break;
            }
    }


    /**
     * Only a non-empty pathToData stores DATA_DIR and calls the callback. On failure nothing is
     * persisted.
     */
    protected void onPostExecute(Boolean _result) {
        if(downDlg != null)
        {
            downDlg.dismiss();
            downDlg = null;
        }

        if (!this.pathToData.isEmpty())
        {
            final SharedPreferences settings = ctx.getSharedPreferences(Utils.PREFS, 0);
            final SharedPreferences.Editor editor = settings.edit();

            editor.putString(Utils.DATA_DIR, this.pathToData);
            String lang = settings.getString(Utils.DEFLANGS, "");
            // If no default language is stored yet, it takes the second dot segment of
            // Utils.getBase and resets the dictionary index to 0.
            if (Objects.requireNonNull(lang).compareTo("") == 0)
            {
                editor.putString(Utils.DEFLANGS, Utils.getBase(ctx).split("\\.")[1]);
                editor.putInt(Utils.DEFDIC, 0);
            }

            editor.apply();
            mCallback.downloadCallback();
        }
    }

    /**
     * Called instead of onPostExecute after cancel, so no path is saved and the callback is not
     * called.
     */
    @Override
    protected void onCancelled() {

        if(downDlg != null)
        {
            downDlg.dismiss();
            downDlg = null;
        }
    }

    /**
     * These overloads default total to 0 and text to an empty string.
     */
    protected AlertDialog DialogSetup(int id) {
        return DialogSetup(id, 0, "");
    }

    protected AlertDialog DialogSetup(int id, int total) {
        return DialogSetup(id, total, "");
    }

    protected AlertDialog DialogSetup(int id, String text) {
        return DialogSetup(id, 0, text);
    }

    /**
     * Builds a non-cancelable dialog for the given id; an unknown id returns null. Button handlers
     * run on the UI thread and talk to the background thread through isPaused and installToSDCard.
     */
    protected AlertDialog DialogSetup(int id, int total, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(false);

        AlertDialog dlg = null;
        LayoutInflater inflater = null;
        View layout = null;
        Resources ctxRes = ctx.getResources();

        switch(id) {
            case QUESTION:
                builder.setTitle(ctxRes.getString(R.string.downloadingQuestion))
                        .setPositiveButton(ctxRes.getString(R.string.downloadingPositive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The storage question appears only when an SD card is available and no
                        // data path is stored yet. Otherwise the install goes ahead.
                        if (installToSDCard && Utils.getDataPath(ctx).isEmpty())
                            DialogSetup(QUESTION2).show();
                        else
                            isPaused = false;
                    }
                })
                        .setNegativeButton(ctxRes.getString(R.string.downloadingNegative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancel(true);
                        isPaused = false;
                    }
                });
                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            case QUESTION2:
                builder.setMessage(ctxRes.getString(R.string.downloadingQuestion2))
                        .setPositiveButton(ctxRes.getString(R.string.downloadingPositive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes keeps SD-card storage and no switches to internal storage. Either
                        // answer resumes the background thread.
                        installToSDCard = true;
                        isPaused = false;
                    }
                })
                        .setNegativeButton(ctxRes.getString(R.string.downloadingNegative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        installToSDCard = false;
                        isPaused = false;
                    }
                });
                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            case DOWNLOAD:
                // Records the total for time estimates, starts the speed clock and keeps the
                // widgets in fields for setNewVal. This case must run before setNewVal is first
                // called.
                maxDownload = total;
                startTime = System.currentTimeMillis();
                inflater = ((Activity) ctx).getLayoutInflater();
                layout = inflater.inflate(R.layout.download, null);
                level = layout.findViewById(R.id.progressbar_level);
                level.setMax(total);
                level.setProgress(0);

                TextView maxV = layout.findViewById(R.id.maxVel);
                DecimalFormat mb = new DecimalFormat("#.#");
                // Shows bytes as megabytes with one decimal; 12,345,678 bytes appears as " / 12.3
                // MB".
                maxV.setText(" / " + mb.format(total / 1000000.00) + " MB");
                actV = layout.findViewById(R.id.actVel);
                actV.setText("0");
                time = layout.findViewById(R.id.time);
                time.setText("0");
                speed = layout.findViewById(R.id.speed);
                speed.setText("0");

                builder.setView(layout)
                        .setTitle(ctxRes.getString(R.string.downloadingTitle))
                        .setPositiveButton(ctxRes.getString(R.string.downloadingStop), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling makes the download loop's isCancelled check stop it;
                        // installData then deletes the partial zip.
                        cancel(true);
                    }
                });
                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            case ERROR:
                builder.setTitle(text).setPositiveButton(ctxRes.getString(R.string.downloadingAcept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // errorMessage holds the last exception message, if any, and is shown as the
                // dialog body.
                if (this.errorMessage != null && !this.errorMessage.isEmpty()){
                    builder.setMessage(this.errorMessage);
                }
                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            case WARNING :
                builder.setTitle(text).setMessage(ctx.getResources().getString(R.string.downloadingNotEnoughSpace) + downloadSize + ctx.getResources().getString(R.string.downloadingNotEnoughSpacePart2)).setPositiveButton(ctxRes.getString(R.string.downloadingAcept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is set only on API 26 and later, for internal storage, when
                        // allocatable bytes fall short. It opens the system storage manager asking
                        // for downloadSize bytes.
                        if (Build.VERSION.SDK_INT > 25 && intent != null)
                        {
                            ((Activity) ctx).startActivityForResult(intent, 1002);
                        }
                    }
                });
                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            case UNZIP:
                builder.setTitle(text).setPositiveButton(ctxRes.getString(R.string.downloadingAcept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dlg = builder.create();
                dlg.setCancelable(false);
                dlg.setCanceledOnTouchOutside(false);
                break;
            default:
                break;
        }
        return dlg;
    }

    /**
     * download counts the bytes since the last speed sample, while the progress bar holds the
     * running total. For example, 2,048,000 bytes over 2,000 ms gives 1,024,000 bytes per second,
     * shown as "1000 KB/s"; with 10,240,000 bytes left, the estimate is 10 seconds.
     */
    protected void setNewVal(int val) {
        download += val;
        level.incrementProgressBy(val);
        DecimalFormat mb = new DecimalFormat("#.#");

        int download_val = level.getProgress();
        actV.setText(mb.format(download_val / 1000000.00));

        long now = System.currentTimeMillis();

        // The rate is computed only once more than a second has passed. Resetting startTime and
        // download makes each rate cover just the last interval.
        if (now - startTime > 1000) {                // update time each second
            double speedKB = (download / ((now - startTime) / 1000.00));
            final double approximateRemainingTime = (maxDownload - level.getProgress()) / speedKB;

            speed.setText(mb.format(speedKB / 1024.00) + " KB/s");
            time.setText(ctx.getResources().getString(R.string.downloadingEnd, (int)approximateRemainingTime));
            startTime = now;
            download = 0;
        }
    }

    /**
     * Returns the absolute data directory on success, or an empty string when space is short, a
     * space check throws, or installData fails.
     */
    protected String install(){
        String pack_lang = Utils.getBase(ctx).split("\\.")[1];
        String pack_abbr_europ = Utils.getBase(ctx).split("\\.")[2];
        // The package id joins pack, pack_base, the language segment and the BillingConstants
        // suffix for the ownership level.
        String pack_id = pack + "." + pack_base + pack_lang + BillingConstants.getBase(pack_abbr_europ, pack_lvl);

        String dataPath;
        File dataPathFile;

        // A stored data path takes precedence over the SD-card choice.
        if (Utils.getDataPath(ctx).isEmpty())
        {
            if (this.installToSDCard)
            {
                dataPathFile = Utils.getSdDir(ctx);
                dataPath = dataPathFile.toString();
            }
            else
            {
                dataPathFile = ctx.getFilesDir();
                dataPath = dataPathFile.toString();
            }
        }
        else
        {
            dataPathFile = new File(Utils.getDataPath(ctx));
            dataPath = Utils.getDataPath(ctx);
        }
        // The data size in megabytes is doubled as a safety margin and converted to bytes; for
        // example, 150 becomes 314,572,800 bytes.
        this.downloadSize = Utils.getDataSize(ctx) * 2 * 1024 * 1024L; // file size in MBytes * safety rate

        // check user space
        if (Build.VERSION.SDK_INT < 26) {
            try {
                StatFs statFs = new StatFs(dataPathFile.getAbsolutePath());
                long spaceAvail = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
                if (spaceAvail < downloadSize)
                {
                    this.publishProgress(WARNING);
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
        else {
            // On API 26 and later an SD path is checked with usable space. Internal storage asks
            // StorageManager for allocatable bytes and keeps a storage-management intent for the
            // warning button.
            if (this.installToSDCard)
            {
                if(dataPathFile.getUsableSpace() < downloadSize)
                {
                    this.publishProgress(WARNING);
                    return "";
                }
            }
            else
            {
                StorageManager storageMgr = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
                try {
                    UUID storageUUID = storageMgr.getUuidForPath(dataPathFile);
                    long deviceReserveBytes = storageMgr.getAllocatableBytes(storageUUID);
                    if (deviceReserveBytes < downloadSize)
                    {
                        intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE)
                                .putExtra(StorageManager.EXTRA_UUID, storageUUID)
                                .putExtra(StorageManager.EXTRA_REQUESTED_BYTES, downloadSize);
                        this.publishProgress(WARNING);
                        return "";
                    }
                } catch (IOException e) {
                    this.errorMessage = e.getMessage();
                    this.publishProgress(ERROR, ERROR_default);
                }
            }
        }

        // The connect spinner stays up until the first DOWNLOAD or an ERROR.
        this.publishProgress(CONNECT);
        // The zip is written inside the data directory and named by the package id.
        String zipFile = dataPath + '/' + pack_id + ".zip";

        // installData shows its own error dialog.
        if (!this.installData(dataPathFile.getAbsolutePath(), zipFile, pack_id)) {
            return "";
        }
        return dataPathFile.getAbsolutePath();
    }

    /**
     * Downloads only when the zip is not already on disk, then extracts whichever zip is present.
     * Every failure path publishes ERROR, deletes the zip and returns false.
     */
    protected boolean installData(String dataDir, String zipFile, String pack_id) {
        try { // string not null and file not exists
            if (zipFile != null && !(new File(zipFile).exists())) {

                // The request carries the action, package id, hardware key and app version name;
                // getPackageInfo can throw, which the outer catch handles.
                String reqString = LexDic.getRequest(LexDic.ACTION_DOWNLOAD, pack_id, Utils.getHWKey(ctx), ctx.getPackageManager().getPackageInfo(Utils.getAppName(ctx), 0).versionName, "");
                final String data = String.format("data=%s", reqString);

                try {
                    // connecting to server
                    URL url = new URL(this.url);
                    // setFollowRedirects is static, so it affects every HttpURLConnection in the
                    // process, not just this one.
                    HttpURLConnection.setFollowRedirects(false);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.0.10) Gecko/2009042316 Firefox/3.0.10 (.NET CLR 3.5.30729)");
                    connection.setRequestProperty("connection", "close");
                    connection.setRequestProperty("Content-Length", String.valueOf(data.getBytes().length));
                    // The fixed-length mode must match the body size declared in Content-Length.
                    // The body bytes use the platform default charset.
                    connection.setFixedLengthStreamingMode(data.getBytes().length);

                    connection.setUseCaches(false);
                    OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                    out.write(data.getBytes());
                    out.flush();
                    out.close();
                    int code = connection.getResponseCode();

                    // Any status other than 200 counts as failure.
                    if (code != HttpURLConnection.HTTP_OK) {
                        this.publishProgress(ERROR, ERROR_default);
                        new File(zipFile).delete();

                        return false;
                    } else {
                        try (FileOutputStream fo = new FileOutputStream(zipFile);
                             InputStream input = connection.getInputStream()) {
                            // getContentLength returns -1 when the server sends no length, and
                            // that value becomes the download dialog's maximum.
                            int byteSize = connection.getContentLength();
                            byte[] buffer = new byte[1024];
                            int count;
                            // read returns -1 at end of stream. Each chunk of up to 1024 bytes is
                            // reported as (DOWNLOAD, chunk size, total size). The stop button
                            // cancels the task, which ends the loop.
                            while (!isCancelled() && (count = input.read(buffer)) > 0) {
                                fo.write(buffer, 0, count);
                                this.publishProgress(DOWNLOAD, count, byteSize);// update level of progress dialog
                            }
                        }
                        // A partial zip is deleted so that the exists check on the next run does
                        // not treat it as a finished download.
                        if (isCancelled()) {
                            new File(zipFile).delete();
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.errorMessage = e.getMessage();

                    this.publishProgress(ERROR, ERROR_default);
                    new File(zipFile).delete();

                    return false;
                }
            }
            // This pair of UNZIP codes shows and then hides the unzip spinner around extraction.
            this.publishProgress(UNZIP);
            if (new File(zipFile).exists()) {
                // Any existing folder for pack_base is removed before the new package is
                // extracted.
                if (new File(dataDir + "/" + pack_base).exists())
                    Utils.removeData(ctx, pack_base);

                LexDic.extractPackage(pack_base, zipFile, dataDir, Utils.getHWKey(ctx));
            }
            this.publishProgress(UNZIP);
            // The zip is removed after extraction in both branches.
            new File(zipFile).delete(); // delete downloaded zip

        } catch (Exception e) {
            // This catches failures outside the download, such as package info lookup or
            // extraction.
            this.errorMessage = e.getMessage();
            this.publishProgress(ERROR, ERROR_default);
            new File(zipFile).delete();
            return false;
        }
        return true;
    }
}
