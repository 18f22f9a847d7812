/*
 * Starts the app through the splash screen as a first run. It checks that the pharmacies tab is
 * selected and that the city dialog with its spinner is showing. It then prints the visible texts
 * of screen and dialog and draws both into target/start.png, with the dialog centred over the
 * screen, for a person to look at.
 */
package kostas.menu.afarmakeia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: a fresh install opens MainActivity on the pharmacies tab with the city settings open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void freshInstallOpensPharmaciesWithCitySettings() throws Exception {
		MainActivity activity = AppTestSupport.start();
		// TAB_FIRST is the first tab MainActivity adds.
		assertEquals(Const.TAB_FIRST, activity.getSupportActionBar().getSelectedTab().getText());
		Dialog settings = ShadowDialog.getLatestDialog();
		assertNotNull(settings);
		assertTrue(settings.isShowing());
		assertNotNull(settings.findViewById(R.id.spinner1));

		View screen = activity.getWindow().getDecorView();
		View dialog = settings.getWindow().getDecorView();
		List<String> texts = AppTestSupport.texts(screen);
		texts.addAll(AppTestSupport.texts(dialog));
		System.out.println("Visible texts: " + texts);

		// The screen's decor view must already be laid out, since its size sets the picture size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// Centres the dialog's window on the screen; for example, a 480-wide screen and a 400-wide
		// dialog shift it right by 40.
		canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
		dialog.draw(canvas);
		FileOutputStream out = new FileOutputStream(new File("target/start.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
