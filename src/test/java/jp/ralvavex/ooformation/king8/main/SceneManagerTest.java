package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The data helper's rules: the poll protocol against the stand-in server, the text rules, local values, a form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneManagerTest {
    private AppRunner app;
    private SceneManager sm;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner().start();
        app.holdLoop();
        sm = app.state().sceneManager;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    // The first call starts the request; calls give 0 until its result.
    private int poll(IntSupplier request) {
        int[] result = new int[1];
        app.waitFor("answer", 15000, () -> (result[0] = request.getAsInt()) != 0);
        return result[0];
    }

    @Test
    public void requestsArePolledToDoneErrorOrRefusal() {
        // the stand-in answers under its lock: until it answers, a request is pending and
        // another kind waits for it
        synchronized (app.server) {
            assertEquals(0, sm.fetchGroups(0, 0));
            assertEquals(0, sm.fetchGroups(0, 0));
            assertEquals(0, sm.fetchRanking(0));
        }
        // the groups answer, no longer polled, does not block the ranking
        app.waitFor("groups answered", 15000, ServerRequestTask::isDone);
        assertEquals(1, poll(() -> sm.fetchRanking(0)));
        assertEquals(5, sm.rankCount);
        assertEquals("Red Wolves", sm.ranks[3].name);
        assertEquals(10, sm.ranks[3].games);
        assertEquals(6, sm.ranks[3].wins);

        assertEquals(1, poll(() -> sm.fetchSaveData(2, 0)));
        assertEquals(1, sm.saveCounts[2]);
        assertEquals("Free Battle", sm.saves[2][0].name);
        assertEquals("", sm.saves[2][0].saveText);
        assertEquals(3, sm.dateText.split("-").length);

        // registration: a wrong event is refused, the right one is kept by the server
        String record = "\"" + sm.userId + "\",\"kan name\",\"Deck 1\",1,2,3";
        // Event 99 is not slot 2's card id, so the server refuses it.
        assertEquals(-2, poll(() -> sm.requestSave(2, 99, 0, 5, record, 0)));
        assertEquals(1, poll(() -> sm.requestSave(2, 0, 0, 5, record, 0)));
        assertEquals(1, poll(() -> sm.fetchSaveData(2, 0)));
        assertEquals(sm.userId + ",kan name,Deck 1,1,2,3", sm.saves[2][0].saveText);

        // an upload against an entry the server does not have is refused and not kept
        assertEquals(-2, poll(() -> sm.uploadCard(0, 2026, 1, 2, 3, 4, "t", "9999", 1, "1\n2\n", 0)));
        assertTrue(app.server.requests.contains("POST upload null"));
        // type=0 lists the player's own uploads. None was kept, so the empty list gives -2.
        assertEquals(-2, poll(() -> sm.requestCardList("&type=0", 0)));
        // a search without hits is empty
        assertEquals(-2, poll(() -> sm.requestCardList("&name=No such deck", 0)));

        // the server answers an error, then the server is down
        assertEquals(-1, poll(() -> sm.fetchText(777, 0)));
        app.server.stop();
        app.server = null;
        // With the server stopped the connection fails, which also gives -1.
        assertEquals(-1, poll(() -> sm.fetchRanking(0)));
    }

    @Test
    public void userIdAndTextFiltersKeepRecordsWhole() {
        // An id of up to 14 digits is accepted (0). An empty id, 15 digits or a non-digit gives 1.
        assertEquals(0, sm.checkUserId("12345678901234"));
        assertEquals(1, sm.checkUserId(""));
        assertEquals(1, sm.checkUserId("123456789012345"));
        assertEquals(1, sm.checkUserId("12345a"));
        // Commas, quotes, CR and LF are dropped, and spaces are kept, so a name cannot split a
        // comma record or its lines.
        assertEquals("Red Wolves", sm.filterName("Red, \"Wol\r\nves\""));
        assertEquals("Red Wolves", sm.filterName("Red Wolves"));

        // the three-field form: shown in the activity's layout, the first field filtered as typed
        RelativeLayout layout = app.activity.rootLayout;
        sm.openForm(2);
        app.waitFor("form", 5000, () -> sm.thirdView != null);
        EditText[] views = {sm.firstView, sm.secondView, sm.thirdView};
        for (EditText view : views) {
            assertTrue(layout.indexOfChild(view) >= 0);
        }
        sm.firstView.setText("Red,Wolves\"");
        sm.secondView.setText("2026-10-3");
        sm.thirdView.setText("12345678");
        // The first field drops the comma and the quote as the text is set.
        assertEquals("RedWolves", sm.firstView.getText().toString());

        sm.readForm();
        // readForm finishes later and signals it by setting flags[2] to 1.
        app.waitFor("form read", 5000, () -> sm.flags[2] == 1);
        assertEquals("RedWolves", sm.nameB);
        assertEquals("2026-10-3", sm.date);
        // The third field keeps only its first 6 characters, so "12345678" becomes "123456".
        assertEquals("123456", sm.levelB);

        sm.closeForm();
        // closeForm removes the three views from the layout and sets the fields to null.
        app.waitFor("form removed", 5000, () -> sm.firstView == null);
        for (EditText view : views) {
            assertEquals(-1, layout.indexOfChild(view));
        }
        assertNull(sm.thirdView);
    }

    @Test
    public void saveValuesSurviveARestart() {
        String userId = sm.userId;
        assertEquals(0, sm.checkUserId(userId));
        sm.saveValues[0] = 120;
        sm.saveValues[650] = 1700000000;
        sm.saveValues[689] = 1700000099;
        // update() stores the values. A second SceneManager built on the same game and state reads
        // them back, and getSaveStamp gives saveValues[0].
        sm.update();

        SceneManager again = new SceneManager(app.game(), app.state());
        assertEquals(userId, again.userId);
        assertEquals(120, again.getSaveStamp());
        assertEquals(1700000000, again.saveValues[650]);
        assertEquals(1700000099, again.saveValues[689]);
    }
}
