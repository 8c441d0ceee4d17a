package com.melvinor.snoopyJP;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.expansion.zip.resource.file.ZipArchive;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvinor.billing.BillingHelper;
import com.melvinor.billing.Purchase;
import com.melvinor.facebook.FacebookSession;
import com.melvinor.gcm.GcmUtil;

import net.jalnedor.appdriver.sdk.AppDriverConfig;
import net.jalnedor.appdriver.sdk.communication.AppDriverManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipFile;

import javax.microedition.khronos.opengles.GL10;

import org.apache.http.client.HttpClient;

/**
 * The game's Activity: builds the main layout with the GL game view and the splash, creates the
 * managers the engine's CC_Android calls reach, and runs the engine's UI requests on the UI thread
 * through runSystemThread.
 */
public class SnoopysStreetFairActivity extends Activity {

	/**
	 * Holds the Activity itself from onCreate on; getContext and isConnected need onCreate to have
	 * run.
	 */
	static Context appContext;
	static SharedPreferences optionsPrefs;
	static ZipResourceManager zipResourceManager;
	static AccelerometerListener accelerometerListener;
	static SoundManager soundManager;
	static URLManager urlManager;
	static HttpClient httpClient;
	static MelvinorFacebook facebook;
	static FacebookSession facebookSession;
	static ProductInfo[] catalogItems;
	/**
	 * Filled along with expansionZips by openExpansionZips, only once per process.
	 */
	static List<ZipArchive> assetZips = new ArrayList<ZipArchive>();
	static List<ZipFile> expansionZips = new ArrayList<ZipFile>();
	// Expansion files: the version and sizes zipResourceManager expects of the main and patch files.
	static int expansionVersion = 8;
	static long mainFileSize = 7334727L;
	static long patchFileSize = 42201518L;
	/**
	 * Overwritten by every runSystemThread call, and written only while that method holds the
	 * class lock.
	 */
	static Message systemMessage;
	static ProgressDialog progressDialog;
	static Dialog dialog;
	static FrameLayout mainLayout;
	static ImageView splashImage;
	static GameView gameView;
	static WebView fixWebView;
	static WebView infoWebView;
	static float[] touchCoords = new float[4];
	public static String udid = "";
	public static String imei = "";
	public static String androidId = "";
	static String countryCode = "";
	static String productId = "";
	static String sessionTag = "";
	static String userAgent;
	static String hiveId;
	static String nickname;
	static String pendingUrl;
	static int pendingRequestType;
	static String alertTitle;
	static String alertMessage;
	static int screenWidth;
	static int screenHeight;
	static int osVersion;
	static int playerLevel;
	static int playerSd;
	static int playerCoin;
	static int maxRetries;
	static int maxDownloads;
	static int touchCount;
	static int mouseUpTime;
	static boolean networkConnected;
	static boolean internetAvailable;
	static boolean connectionFailed;
	static boolean retryEnabled;
	static boolean soundsLoading;
	static boolean loggedIn;
	static boolean facebookLoggedIn;
	static boolean facebookLoginDone;
	/**
	 * Starts true; Tick sets it back to true after each finished Facebook login.
	 */
	static boolean facebookButtonEnabled = true;
	static boolean suspended;

	// Handlers: gameHandler runs the engine's requests, the others only delay tasks on the UI thread.
	Handler gameHandler;
	Handler dialogHandler;
	Handler uiHandler;
	Handler infoHandler;
	Handler popupHandler;
	Handler lockHandler;

	// Infobar, its popup and the fixed web view, built by InfobarMessageHandler.
	FrameLayout bannerLayout;
	ImageView barImage;
	ImageView infoIconImage;
	TextView hintLabel;
	HorizontalScrollView scrollView;
	LayoutConfig infobarConfig;
	FrameLayout infoLayout;
	FrameLayout infoWebLayout;
	ImageView infoCloseImage;
	FrameLayout fixLayout;
	FrameLayout fixWebLayout;
	ImageView fixCloseImage;
	ImageView fixHomeImage;
	ImageView fixBackImage;
	int pageX, pageY, pageWidth, pageHeight;
	String fixPageUrl;
	boolean homeButtonShown;
	boolean reopenInfobar;
	String infobarUrl;

