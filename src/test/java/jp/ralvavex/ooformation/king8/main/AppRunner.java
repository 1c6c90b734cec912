/*
 * Drives the real app under Robolectric for tests. start brings up the stub game server and the
 * aman activity, then calls the surface-created callback so the game loop thread runs. Tests poll
 * state with waitFor, which idles the main looper between checks, and inject taps and dialog
 * button presses. stop ends the loop thread before it tears down the activity and stops the
 * server, so it belongs at the end of every test.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServerStub;

/** Starts the stand-in server and aman as the start does, and drives it as a device would. */
final class AppRunner {
    /**
     * The port can be set with the system property stub.port; otherwise it is 18080.
     */
    static final int PORT = Integer.getInteger("stub.port", 18080);

    GameServerStub server;
    ActivityController<aman> controller;
    aman activity;

    /** Starts the server and the activity, then creates the surface, which starts the game loop. */
    AppRunner start() throws IOException {
        // The data directory can be set with stub.data; otherwise it is the relative path
        // stubs/server/data.
        return start(new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    /** The same, with the server's data files from data. */
    AppRunner start(File data) throws IOException {
        server = GameServerStub.start(PORT, data);
        controller = Robolectric.buildActivity(aman.class).setup();
        activity = controller.get();
        activity.gameView.surfaceCreated(activity.gameView.getHolder());
        return this;
    }

    GameCanvas game() {
        return activity.gameView.game;
    }

    GameState state() {
        return activity.gameView.gameState;
    }

    MenuScreen menu() {
        GameState s = state();
        return s == null ? null : s.menu;
    }

    /** Idles the main looper until the condition holds; fails after the time limit. */
    void waitFor(String what, long millis, BooleanSupplier condition) {
        // The deadline uses wall-clock time because the loop thread runs in real time. The
        // condition is checked before the deadline, so a condition that holds on the last poll
        // still passes.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 10 ms sleep gives the game thread time to advance between looper idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the loop run for some frames. */
    void frames(int n) {
        // This counts about 50 ms per frame: frames(3) waits 150 ms, with a limit of 1150 ms.
        long end = System.currentTimeMillis() + n * 50L;
        waitFor("frames", n * 50L + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** Waits until the menu shows the given screen (flags[0]). */
    void waitScreen(int screen) {
        // flags[0] holds the current screen number, and the wait gives up after 20 seconds.
        waitFor("screen " + screen, 20000, () -> menu() != null && menu().flags[0] == screen);
    }

    /** Waits until the card editor's deck picker is open. */
    void waitPicker(MenuScreen m) {
        waitFor("deck picker", 20000, () -> {
            try {
                // pickState is read by reflection with access checks turned off; a value of 1
                // counts as the picker being open.
                Field f = CardEditor.class.getDeclaredField("pickState");
                f.setAccessible(true);
                return f.getInt(m.cardEditor) == 1;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Closes the reward popups of screen 9 as they come, until the top menu shows and is settled. */
    void toTopMenu() {
        waitFor("top menu", 60000, () -> {
            // A press is tried on every poll, so each dialog that appears is closed in turn; when
            // none is showing, the press just returns false.
            press(R.id.DIALOG2_BTN);
            MenuScreen m = menu();
            return m != null && m.flags[0] == 0 && m.flags[100] == 20;
        });
    }

    /** A tap at design coordinates, through the view's touch entry point, held for some frames. */
    void tap(int x, int y) {
        GameCanvas g = game();
        // Design coordinates become view pixels: with scale 1.5 and offsetX 0, design x 100
        // becomes 150.
        float sx = g.offsetX + x * g.scale, sy = g.offsetY + y * g.scale;
        touch(MotionEvent.ACTION_DOWN, sx, sy);
        frames(3);
        touch(MotionEvent.ACTION_UP, sx, sy);
        frames(3);
    }

    /** Presses a button of the dialog on top, as a person would; false when none is showing. */
    boolean press(int buttonId) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is missing, hidden or without the button counts as nothing to press.
        if (d == null || !d.isShowing() || d.findViewById(buttonId) == null) {
            return false;
        }
        d.findViewById(buttonId).performClick();
        // Idling after the click lets the work that the click posts run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        activity.gameView.onTouchEvent(e);
        e.recycle();
    }

    void savePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap copy;
        // Holding the view's monitor while copying stops code that also locks the view from
        // changing the buffer mid-copy.
        synchronized (activity.gameView) {
            copy = game().backBuffer.copy(Bitmap.Config.ARGB_8888, false);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the loop build the engine and the scene owner, then ends the loop as a lost surface does. */
    void holdLoop() {
        waitFor("game state", 20000, () -> state() != null);
        endLoop();
    }

    void endLoop() {
        activity.gameView.surfaceDestroyed(activity.gameView.getHolder());
        // a paused loop waits for the resume before it sees the surface gone
        activity.gameView.resumeGame();
        waitFor("loop end", 5000, () -> {
            // The loop counts as ended once no thread has GameSurfaceView.run on its stack.
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement e : stack) {
                    if (e.getClassName().equals(GameSurfaceView.class.getName()) && e.getMethodName().equals("run")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    void stop() {
        // Nothing runs unless start or a test has set controller. The loop ends before the pause
        // so its thread is gone before the activity is destroyed.
        if (controller != null) {
            endLoop();
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }
}
