/*
 * Starts the app, then runs start.seconds rounds (15 by default) of 20 frames each, pressing the
 * popup button after every round to close any popup left open. It then saves the screen as a PNG,
 * and the finally block stops the app even if a step throws.
 */
package jp.ralvavex.ooformation.king8.main;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the stand-in server, then aman on Robolectric; the screen goes to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        AppRunner app = new AppRunner().start();
        try {
            // a person closes each popup with its button
            for (int i = 0; i < Integer.getInteger("start.seconds", 15); i++) {
                app.frames(20);
                app.press(R.id.DIALOG2_BTN);
            }
            app.savePng(new File("target/start.png"));
        } finally {
            app.stop();
        }
    }
}