	// Content download view.
	TextView statusLabel;
	TextView sizeLabel;
	TextView speedLabel;
	TextView percentLabel;
	ProgressBar progressBarMain;
	ProgressBar progressBarFirst;
	ProgressBar progressBarSecond;
	ContentDownloader contentDownloader;

	int pendingSaveLength;
	View migrationView;
	boolean migrationFlag;
	boolean lockedOnResume;

	Purchase ownedPurchase;
	GoogleCloudMessaging gcm;
	String gcmRegistrationId;
	BillingHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		osVersion = Build.VERSION.SDK_INT;
		optionsPrefs = getSharedPreferences("CCOptions", Context.MODE_PRIVATE);

		gameHandler = new InfobarMessageHandler(this);
		dialogHandler = new DialogMessageHandler(this);
		uiHandler = new Handler();
		infoHandler = new Handler();
		popupHandler = new Handler();
		lockHandler = new Handler();
		// Built for what its constructor does with this Activity; the instance is not kept here.
		new CC_Android(this);

		mainLayout = new FrameLayout(this);
		gameView = new GameView(this, this);
		// Copied once, after GameView is built; later changes to GameView's values do not reach
		// these fields.
		screenWidth = GameView.screenWidth;
		screenHeight = GameView.screenHeight;
		mainLayout.addView(gameView);
		// FrameLayout draws later children on top, so the splash, added after gameView, covers the
		// game view.
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
		splashImage.setImageResource(R.drawable.splash_fair_image_iphone4);
		mainLayout.addView(splashImage);
		setContentView(mainLayout);

		// Expansion files: zipResourceManager opens them, or shows the download view when they are
		// missing.
		startGoogleResource();
		// The tasks posted to the plain handlers run on the UI thread only after onCreate returns,
		// in the order they were posted.
		infoHandler.post(new InitRetryTask(this));
		dialogHandler.post(new AliveCheckRunnable(this));
		popupHandler.post(new YoyakuCheckRunnable(this));
		uiHandler.post(new ReadyCheckTask(this));
		new InitFacebookTask().execute();

		AndroidDeviceList.logDeviceId();
		countryCode = Locale.getDefault().getCountry();
		productId = Build.PRODUCT;
		sessionTag = UUID.randomUUID().toString();
		userAgent = WebSettings.getDefaultUserAgent(this);

		urlManager = new URLManager(this);
		// Takes networkConnected as it stands once URLManager is built; it does not follow later
		// changes.
		internetAvailable = networkConnected;
		httpClient = URLManager.createHttpClient();
		accelerometerListener = new AccelerometerListener(this);
		soundManager = new SoundManager();
		new SoundLoadTask().execute();

		// The store's products, bought by index (BuyToxin); from index 9 on they are sale items (getExpId).
		catalogItems = new ProductInfo[12];
		for (int i = 0; i < catalogItems.length; i++) {
			// Index i gets the sku "com.melvinor.snoopyjp.item" + i, so 3 gives
			// "com.melvinor.snoopyjp.item3"; getExpId maps a sku back to its index.
			catalogItems[i] = new ProductInfo("com.melvinor.snoopyjp.item" + i, "item" + i, ManagementType.UNMANAGED);
		}
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(new BillingSetupListener(this));

		gcmRegistrationId = GcmUtil.getRegistrationId(this);
		// An empty id means none is stored yet, so a new registration is started.
		if (gcmRegistrationId.isEmpty()) {
			new GcmRegisterTask(this).execute(new Void[0]);
		}

		AppDriverConfig appDriverConfig = new AppDriverConfig();
		appDriverConfig.mode = 1;
		AppDriverManager.getInstance().initialize(this, APPDRIVER_MEDIA_ID, APPDRIVER_MEDIA_KEY, appDriverConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		suspended = false;
		gameView.onResume();
		// SoundUnlockTask gives the sound back once the lock screen is gone (at once if there is none).
		lockedOnResume = true;
		lockHandler.post(new SoundUnlockTask(this));
		GcmUtil.setAppRunning(this, true);
	}

