package com.melvinor.snoopyJP;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.expansion.zip.resource.file.ZipArchive;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.melvinor.billing.Purchase;
import com.melvinor.facebook.FacebookSession;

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

	static SnoopysStreetFairActivity instance;
	static Context appContext;
	static SharedPreferences optionsPrefs;
	static ZipResourceManager googleAds;
	static AccelerometerListener adsListener;
	static SoundManager soundManager;
	static URLManager urlManager;
	static HttpClient httpClient;
	static MelvinorFacebook facebookSession;
	static FacebookSession resourceLoader;
	static ProductInfo[] catalogItems;
	static List<ZipArchive> assetZips = new ArrayList<ZipArchive>();
	static List<ZipFile> expansionZips = new ArrayList<ZipFile>();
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
	static int cashSpent;
	static int premiumSpent;
	static int maxRetries;
	static int maxDownloads;
	static int touchCount;
	static int displayMode;
	static boolean networkConnected;
	static boolean internetAvailable;
	static boolean connectionFailed;
	static boolean retryEnabled;
	static boolean rewardPending;
	static boolean loggedIn;
	static boolean facebookLoggedIn;
	static boolean facebookLoginDone;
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
	ImageView topImage;
	ImageView bottomImage;
	TextView hintLabel;
	HorizontalScrollView scrollView;
	LayoutConfig pageBuilder;
	FrameLayout infoLayout;
	FrameLayout infoWebLayout;
	ImageView infoCloseImage;
	FrameLayout fixLayout;
	FrameLayout fixWebLayout;
	ImageView fixImageA;
	ImageView fixImageB;
	ImageView fixImageC;
	int pageX, pageY, pageWidth, pageHeight;
	String pendingPageTag;
	boolean nicknameShown;
	boolean migrationShown;
	String lastSku;

	// Content download view.
	TextView statusLabel;
	TextView sizeLabel;
	TextView speedLabel;
	TextView percentLabel;
	ProgressBar progressBarMain;
	ProgressBar progressBarFirst;
	ProgressBar progressBarSecond;

	int pendingTaskCount;
	View migrationView;
	boolean migrationFlag;
	boolean lockedOnResume;

	Purchase billingListener;
	GoogleCloudMessaging gmsInstance;
	String gcmRegistrationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		appContext = this;
		osVersion = Build.VERSION.SDK_INT;
		optionsPrefs = getSharedPreferences("CCOptions", Context.MODE_PRIVATE);

		gameHandler = new InfobarMessageHandler(this);
		dialogHandler = new DialogMessageHandler(this);
		uiHandler = new Handler();
		infoHandler = new Handler();
		popupHandler = new Handler();
		lockHandler = new Handler();

		mainLayout = new FrameLayout(this);
		gameView = new GameView(this, this);
		screenWidth = GameView.screenWidth;
		screenHeight = GameView.screenHeight;
		mainLayout.addView(gameView);
		splashImage = new ImageView(this);
		splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
		splashImage.setImageResource(R.drawable.splash_fair_image_iphone4);
		mainLayout.addView(splashImage);
		setContentView(mainLayout);

		new CC_Android(this);

		AndroidDeviceList devices = new AndroidDeviceList();
		devices.findDevice(Build.MANUFACTURER, Build.MODEL, screenWidth, screenHeight);
		try {
			AndroidDeviceList.logDeviceId();
		} catch (SecurityException e) {
			Log.w("devlog", "device id refused", e);
		}
		countryCode = Locale.getDefault().getCountry();
		productId = Build.PRODUCT;
		sessionTag = UUID.randomUUID().toString();
		userAgent = WebSettings.getDefaultUserAgent(this);

		urlManager = new URLManager(this);
		internetAvailable = networkConnected;
		httpClient = URLManager.createHttpClient();
		adsListener = new AccelerometerListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		suspended = false;
		gameView.onResume();
	}

	@Override
	protected void onPause() {
		suspended = true;
		gameView.onPause();
		super.onPause();
	}

	/**
	 * Hands an engine request to gameHandler. Callable from any thread; returns at once, and each
	 * call gets its own Message, so requests arrive in the order they were made.
	 */
	static synchronized void runSystemThread(int code, Bundle bundle) {
		systemMessage = Message.obtain(null, code);
		systemMessage.setData(bundle);
		new MessageSendTask(instance).run();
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
	}

	static boolean isConnected() {
		return networkConnected;
	}

	/**
	 * The screen size, then the touch offset and mode of the device-table entry for this device.
	 */
	static int[] GetDisplaySize(int mode) {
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
		return new int[] { (int) (info.totalMem / 1024 / 1024), (int) (info.availMem / 1024 / 1024) };
	}

	/**
	 * Saves the picture the engine hands over where the mail of 14000 attaches it from.
	 */
	static void takeScreenshot(byte[] image) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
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

	static void addSounds() {
	}

	static void DownloadFromUrlForPurchase(String url, int type, byte[] data) {
	}

	static int getExpId(String sku) {
		return -1;
	}

	String md5Data(byte[] data, int length) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data, 0, length);
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	String md5String(String text) {
		byte[] data = text.getBytes();
		return md5Data(data, data.length);
	}

	boolean IsLoggedIn() {
		return loggedIn;
	}

	void BuyToxin(int n) {
	}

	void openGooglePlay() {
	}

	void openMigrationInfoPage() {
	}

	void openSupportPage() {
	}

	// Dialogs and screens.
	void ShowAlertBox(int type, String title, String message, String button1, String button2) {
	}

	void ShowNickNameAlertBox(int type, String title, String message, String button1, String button2) {
	}

	void showAlertDialog(String title, String message) {
	}

	void ProgressBar(int flag) {
	}

	void showSearchNickname() {
	}

	void showEnterMigrationPassword() {
	}

	void forceGameExit(boolean exit) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Reward wall.
	void rewardView() {
	}

	// Content download.
	void ShowBijDownloadView(int scene, boolean listFlag, String[] files) {
	}

	void setDownloadViewResult(int result) {
	}

	// Expansion files.
	void stopGoogle() {
	}

	void reGenarateGoogleResource() {
	}

	// Billing.
	void asyncQueryInventory() {
	}

	void asyncConsume() {
	}

	// Push messages.
	void sendRegistrationIdToBackend(Context context, String regId) {
	}

	// Engine entry points (libSnoopy).
	static native void mouseDown(float x, float y, int button, int id);
	static native void mouseUp(float x, float y, int button, int id);
	static native void mouseMoves(float x, float y, int button, int state, int pointer, int id);
	static native void notifyAccelerometer(int x, int y, int z);
	static native void notifyMusicCompletion(int soundId);
	static native void readyOk();
	static native int getAssetPathNameOneChar(int kind, int length, int index);
	static native void enterMigrationPassword(boolean ok, String[] fields);
	static native void NativeCloseEventForm();
	static native void ConfirmToAliveNative(int index, int count, boolean ok);
	static native void ConfirmToAliveNativePre(String sku);
	static native void boughtToxin(String sku);
	static native void consumeFailed(String sku);
	native void nativeGetEntryParse(int[] values, int count);
	native void nativeGetEventValueParse(int[] supportId, int[] category, int[] itemId, int[] place, int[] quantity, String[] message, int count);
	native void nativeGetSaleSettingParse(java.nio.ByteBuffer buffer);
}
