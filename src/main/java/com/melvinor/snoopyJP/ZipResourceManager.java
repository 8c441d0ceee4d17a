/*
 * Manages two Android expansion archives through the Google downloader library. It checks whether
 * both files are on storage with the expected sizes and, if so, opens them as ZipArchive objects,
 * optionally checks their CRCs and hands them to the activity. Otherwise it asks the library to
 * start SampleDownloaderService, builds the progress views and updates them from the service
 * callbacks. The activity's lifecycle methods and a periodic onTick, advanceVerifyState and
 * isZipReady poll the many public flags this class shares with it. setIsMain, setFileVersions and
 * setFileSizes must run before startDownloadCheck, because the file names and size matches come
 * from them.
 */
package com.melvinor.snoopyJP;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.expansion.zip.resource.file.ZipArchive;
import com.expansion.zip.resource.file.ZipArchiveEntry;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class ZipResourceManager implements IDownloaderClient {

	/**
	 * Two static descriptors shared by every instance. Index 0 and 1 become fileName1 and
	 * fileName2 in checkExpansionFilesDelivered, and setIsMain, setFileVersions and setFileSizes
	 * overwrite their fields.
	 */
	static ExpansionFile[] expansionFiles = {
			new ExpansionFile(true, 8, 7334727L),
			new ExpansionFile(false, 8, 42201518L)
	};

	/**
	 * Picks the verification path in verifyDownload: true runs ZipVerifyTask, false runs verifyCrc
	 * in an inline AsyncTask. When false, the completed-download case of onDownloadStateChanged
	 * also shows the verifying text.
	 */
	public boolean cellularAllowed = false;
	/**
	 * Gates the pause button lookup in initViews and its handling in updatePauseButton and
	 * handleButtonAction. When false, pauseButton is never looked up there.
	 */
	public boolean pauseButtonEnabled = true;
	public boolean pendingStart = false;

	public boolean retryPending = false;
	/**
	 * Raw list of save paths, rebuilt by each successful size check in
	 * checkExpansionFilesDelivered. It stays empty until one passes.
	 */
	public ArrayList filePaths = new ArrayList();
	/**
	 * Archives opened by checkExpansionFilesDelivered after the sizes match. onDestroyClient sets
	 * both slots back to null.
	 */
	public ZipArchive[] zipFiles = new ZipArchive[2];
	public View downloaderView;
	public boolean stopRequested = false;

	public int downloadStateCode = 0;
	/**
	 * Ensures that repeated completed-download callbacks start verification only once.
	 */
	public boolean verificationStarted = false;
	/**
	 * Set true when startDownloadCheck finds the files missing, and false when the delivery check
	 * passes.
	 */
	public boolean needsDownload = false;

	// views
	private ProgressBar progressBar = null;
	TextView statusText = null;
	private TextView fractionText = null;
	private TextView percentageText = null;
	private TextView speedText = null;
	private TextView timeRemainingText = null;
	View downloaderDashboard = null;
	View approveCellularView = null;
	ImageButton pauseButton = null;
	private ImageButton wifiSettingsButton = null;

	boolean pausedState = false;

	// last state shown in the status text
	private int downloadState = 0;

	/**
	 * Stays -1 until the first isZipReady call after zipStatus becomes 1. After that it counts up
	 * to 20.
	 */
	public int checkCount = -1;

	/**
	 * Static, so one value covers every instance. 0 turns off startDownloadCheck, connectClient,
	 * onStopClient, onDestroyClient and resumeIfDelivered. onZipVerified acts only when the value
	 * is 1.
	 */
	public static int enabledState = 1;
	/**
	 * Moves from -1 to 1 in onZipVerified, then to 6 once isZipReady has counted to 20.
	 */
	public int zipStatus = -1;
	public int retryCount = 0;

	/**
	 * Static, yet the constructor assigns it, so the activity of the last instance built is the
	 * one every instance uses.
	 */
	static SnoopysStreetFairActivity activity;
	/**
	 * Set together with smallerFileIndex by setFileSizes; see the trace there.
	 */
	public int largerFileIndex = 0;

	/**
	 * When true, startDownloadCheck and resumeIfDelivered run verifyCrc on the calling thread
	 * before onZipVerified.
	 */
	private boolean crcCheckEnabled = false;

	/**
	 * Proxy built on the first onServiceConnected. Action 2 in handleButtonAction calls it.
	 */
	public IDownloaderService remoteService = null;
	/**
	 * Created only in initViews, so it stays null unless a download was required. connectClient,
	 * onStartResumeClient and onStopClient all check it for null.
	 */
	private IStub downloaderClientStub = null;

	boolean destroyed = false;

	/**
	 * -999 means setButtonPausedState has not run yet, and updatePauseButton keeps the button
	 * hidden while that holds.
	 */
	int buttonTextId = -999;

	String statusMessage = "";

	public int smallerFileIndex = 1;
	/**
	 * In this class these five fields are only set at declaration and set to null by
	 * releaseBuffers. verifyCrc uses its own locals.
	 */
	CRC32 crc = new CRC32();
	DataInputStream inputStream = null;
	ZipArchive zipFile = null;
	byte[] buffer = null;
	ZipArchiveEntry[] zipEntries = null;
	public boolean zipOk = false;
	public boolean showButton = false;
	public long overallProgress = 0;
	public long previousProgress = 0;
	/**
	 * Set false on the completed state. showPauseIfStalled acts only while it is true.
	 */
	public boolean downloadInProgress = true;
	/**
	 * Makes connectClient skip exactly one connect and then clears itself.
	 */
	public boolean skipConstruct = false;
	public boolean wasPaused = false;
	/**
	 * Decremented once per handleButtonAction, down to 0. updatePauseButton hides the button until
	 * it reaches 0, which is seven ticks from the start.
	 */
	public int clickWaitCount = 7;
	public boolean urlFetchPending = false;
	/**
	 * Pending click action. handleButtonAction resets it to -1 after acting, except action 0,
	 * which stays pending while not connected or while pauseButtonEnabled is false.
	 */
	public int buttonAction = -1;
	/**
	 * Decremented once per handleButtonAction, never below 0.
	 */
	public int actionDelay = 3;
	/**
	 * Set true whenever a state callback ends with showButton set. handleButtonAction uses it to
	 * clear action 0.
	 */
	public boolean connected = false;
	/**
	 * -1 means nothing pending. The completed state sets 1, and advanceVerifyState turns any other
	 * value into 7 after acting.
	 */
	public int verifyState = -1;
	public int retryAttempts = 0;
	public boolean cancelRequested = false;
	public boolean resumeRequested = false;
	Intent launchIntent = null;
	Intent restartIntent = null;
	PendingIntent restartPendingIntent = null;
	/**
	 * Set on the first onDownloadStateChanged. onStartResumeClient does nothing until it is true.
	 */
	boolean stateReceived = false;
	String currentPath = null;
	public boolean showNetworkPrompt = false;
	public boolean hideNetworkPrompt = false;
	public boolean promptShown = false;

	/**
	 * Only stores the activity. The views and the downloader stub are built later, by initViews,
	 * and only when a download is needed.
	 */
	public ZipResourceManager(SnoopysStreetFairActivity activity) {
		Log.e("GoogleResourceDownloader","------GoogleResourceDownloader constructor=======");
		this.activity = activity;
	}

	/**
	 * Runs only while enabledState is 1. It re-runs the delivery check with true, which reopens
	 * both archives into zipFiles, and then sets zipStatus to 1 so that isZipReady can start
	 * counting. The activity then hands the archives to the engine's lookups.
	 */
	final void onZipVerified() {
		Log.e("=======","====ZIP OK-----------------===");
		if (enabledState == 1) {
			checkExpansionFilesDelivered(true);

			releaseBuffers();
			zipStatus = 1;
			Log.e("=======","====ZIP OK---------+++++++++++++++++++++++++++++++++++++++++++++++++--------===");
			this.zipOk = true;
			activity.openExpansionZips(this);
		}

	}

	/**
	 * Skips setText when the state is unchanged. It relies on statusText having been found by
	 * initViews.
	 */
	private void setDownloadState(int state) {
		if (this.downloadState != state) {
			this.downloadState = state;
			statusText.setText(Helpers.getDownloaderString(state));
		}
	}

	/**
	 * Creates the client stub, inflates the downloader layout into activity.mainLayout, then finds
	 * the child views through the activity.
	 */
	private void initViews() {

		this.downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
		this.downloaderView = this.activity.getLayoutInflater().inflate(R.layout.main_google, null);
		// The inflated view must be attached before the findViewById calls below, because
		// activity.findViewById only searches the attached window hierarchy.
		this.activity.mainLayout.addView(this.downloaderView);

		// find view fields
		this.progressBar = (ProgressBar)this.activity.findViewById(R.id.progressBar);
		this.statusText = (TextView)this.activity.findViewById(R.id.statusText);
		this.fractionText = (TextView)this.activity.findViewById(R.id.progressAsFraction);
		this.percentageText = (TextView)this.activity.findViewById(R.id.progressAsPercentage);
		this.speedText = (TextView)this.activity.findViewById(R.id.progressAverageSpeed);
		this.timeRemainingText = (TextView)this.activity.findViewById(R.id.progressTimeRemaining);
		this.downloaderDashboard = this.activity.findViewById(R.id.downloaderDashboard);
		this.approveCellularView = this.activity.findViewById(R.id.approveCellular);

		if (this.pauseButtonEnabled) {
			Log.e("-----=====@@@@@","@@@@@=====-----initPauseButton");
			this.pauseButton = (ImageButton)this.activity.findViewById(R.id.pauseButton);
			// Each click listener receives this manager so it can act on its fields.
			this.pauseButton.setOnClickListener(new NetworkToggleClickListener(this));
		}
		this.wifiSettingsButton = (ImageButton)this.activity.findViewById(R.id.wifiSettingsButton);
		this.wifiSettingsButton.setOnClickListener(new WifiModeClickListener(this));
		ImageButton resumeOnCell = (ImageButton)this.activity.findViewById(R.id.resumeOverCellular);
		resumeOnCell.setOnClickListener(new Mobile3GClickListener(this));
		// The dashboard stays hidden until onDownloadStateChanged decides its visibility.
		this.downloaderDashboard.setVisibility(View.INVISIBLE);

	}

	/**
	 * Index 0 is fileName1's save path and 1 is fileName2's. Before a successful delivery check
	 * the list is empty and ArrayList.get throws IndexOutOfBoundsException.
	 */
	public String getFilePath(int index) {

		return (String)this.filePaths.get(index);

	}

	public void requestStop() {

		// Only sets the flag.
		this.stopRequested = true;

	}

	/**
	 * Only the first connection builds remoteService. Later connections are ignored while it is
	 * non-null.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		Log.e("=======","====DOWNLOAD----------onServiceConnected-------===@@@@@@@@@@@@@@@@@@@@@@@@@@");
		if (this.remoteService==null) {
			this.remoteService = DownloaderServiceMarshaller.CreateProxy(m);
			this.remoteService.onClientUpdated(this.downloaderClientStub.getMessenger());

			Log.e("=======","====DOWNLOAD----------onServiceConnected   ok-------===");
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.e("=======","====DOWNLOAD----------onDownloadProgress----progress.mOverallTotal---==="+progress.mOverallTotal);
		this.speedText.setText(this.activity.getString(R.string.kilobytes_per_second,Helpers.getSpeedString(progress.mCurrentSpeed)));
		this.timeRemainingText.setText(this.activity.getString(R.string.time_remaining,Helpers.getTimeRemaining(progress.mTimeRemaining)));
		progress.mOverallTotal = progress.mOverallTotal;
		this.progressBar.setMax((int) (progress.mOverallTotal>>8));
		this.progressBar.setProgress((int) (progress.mOverallProgress>>8));
		this.percentageText.setText(Long.toString(progress.mOverallProgress*100/progress.mOverallTotal) + "%");
		this.fractionText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,progress.mOverallTotal));
		Log.e("=======","====DOWNLOAD---onDownloadProgress----progress.mOverallProgress"+progress.mOverallProgress);
		// Keeps the prior bytes done so that showPauseIfStalled can compare the last two callbacks.
		this.previousProgress = this.overallProgress;
		this.overallProgress = progress.mOverallProgress;
	}

	/**
	 * If the files are already delivered, it goes straight to optional CRC checking and
	 * onZipVerified. Otherwise it builds a restart PendingIntent for the service and shows the
	 * progress views. Exceptions from the service start are logged and swallowed, and the method
	 * then returns without building any UI.
	 */
	public void startDownloadCheck(Boolean dontDeleteIfExists) {
		if(this.enabledState != 0) {
			Log.e("=======","====ONCREATE-----------------===");
			// False means at least one expected size matched neither file, or an archive failed to
			// open.
			if(!checkExpansionFilesDelivered(dontDeleteIfExists.booleanValue())) {
				this.needsDownload = true;

				Log.e("=======","====ONCREATE----1-------------===");
				try {
					this.launchIntent = this.activity.getIntent();
					Log.e("=======","====ONCREATE----2-------------===");
					this.restartIntent = new Intent(activity, activity.getClass());
					Log.e("=======","====ONCREATE----3-------------===");
					// The new intent copies the launching intent's action and categories, so the
					// PendingIntent reopens this activity class the way it was started.
					this.restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Log.e("=======","====ONCREATE----4-------------===");
					this.restartIntent.setAction(this.launchIntent.getAction());
					Log.e("=======","====ONCREATE----5-------------===");

					if (null != this.launchIntent.getCategories()) {
						Log.e("=======","====ONCREATE----6-------------===");
						for (String cat: this.launchIntent.getCategories()) {
							Log.e("=======","====ONCREATE----7a-------------===");

							this.restartIntent.addCategory(cat);
							Log.e("=======","====ONCREATE----7b-------------===");
						}
					}

					// Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching
					// PendingIntent in place instead of creating another.
					this.restartPendingIntent = PendingIntent.getActivity(this.activity, 0, this.restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Log.e("=======","====ONCREATE----8-------------===");

					// 0 is the library's no-download-required result. Any other value means the
					// service was started, so the progress views are built. With 0, nothing
					// further happens here.
					int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this.activity, this.restartPendingIntent, SampleDownloaderService.class);
					Log.e("=======","====ONCREATE----9-------------===");

					if (startResult != 0) {
						Log.e("=======","====ONCREATE----10-------------===");
						initViews();
						Log.e("=======","====ONCREATE----11-------------===");
						return;
					}

				} catch (PackageManager.NameNotFoundException e) {
					Log.e("---","---Cannot find own package! MAYDAY!");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("---","====ONCREATE------ERROR-----------===");
				}

				Log.e("=======","====ONCREATE------end-----------===");

			} else {
				Log.e("=======","====ONCREATE---------1 b--------===");
				this.needsDownload = false;

				// A CRC failure returns before onZipVerified, so zipStatus stays -1 and isZipReady
				// keeps returning false.
				if (this.crcCheckEnabled) {
					if (verifyCrc()) {
						Log.e("=======","====easyCrcCheck--------OKOKOKOKOKOK--------===");
					}
					else {
						Log.e("=======","====easyCrcCheck--------NGNGNGNGNGNGNG--------===");
						return;
					}
					onZipVerified();
				} else {
					onZipVerified();
				}
				Log.e("=======","====ONCREATE---------end b--------===");
			}
		}
	}

	public void setCrcCheckEnabled(boolean enabled) {
		this.crcCheckEnabled = enabled;
	}

	/**
	 * Always returns true. With file1Length 900 and file2Length 500, largerFileIndex becomes 1 and
	 * smallerFileIndex 0. With equal sizes it is 0 and 1.
	 */
	boolean setFileSizes(long file1Length, long file2Length) {
		ZipResourceManager.expansionFiles[0].fileSize = file1Length;
		ZipResourceManager.expansionFiles[1].fileSize = file2Length;

		if (file1Length > file2Length) {
			this.largerFileIndex = 1;
			this.smallerFileIndex = 0;
		} else {
			this.largerFileIndex = 0;
			this.smallerFileIndex = 1;
		}

		return true;
	}

	/**
	 * These flags feed Helpers.getExpansionAPKFileName, so they change the file names that the
	 * later checks look for.
	 */
	boolean setIsMain(boolean file1IsMain, boolean file2IsMain) {
		ZipResourceManager.expansionFiles[0].isMain = file1IsMain;
		ZipResourceManager.expansionFiles[1].isMain = file2IsMain;

		return true;
	}

	/**
	 * The pause text (not paused) hides the button and the resume text (paused) shows it, so the
	 * button appears only in paused states. It needs pauseButton to be set.
	 */
	void setButtonPausedState(boolean pausedState) {

		this.pausedState = pausedState;
		this.buttonTextId = this.pausedState ?
				R.string.text_button_resume : R.string.text_button_pause;
				if (R.string.text_button_pause == this.buttonTextId) {
					Log.e("-----=====@@@@@","@@@@@=====INVISIBLE-----setButtonPausedState");
					this.pauseButton.setVisibility(View.INVISIBLE);
				} else {
					Log.e("-----=====@@@@@","@@@@@=====------------VISIBLE-----setButtonPausedState");
					this.pauseButton.setVisibility(View.VISIBLE);
				}

	}

	public boolean isDisabled() {
		return ZipResourceManager.enabledState == 0;
	}

	/**
	 * Both files get the same version number. It always returns true.
	 */
	boolean setFileVersions(int version) {
		ZipResourceManager.expansionFiles[0].fileVersion = version;
		ZipResourceManager.expansionFiles[1].fileVersion = version;

		return true;
	}

	public void enable() {
		this.enabledState = 1;
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		Log.e("=======","====DOWNLOAD----------onDownloadStateChanged-------===");
		this.setDownloadState(newState);

		this.stateReceived = true;

		boolean showDashboard = true;
		boolean showCellularMessage = false;
		boolean paused = false;
		boolean indeterminate = true;
		// Reset on every callback, so only the cases that set it leave the button requested.
		this.showButton = false;

		switch (newState) {

		case 1:
			Log.e("=======","====DOWNLOAD----------STATE_IDLE-------===");

			indeterminate = true;
			break;

		// Case 3 has no break and falls into case 2. Likewise 18, 19 and 16 fall into 15.
		case 3:
			Log.e("=======","====DOWNLOAD---------STATE_CONNECTING--------===");
		case 2:
			Log.e("=======","====DOWNLOAD---------STATE_FETCHING_URL--------===");
			this.urlFetchPending = false;
			indeterminate = true;
			break;

			case 4:
			Log.e("=======","====DOWNLOAD-------STATE_DOWNLOADING----------===");
			indeterminate = false;
			break;

		case 18:
		case 19:
			Log.e("=======","====DOWNLOAD--------STATE_FAILED--------===");
		case 16:
			Log.e("=======","====DOWNLOAD--------STATE_FAILED_FETCHING_URL--------===");
		case 15:
			Log.e("=======","====DOWNLOAD--------STATE_FAILED_UNLICENSED--------===");
			paused = true;
			showCellularMessage = false;
			showDashboard = false;
			indeterminate = false;
			showButton = true;
			break;
		case 5:
			Log.e("=======","====DOWNLOAD---------STATE_COMPLETED--------===");
			this.downloadInProgress = false;

			// Only the first completed callback gets here. Setting verifyState to 1 lets
			// advanceVerifyState run verifyDownload on a later call instead of inside this
			// callback.
			if (!this.verificationStarted) {
				if (!this.cellularAllowed) {
					this.downloaderDashboard.setVisibility(View.VISIBLE);
					approveCellularView.setVisibility(View.GONE);
					statusText.setText(R.string.text_verifying_download2);
				}

				this.verifyState = 1;
				this.verificationStarted = true;
			}
			return;

		case 8:
		case 9:
			Log.e("=======","====DOWNLOAD----------STATE_PAUSED_NEED_CELLULAR_PERMISSION-------===");

			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellularMessage = true;
			break;
		case 7:
			Log.e("=======","====DOWNLOAD----------STATE_PAUSED_BY_REQUEST-------===");
			paused = true;
			indeterminate = false;
			this.urlFetchPending = false;
			showButton = true;
			break;
		case 12:
			Log.e("=======","====DOWNLOAD---------STATE_PAUSED_ROAMING--------===");
			paused = true;
			indeterminate = false;
			showButton = true;
			break;
		case 14:
			Log.e("=======","====DOWNLOAD---------STATE_PAUSED_SDCARD_UNAVAILABLE--------===");

			paused = true;
			indeterminate = false;
			showButton = true;
			break;

		default:
			Log.e("=======","====DOWNLOAD----------STATE_default-------===");
			paused = true;
			indeterminate = true;
			showButton = true;
		}

		// The visibility values are compared first so that only real changes reach setVisibility.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;

		if (this.downloaderDashboard.getVisibility() != newDashboardVisibility) this.downloaderDashboard.setVisibility(newDashboardVisibility);

		int cellularMessageVisibility = showCellularMessage ? View.VISIBLE : View.GONE;

		if (approveCellularView.getVisibility() != cellularMessageVisibility) approveCellularView.setVisibility(cellularMessageVisibility);

		this.progressBar.setIndeterminate(indeterminate);

		this.setButtonPausedState(paused);

		// This overrides showDashboard. A case 16 callback first sets the dashboard to GONE, then
		// makes it VISIBLE here.
		if(this.showButton) {
			this.connected = true;
			this.downloaderDashboard.setVisibility(View.VISIBLE);

			Log.e("=======","====DOWNLOAD----------callback BUTTON VISIBLE--===");
		}
		Log.e("=======","====DOWNLOAD----------callback!!!!!!!-------===");

	}

	/**
	 * The argument is only passed through to the doesFileExist calls made on failure. Every expected size
	 * has to match fileName1 or fileName2; a single miss returns false before any archive is opened.
	 */
	public boolean checkExpansionFilesDelivered(boolean notFirstCheck) {

		Log.e("=======","====expansionFilesDelivered----checkNameStart-------------===");

		// Names come from each descriptor's isMain and fileVersion, so a setter change alters
		// which files are checked.
		String fileName1 = Helpers.getExpansionAPKFileName(this.activity,ZipResourceManager.expansionFiles[0].isMain,ZipResourceManager.expansionFiles[0].fileVersion);

		String fileName2 = Helpers.getExpansionAPKFileName(this.activity,ZipResourceManager.expansionFiles[1].isMain,ZipResourceManager.expansionFiles[1].fileVersion);

		Log.e("=======","path1a-----:"+fileName1 );
		Log.e("=======","path1b-----:"+fileName2 );

		Helpers.doesFileExist(this.activity,fileName1,ZipResourceManager.expansionFiles[0].fileSize,false);
		Log.e("=======","====expansionFilesDelivered----void read1-------------===");
		Helpers.doesFileExist(this.activity,fileName1,ZipResourceManager.expansionFiles[1].fileSize,false);
		Log.e("=======","====expansionFilesDelivered----void read2-------------===");
		Helpers.doesFileExist(this.activity,fileName2,ZipResourceManager.expansionFiles[0].fileSize,false);
		Log.e("=======","====expansionFilesDelivered----void read3-------------===");
		Helpers.doesFileExist(this.activity,fileName2,ZipResourceManager.expansionFiles[1].fileSize,false);
		Log.e("=======","====expansionFilesDelivered----void read4-------------===");

		// every expected size must match one of the two files
		for (int i = 0; i< ZipResourceManager.expansionFiles.length; i++) {

			// Each size needs only one file to match. If fileName1 has the second size and
			// fileName2 the first, the check still passes.
			if ( !Helpers.doesFileExist(this.activity,fileName1,ZipResourceManager.expansionFiles[i].fileSize,false)
					&& !Helpers.doesFileExist(this.activity,fileName2,ZipResourceManager.expansionFiles[i].fileSize,false)) {
				if (notFirstCheck){
					Log.e("=======","====expansionFilesDelivered--file0--false--delete-----------===");
				}
				// Helpers.doesFileExist deletes a file on size mismatch when its last argument is
				// true. With an expected size of 1, a true notFirstCheck removes both files unless
				// one is exactly 1 byte.
				Helpers.doesFileExist(this.activity,fileName1,1,notFirstCheck);
				Helpers.doesFileExist(this.activity,fileName2,1,notFirstCheck);
				return false;
			}
		}

		// The order here sets the index mapping used by getFilePath: 0 is fileName1 and 1 is fileName2.
		this.filePaths.clear();

		this.filePaths.add(Helpers.generateSaveFileName(this.activity,fileName1));
		this.filePaths.add(Helpers.generateSaveFileName(this.activity,fileName2));

		try
		{

			// If the second constructor throws, zipFiles[0] has already been replaced with the new
			// first archive before the method returns false.
			this.zipFiles[0] = new ZipArchive(this.getFilePath(0));
			this.zipFiles[1] = new ZipArchive(this.getFilePath(1));

		}
		catch (Exception e)
		{
			Log.e("=======","====expansionFilesDelivered-ZIPSIZEOK---GENERATE ERROR--"+e.toString());

			Helpers.doesFileExist(this.activity,fileName1,1,notFirstCheck);
			Helpers.doesFileExist(this.activity,fileName2,1,notFirstCheck);

			if (notFirstCheck) {
				Log.e("=======","====expansionFilesDelivered--file0--false--delete-----------===");
			}

			return false;
		}

		Log.e("=======","====expansionFilesDelivered-true---ZIPSIZE--OK-------===");

		return true;
	}

	public void disable() {
		this.enabledState = 0;
	}

	// counts calls after the zip check passed; reports ready on the 20th
	public boolean isZipReady() {
		// Trace: the first call after zipStatus becomes 1 moves checkCount from -1 to 0, and each
		// later call adds 1. The 21st call reaches 20, sets zipStatus to 6 and returns true. After
		// that it keeps returning true, because zipStatus is no longer 1.
		if (this.zipStatus == 1) {
			if (this.checkCount == -1) {
				this.checkCount = 0;
			} else {

				if (this.checkCount < 20) this.checkCount++;

			}
			if (this.checkCount == 20) {
				this.zipStatus = 6;
			}

		}

		return (this.zipStatus == 6);

	}

	/**
	 * The button stays hidden until setButtonPausedState has run and clickWaitCount is 0. After
	 * that it follows showButton.
	 */
	void updatePauseButton() {

		if (this.pauseButtonEnabled) {
			if (this.buttonTextId == -999) {
				this.pauseButton.setVisibility(View.INVISIBLE);
			} else if (this.clickWaitCount != 0) {

				this.pauseButton.setVisibility(View.INVISIBLE);

			} else {

				if (this.showButton) {
					this.pauseButton.setVisibility(View.VISIBLE);
					Log.e("=======","====DOWNLOAD----------callback BUTTON VISIBLE--===");

				} else
					this.pauseButton.setVisibility(View.INVISIBLE);

			}
		}

	}

	/**
	 * Each archive is reopened from its save path. Every entry whose stored crc32 is not -1 is
	 * read in full into a CRC32 and compared. The first mismatch or read error returns false; true
	 * means both files matched.
	 */
	public boolean verifyCrc() {
		for (int i=0;i< ZipResourceManager.expansionFiles.length;i++) {
			Log.e("=======","====easyCrcCheck-----start-------===" + i);
			String fileName = Helpers.getExpansionAPKFileName(activity,ZipResourceManager.expansionFiles[i].isMain,ZipResourceManager.expansionFiles[i].fileVersion);
			String output = Helpers.generateSaveFileName(activity,fileName);
			Log.e("=======","easyCrcCheck-----pass:"+output );

			byte[] xBufferSrc = new byte[1505689];
			try {
				ZipArchive zip = new ZipArchive(output);
				ZipArchiveEntry[] entries = zip.getAllEntries();
				// Sums compressed lengths as the starting count for the time-remaining estimate.
				long totalTodo = 0;
				for (ZipArchiveEntry entry : entries) {

					long n = entry.compressedLength;

					Log.e("-----=====@@@@@","@@@@@=====-----zip file size" + n);

					totalTodo += n;
				}
				float averageSpeed = 0.0f;
				for (ZipArchiveEntry entry : entries) {
					// Entries whose crc32 is -1 are skipped without being read.
					if (-1 != entry.crc32) {
						long fileTodo = entry.uncompressedLength;

						Log.e("-----=====@@@@@","@@@@@=====-----mUncompressedLength" + fileTodo);

						CRC32 crc = new CRC32();
						DataInputStream stream = null;
						try {
							stream = new DataInputStream(zip.getInputStream(entry.fileName));
							long timeNow = SystemClock.uptimeMillis();

							while (fileTodo > 0) {

								// Reads whole-buffer chunks and then the remainder. For an entry
								// of 2.5 buffers, the reads are full, full, then half.
								int toRead = (int) (fileTodo > xBufferSrc.length ? xBufferSrc.length : fileTodo);
								// readFully throws EOFException if the entry ends early. The catch
								// below turns that into false.
								stream.readFully(xBufferSrc,0,toRead);
								crc.update(xBufferSrc,0,toRead);
								fileTodo -= toRead;

								final long timeThen = SystemClock.uptimeMillis();
								final long numMs = timeThen - timeNow;
								if (numMs > 0) {
									final float s = (float) toRead / numMs;
									if (0.0f != averageSpeed) {
										final float scale1 = 0.995f;
										final float scale2 = 0.005f;
										// Exponential moving average in bytes per millisecond. An
										// average of 100 with a sample of 300 gives 99.5 + 1.5 =
										// 101.
										averageSpeed = averageSpeed * scale1 + s * scale2;
									} else {
										averageSpeed = s;
									}
									totalTodo -= toRead;
									long timeRemaining = (long) (totalTodo / averageSpeed);
								}
								timeNow = timeThen;
							}

							if (crc.getValue() != entry.crc32)
							{
								Log.e("=======","====easyCrcCheck CRC ERROR----------------===");
								Log.e("LVLDL","-----=====easyCrcCheck CRC does not match for entry: " + entry.fileName);

								Log.e("LVLDL","easyCrcCheck-----=====In file: " + entry.getZipFileName());

								// The finally block still closes the stream before this return
								// takes effect.
								return false;
							}
						} catch (Exception e) {
							Log.e("=======","easyCrcCheck====read zipERROR----"+e.toString());
							return false;
						}
						finally
						{
							if (stream != null)
							{
								// An IOException from close reaches the outer catch and also
								// yields false.
								stream.close();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("=======","====easyCrcCheck CRC ERROR-ioexception--"+e.toString());
				return false;
			} catch (Exception e) {
				Log.e("=======","====easyCrcCheckzipERROR2----"+e.toString());
				return false;
			}

			Log.e("=======","====easyCrcCheck-----end-------===" + i);
		}
		Log.e("=======", "====easyCrcCheck-----end-------===OKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOKOK\uff01");

		return true;
	}

	/**
	 * Drops the references so the objects can be collected. Nothing is closed here.
	 */
	public void releaseBuffers() {

		if (null != this.crc) this.crc = null;

		if (null != this.inputStream) this.inputStream = null;

		if (null != this.zipFile) this.zipFile = null;

		if (null != this.buffer) this.buffer = null;

		if (null != this.zipEntries) this.zipEntries = null;

	}
	public void startZipCheckTask() {
		// The Object passed to execute is only a placeholder argument.
		new ZipVerifyTask(this).execute(new Object());
	}

	public void verifyDownload() {
		// When cellularAllowed is set, the check runs in ZipVerifyTask, which shows its progress.
		if (this.cellularAllowed) {

			this.startZipCheckTask();

		} else {

			this.downloaderDashboard.setVisibility(View.VISIBLE);
			approveCellularView.setVisibility(View.GONE);
			statusText.setText(R.string.text_verifying_download2);

			// verifyCrc reads every archive, so it runs on a worker thread and the result is shown
			// on the UI thread.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					return verifyCrc();
				}

				@Override
				protected void onPostExecute(Boolean ok) {
					// The Boolean is unboxed. onZipVerified runs here on the UI thread.
					if (ok) {
						Log.e("=======","====easyCrcCheck--------OKOKOKOKOKOK\u3078GOGOGO!!!!!!!!!--------===");
						onZipVerified();

					}
					else
					{
						Log.e("=======","====easyCrcCheck--------NGNGNGNGNGNGNG--------===");

						pauseButton.setVisibility(View.VISIBLE);

						downloaderDashboard.setVisibility(View.VISIBLE);
						approveCellularView.setVisibility(View.GONE);
						statusText.setText(R.string.text_validation_failed);
						pauseButton = (ImageButton)activity.findViewById(R.id.pauseButton);
						// The button is looked up again and its listener replaced, so after a
						// failed check a click goes to ExitGameClickListener instead of the
						// download toggle.
						pauseButton.setOnClickListener(new ExitGameClickListener(ZipResourceManager.this));

						Log.e("=======","====on button when zip crc ERROR-----------------===");

					}
				}
			}.execute();
		}
	}

	/**
	 * Before any progress callback, both counts are 0, so the button is shown.
	 */
	public void showPauseIfStalled() {
		if (this.downloadInProgress)  {
			// no progress since the last update
			if (this.overallProgress - this.previousProgress <= 0) {
				pauseButton.setVisibility(View.VISIBLE);
				Log.e("-----=====@@@@@@","@@@@@=====-----check plus on button");
			}
		}
	}

	public void removeDownloaderView() {
		this.activity.mainLayout.removeView(this.downloaderView);
		// Callbacks after this still refer to the detached child views held in the fields.
		this.downloaderView = null;
	}
	public void onTick() {
		// Each tick only runs the click handling below.
		this.handleButtonAction();
	}

	// buttonAction: 0 pause button, 1 wifi settings, 2 resume over cellular
	public void handleButtonAction() {
		if (this.clickWaitCount > 0) {
			this.clickWaitCount--;
			Log.e("-----=====@@@@@","clickButtonWait@@@@@=====-----" + this.clickWaitCount);
		}
		if (this.actionDelay > 0) this.actionDelay--;
		// Action 0 is cleared once connected. Until then it stays pending and is re-checked on
		// every tick.
		if (this.buttonAction == 0) {
			if (this.pauseButtonEnabled) {
				if (this.connected) {
					Log.e("=======","====DOWNLOADER----::::::::::------mDownloaderClientStub.connect@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@------===");
					this.buttonAction = -1;

					Log.e("-----=====@@@@@","@@@@@=====-----BUTTON_PAUSE");
				}
				else
				{

					Log.e("=======","====DOWNLOADER----::::::::::------mDownloaderClientStub.disconnect@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@------===");

					Log.e("-----=====@@@@@","@@@@@=====-----BUTTON_PAUSE");

				}
			}

		}
		else
			if (this.buttonAction == 1) {
				// Opens the system Wi-Fi settings screen on top of this activity.
				this.activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				this.buttonAction = -1;

				Log.e("-----=====@@@@@","@@@@@=====-----BUTTON_WIFI");

			} else if (this.buttonAction == 2)
			{

				// The flags are set before requestContinueDownload so the resumed download runs
				// with them. This needs remoteService from onServiceConnected.
				this.remoteService.setDownloadFlags(1);
				this.remoteService.requestContinueDownload();
				this.approveCellularView.setVisibility(View.GONE);
				this.buttonAction = -1;
				Log.e("-----=====@@@@@","@@@@@=====-----BUTTON_RESUMEONCALL");
			}
	}

	public void advanceVerifyState() {
		// Trace: with 1, verifyDownload runs and the state becomes 7, so later calls do nothing.
		// Any other value except -1 becomes 7 without running it.
		if (this.verifyState != -1 && this.verifyState != 7) {
			if (this.verifyState == 1) this.verifyDownload();
			this.verifyState = 7;
		}
	}

	public void connectClient() {
		if (this.enabledState != 0) {

			// A set skipConstruct swallows just this one connect.
			if (this.skipConstruct) {
				this.skipConstruct = false;
			} else

				if (this.downloaderClientStub != null) {
					this.downloaderClientStub.connect(this.activity);
					Log.e("=======","====DOWNLOADER----------CONSTRUCT-------===");
				}
		}

	}

	/**
	 * Returns true only when enabled, both files pass the delivery check and, with the CRC check
	 * on, their CRCs. In that case onZipVerified has already run.
	 */
	public boolean resumeIfDelivered() {

		boolean result = false;

		if (	this.enabledState != 0 &&
				checkExpansionFilesDelivered(false)) {

			this.needsDownload = false;

			if (this.crcCheckEnabled) {
				if (verifyCrc()) {
					Log.e("=======","====easyCrcCheck--------OKOKOKOKOKOK--------===");

				} else
				{
					Log.e("=======","====easyCrcCheck--------NGNGNGNGNGNGNG--------===");
					return false;
				}

				onZipVerified();
			} else
			{
				onZipVerified();

			}

			result = true;

		}

		return result;

	}

	public void onStartResumeClient() {

		// Does nothing until a state callback has arrived. The resumeIfDelivered result is
		// ignored, and the stub reconnects either way.
		if (this.stateReceived) {

			this.resumeIfDelivered();

			if (this.downloaderClientStub != null) {

				this.downloaderClientStub.connect(this.activity);
				Log.e("=======","====DOWNLOADER----------onStartResume-------===***********@@@@@@@@@@@@@@");
			}

		}

	}

	public void onStopClient() {

		// Pairs with the connect calls in connectClient and onStartResumeClient.
		if (	this.enabledState != 0 &&
				this.downloaderClientStub != null) {
			this.downloaderClientStub.disconnect(this.activity);
			Log.e("=======","====DOWNLOADER----------onStop-------===*************@@@@@@@@@@@@@@@@@@");
		}
	}

	public void onDestroyClient() {
		if (this.enabledState != 0) {

			this.destroyed = true;

			// Only drops the archive references; the destroyed flag is set beside it.
			this.zipFiles[0] = null;
			this.zipFiles[1] = null;

			Log.e("=======","====DOWNLOADER----------onDestroy-------===**************@@@@@@@@@@@@@@@@@@@@@@");
		}
	}

}
