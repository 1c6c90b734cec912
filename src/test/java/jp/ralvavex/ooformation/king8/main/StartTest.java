/*
 * Checks that the top menu's buttons are drawn from pack1.zip's images. It copies the back buffer
 * while holding the lock on gameView. For each button it opens the image from the pack in the data
 * folder and compares one pixel of the image's normal frame with the pixel at the same place on
 * the screen, mapped through the canvas's scale and offset.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start as Start runs it: the first screen, the top menu, is drawn from pack 1's art. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    // the top menu's buttons (MenuScreen.menuLayout rows 3-6): left, top, image id
    private static final int[][] BUTTONS = {{200, 652, 227}, {490, 652, 228}, {780, 652, 229}, {36, 652, 1051}};

    @Test
    public void startDrawsTopMenuFromPacks() throws Exception {
        AppRunner app = new AppRunner().start();
        try {
            app.toTopMenu();
            app.frames(2);
            GameCanvas g = app.game();
            // The copy is taken while holding gameView's lock, and all comparisons use the copy.
            Bitmap screen;
            synchronized (app.activity.gameView) {
                screen = g.backBuffer.copy(Bitmap.Config.ARGB_8888, false);
            }
            try (ZipFile pack = new ZipFile(new File(System.getProperty("stub.data", "stubs/server/data"), "pack1.zip"))) {
                for (int[] b : BUTTONS) {
                    Bitmap art;
                    try (InputStream in = pack.getInputStream(pack.getEntry(b[2] + ".png"))) {
                        art = BitmapFactory.decodeStream(in);
                    }
                    // the normal frame is the lower half; a point left of the word
                    int x = 12, y = art.getHeight() / 4;
                    assertEquals("button " + b[2], art.getPixel(x, art.getHeight() / 2 + y),
                            screen.getPixel(g.offsetX + (int) ((b[0] + x) * g.scale), g.offsetY + (int) ((b[1] + y) * g.scale)));
                }
            }
        } finally {
            app.stop();
        }
    }
}
