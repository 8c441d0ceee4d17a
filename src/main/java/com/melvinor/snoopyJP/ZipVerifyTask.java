/*
 * The task runs in three phases. onPreExecute shows the dashboard and, if pauseButtonEnabled is
 * set, wires the pause button to cancel. doInBackground walks the archives using the owner's
 * buffer, stream and CRC object. onPostExecute gives the pause button a dismiss or exit listener.
 * Progress reaches the owner's onDownloadProgress through publishProgress and onProgressUpdate.
 * All working state lives in fields of the owner, so two tasks running at once would overwrite
 * each other's paths, archive, buffer and stream.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.expansion.zip.resource.file.ZipArchive;
import com.expansion.zip.resource.file.ZipArchiveEntry;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Checks every expansion archive listed in ZipResourceManager.expansionFiles by recomputing the CRC32 of
 * each zip entry, publishing progress while it reads. The result is true when all entries match or
 * when the user cancels, and false on any missing file, mismatch or error.
 */
class ZipVerifyTask extends AsyncTask {

    /**
     * The manager whose fields hold the paths, archive, entries, buffer, CRC and stream used while
     * verifying, and whose views this task updates.
     */
    final ZipResourceManager owner;

    ZipVerifyTask(ZipResourceManager owner) {

        super();
        this.owner = owner;
    }


