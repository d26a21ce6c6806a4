/*
 * The start command's host (not part of the app): starts the app from the manifest's launcher under Robolectric,
 * as a user would, lets its clock run, and prints each screen it reaches with the texts it shows, writing a
 * screenshot of each to target/screens/. The first start goes through the guide (swiped to its last page and
 * entered, as a user does); the user then quits with back twice, and the second start goes straight home.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int mShots;

	@Test
	public void start() throws IOException {
		for (int run = 1; run <= 2; run++) {
			System.out.println("== start " + run);
			AppHost host = AppHost.launch();
			Activity shown = null;
			for (int i = 0; i < 60 && host.current() != null; i++) {
				if (host.current() != shown) {
					shown = host.current();
					show(shown);
				}
				host.passGuide();
				host.run(500);
			}
			if (host.current() != null) {
				show(host.current());
				// back twice quits the app, so the next start is a later one
				host.back();
				host.back();
				host.run(1000);
			}
		}
	}

	private void show(Activity a) throws IOException {
		View root = a.getWindow().getDecorView();
		System.out.println("screen: " + a.getClass().getSimpleName() + " " + AppHost.texts(root));
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File dir = new File("target/screens");
			dir.mkdirs();
			File f = new File(dir, String.format("%02d-%s.png", ++mShots, a.getClass().getSimpleName()));
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + f.getPath());
		}
	}
}
