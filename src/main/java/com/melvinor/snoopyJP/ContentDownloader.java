/*
 * Runs the app's content download on external storage. It picks a starting status from the storage
 * state, connectivity and the saved list files, then hands control to a DownloadStateHandler that
 * acts on that status. The version request, file downloads and zip extraction run as task objects
 * kept in fields, so cancelAll can stop them. Progress and errors reach the activity as Bundles
 * through SnoopysStreetFairActivity.runSystemThread. State persists in text files under
 * Android/data/<package>/, and readDlCompInfo must run before readDownloadFileList, which compares
 * the list against the listId and sceneFlags loaded from dlCompInfo.txt.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class ContentDownloader {
    /**
     * Error types handled by showErrorDialog are 1 to 5 and 255; the status values this class
     * writes are 2, 99 and 100, and notifyProgress reads 7 and 10.
     */
    private final int statusOtherError = 255;
    private final int statusNoError = 0;
    private final int statusConnectError = 1;
    private final int statusDownloadError = 2;
    private final int statusMemoryAccessError = 3;
    private final int statusLowMemory = 4;
    private final int statusCrcError = 5;
    private final int statusCode6 = 6;
    private final int statusCode7 = 7;
    private final int statusCode8 = 8;
    private final int statusCode9 = 9;
    private final int statusStart = 10;
    private final int statusCode11 = 11;
    private final int statusCode12 = 12;
    private final int statusComplete = 99;
    private final int statusDownloadScreen = 100;
    private final int statusCode101 = 101;

    /**
     * Must equal sceneNames.length, because every scene-bit loop runs bit from 0 to sceneTotal - 1
     * and indexes sceneNames with it.
     */
    private final int sceneTotal = 11;
    /**
     * The constructor compares mode against this -2 value to delete dlCompInfo.txt and
     * filelist.txt before anything is read.
     */
    private final int modeNoFiles = -2;
    private final int modeStart = 2;
    private final int modeRetry = 4;
    /**
     * modeScan and modeSelect are the two modes for which the constructor keeps the scene list;
     * writeDlCompInfo tests both at once with the mask 24, which is 8 | 16.
     */
    private final int modeScan = 8;
    private final int modeSelect = 16;
    private final int modeReserved32 = 32;
    private final int modeReserved64 = 64;
    private final int modeReserved128 = 128;
    private final int modeReserved256 = 256;
    private final int modeReserved512 = 512;
    private final int modeReserved1024 = 1024;
    private final int maxRetries = 20;
    private final int maxFileLimit = 21;
    private final String logTag = "ContentDownloader";
    /**
     * Read by DownloadStateHandler and notifyProgress; set to 2 or 99 by startDownload and to 100
     * by showErrorDialog and cancelAll.
     */
    int status = 0;
    int fileCount;
    int fileIndex;
    Handler handler;
    boolean pendingFlag = false;
    /**
     * Each running task is replaced when a new one starts; cancelAll cancels any that is set and
     * nulls its field.
     */
    PhpRequestTask versionTask = null;
    FileDownloadTask fileTask = null;
    ZipExtractTask zipTask = null;
    /**
     * The constructor's token; startDownload records error 0005 when it is empty, and
     * fetchVersionInfo sends it with the request to phpUrl.
     */
    private String versionString = "";
    FileEntry cachedEntry = null;
    FileEntry pendingEntry = null;
    // Content server folder: a file entry's URL is this plus its path. Tests point it at a local server.
    static String contentUrl = "http://cdn.example/DL/";
    /**
     * Copied from the static contentUrl when the object is built, so a later change to contentUrl
     * does not reach existing instances.
     */
    String baseUrl = contentUrl;
    private String packageName = null;
    /**
     * Null until readDownloadFileList finds the list file; fileCount and fileIndex step through
     * it, and writeDownloadFileList writes its entries back out.
     */
    List<FileEntry> downloadFileList;
    /**
     * Keyed by file name, so when a name appears twice the later block wins; stays null when the
     * file is absent.
     */
    Map<String, FileEntry> externalFileMap;
    String dlCompInfoFileName = "dlCompInfo.txt";
    String dlListFileName = "DLfilelist.txt";
    String fileListFileName = "filelist.txt";
    static String phpUrl = "http://files.example/SnoopysStreetFair/getFileListRoot.php";
    /**
     * Set before each I/O step of the list readers and writers, so after an exception it holds the
     * code of the last step that was reached.
     */
    String stepCode;
    // Bit i of a scene mask corresponds to sceneNames[i]
    private final String[] sceneNames = new String[]{"start", "fair", "camp", "comic", "colorcomic", "mg_color", "mg_marshmallow", "mg_love", "mg_flower", "player", "mg_lemon"};
    /**
     * Used as a scene bit mask against sceneFlags, and also as a mode code compared with -2, 8 and
     * 16.
     */
    int mode;
    List sceneList;

    /**
     * One bit per entry of sceneNames for the scenes already done; loaded by readDlCompInfo, reset
     * by readDownloadFileList when the list id changes, saved by writeDlCompInfo.
     */
    private int sceneFlags;

    /**
     * The list id stored in dlCompInfo.txt; readDownloadFileList compares it with the id in the
     * downloaded list and adopts the new id when they differ.
     */
    private int listId;

    private int sdkVersion;
    DownloadError errorReport;

    /**
     * While online, an existing DLfilelist.txt moves startDownload to status 2 only when this is
     * false.
     */
    private boolean unzipFlag = false;

    /**
     * With mode -2 it deletes the saved completion and file-list files, so the next run starts
     * from nothing; scenes are only read for modes 8 and 16.
     */
    public ContentDownloader(Context context, int sdk, String token, int mode, boolean unzip, String[] scenes) {
        this.mode = mode;
        this.unzipFlag = unzip;
        this.versionString = token;
        this.sdkVersion = sdk;
        this.packageName = context.getPackageName();
        this.sceneList = null;
        if (this.mode != -2) {
            if (this.mode == 8 || this.mode == 16) {
                this.sceneList = Arrays.asList(scenes);
            }
        } else {
            removeFile(this.dlCompInfoFileName);
            removeFile(this.fileListFileName);
        }
    }

    /**
     * Error types outside the switch leave the title and text empty, but the dialog is still sent
     * with the error number.
     */
    void showErrorDialog(DownloadError err) {
        String errorDetail = "";
        String line = "";
        String outText = "";
        switch (err.getErrorType()) {
            case statusConnectError:
                outText = "接続エラー";
                line = "ネットワークに接続できなかったのでアプリを終了します。ネットワーク接続可能な状態にて再起動してください。";
                break;
            case statusDownloadError:
                outText = "ダウンロード失敗";
                line = "データをダウンロードできなかったためアプリを終了します。ネットワーク環境の良い状態で再起動してください。";
                break;
            case statusMemoryAccessError:
                outText = "メモリアクセスエラー";
                line = "外部メモリにアクセスできないためアプリを終了します。外部メモリを使用可能な状態にして再起動してください。";
                break;
            case statusLowMemory:
                outText = "メモリ不足";
                line = "外部メモリの空き容量が不足しているのでデータを保存できません。外部メモリの空き容量を確保したのち、再起動してください。";
                break;
            case statusCrcError:
                outText = "CRCエラー";
                line = "ファイルが破損している可能性があります。再起動してください。";
                break;
            case statusOtherError:
                outText = "その他のエラー";
                line = "エラーが発生しました。アプリケーションを終了します。";
                break;
        }
        // The attachment is added on its own line only when it is non-null and not empty.
        errorDetail = "\n\nエラー番号：" + err.getErrorCode();
        if (!(err.getAttachment() == null || err.getAttachment().length() <= 0)) {
            errorDetail += "\n" + err.getAttachment();
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", outText);
        bundle.putString("message", line + errorDetail);
        SnoopysStreetFairActivity.runSystemThread(15006, bundle);
        // Status 100 makes DownloadStateHandler stop acting on its messages once the dialog is up.
        this.status = 100;
    }

    /**
     * Reports result 0 with the current mode as the scene.
     */
    final void notifyActivityStart() {
        Log.d(logTag, "startActivity");
        Bundle bundle = new Bundle();
        bundle.putInt("result", 0);
        bundle.putInt("scene", this.mode);
        SnoopysStreetFairActivity.runSystemThread(15001, bundle);
    }

    /**
     * Status 7 reports the file task's own percent; status 10 maps the zip task's percent into the
     * upper half; any other status reports 0.
     */
    final void notifyProgress() {
        int progress = 0;
        switch (this.status) {
            case 7:
                progress = 0;
                if (this.fileTask != null) {
                    progress = this.fileTask.getProgressPercent();
                    break;
                }
                break;
            case 10:
                progress = 50;
                if (this.zipTask != null) {
                    // Example: the zip task at 60 percent gives 50 + 60 / 2 = 80; the cap keeps
                    // any value above 100 at 100.
                    progress = 50 + (this.zipTask.getProgressPercent() / 2);
                    if (progress > 100) {
                        progress = 100;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        String percent = progress + "/100";
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        bundle.putString("percent", percent);
        SnoopysStreetFairActivity.runSystemThread(15005, bundle);
    }

    /**
     * The shown index is one-based: fileIndex 0 of 3 files is sent as index 1 and the text "1/3".
     */
    final void notifyFileIndex(String label) {
        String mess = (this.fileIndex + 1) + "/" + this.fileCount;
        Bundle bundle = new Bundle();
        bundle.putInt("index", this.fileIndex + 1);
        bundle.putInt("num", this.fileCount);
        bundle.putString("mess", mess);
        SnoopysStreetFairActivity.runSystemThread(15003, bundle);
    }

    /**
     * Picks the starting status, then posts message 0 to a new DownloadStateHandler, which drives
     * everything that follows; later status assignments override earlier ones in this method.
     */
    public void startDownload() {
        Log.d(this.logTag, "download_start");
        this.errorReport = new DownloadError();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            createExternalFolders();
            try {
                // A read failure sets status 99, but the version and connectivity checks below may
                // still replace it.
                readDlCompInfo(this.dlCompInfoFileName);
            } catch (IOException e) {
                this.status = 99;
            }
            // An empty token records error 0005 yet sets status 2; the connectivity branch can
            // still overwrite that status.
            if (this.versionString.isEmpty()) {
                this.errorReport.setError("0005", statusOtherError, null);
                this.status = 2;
            }
            Log.d("DEV", "onCreate Step3");
            // Offline, a saved DLfilelist.txt lets startDownload go on with status 2; without one
            // it records connect error 5001 and sets status 99.
            if (SnoopysStreetFairActivity.isConnected()) {
                if (externalFileExists(this.dlListFileName) && !this.unzipFlag) {
                    this.status = 2;
                }
            } else if (externalFileExists(this.dlListFileName)) {
                this.status = 2;
            } else {
                this.status = 99;
                this.errorReport.setError("5001", statusConnectError, "");
            }
        } else {
            this.status = 99;
            this.errorReport.setError("0001", statusMemoryAccessError, "");
        }
        // The handler is created even when an error was recorded, so the error is also handled
        // through message 0.
        this.handler = new DownloadStateHandler(this);
        Log.d(this.logTag, "send download trigger");
        this.handler.sendEmptyMessage(0);
    }

    public void downloadAsset(String name) {
        // The local path is the part of name from "assets/" on, so name must contain "assets/";
        // otherwise indexOf gives -1 and substring throws. Example: ".../DL/assets/images/a.png"
        // is saved as assets/images/a.png under the data folder.
        File localFile = getExternalFile(name.substring(name.indexOf("assets/")));
        Log.d(this.logTag, "File = " + localFile.getPath());
        this.fileTask = new FileDownloadTask(name, localFile);
        this.fileTask.execute(new Void[0]);
    }

    public void unzipAsset(String name, int flag) {
        // The local source file is found with the same "assets/" rule as downloadAsset, so it
        // matches the file that downloadAsset wrote.
        File sourceFile = getExternalFile(name.substring(name.indexOf("assets/")));
        Log.d(this.logTag, "startZipUtils File = " + sourceFile.getPath());
        this.zipTask = new ZipExtractTask(sourceFile, flag);
        this.zipTask.execute(new Void[0]);
    }

    public void cancelAll() {
        if (this.versionTask != null) {
            this.versionTask.cancel(true);
            this.versionTask = null;
        }
        if (this.fileTask != null) {
            this.fileTask.cancel(true);
            // Deletes the partly written file, so an interrupted download does not stay on
            // storage.
            this.fileTask.deleteFile();
            this.fileTask = null;
        }
        if (this.zipTask != null) {
            this.zipTask.cancel(true);
            this.zipTask = null;
        }
        // DownloadStateHandler ignores its messages from here on, as after an error dialog
        this.status = 100;
    }

    /**
     * Example: with baseUrl ending in "/DL/" and name "assets/a.zip", it fetches
     * ".../DL/assets/a.zip" into assets/a.zip under the data folder.
     */
    public void downloadFile(String name) {
        File localFile = getExternalFile(name);
        Log.d(this.logTag, "File = " + localFile.getPath());
        // The named file in baseUrl's folder; for the list, whose name ends baseUrl, that is baseUrl itself.
        this.fileTask = new FileDownloadTask(this.baseUrl.substring(0, this.baseUrl.lastIndexOf('/') + 1) + name, localFile);
        this.fileTask.execute(new Void[0]);
    }

    /**
     * Sends the version token to the static phpUrl through a PhpRequestTask that runs
     * asynchronously.
     */
    public void fetchVersionInfo() {
        Log.d(this.logTag, "PHP=" + this.phpUrl + " VERSION=" + this.versionString);
        this.versionTask = new PhpRequestTask(this.phpUrl, this.versionString);
        this.versionTask.execute(new Void[0]);
    }

    /**
     * Writes each entry whose state is not 0 as a block of file:, value:, check:, an optional
     * scene:, unzip: and, for unzip entries only, comp: lines, the same keys readExternalFileMap
     * parses.
     */
    public void writeDownloadFileList(String targetFile) throws IOException {
        File localFile = getExternalFile(targetFile);
        this.stepCode = "0101";
        BufferedWriter writer = new BufferedWriter(new FileWriter(localFile));
        int adjpSCount = 0;
        int adjp2ACount = 0;
        for (int index = 0; index < this.downloadFileList.size(); index++) {
            FileEntry entry = this.downloadFileList.get(index);
            // Entries with state 0 are left out of the file entirely.
            if (entry.getState() != 0) {
                this.stepCode = "0102";
                writer.write("file:" + entry.getFileName());
                // The two name patterns are counted separately, and the counts are stored in
                // activity statics at the end.
                if (entry.getFileName().indexOf("SnoopysStreetFair_ADJP2_A") >= 0) {
                    adjp2ACount++;
                } else if (entry.getFileName().indexOf("SnoopysStreetFair_ADJP_S") >= 0) {
                    adjpSCount++;
                }
                this.stepCode = "0103";
                writer.newLine();
                this.stepCode = "0104";
                // Written as lowercase hex, e.g. 6699 becomes "value:1a2b"; the readers accept
                // either case.
                writer.write("value:" + Long.toHexString(entry.getValue()));
                this.stepCode = "0105";
                writer.newLine();
                int i = entry.needsCrcCheck() ? 1 : 0;
                this.stepCode = "0106";
                writer.write("check:" + Integer.toString(i));
                this.stepCode = "0107";
                writer.newLine();
                int sceneFlag = entry.getScene();
                // A scene value of -1 omits the scene: line. Otherwise each set bit writes its
                // name followed by a space, e.g. 5 (bits 0 and 2) writes "scene:start camp ".
                if (sceneFlag != -1) {
                    writer.write("scene:");
                    for (int bit = 0; bit < sceneTotal; bit++) {
                        if ((sceneFlag & (1 << bit)) != 0) {
                            writer.write(this.sceneNames[bit] + " ");
                        }
                    }
                    writer.newLine();
                }
                writer.write("unzip:" + Integer.toString(entry.isUnzip() ? 1 : 0));
                writer.newLine();
                // The comp: line carries the entry state and is written only for unzip entries.
                if (entry.isUnzip()) {
                    writer.write("comp:" + Integer.toString(entry.getState()));
                    writer.newLine();
                }
            }
        }
        this.stepCode = "0108";
        writer.flush();
        this.stepCode = "0109";
        writer.close();
        // These are set only after the writer has closed successfully; an IOException leaves the
        // previous counts in place.
        SnoopysStreetFairActivity.maxRetries = adjp2ACount;
        SnoopysStreetFairActivity.maxDownloads = adjpSCount;
    }

    /**
     * Reads the file in 8 KB blocks into a CRC32 and returns its value.
     */
    public long computeCrc32(String name) {
        Log.d("checkCRC32", String.valueOf(name));
        CRC32 crc = new CRC32();
        byte[] buf = new byte[8192];
        try {
            File localFile = getExternalFile(name);
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(localFile));
            while (true) {
                int size = in.read(buf);
                if (size != -1) {
                    crc.update(buf, 0, size);
                } else {
                    in.close();
                    Log.d(this.logTag, name + " value : " + crc.getValue());
                    return crc.getValue();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a missing file, returns 0, which is also the CRC of an empty
        // file, so callers cannot tell the two apart.
        return 0L;
    }

    /**
     * Builds the folder tree under external storage so that later downloads can create their files
     * directly; no files are written.
     */
    public void createExternalFolders() {
        File sdRoot = Environment.getExternalStorageDirectory();
        File tempFile = new File(sdRoot.getAbsolutePath() + "/Android/temp.txt");
        File folder = new File(tempFile.getParent());
        // mkdir creates a single level, so Android and then Android/data must exist before the
        // package folder is made.
        if (!folder.exists()) {
            Log.d(this.logTag, "createExternalFolders : " + folder.getName());
            folder.mkdir();
        }
        File tempFile2 = new File(sdRoot.getAbsolutePath() + "/Android/data/temp.txt");
        File folder2 = new File(tempFile2.getParent());
        if (!folder2.exists()) {
            Log.d(this.logTag, "createExternalFolders : " + folder2.getName());
            folder2.mkdir();
        }
        // getExternalFile creates the parent folder of each path
        getExternalFile("temp.txt");
        // The order is required because getExternalFile makes only the direct parent: assets
        // before assets/data, assets/images before assets/images/iPhone4.
        getExternalFile("assets/temp.txt");
        getExternalFile("assets/data/temp.txt");
        getExternalFile("assets/fonts/temp.txt");
        getExternalFile("assets/images/temp.txt");
        getExternalFile("assets/images/iPhone4/temp.txt");
        getExternalFile("assets/sounds/temp.txt");
    }

    /**
     * Names that resolve outside the data folder and files that do not exist are skipped without
     * an error.
     */
    public void removeFile(String name) {
        deleteExternalFile(name);
    }

    /**
     * Both values are reset first, so a missing file leaves listId 0 and no scenes.
     */
    public void readDlCompInfo(String name) throws IOException {
        this.listId = 0;
        this.sceneFlags = 0;
        File localFile = getExternalFile(name);
        if (localFile.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(localFile));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("listid:")) {
                    int length = line.length();
                    int value = 0;
                    // Reads decimal digits up to the first non-digit, e.g. "listid:42x" gives 42
                    // and "listid:" gives 0.
                    for (int pos = line.indexOf(':') + 1; pos < length; pos++) {
                        char ch = line.charAt(pos);
                        if (ch < '0' || ch > '9') {
                            break;
                        }
                        value = value * 10 + (ch - '0');
                    }
                    this.listId = value;
                } else if (line.startsWith("scene:")) {
                    // A scene bit is set when its name appears anywhere in the line, found by
                    // substring search.
                    for (int bit = 0; bit < sceneTotal; bit++) {
                        if (line.indexOf(this.sceneNames[bit]) >= 0) {
                            this.sceneFlags |= 1 << bit;
                        }
                    }
                }
            }
            reader.close();
            return;
        }
        Log.d(this.logTag, "not read DlCompInfo");
    }

    /**
     * Writes listid: and the scene names from sceneFlags, in the format readDlCompInfo reads back.
     */
    public void writeDlCompInfo(String targetFile) throws IOException {
        File localFile = getExternalFile(targetFile);
        BufferedWriter writer = new BufferedWriter(new FileWriter(localFile));
        writer.write("listid:" + this.listId);
        writer.newLine();
        // Only modes with neither bit 8 nor 16 are merged in as scene bits: mode 2 adds bit 1
        // (fair), mode 4 adds bit 2 (camp); -2 & 24 is 24, so -2 adds nothing.
        if ((this.mode & 24) == 0) {
            this.sceneFlags |= this.mode;
        }
        writer.write("scene:");
        for (int bit = 0; bit < sceneTotal; bit++) {
            if ((this.sceneFlags & (1 << bit)) != 0) {
                writer.write(this.sceneNames[bit] + " ");
            }
        }
        writer.newLine();
        writer.flush();
        writer.close();
    }

    /**
     * Parses filelist.txt into externalFileMap. A block begins at each file: line, so any value:,
     * check:, scene:, unzip: or comp: line before the first file: line would hit a null entry.
     */
    public void readExternalFileMap(String name) throws IOException {
        Log.d(this.logTag, "createExternalFileMap start");
        this.externalFileMap = null;
        File localFile = getExternalFile(name);
        if (localFile.exists()) {
            this.stepCode = "0201";
            BufferedReader reader = new BufferedReader(new FileReader(localFile));
            this.externalFileMap = new HashMap<>();
            this.stepCode = "0202";
            String line = reader.readLine();
            FileEntry entry = null;
            for (; line != null; line = reader.readLine()) {
                if (line.startsWith("file:")) {
                    // A new file: line closes the previous block by storing it.
                    if (entry != null) {
                        this.externalFileMap.put(entry.getFileName(), entry);
                    }
                    // Entries from this file are built with false; readDownloadFileList builds its
                    // entries with true.
                    entry = new FileEntry(line.substring(line.indexOf(':') + 1), false);
                } else if (line.startsWith("value:")) {
                    int length = line.length();
                    long value = 0L;
                    // Hex digits in either case are read up to the first other character, e.g.
                    // "value:1A2Bz" gives 6699.
                    for (int pos = line.indexOf(':') + 1; pos < length; pos++) {
                        char ch = line.charAt(pos);
                        int digit;
                        if (ch >= '0' && ch <= '9') {
                            digit = ch - '0';
                        } else if (ch >= 'A' && ch <= 'F') {
                            digit = ch - 'A' + 10;
                        } else if (ch >= 'a' && ch <= 'f') {
                            digit = ch - 'a' + 10;
                        } else {
                            break;
                        }
                        value = (value << 4) + digit;
                    }
                    entry.setValue(value);
                } else if (line.startsWith("check:")) {
                    // The text after the colon must be a plain integer, or Integer.valueOf throws
                    // NumberFormatException.
                    boolean check = Integer.valueOf(line.substring(line.indexOf(':') + 1)).intValue() != 0;
                    entry.setNeedsCrcCheck(check);
                } else if (line.startsWith("scene:")) {
                    // Bits are only cleared here, for names missing from the line, so the bits for
                    // the names present keep whatever the entry started with.
                    for (int bit = 0; bit < sceneTotal; bit++) {
                        if (line.indexOf(this.sceneNames[bit]) == -1) {
                            entry.clearSceneFlag(1 << bit);
                        }
                    }
                } else if (line.startsWith("unzip:")) {
                    // Unzip is kept only when the device's SDK level, given to the constructor, is
                    // 24 or higher.
                    boolean unzip = Integer.valueOf(line.substring(line.indexOf(':') + 1)).intValue() != 0 && this.sdkVersion >= 24;
                    entry.setUnzip(unzip);
                } else if (line.startsWith("comp:")) {
                    entry.setState(Integer.valueOf(line.substring(line.indexOf(':') + 1)).intValue());
                }
            }
            // The last block has no following file: line, so it is stored after the loop.
            if (entry != null) {
                this.externalFileMap.put(entry.getFileName(), entry);
            }
            this.stepCode = "0203";
            reader.close();
            Log.d(this.logTag, "createExternalFileMap end");
            return;
        }
        Log.d(this.logTag, "not create ExternalFileMap");
    }

    /**
     * Reads the download list; returns true when its list id matches the stored one
     * and the current scene has already been downloaded.
     */
    public boolean readDownloadFileList(String name) throws IOException {
        // Needs readDlCompInfo to have run, since the listid: line is checked against the listId
        // and sceneFlags that method loaded.
        Log.d(this.logTag, "createDownloadFileList start");
        this.downloadFileList = null;
        File localFile = getExternalFile(name);
        if (localFile.exists()) {
            this.stepCode = "0301";
            BufferedReader reader = new BufferedReader(new FileReader(localFile));
            this.downloadFileList = new ArrayList<>();
            this.stepCode = "0302";
            String line = reader.readLine();
            FileEntry entry = null;
            for (; line != null; line = reader.readLine()) {
                Log.d(this.logTag, line);
                if (line.startsWith("listid:")) {
                    int id = 0;
                    int length = line.length();
                    for (int pos = line.indexOf(':') + 1; pos < length; pos++) {
                        char ch = line.charAt(pos);
                        if (ch < '0' || ch > '9') {
                            break;
                        }
                        id = id * 10 + (ch - '0');
                    }
                    // Example: stored listId 7 with the fair bit (2), a list with "listid:7" and
                    // mode 2 give 2 & 2 != 0, so it returns true at once. The list then holds only
                    // the entries read so far, and fileCount is not updated.
                    if (id != 0 && this.listId == id) {
                        if ((this.mode & this.sceneFlags) != 0) {
                            reader.close();
                            return true;
                        }
                    } else {
                        // A new or zero id is adopted, and the scenes done so far are cleared,
                        // because they belonged to the old list.
                        this.listId = id;
                        this.sceneFlags = 0;
                    }
                } else if (line.startsWith("file:")) {
                    if (entry != null) {
                        this.downloadFileList.add(entry);
                    }
                    entry = new FileEntry(line.substring(line.indexOf(':') + 1), true);
                } else if (line.startsWith("value:")) {
                    int length = line.length();
                    long value = 0L;
                    for (int pos = line.indexOf(':') + 1; pos < length; pos++) {
                        char ch = line.charAt(pos);
                        int digit;
                        if (ch >= '0' && ch <= '9') {
                            digit = ch - '0';
                        } else if (ch >= 'A' && ch <= 'F') {
                            digit = ch - 'A' + 10;
                        } else if (ch >= 'a' && ch <= 'f') {
                            digit = ch - 'a' + 10;
                        } else {
                            break;
                        }
                        value = (value << 4) + digit;
                    }
                    entry.setValue(value);
                } else if (line.startsWith("check:")) {
                    boolean check = Integer.valueOf(line.substring(line.indexOf(':') + 1)).intValue() != 0;
                    entry.setNeedsCrcCheck(check);
                } else if (line.startsWith("scene:")) {
                    for (int bit = 0; bit < sceneTotal; bit++) {
                        if (line.indexOf(this.sceneNames[bit]) == -1) {
                            entry.clearSceneFlag(1 << bit);
                        }
                    }
                } else if (line.startsWith("unzip:")) {
                    boolean unzip = Integer.valueOf(line.substring(line.indexOf(':') + 1)).intValue() != 0 && this.sdkVersion >= 24;
                    entry.setUnzip(unzip);
                } else if (line.startsWith("ope:") && line.contains("del")) {
                    entry.setExtractFlag(1);
                }
            }
            if (entry != null) {
                this.downloadFileList.add(entry);
            }
            this.stepCode = "0303";
            reader.close();
            // The counters are set only when the whole file was read, and fileIndex restarts at 0.
            this.fileCount = this.downloadFileList.size();
            this.fileIndex = 0;
            Log.d(this.logTag, "createDownloadFileList end");
            return false;
        }
        Log.d(this.logTag, "not create DownloadFileList");
        return false;
    }

    /**
     * Builds the same path as getExternalFile but without the folder check and without creating
     * folders.
     */
    public Boolean externalFileExists(String targetFile) {
        if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.packageName + "/" + targetFile).exists()) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    /**
     * Maps a relative name to Android/data/<package>/ on external storage. Names that resolve
     * outside that folder, such as "../x", throw IllegalArgumentException.
     */
    public File getExternalFile(String targetFile) {
        File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.packageName + "/" + targetFile);
        if (!isInsideDataFolder(localFile)) {
            throw new IllegalArgumentException("Invalid file name: " + targetFile);
        }
        // mkdir creates only the direct parent, so a name two or more levels below a missing
        // folder gets no folder and later file access fails.
        File folder = new File(localFile.getParent());
        if (!folder.exists()) {
            Log.d(this.logTag, "createExternalFolders : " + folder.getName());
            folder.mkdir();
        }
        return localFile;
    }

    /**
     * Uses the same folder check as getExternalFile, but logs and returns instead of throwing.
     */
    public void deleteExternalFile(String targetFile) {
        File localFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.packageName + "/" + targetFile);
        if (!isInsideDataFolder(localFile)) {
            Log.d(this.logTag, "invalid file name : " + targetFile);
            return;
        }
        if (localFile.exists()) {
            localFile.delete();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check; an
     * IOException counts as outside.
     */
    private boolean isInsideDataFolder(File localFile) {
        try {
            String base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.packageName).getCanonicalPath();
            // Adding the separator stops a sibling folder whose name merely begins with the
            // package name from passing, and it also rejects the data folder itself.
            return localFile.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