    /**
     * Processes the archives in expansionFiles order. Each archive has its own size total, so
     * progress restarts from zero for every archive.
     */
    protected Boolean verifyArchives(Object... params) {

        DownloadProgressInfo lastProgress;
        // Holds the total of the most recent archive for the final completed report. It stays 0
        // when expansionFiles is empty.
        long lastTotalSize = 0L;

        // Cleared so that filePaths lists only the archives accepted in this run, in order.
        owner.filePaths.clear();
        Log.e("=======", "====ON read zip doInBackground----------------===");
        for (int i = 0; i < ZipResourceManager.expansionFiles.length; i++) {

            Log.e("=======", "====ON read zip doInBackground----ROOP------------===");

            // Builds only the expected file name from the main flag and version.
            // generateSaveFileName turns it into a full path further down.
            owner.currentPath = Helpers.getExpansionAPKFileName(ZipResourceManager.activity,
                ZipResourceManager.expansionFiles[i].isMain,
                ZipResourceManager.expansionFiles[i].fileVersion);
            Log.e("=======", "path2-----" + owner.currentPath);
            // A file is accepted if its size matches either expansionFiles[0] or expansionFiles[1],
            // whatever i is. This check reads both indices, so expansionFiles must hold at least two
            // elements.
            if (!(Helpers.doesFileExist(ZipResourceManager.activity,
                owner.currentPath,
                ZipResourceManager.expansionFiles[0].fileSize,
                false) ||
                Helpers.doesFileExist(ZipResourceManager.activity,
                    owner.currentPath,
                    ZipResourceManager.expansionFiles[1].fileSize,
                    false))) {
                return Boolean.valueOf(false);
            }
            // The size check above takes the bare name, and the archive is opened from this full
            // path.
            owner.currentPath = Helpers.generateSaveFileName(ZipResourceManager.activity, owner.currentPath);
            Log.e("=======", "path3-----" + owner.currentPath);
            owner.filePaths.add(owner.currentPath);

            long zipFileSize;

            if (owner.buffer != null) {
                owner.buffer = null;
            }
            // A new buffer is allocated for each archive, and each read copies at most this many
            // bytes.
            owner.buffer = new byte[1505689];
            try {
                Log.e("=======", "====ON read zip CRC CHECK START----------------===");
                if (owner.zipFile != null) {
                    owner.zipFile = null;
                }
                // Opening the archive may throw. The catches below end the whole run with false.
                owner.zipFile = new ZipArchive(owner.currentPath);
                if (owner.zipEntries != null) {
                    owner.zipEntries = null;
                }
                owner.zipEntries = owner.zipFile.getAllEntries();
                // Reset for each archive, so the total covers only this archive's entries.
                zipFileSize = 0L;

                // The first pass only adds up compressedLength over all entries. The total is the
                // denominator for progress, and it is computed before any data is read.
                for (ZipArchiveEntry entry : owner.zipEntries) {
                    long fileEntrySize = entry.compressedLength;
                    Log.e("-----=====@@@@@",
                        "@@@@@=====-----zip file size" + fileEntrySize);
                    zipFileSize += fileEntrySize;
                }
                lastTotalSize = zipFileSize;
                // Counts down the bytes still to read. Bytes done are reported as zipFileSize
                // minus progressBytes.
                long progressBytes = zipFileSize;
                // A speed of 0 means no sample has been taken yet, so the first sample is used as
                // it is.
                float speed = 0.0F;
                for (ZipArchiveEntry currEntry : owner.zipEntries) {
                    // Entries whose crc32 equals -1 are skipped and are not CRC-checked. crc32 is compared
                    // against the computed CRC further down.
                    if (-1L != currEntry.crc32) {
                        // A zip CRC-32 covers the uncompressed data, so the loop reads
                        // uncompressedLength bytes from the entry stream.
                        long length = currEntry.uncompressedLength;
                        Log.e("-----=====@@@@@",
                            "@@@@@=====-----mUncompressedLength" + length);
                        if (owner.crc != null) {
                            owner.crc = null;
                        }
                        // A fresh CRC32 for each entry, so every value covers only that entry's
                        // bytes.
                        owner.crc = new CRC32();
                        long remaining = length;
                        if (owner.inputStream != null) {
                            owner.inputStream = null;
                        }
                        try {
                            // DataInputStream supplies readFully, which blocks until the requested
                            // count is read or throws EOFException at the end of data. The inner
                            // catch turns that into false.
                            owner.inputStream = new DataInputStream(owner.zipFile
                                .getInputStream(currEntry.fileName));
                            // Time of the previous step. uptimeMillis is monotonic, so timePassed
                            // is never negative.
                            long lastUpdate = SystemClock.uptimeMillis();

                            for (; remaining > 0L; ) {
                                int numBytesToRead;
                                // Reads at most one buffer's worth at a time. The cast to int is
                                // safe only in the else branch, where remaining is no larger
                                // than buffer.length.
                                numBytesToRead = remaining > owner.buffer.length ?
                                    owner.buffer.length :
                                    (int) remaining;
                                // Example: with the 1505689-byte buffer, an entry of 2000000 bytes
                                // is read as 1505689 bytes, then 494311.
                                owner.inputStream.readFully(owner.buffer,
                                    0,
                                    numBytesToRead);
                                owner.crc.update(owner.buffer, 0, numBytesToRead);

                                remaining -= numBytesToRead;
                                progressBytes -= numBytesToRead;
                                long now = SystemClock.uptimeMillis();
                                long timePassed = now - lastUpdate;
                                // Skips the speed sample when no whole millisecond has passed,
                                // which avoids dividing by zero.
                                if (timePassed > 0L) {
                                    // Bytes per millisecond. For example, 1505689 bytes in 100 ms
                                    // gives 15056.89.
                                    float currentSpeedSample = numBytesToRead /
                                        (float) timePassed;
                                    if (0.0F != speed) {
                                        // An exponential moving average that gives the new sample
                                        // a weight of 0.005. For example, an old speed of 10000
                                        // and a sample of 20000 give 10050.
                                        speed = speed * 0.995F + currentSpeedSample * 0.005F;
                                    } else {
                                        speed = currentSpeedSample;
                                    }
                                    // Bytes left divided by bytes per millisecond gives
                                    // milliseconds. For example, 3000000 left at 15000 gives 200.
                                    long timeRemaining = (long) (progressBytes /
                                        speed);
                                    lastProgress = new DownloadProgressInfo(zipFileSize,
                                            zipFileSize - progressBytes,
                                            timeRemaining,
                                            speed);
                                    publishProgress(new DownloadProgressInfo[] { lastProgress });
                                }
                                // Checked after every buffer, not only after each entry. Returning
                                // true sends onVerifyResult into its success branch.
                                if (owner.cancelRequested) {
                                    return Boolean.valueOf(true);
                                }
                                lastUpdate = now;
                            }
                            // currEntry.crc32 holds the expected CRC. A single mismatch fails the
                            // whole verification at once.
                            if (owner.crc.getValue() != currEntry.crc32) {
                                Log.e("=======", "====ON read zip CRC ERROR----------------===");
                                Log.e("LVLDL",
                                    "-----=====CRC does not match for entry: " +
                                    currEntry.fileName);
                                Log.e("LVLDL",
                                    "-----=====In file: " + currEntry.getZipFileName());
                                return Boolean.valueOf(false);
                            }
                        } catch (Exception e) {
                            Log.e("=======",
                                "====read zipERROR----" + e.toString());
                            return Boolean.valueOf(false);
                        } finally {
                            if (null != owner.inputStream) {
                                // owner.inputStream was set to null before the try, so a failed
                                // getInputStream does not reclose the previous entry's stream. If
                                // close throws here, the exception replaces the pending return,
                                // and the outer catch returns false.
                                owner.inputStream.close();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("=======",
                    "====ON read zip CRC ERROR-ioexception--" + e.toString());
                return Boolean.valueOf(false);
            } catch (Exception e) {
                Log.e("=======", "====read zipERROR2----" + e.toString());
                return Boolean.valueOf(false);
            }

        }

        // The final report sets bytes done equal to the total and time remaining to 0, using the
        // last archive's total.
        lastProgress = new DownloadProgressInfo(lastTotalSize,
            lastTotalSize,
            0L,
        0.0F);
        publishProgress(new DownloadProgressInfo[] { lastProgress });

        return Boolean.valueOf(true);
    }


    /**
     * Runs on the UI thread. Both branches show the pause button and dashboard, hide the cellular
     * prompt and look the button up again by id before setting its listener. Only the status text
     * and the listener differ.
     */
    protected void onVerifyResult(Boolean result) {

        if (result) {

            owner.pauseButton.setVisibility(View.VISIBLE);
            owner.downloaderDashboard.setVisibility(View.VISIBLE);
            owner.approveCellularView.setVisibility(View.GONE);
            owner.statusText.setText(R.string.text_validation_complete);
            owner.pauseButton = (ImageButton) ZipResourceManager.activity
                .findViewById(R.id.pauseButton);
            // When pressed, DismissClickListener removes the downloader view and calls
            // onZipVerified.
            owner.pauseButton.setOnClickListener(new DismissClickListener(this));
            Log.e("=======", "====on button when zip crc NOTHING ERROR-----------------===");
        }
        else {

            owner.pauseButton.setVisibility(View.VISIBLE);
            owner.downloaderDashboard.setVisibility(View.VISIBLE);
            owner.approveCellularView.setVisibility(View.GONE);
            owner.statusText.setText(R.string.text_validation_failed);
            owner.pauseButton = (ImageButton) ZipResourceManager.activity.findViewById(R.id.pauseButton);
            // When pressed, ExitOnFailClickListener deletes both expansion files and forces the
            // game to exit.
            owner.pauseButton.setOnClickListener(new ExitOnFailClickListener(this));
            Log.e("=======", "====on button when zip crc ERROR-----------------===");
        }

        super.onPostExecute(result);
    }


    /**
     * Forwards only the first value. Each publishProgress call in this task passes exactly one.
     */
    protected void onVerifyProgress(DownloadProgressInfo... values) {

        owner.onDownloadProgress(values[0]);
        super.onProgressUpdate(values);
    }


    /**
     * Bridges the raw AsyncTask signature to verifyArchives.
     */
    @Override
    protected Object doInBackground(Object... params) {

        return verifyArchives(params);
    }


    @Override
    protected void onPostExecute(Object result) {

        // The cast holds because every return in verifyArchives is a Boolean.
        onVerifyResult((Boolean) result);
    }


    @Override
    protected void onPreExecute() {

        Log.e("=======", "====ON read zip init-----------------===");
        // Runs on the UI thread before the worker starts, so the verifying text is shown before
        // any progress arrives.
        owner.downloaderDashboard.setVisibility(View.VISIBLE);
        owner.approveCellularView.setVisibility(View.GONE);
        owner.statusText.setText(R.string.text_verifying_download);

        // The cancel action is wired only when pauseButtonEnabled is set. Otherwise the button keeps
        // whatever listener it had.
        if (owner.pauseButtonEnabled) {

            owner.pauseButton = (ImageButton) ZipResourceManager.activity
                .findViewById(R.id.pauseButton);
            owner.pauseButton.setOnClickListener(new CancelClickListener(this));
        }

        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(Object... values) {

        // The cast works because publishProgress is always given a DownloadProgressInfo array,
        // which the varargs call passes through as that same array.
        onVerifyProgress((DownloadProgressInfo[]) values);
    }
}
