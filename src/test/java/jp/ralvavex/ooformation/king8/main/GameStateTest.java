/*
 * Checks the start-up scenes by driving the app under Robolectric against a local game server: the
 * title's pack downloads (skipped, resumed and whole packs), the download task's error codes, the
 * network error dialog whose OK retries, and the fall back from the menu to the title. Each test
 * owns one AppRunner, which holds the activity controller, the server and the polling helpers, and
 * tearDown stops it. Tests that use startApp and serve separately can bring up the activity before
 * any server listens and start the server later, which is how the retry path is reached.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.GameServerStub;

/** The scenes: the title fetching the packs, the menu, and leaving both. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStateTest {
    /**
     * Folder holding the server's packs. The stub.data system property overrides it; the default
     * path is relative, so it resolves against the working directory.
     */
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

    /**
     * JUnit makes a fresh test instance for each test, so every test gets its own runner and
     * nothing carries over between tests.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The activity and its loop, with no server answering yet. */
    private void startApp() {
        // setup() takes the activity through create, start and resume. The surface callback is
        // then called directly, so the game view starts as if its surface had appeared.
        app.controller = Robolectric.buildActivity(aman.class).setup();
        app.activity = app.controller.get();
        app.activity.gameView.surfaceCreated(app.activity.gameView.getHolder());
    }

    private void serve() throws Exception {
        // Listens on the fixed AppRunner.PORT and serves the files in DATA. It is stored in the
        // runner, so later tests can change its flags and read its request log.
        app.server = GameServerStub.start(AppRunner.PORT, DATA);
    }

    /** Waits for the title's download error, closing the menu's popups that come first. */
    private void waitTitleError() {
        // Polls for up to 30 seconds. Any showing dialog that is not the title's error gets its
        // button pressed, which clears the menu's earlier popups. When no dialog is showing, press
        // is still tried and its result is ignored.
        app.waitFor("download error message", 30000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.DIALOG2_TEXT);
            // Compared with entry 56 of the game's own string table rather than a literal, so the
            // check follows whatever text the game uses.
            if (text != null && app.game().strings[56].equals(text.getText().toString())) {
                return true;
            }
            app.press(R.id.DIALOG2_BTN);
            return false;
        });
    }

    @Test
    public void secondStartKeepsCompletePackAndResumesPartial() throws Exception {
        // Before start, pack0 is written complete and pack1 only as its first 1000 bytes under the
        // .tmp name. The downloader then has three cases at once: skip pack0, resume pack1, and
        // fetch pack2 whole.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] pack0 = Files.readAllBytes(new File(DATA, "pack0.zip").toPath());
        byte[] pack1 = Files.readAllBytes(new File(DATA, "pack1.zip").toPath());
        Files.write(new File(dir, "pack0.zip").toPath(), pack0);
        Files.write(new File(dir, "pack1.zip.tmp").toPath(), Arrays.copyOf(pack1, 1000));
        app.start();
        app.waitFor("menu", 30000, () -> app.menu() != null);

        // Each logged request reads method, file, Range header. HEAD with null means pack0 was
        // only checked and never fetched. For a 5000-byte pack1 the expected resume header would
        // be bytes=1000-5000, built from the file length.
        assertTrue(app.server.requests.contains("HEAD pack0.zip null"));
        assertFalse(app.server.requests.stream().anyMatch(r -> r.startsWith("GET pack0.zip")));
        assertTrue(app.server.requests.contains("GET pack1.zip bytes=1000-" + pack1.length));
        assertTrue(app.server.requests.contains("GET pack2.zip bytes=0-" + new File(DATA, "pack2.zip").length()));
        // The finished pack1 equals the source byte for byte, and no .tmp is left beside it.
        assertArrayEquals(pack1, Files.readAllBytes(new File(dir, "pack1.zip").toPath()));
        assertFalse(new File(dir, "pack1.zip.tmp").exists());
    }

    @Test
    public void downloadErrorsEndTheTaskAndAWholeAnswerReplacesThePartialFile() throws Exception {
        serve();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        byte[] pack1 = Files.readAllBytes(new File(DATA, "pack1.zip").toPath());
        File tmp = new File(dir, "pack1.zip.tmp");

        // a file the server does not have is an error before anything is fetched
        FileDownloadTask task = new FileDownloadTask(new String[] {"pack0.zip", "pack9.zip"}, dir.getPath(), url);
        // downloadFiles runs on the test thread, so errorCode can be read as soon as it returns,
        // with no activity involved.
        task.downloadFiles();
        // 2 is the failure value. pack0 comes first in the list and is still absent afterwards.
        assertEquals(2, task.errorCode);
        assertFalse(new File(dir, "pack0.zip").exists());

        // a partial file longer than the pack cannot be resumed: an error, and it is dropped
        Files.write(tmp.toPath(), Arrays.copyOf(pack1, pack1.length + 10));
        task = new FileDownloadTask(new String[] {"pack1.zip"}, dir.getPath(), url);
        task.downloadFiles();
        assertEquals(2, task.errorCode);
        assertFalse(new File(dir, "pack1.zip").exists() || tmp.exists());

        // a server that ignores Range sends the whole pack, which replaces the partial file
        Files.write(tmp.toPath(), Arrays.copyOf(pack1, 1000));
        // ignoreRange makes the stub answer the ranged GET with the whole pack. errorCode 1 is
        // then the value for a run that ended well.
        app.server.ignoreRange = true;
        task = new FileDownloadTask(new String[] {"pack1.zip"}, dir.getPath(), url);
        task.downloadFiles();
        assertEquals(1, task.errorCode);
        assertArrayEquals(pack1, Files.readAllBytes(new File(dir, "pack1.zip").toPath()));

        // a cancelled task stops with the file in progress and fetches no other
        task = new FileDownloadTask(new String[] {"pack0.zip", "pack2.zip"}, dir.getPath(), url);
        // The task is cancelled before downloadFiles runs. The log still shows a GET for pack0,
        // but neither file is kept, and pack2 is never requested.
        task.cancel(true);
        task.downloadFiles();
        assertTrue(app.server.requests.stream().anyMatch(r -> r.startsWith("GET pack0.zip")));
        assertFalse(app.server.requests.stream().anyMatch(r -> r.startsWith("GET pack2.zip")));
        assertFalse(new File(dir, "pack0.zip").exists() || new File(dir, "pack2.zip").exists());
    }

    @Test
    public void networkErrorAtTitleShowsMessageAndOkRetries() throws Exception {
        startApp();
        waitTitleError();
        // The title stays up: no menu is built while its download fails.
        assertNull(app.menu());
        assertEquals(app.game().strings[55],
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG2_TITLE)).getText().toString());

        serve();
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("menu after retry", 30000, () -> app.menu() != null);
        // flags[0] reads 9 on the first menu reached after start-up, the same value the
        // error-return test expects.
        assertEquals(9, app.menu().flags[0]);
    }

    @Test
    public void errorInMenuReturnsToTitleThenFreshMenu() throws Exception {
        app.start();
        app.waitFor("menu", 30000, () -> app.menu() != null);
        MenuScreen first = app.menu();
        // The server stops while the menu is shown, so the menu's next request fails.
        app.server.stop();
        app.server = null;

        // the menu's failed request sends it back to the title, whose download fails too
        waitTitleError();
        assertNull(app.menu());

        serve();
        app.press(R.id.DIALOG2_BTN);
        app.waitFor("fresh menu", 30000, () -> app.menu() != null);
        // This is an identity check: the title built a new MenuScreen instead of reusing the
        // earlier one.
        assertTrue(app.menu() != first);
        assertEquals(9, app.menu().flags[0]);
    }

    @Test
    public void topMenuBackButtonEndsActivity() throws Exception {
        app.start();
        app.toTopMenu();
        // menuLayout row 6: the back button at 36,652, 132x58
        app.tap(100, 680);
        // The tap at 100,680 falls inside the button's rectangle, x 36 to 168 and y 652 to 710.
        // Finishing is polled for up to 20 seconds.
        app.waitFor("activity finishing", 20000, () -> app.activity.isFinishing());
    }
}
