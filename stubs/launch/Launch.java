/*
 * The launcher: does the host's part of starting the game and no more. It starts
 * SnoopysStreetFairActivity under Robolectric, hands the renderer a surface and a few frames through
 * a GL10 stand-in (the engine, libSnoopy, is not part of the project: its JNI methods run as no-ops),
 * idles the main looper, prints the app's log and writes what the window shows to target/screen.png.
 * Run it with: mvn -q test -Dtest=Launch
 */
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.google.android.vending.expansion.downloader.Helpers;
import com.melvinor.snoopyJP.GameView;
import com.melvinor.snoopyJP.SnoopysStreetFairActivity;

import net.jalnedor.appdriver.sdk.communication.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The device's own id, which every Android device has and Robolectric's starts without.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8af1c2d3e4f50617");
		// The store delivers the expansion files with the game: one of each expected size.
		expansionFile(true, 7334727L);
		expansionFile(false, 42201518L);
		// The ad network's server is not rebuilt: the SDK's reports go to a closed port here.
		SdkConfig.serverUrl = "http://127.0.0.1:9/";
		SnoopysStreetFairActivity activity = Robolectric.buildActivity(SnoopysStreetFairActivity.class).setup().get();

		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		GameView view = find(activity.getWindow().getDecorView());
		view.renderer.onSurfaceCreated(gl, null);
		view.renderer.onSurfaceChanged(gl, GameView.screenWidth, GameView.screenHeight);
		for (int i = 0; i < 5; i++) {
			view.renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target", "screen.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Wrote " + out.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Writes a zip of exactly the given size where the downloader keeps the expansion files. */
	private static void expansionFile(boolean main, long size) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, main, 8)));
		file.getParentFile().mkdirs();
		long data = size;
		for (int pass = 0; pass < 2; pass++) {
			// The entry holds only zero bytes, unlike a store-delivered expansion file; only the
			// file's size matches.
			byte[] content = new byte[(int) data];
			CRC32 crc = new CRC32();
			crc.update(content);
			ZipEntry entry = new ZipEntry("pad.bin");
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(content.length);
			entry.setCrc(crc.getValue());
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
				out.putNextEntry(entry);
				out.write(content);
			}
			data -= file.length() - size;
		}
	}

	private static GameView find(View v) {
		if (v instanceof GameView) {
			return (GameView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				GameView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