	@Override
	protected void onPause() {
		// Set before the view pauses, so isSuspend already reports true for the rest of onPause.
		suspended = true;
		gameView.onPause();
		// Sound stays off until SoundUnlockTask, posted from onResume, turns it back on.
		soundManager.setEnabled(false);
		GcmUtil.setAppRunning(this, false);
		super.onPause();
	}

	/**
	 * Hands an engine request to gameHandler. Callable from any thread; returns at once, and each
	 * call gets its own Message, so requests arrive in the order they were made.
	 */
	static synchronized void runSystemThread(int code, Bundle bundle) {
		// Message.obtain takes a message from the shared pool with code as its what; no target
		// handler is set here.
		systemMessage = Message.obtain(null, code);
		systemMessage.setData(bundle);
		// Runs on the caller's thread while the lock is still held; CC_Android.activity must be
		// set before the first request.
		new MessageSendTask(CC_Android.activity).run();
	}

	static void logging(String message) {
		Log.d("SnoopysStreetFair", message);
	}

	static boolean isSuspend() {
		return suspended;
	}

	static Context getContext() {
		return appContext;
	}

	GL10 getGlObj() {
		return MelvinorRenderer.gl;
	}

	/**
	 * Per-frame Java work, on the GL thread before the engine renders.
	 */
	void Tick(int frameDelta) {
		// ScrollStepTask moves the showing infobar by a step that grows with the frame's time.
		if (scrollView != null) {
			uiHandler.post(new ScrollStepTask(this, frameDelta));
		}
		// A login that has ended lets the Facebook button be pressed again.
		if (facebookLoginDone) {
			facebookLoginDone = false;
			facebookButtonEnabled = true;
		}
	}

	static boolean isConnected() {
		// Needs urlManager, which onCreate creates.
		return urlManager.isNetworkConnected(appContext);
	}

	/**
	 * The screen size, then the touch offset and mode of the device-table entry for this device.
	 */
	static int[] GetDisplaySize(int mode) {
		// The result's layout: [0] width, [1] height, [2] x offset, [3] y offset, [4] the table
		// entry's mode.
		AndroidDeviceList devices = new AndroidDeviceList();
		devices.findDevice(Build.MANUFACTURER, Build.MODEL, screenWidth, screenHeight);
		int i = devices.selectedDevice;
		return new int[] { screenWidth, screenHeight, devices.offsetXs[i], devices.offsetYs[i], devices.modes[i] };
	}

