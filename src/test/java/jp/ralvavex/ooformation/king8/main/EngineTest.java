/*
 * Runs the whole app through AppRunner and checks engine behaviour from the test thread while the
 * game loop runs on its own thread. Tests poll conditions with app.waitFor under time limits, and
 * anything that reads or draws the back buffer holds the game view's monitor. A common check fills
 * the buffer with magenta via mark and waits for a pixel to change, which proves the loop drew
 * again. Dialogs come from Robolectric's shadow, filtered to the current activity. The loop thread
 * is found by scanning stack traces for GameSurfaceView.run, and every test stops its runner in a
 * finally block.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The engine in the running program: exit prompt, pause, fades, scrolling, dialogs, animations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    /**
     * Set by each test, since some tests prepare files or shadows before starting it.
     */
    private AppRunner app;

    /**
     * Read each time because the game can still be null while a test waits for the loop to build
     * it.
     */
    private GameCanvas game() {
        return app.game();
    }

    private Dialog dialog() {
        // Idling first lets pending UI posts show or dismiss dialogs before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // only this start's dialogs count
        return d != null && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == app.activity ? d : null;
    }

    private String text(int id) {
        // Fails if no dialog of this start is showing, so callers wait for one first.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private void backKey() {
        // A full down and up pair, as one press of the key.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void mark() {
        synchronized (app.activity.gameView) {
            // Magenta is a marker: a pixel that is no longer magenta shows that the loop has drawn
            // a new frame since.
            game().backBuffer.eraseColor(Color.MAGENTA);
        }
    }

    private int pixel(int x, int y) {
        synchronized (app.activity.gameView) {
            GameCanvas g = game();
            // Holds the same monitor as mark, so the buffer, offsets and scale are read together.
            return g.backBuffer.getPixel(g.offsetX + (int) (x * g.scale), g.offsetY + (int) (y * g.scale));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Sums the channel differences and ignores alpha, allowing 24 in total. For example, (255,
        // 0, 0) against (245, 8, 0) differs by 18 and passes.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("colour %08x, expected %08x", actual, expected), d <= 24);
    }

    private void touch(int action, int x, int y) {
        app.touch(action, game().offsetX + x * game().scale, game().offsetY + y * game().scale);
    }

    /**
     * Expected colours are taken from the packed images themselves, so the checks do not depend on
     * fixed colour values.
     */
    private static int imagePixel(PackFile pack, String entry, int x, int y) {
        byte[] bytes = pack.readEntry(entry);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(x, y);
    }

    private List<Thread> loops() {
        List<Thread> loops = new ArrayList<>();
        // Any thread whose stack includes GameSurfaceView.run counts as a game loop, which finds
        // loops without holding a reference to them.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(GameSurfaceView.class.getName()) && e.getMethodName().equals("run")) {
                    loops.add(t);
                }
            }
        }
        return loops;
    }

    private Thread.State loopState() {
        List<Thread> loops = loops();
        // null when no loop is running.
        return loops.isEmpty() ? null : loops.get(0).getState();
    }

    @Test
    public void backKeyOpensExitPromptThatStaysOrQuits() throws Exception {
        app = new AppRunner().start();
        try {
            app.toTopMenu();
            backKey();
            // The prompt's text and view state 6 show that the view is in its prompt state.
            app.waitFor("exit prompt", 5000, () -> dialog() instanceof TextInputDialog);
            assertEquals(game().strings[44], text(R.id.TEXTDIALOG_TEXT));
            assertEquals(6, app.activity.gameView.state);

            // the first button stays, with what was typed: the loop draws the menu again
            ((EditText) dialog().findViewById(R.id.TEXTDIALOG_EDIT_TEXT)).setText("stay");
            // The typed text reaches the game whichever button closes the prompt.
            app.press(R.id.TEXTDIALOG_BTN1);
            assertEquals("stay", game().dialogText);
            app.waitFor("game again", 5000, () -> app.activity.gameView.state == 2 && (game().flags & 0x800) == 0);
            mark();
            app.waitFor("redraw", 5000, () -> pixel(540, 360) != Color.MAGENTA);

            // closed any other way (the dialog's own back) it stays too
            backKey();
            app.waitFor("second prompt", 5000, () -> dialog() instanceof TextInputDialog);
            // cancel closes the prompt without either button.
            dialog().cancel();
            app.waitFor("game again", 5000, () -> app.activity.gameView.state == 2);

            // the input keeps to 12 bytes, a full-width letter counting 2; the second button quits
            backKey();
            app.waitFor("third prompt", 5000, () -> dialog() instanceof TextInputDialog);
            EditText edit = dialog().findViewById(R.id.TEXTDIALOG_EDIT_TEXT);
            // Sixteen ASCII letters are cut to 12.
            edit.setText("abcdefghijklmnop");
            assertEquals("abcdefghijkl", edit.getText().toString());
            // ab takes 2 bytes and each of the six kana 2, 14 in all, so the last kana is dropped
            // and 12 bytes remain.
            edit.setText("ab\u3042\u3044\u3046\u3048\u304a\u304b");
            assertEquals("ab\u3042\u3044\u3046\u3048\u304a", edit.getText().toString());
            assertFalse(app.activity.isFinishing());
            app.press(R.id.TEXTDIALOG_BTN2);
            // Button 2 reports 2 along with the typed text, and then the activity finishes.
            assertEquals(2, game().dialogButton);
            assertEquals("ab\u3042\u3044\u3046\u3048\u304a", game().dialogText);
            app.waitFor("activity ends", 5000, () -> app.activity.isFinishing());
        } finally {
            app.stop();
        }
    }

    @Test
    public void pauseStopsSoundAndLoopAndResumeRedraws() throws Exception {
        // Every media source reports a 10-second length, so the shadow players can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        app = new AppRunner().start();
        try {
            app.toTopMenu();
            MediaPlayer decide = game().sound[0];
            app.state().playDecideSound();
            assertTrue(decide.isPlaying());

            // Pausing the activity pauses the sound that was playing and parks the loop thread in
            // WAITING.
            app.controller.pause();
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(decide).getState());
            app.waitFor("loop waits", 5000, () -> loopState() == Thread.State.WAITING);
            mark();
            // After app.frames(6) the buffer is still magenta, so nothing drew while paused.
            app.frames(6);
            assertEquals(Color.MAGENTA, pixel(540, 360));
            assertEquals(Thread.State.WAITING, loopState());

            app.controller.resume();
            // Resume alone must make the loop draw again.
            app.waitFor("redraw", 5000, () -> pixel(540, 360) != Color.MAGENTA);
        } finally {
            app.stop();
        }
    }

    @Test
    public void viewWithoutItsGameAndASurfaceMadeAgainKeepOneLoop() throws Exception {
        // before the loop built the game, a long press is ignored and leaving ends the timer
        ActivityController<aman> controller = Robolectric.buildActivity(aman.class).setup();
        GameSurfaceView view = controller.get().gameView;
        long t = SystemClock.uptimeMillis();
        // A touch down with no up, then two seconds of looper time.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop().destroy();
        // timer is private, so it is read by reflection; after destroy its executor must be shut
        // down.
        Field timer = GameSurfaceView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertTrue(((ExecutorService) timer.get(view)).isShutdown());

        // a surface destroyed and made again while paused: the old loop ends, the new one draws
        app = new AppRunner().start();
        try {
            app.waitFor("game", 20000, () -> game() != null);
            app.controller.pause();
            app.waitFor("loop waits", 5000, () -> loopState() == Thread.State.WAITING);
            // Kept so the test can wait for this thread to end once the surface is made again.
            Thread old = loops().get(0);
            view = app.activity.gameView;
            // The surface is destroyed and created again while paused. After resume the old thread
            // must end and exactly one loop must remain.
            view.surfaceDestroyed(view.getHolder());
            view.surfaceCreated(view.getHolder());
            app.controller.resume();
            app.waitFor("old loop ends", 5000, () -> !old.isAlive());
            assertEquals(1, loops().size());
            mark();
            app.waitFor("redraw", 5000, () -> pixel(540, 360) != Color.MAGENTA);
        } finally {
            app.stop();
        }
    }

    @Test
    public void screenChangeFadesAndRankingListScrolls() throws Exception {
        // The stub data is copied into a fresh temporary directory, so the test can write its own
        // ranking file without touching the originals.
        File data = Files.createTempDirectory("stubdata").toFile();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        StringBuilder ranking = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            // 30 rows that differ only in the team name, more than the 8 shown.
            ranking.append("2,Team ").append(i).append(",10,5,2,3,0\n");
        }
        Files.write(new File(data, "ranking.txt").toPath(), ranking.toString().getBytes("UTF-8"));
        // Set before start and cleared in finally.
        System.setProperty("stub.data", data.getPath());
        app = new AppRunner();
        try {
            app.start();
            // the player has a deck registered for free battle, so its menu opens
            app.waitFor("user id", 10000, () -> app.state() != null && app.state().sceneManager.userId != null);
            String player = app.state().sceneManager.userId;
            // The third field onward of the first line of cards.txt; its first field is then
            // replaced by the player id through the regex.
            String record = Files.readAllLines(new File(data, "cards.txt").toPath()).get(0).split(",", 3)[2];
            // POSTs a form to the register path on AppRunner.PORT; 0 in the x-result_code header
            // counts as success.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + "/register").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("player=" + player + "&slot=2&card_id=0&record="
                    + URLEncoder.encode(record.replaceFirst("^[^,]*", player), "UTF-8")).getBytes("UTF-8"));
            assertEquals("0", c.getHeaderField("x-result_code"));
            app.toTopMenu();

            // Free Battle: the menu fades out to black, and the mode menu fades in, under an overlay on top
            app.tap(910, 682);
            // alpha[0] keeps the highest overlay alpha seen and alpha[1] the lowest; starting at 0
            // and 256 lets any real value replace them.
            int[] alpha = {0, 256};
            app.waitFor("mode menu faded in", 10000, () -> {
                if (game().overlayView != null) {
                    alpha[0] = Math.max(alpha[0], game().overlayView.getImageAlpha());
                    alpha[1] = Math.min(alpha[1], game().overlayView.getImageAlpha());
                    // Index 1 puts the overlay after the root layout's first child, so it draws
                    // above it.
                    assertEquals(1, app.activity.rootLayout.indexOfChild(game().overlayView));
                }
                return app.menu().flags[0] == 3 && app.menu().flags[300] == 20 && game().overlayView == null;
            });
            // The alpha must both reach 0xEF and be seen below it, so it changed over several
            // frames.
            assertTrue(alpha[0] >= 0xEF && alpha[1] < 0xEF);
            // After the fade the overlay is removed, leaving only the root's first child.
            assertEquals(1, app.activity.rootLayout.getChildCount());
            assertEquals(Color.BLACK, game().overlayBitmap.getPixel(10, 10));

            // Ranking: 30 rows in 12 recycled row slots, eight shown
            app.tap(540, 580);
            app.waitFor("ranking", 20000, () -> app.menu().flags[0] == 6 && app.menu().flags[303] == 20);
            MenuScreen m = app.menu();
            ScrollBar bar = m.rowScrollBar;
            // The knob can move travel pixels, and the list can scroll max = 30 * 58 - 8 * 58 =
            // 1276 pixels, with rows 58 high and eight shown.
            int travel = bar.barHeight - bar.knobLength;
            int max = 30 * 58 - 8 * 58;
            int knob = imagePixel(game().packFiles[1], "1050.png", 4, 100);

            // a drag moves the rows with the finger and the knob along its track
            touch(MotionEvent.ACTION_DOWN, 540, 500);
            // From 500 to 260 in 40-pixel steps, one frame each: a 240-pixel drag.
            for (int y = 460; y >= 260; y -= 40) {
                touch(MotionEvent.ACTION_MOVE, 540, y);
                app.frames(1);
            }
            app.waitFor("dragged", 5000, () -> m.listTop == 128 - 240);
            // The knob moves in proportion. With a travel of 319, 319 * 240 / 1276 = 60, so it
            // sits 60 pixels below barY.
            assertEquals(bar.barY + travel * 240 / max, bar.knobPosition);

            // let go while moving: the list glides on, slows and stops
            touch(MotionEvent.ACTION_MOVE, 540, 220);
            touch(MotionEvent.ACTION_UP, 540, 220);
            // The list must go at least 80 pixels beyond where the finger left it (128 - 240 -
            // 40).
            app.waitFor("settled", 10000, () -> bar.settled && m.listTop < 128 - 240 - 40 - 80);
            int top = m.listTop;
            assertEquals(bar.barY + travel * (128 - top) / max, bar.knobPosition);
            assertColor(knob, pixel(1000, bar.knobPosition + 4));
            assertColor(imagePixel(game().packFiles[1], "1049.png", 13, 100), pixel(1000, bar.barY + 4));
            int recycled = 0;
            for (int j = 0; j < 12; j++) {
                // work[0] is the row a slot currently shows, and its text and y must match that
                // row.
                int row = m.nameViews[j].work[0];
                assertEquals("Team " + row, m.dateViews[j].text);
                assertEquals(top + row * 58, m.nameViews[j].y);
                recycled += row >= 12 ? 1 : 0;
            }
            // At least one of the 12 slots now shows row 12 or later, so slots were reused.
            assertTrue(recycled > 0);

            // a long pull down stops at the first row
            touch(MotionEvent.ACTION_DOWN, 540, 140);
            // Pulls down 900 pixels in 100-pixel steps, far more than the list had scrolled;
            // listTop must stop at 128 and the knob at barY.
            for (int y = 240; y <= 1040; y += 100) {
                touch(MotionEvent.ACTION_MOVE, 540, y);
                app.frames(1);
            }
            touch(MotionEvent.ACTION_UP, 540, 1040);
            app.waitFor("at the top", 5000, () -> bar.settled && m.listTop == 128);
            assertColor(knob, pixel(1000, bar.barY + 4));
            for (int j = 0; j < 12; j++) {
                // At the top, each slot holds its own row again.
                assertEquals("Team " + j, m.dateViews[j].text);
            }
        } finally {
            System.clearProperty("stub.data");
            app.stop();
        }
    }

    @Test
    public void dialogsShowAndReport() throws Exception {
        app = new AppRunner().start();
        try {
            // a reward popup is the one-button message
            app.waitFor("reward popup", 30000, () -> dialog() instanceof MessageDialog);
            assertEquals(game().strings[57], text(R.id.DIALOG2_BTN));
            assertEquals(0, game().dialogResult);
            app.press(R.id.DIALOG2_BTN);
            assertEquals(1, game().dialogResult);
            app.toTopMenu();

            // free battle without a deck asks with two buttons; the first leaves to the top menu
            app.tap(910, 682);
            app.waitFor("two buttons", 10000, () -> dialog() instanceof TwoButtonDialog);
            assertEquals(app.menu().labels[93], text(R.id.SELDIALOG2_BTN1));
            assertEquals(app.menu().labels[92], text(R.id.SELDIALOG2_BTN2));
            app.press(R.id.SELDIALOG2_BTN1);
            assertEquals(1, game().dialogResult);
            app.waitFor("top menu", 10000, () -> app.menu().flags[0] == 0 && app.menu().flags[100] == 20);
            // A two-button dialog opened directly; its second button reports 2.
            game().showDialog("", "text", "two", "one");
            app.press(R.id.SELDIALOG2_BTN2);
            assertEquals(2, game().dialogResult);

            // a long text scrolls, left-aligned
            app.state().sceneManager.showTextDialog("Log", "line\nline\nline");
            assertTrue(dialog() instanceof ScrollMessageDialog);
            TextView log = dialog().findViewById(R.id.scroll_dialog_text);
            assertEquals(Gravity.LEFT, log.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            app.press(R.id.scroll_dialog_btn);
            assertEquals(1, game().dialogResult);

            // the web page: shown once loaded, closed by its button
            String url = app.activity.getString(R.string.server_url) + "text?id=1";
            WebViewDialog web = openWebDialog(url);
            assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
            // While the page loads only the progress dialog shows; onPageFinished swaps it for the
            // page.
            assertTrue(web.progressDialog.isShowing() && !web.isShowing());
            client(web).onPageFinished(web.webView, url);
            assertTrue(web.isShowing() && !web.progressDialog.isShowing());
            app.press(R.id.WEBVIEWDIALOG_BTN);
            assertEquals(1, game().dialogResult);
            assertFalse(web.isShowing());

            // a load error reports 3 and shows no page
            web = openWebDialog(url);
            // -2 is WebViewClient's host-lookup error. Even when onPageFinished follows, both
            // dialogs close and the result is 3.
            client(web).onReceivedError(web.webView, -2, "host lookup", url);
            client(web).onPageFinished(web.webView, url);
            assertEquals(3, game().dialogResult);
            assertFalse(web.isShowing() || web.progressDialog.isShowing());

            // no answer within 20 seconds reports 3 too
            web = openWebDialog(url);
            // 21 seconds of looper time passes the 20-second limit with no callback at all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            assertEquals(3, game().dialogResult);
            assertFalse(web.isShowing() || web.progressDialog.isShowing());
        } finally {
            app.stop();
        }
    }

    private WebViewDialog openWebDialog(String url) {
        // Reset so the checks that follow see only this dialog's result.
        game().dialogResult = 0;
        // The runnable shows the web dialog on the UI thread, and idling runs it before the dialog
        // is read back.
        app.activity.runOnUiThread(new ShowProgressRunnable(game(), game(), "Page", url, null));
        shadowOf(Looper.getMainLooper()).idle();
        return game().webDialog;
    }

    private static WebViewClient client(WebViewDialog web) {
        // The client the dialog set on its WebView, used to fire its callbacks by hand.
        return shadowOf(web.webView).getWebViewClient();
    }

    /** Draws one frame by hand between the loop's frames and checks the colours at the points. */
    private void frame(Runnable draw, int[] colours, int... xy) {
        // The monitor is held for the whole frame and its checks; pixel takes it again, which Java
        // allows on the same thread.
        synchronized (app.activity.gameView) {
            GameCanvas g = game();
            g.beginFrame();
            // With a black clear colour, points nothing draws on read black.
            g.drawFlags |= 1;
            g.clearColor = Color.BLACK;
            draw.run();
            g.drawFrame();
            // Colour i is checked at xy[2i], xy[2i+1]. An empty colour array checks nothing, so a
            // frame can be used only to build an animation.
            for (int i = 0; i != colours.length; i++) {
                assertColor(colours[i], pixel(xy[2 * i], xy[2 * i + 1]));
            }
        }
    }

    @Test
    public void animationsDrawThroughTheEngine() throws Exception {
        app = new AppRunner().start();
        try {
            app.waitFor("packs open", 30000, () -> app.menu() != null);
            GameCanvas g = game();
            int red = Color.RED, blue = Color.BLUE, black = Color.BLACK;
            // A 40x20 sheet whose left 20x20 cell is red and right cell blue, so the colour at a
            // point tells which cell was drawn.
            Bitmap sheet = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            sheet.eraseColor(red);
            Paint paint = new Paint();
            paint.setColor(blue);
            new Canvas(sheet).drawRect(20, 0, 40, 20, paint);

            // command list: cell 0 for two frames, cell 1 for one, looped; -3 hides
            SpriteAnimation list = new SpriteAnimation(new SpriteSlot(sheet, 500, 300, 0, 0, 20, 20, 0, 0),
                    new int[] {0, 20}, new int[] {0, 0}, new int[] {-2, 2, 0, 1, 1, -8});
            // Two red, one blue, then the same again, which shows the loop.
            for (int c : new int[] {red, red, blue, red, red, blue}) {
                frame(() -> list.play(g), new int[] {c}, 510, 310);
            }
            // Cell 1 for one frame, then hidden: blue, then black.
            list.setCommands(new int[] {1, 1, -3});
            frame(() -> list.play(g), new int[] {blue}, 510, 310);
            frame(() -> list.play(g), new int[] {black}, 510, 310);

            // frame table: pattern and frame offsets; parts (x, y, src x, y, w, h, opacity, angle, scale %); patterns;
            // frames (entries, loop to, flags; pattern, hold, x, y): 1 loops over both halves, 2 shows one and clears
            byte[] t = {44, 0, 48, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 20, 0, (byte) 255, 0, 0, 0, 100, 0, 100, 0,
                    0, 0, 0, 0, 20, 0, 0, 0, 20, 0, 20, 0, (byte) 255, 0, 0, 0, 100, 0, 100, 0,
                    1, 0, 1, 1, 52, 0, 67, 0,
                    2, 0, 0, 0, 2, 0, 0, 0, 0, 1, 2, 40, 0, 0, 0,
                    1, 0, 1, 1, 1, 0, 0, 0, 0};
            SpriteAnimation table = new SpriteAnimation(sheet, 0, t);
            table.originX = 300;
            table.originY = 300;
            // Before setFrame the table draws nothing at (310, 310).
            frame(() -> table.play(g), new int[] {black}, 310, 310);
            table.setFrame(1);
            // Frame 1 is checked at (310, 310) and 40 pixels to its right: red at the first point
            // twice, blue at the second twice, then red again as it loops.
            for (int[] c : new int[][] {{red, black}, {red, black}, {black, blue}, {black, blue}, {red, black}}) {
                frame(() -> table.play(g), c, 310, 310, 350, 310);
            }
            table.setFrame(2);
            // Frame 2 shows blue once, then clears to black.
            frame(() -> table.play(g), new int[] {blue}, 310, 310);
            frame(() -> table.play(g), new int[] {black}, 310, 310);

            // named sequence "seq" of pack 0 ("1212"): B and C frames swap in after the hold time
            SpriteAnimation[] named = new SpriteAnimation[1];
            // Built inside a frame with no colour checks, so construction runs under the view's
            // monitor between beginFrame and drawFrame.
            frame(() -> named[0] = new SpriteAnimation(g, 600, 300, 0, "seq", 0, 1), new int[0]);
            // Image 1 for two frames, 2 and 3 for three each and 4 for four, each compared with
            // the pack image at (40, 20).
            for (int i : new int[] {1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4}) {
                frame(() -> named[0].play(g), new int[] {imagePixel(g.packFiles[0], "seq/" + i + ".png", 40, 20)}, 640, 320);
            }
            assertEquals(2, named[0].state & 2);

            // AnimationFrames of pack 2 "anime/sample.json", every second frame
            int left = imagePixel(g.packFiles[2], "anime/sample_0.png", 15, 60);
            int right = imagePixel(g.packFiles[2], "anime/sample_0.png", 110, 60);
            int circle = imagePixel(g.packFiles[2], "anime/sample_1.png", 30, 30);
            AnimationFrames[] anim = new AnimationFrames[1];
            frame(() -> anim[0] = new AnimationFrames(g, "sample.json", 1, 0, 0, 0, 0), new int[0]);
            AnimationFrames a = anim[0];
            // update draws without moving on, and advance steps, so each update here shows one
            // state.
            frame(a::update, new int[] {left}, 115, 160);
            a.advance();
            // frame 2: turned half a radian about its centre, the circle beside it
            frame(a::update, new int[] {left, black, circle}, 140, 78, 125, 45, 240, 160);
            a.advance();
            // frame 4: mirrored to the left of x 260; past the end it stays, or loops in loop mode
            frame(a::update, new int[] {right, black}, 150, 160, 270, 160);
            a.advance();
            frame(a::update, new int[] {right}, 150, 160);
            // Past the last frame, finished is 1 and the last frame keeps showing.
            assertEquals(1, a.finished);
            a.setLoopMode(1);
            a.advance();
            // In loop mode the next advance wraps to frame 0 and its left image.
            frame(a::update, new int[] {left}, 115, 160);
            assertEquals(0, a.currentFrame);
        } finally {
            app.stop();
        }
    }
}