	/**
	 * Total and available memory in megabytes.
	 */
	static int[] getMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// Converts bytes to whole megabytes, truncating: 3221225472 bytes gives 3072, and
		// 1610612735 gives 1535.
		return new int[] { (int) (info.totalMem / 1024 / 1024), (int) (info.availMem / 1024 / 1024) };
	}

	/**
	 * Saves the picture the engine hands over where the mail of 14000 attaches it from.
	 */
	static void takeScreenshot(byte[] image) {
		// The file name is the same every time, so each screenshot replaces the previous one.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
		// If the folder cannot be made, the FileOutputStream below throws an IOException, which is
		// logged.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "SnoopyStreetFairFlower.png"));
			out.write(image);
			out.close();
		} catch (IOException e) {
			Log.w("devlog", "takeScreenshot", e);
		}
	}

	/**
	 * No analytics library is in the project: a plain log line stands in for the event report.
	 */
	static void ubaSendEvent(String category, String action, String label, int value) {
		Log.i("ubaSendEvent", category + "/" + action + "/" + label + "/" + value);
	}

	static void DownloadFromUrlForPurchase(String url, int type, byte[] data) {
		urlManager.downloadToCallback(url, type, data);
	}

	static int getExpId(String sku) {
		for (int i = 0; i < catalogItems.length; i++) {
			// The first matching slot wins, null slots are skipped, and -1 means no slot has this
			// sku. For example, "com.melvinor.snoopyjp.item9" gives 9, a sale item.
			if (catalogItems[i] != null && catalogItems[i].sku.equals(sku)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hashes only data[0..length), so length must not exceed data.length. The result is 32
	 * lowercase hex characters.
	 */
	String md5Data(byte[] data, int length) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data, 0, length);
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				// %02x prints a byte's unsigned value, padded to two digits: -1 gives "ff" and 10
				// gives "0a".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Empty only when the platform has no MD5 digest.
			return "";
		}
	}

	String md5String(String text) {
		// getBytes uses the default charset, UTF-8 on Android, so non-ASCII text is hashed as its
		// UTF-8 bytes.
		byte[] data = text.getBytes();
		return md5Data(data, data.length);
	}

	boolean IsLoggedIn() {
		return loggedIn;
	}

	/**
	 * Called on the engine's thread; the purchase flow starts on the UI thread.
	 */
	void BuyToxin(final int n) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// n must be an index of catalogItems, 0 to 11. The answer comes back through
				// onActivityResult under request code 10001, where billingHelper takes it.
				billingHelper.launchPurchaseFlow(SnoopysStreetFairActivity.this, catalogItems[n].sku, 10001,
						new PurchaseFinishedListener(SnoopysStreetFairActivity.this), "");
			}
		});
	}

	void openGooglePlay() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	void openMigrationInfoPage() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.screens_migration_info_url))));
	}

	void openSupportPage() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.screens_support_url))));
	}

	// Dialogs and screens. The engine passes only the type: texts come from the resources.
	void ShowAlertBox(int type, String title, String message, String button1, String button2) {
		String[] titles = getResources().getStringArray(R.array.screens_alert_titles);
		// A type outside the titles array falls back to entry 0; the messages array needs at least
		// as many entries as titles.
		int i = type >= 0 && type < titles.length ? type : 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titles[i])
				.setMessage(getResources().getStringArray(R.array.screens_alert_messages)[i]).setCancelable(false);
		switch (i) {
		case 1: // connection lost: nickname alerts wait until it is acknowledged
			connectionFailed = true;
			builder.setPositiveButton(R.string.RN_Ok, new ResetAliveDialogListener(this));
			break;
		// Cases 2 and 5 use the same confirm listener and differ only in their texts.
		case 2:
			builder.setPositiveButton(R.string.RN_Ok, new DownloadConfirmListener(this));
			break;
		case 3:
			builder.setPositiveButton(R.string.screens_retry, new RetryDialogListener(this)).setNegativeButton(R.string.RN_Cancel, new CancelDialogListener(this));
			break;
		case 4:
			builder.setPositiveButton(R.string.RN_Ok, new ExitDialogListener(this)).setNegativeButton(R.string.RN_Cancel, new CancelDialogListener(this));
			break;
		case 5:
			builder.setPositiveButton(R.string.RN_Ok, new DownloadConfirmListener(this));
			break;
		default:
			builder.setPositiveButton(R.string.RN_Ok, new OkDialogListener(this));
		}
		builder.show();
	}

	void ShowNickNameAlertBox(int type, String title, String message, String button1, String button2) {
		String[] messages = getResources().getStringArray(R.array.screens_nickname_messages);
		// As in ShowAlertBox, a type out of range falls back to entry 0.
		new AlertDialog.Builder(this).setTitle(R.string.screens_nickname_title).setMessage(messages[type >= 0 && type < messages.length ? type : 0])
				.setPositiveButton(R.string.RN_Ok, new EmptyDialogListener(this)).show();
	}

	void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.RN_Ok, new EmptyDialogListener(this)).show();
	}

	// 1 shows the busy indicator (dialog 0), 0 hides it: DialogMessageHandler's own codes.
	void ProgressBar(int flag) {
		dialogHandler.sendEmptyMessage(flag);
	}

	void showSearchNickname() {
		// Request code 1 is the one onActivityResult passes to enterSearchNickname.
		startActivityForResult(new Intent(this, SearchNicknameActivity.class), 1);
	}

	void showEnterMigrationPassword() {
		// Inflated with mainLayout as its parent for layout params but not attached; addView below
		// attaches it on top of the game view.
		migrationView = getLayoutInflater().inflate(R.layout.migration_password, mainLayout, false);
		for (int id : new int[] { R.id.EditTextPassword1, R.id.EditTextPassword2, R.id.EditTextPassword3, R.id.EditTextPassword4 }) {
			((EditText) migrationView.findViewById(id)).setFilters(new InputFilter[] { new AlphanumericInputFilter(this) });
		}
		migrationView.findViewById(R.id.btnpasswordok).setOnClickListener(new PasswordOkListener(this));
		migrationView.findViewById(R.id.btnpasswordcancel).setOnClickListener(new PasswordCancelListener(this));
		mainLayout.addView(migrationView);
		migrationFlag = true;
	}

	// The exit listeners have already called finish(); exit ends the process.
	void forceGameExit(boolean exit) {
		// finish only asks for the Activity to close; with exit true the process is killed right
		// after, so onStop and onDestroy may never run.
		finish();
		if (exit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The system builds each id once and keeps the dialog, so later showDialog calls reuse it.
		// A dialog 2 once built keeps the alertTitle and alertMessage it was first given.
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.screens_busy));
			progressDialog.setCancelable(false);
			return progressDialog;
		case 1:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.screens_dialog_error)
					.setPositiveButton(R.string.RN_Ok, new DismissDialogListener(this)).create();
			return dialog;
		case 2: // the content download's error: the game cannot go on
			return new AlertDialog.Builder(this).setTitle(alertTitle).setMessage(alertMessage).setCancelable(false)
					.setPositiveButton(R.string.RN_Ok, new ExitDialogListener(this)).create();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results go first; when billingHelper takes the request code, nothing below sees
		// the result.
		if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// 0: ReferralCodeActivity (13001), 1: SearchNicknameActivity (showSearchNickname); both answer REFERRAL_STRING.
		String text = resultCode == RESULT_OK ? data.getStringExtra("REFERRAL_STRING") : null;
		if (requestCode == 0) {
			enterReferralCode(resultCode == RESULT_OK, text);
		} else if (requestCode == 1) {
			enterSearchNickname(resultCode == RESULT_OK, text);
		}
	}

	// Reward wall: the ad network's media id and key of this app, unknown here.
	static final int APPDRIVER_MEDIA_ID = 1;
	static final String APPDRIVER_MEDIA_KEY = "";

	void rewardView() {
		AppDriverManager.getInstance().requestReward(this, APPDRIVER_MEDIA_ID, hiveId);
	}

	// Content download.
	void ShowBijDownloadView(int scene, boolean listFlag, String[] files) {
		// The status line and its bar show while the list is fetched; 15002 swaps them for the
		// file counter and the per-file bar.
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.BLACK);
		statusLabel = new TextView(this);
		statusLabel.setText(R.string.download_status);
		progressBarMain = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBarMain.setIndeterminate(true);
		sizeLabel = new TextView(this);
		progressBarFirst = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		speedLabel = new TextView(this);
		progressBarSecond = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		percentLabel = new TextView(this);
		View[] parts = { statusLabel, progressBarMain, sizeLabel, progressBarFirst, speedLabel, progressBarSecond, percentLabel };
		for (View part : parts) {
			// Each row is two thirds of the screen width: 1080 gives 720 pixels.
			view.addView(part, new LinearLayout.LayoutParams(screenWidth * 2 / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// INVISIBLE rather than GONE keeps their space, so the layout does not shift when they
		// appear.
		View[] later = { sizeLabel, progressBarFirst, speedLabel, progressBarSecond };
		for (View part : later) {
			part.setVisibility(View.INVISIBLE);
		}
		mainLayout.addView(view);

		// Stays "" if the package lookup fails.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		contentDownloader = new ContentDownloader(this, Build.VERSION.SDK_INT, version, scene, listFlag, files);
		contentDownloader.startDownload();
	}

	void setDownloadViewResult(int result) {
		if (contentDownloader != null) {
			// Cancels the running download before the reference is dropped.
			contentDownloader.cancelAll();
			contentDownloader = null;
		}
		if (progressBarMain != null) {
			// The parent is the whole download view from ShowBijDownloadView, so all its rows go
			// at once.
			mainLayout.removeView((View) progressBarMain.getParent());
		}
	}

	// Expansion files.
	private void startGoogleResource() {
		zipResourceManager = new ZipResourceManager(this);
		// The version and sizes are set before startDownloadCheck, the check that uses them.
		zipResourceManager.setFileVersions(expansionVersion);
		zipResourceManager.setFileSizes(mainFileSize, patchFileSize);
		zipResourceManager.startDownloadCheck(Boolean.FALSE);
	}

	/**
	 * Hands the archives a manager opened to the engine's lookups in CC_Android: assetZips for
	 * reads in place, expansionZips for the data files. Filled once; later managers open the same
	 * files.
	 */
	void openExpansionZips(ZipResourceManager manager) {
		// Only the first call fills the lists; later managers open the same files, so they are not
		// added twice.
		if (!assetZips.isEmpty()) {
			return;
		}
		// A null slot is an archive the manager did not open, and it is skipped.
		for (int i = 0; i < manager.zipFiles.length; i++) {
			if (manager.zipFiles[i] != null) {
				assetZips.add(manager.zipFiles[i]);
				try {
					// A ZipFile that fails to open leaves its archive in assetZips only, so the
					// two lists can differ in length and index.
					expansionZips.add(new ZipFile(manager.getFilePath(i)));
				} catch (IOException e) {
					Log.w("expansion", "cannot open " + manager.getFilePath(i), e);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects each time the Activity becomes visible; onStop lets go again, so the calls stay
		// paired.
		zipResourceManager.connectClient();
		zipResourceManager.onStartResumeClient();
	}

	@Override
	protected void onStop() {
		// Lets go of the download service before the Activity stops.
		zipResourceManager.onStopClient();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		zipResourceManager.onDestroyClient();
		super.onDestroy();
	}

	/**
	 * Lets go of the download service; ResetInitViewTask then puts the back image in the splash
	 * and removes the download view.
	 */
	void stopGoogle() {
		zipResourceManager.onStopClient();
		// The view changes run on the UI thread through uiHandler.
		uiHandler.post(new ResetInitViewTask(this));
	}

	/**
	 * Builds the expansion manager anew, after the old one has let go of its service and view.
	 */
	void reGenarateGoogleResource() {
		// The old manager lets go of its service and view first. The new one is connected here
		// because onStart's connect reached only the old one.
		zipResourceManager.onStopClient();
		zipResourceManager.removeDownloaderView();
		startGoogleResource();
		zipResourceManager.connectClient();
	}

	// Billing.
	void asyncQueryInventory() {
		billingHelper.queryInventoryAsync(new InventoryQueryListener(this));
	}

	void asyncConsume() {
		// ownedPurchase must be set before this call; it is the purchase that gets consumed.
		billingHelper.consumeAsync(ownedPurchase, new ConsumeFinishedListener(this));
	}

	// Push messages.
	/**
	 * The game's push backend is not part of the project; the id is kept in GcmUtil's preferences,
	 * so the next start does not register again.
	 */
	void sendRegistrationIdToBackend(Context context, String regId) {
		GcmUtil.saveRegistrationId(context, regId);
	}

	// Engine entry points (libSnoopy).
	static native void mouseDown(float x, float y, int button, int id);
	static native void mouseUp(float x, float y, int button, int id);
	static native void mouseMoves(float x, float y, int button, int state, int pointer, int id);
	static native void notifyAccelerometer(int x, int y, int z);
	static native void notifyMusicCompletion(int soundId);
	static native void readyOk();
	static native void addSounds();
	static native int getAssetPathNameOneChar(int kind, int length, int index);
	static native void enterMigrationPassword(boolean ok, String[] fields);
	static native void enterReferralCode(boolean ok, String code);
	static native void enterSearchNickname(boolean ok, String nickname);
	static native void NativeCloseEventForm();
	static native void ConfirmToAliveNative(int index, int count, boolean ok);
	static native void ConfirmToAliveNativePre(String sku);
	static native void boughtToxin(String sku);
	static native void consumeFailed(String sku);
	native void nativeGetEntryParse(int[] values, int count);
	native void nativeGetEventValueParse(int[] supportId, int[] category, int[] itemId, int[] place, int[] quantity, String[] message, int count);
	native void nativeGetSaleSettingParse(java.nio.ByteBuffer buffer);
}
