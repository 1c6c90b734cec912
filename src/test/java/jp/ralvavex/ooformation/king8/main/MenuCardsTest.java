/*
 * Plays the search form, card list and reward flow as a user would: taps at design coordinates,
 * text appended to the screen's EditText fields, and message dialogs read and closed. waitState
 * polls the MenuScreen's flags[0] for the screen and flags[300] for its state. message returns the
 * next OK dialog as "title|text" and closes it. call sends raw HTTP to the same local server, so a
 * test can see what was stored. toSearchForm registers a deck and opens the form. battle and
 * finishMatch carry a selected deck through its match, and lastMessage keeps the points dialog a
 * battle ended on. hold and loseConnection pause one request at the server and cut the network
 * while it waits.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Screens 7 (card search form), 8 (card list) and 9 (reward flow) of the menu, driven as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuCardsTest {
    /**
     * Null until a test starts it; stop() then skips it.
     */
    private AppRunner app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void searchFormFindsDecksByEveryTypeAndRejectsBadEntries() throws Exception {
        String id = toSearchForm();
        MenuScreen m = app.menu();
        // nothing uploaded yet: My Decks finds nothing
        app.tap(556, 281);
        // The My Decks tap at 556,281 gives a message with an empty title, which is why the string
        // starts with '|'.
        assertEquals("|You have no decks on the server.", message());
        waitState(7, 1);
        // an empty user id is refused before any request
        app.tap(894, 383);
        // The tap at 894,383 is the search by user id, here with the field still empty.
        assertEquals("Error|That user ID is not valid.", message());
        waitState(7, 1);
        // the player's own deck by user id; once registered anew, the found one is refused
        type(m.userIdInput, id);
        app.tap(894, 383);
        waitState(8, 20);
        MenuScreen m8 = app.menu();
        // flags[306] holds the search type: 2 for the user-id search, while search() checks types
        // 3, 4 and 0.
        assertEquals(2, m8.flags[306]);
        assertEquals("My Deck", m8.dateViews[0].text);
        register(id);
        app.tap(540, 193);
        // cellFlags[3] falling to 0 marks the tapped row as loaded on the panel. Every battle or
        // side tap in these tests waits for it first.
        app.waitFor("row", 30000, () -> m8.cellFlags[3] == 0);
        // This tap at 540,682 is the same battle tap battle() uses. The deck was registered again
        // just before it.
        app.tap(540, 682);
        assertEquals("|The server refused the request.", message());
        waitState(8, 20);
        app.tap(102, 681);
        waitState(7, 1);
        app.waitFor("fields", 30000, () -> app.menu().levelInput != null);
        // the name field drops commas as they are typed
        type(app.menu().nameInput, "Bears,");
        assertEquals("Bears", app.menu().nameInput.getText().toString());
        search(894, 483, 3, "Green Bears");
        // Appended after the name kept from the previous step, so the type-4 search is narrowed
        // further to the two decks asserted.
        type(app.menu().levelInput, "100");
        assertEquals("Lv.   120", search(894, 583, 4, "Red Wolves", "Green Bears"));
        // Type 0 lists every deck, the player's own included, in the asserted order.
        search(556, 211, 0, "Red Wolves", "Blue Hawks", "Green Bears", "My Deck");
        // back to the Free Battle menu
        app.tap(102, 681);
        // Back from the form leads to screen 3 in its idle state 20.
        waitState(3, 20);
    }

    @Test
    public void cardListPlaysUploadsAndReloadsOwnRecords() throws Exception {
        String id = toSearchForm();
        app.tap(556, 211);
        waitState(8, 20);
        MenuScreen m = app.menu();
        // a row shows its deck on the panel; the panel opens the detail, a tap closes it
        app.tap(540, 193);
        app.waitFor("row", 30000, () -> m.cellFlags[3] == 0);
        app.tap(540, 600);
        waitState(8, 30);
        app.tap(540, 120);
        waitState(8, 20);
        // The gain is 10 or 1, read from the row after the match.
        int gain = battle(540, 682, 20);
        // Reads the player's uploads straight from the server, one comma-separated line per
        // upload.
        String[] own = call("cards?player=" + id + "&type=0", null).split("\n");
        assertEquals(1, own.length);
        assertTrue(own[0].startsWith("101,") && own[0].contains(" Red Wolves,"));
        // a won match gains 10 points, else 1, on top of the 40 of the reward flow
        assertEquals("Points|Points gained: " + gain + "\nTotal: " + (40 + gain), lastMessage);

        // My Decks lists the upload with the result read from its match record
        app.tap(102, 681);
        waitState(7, 1);
        app.tap(556, 281);
        waitState(8, 20);
        MenuScreen own1 = app.menu();
        // archiveCount is the number of the player's uploads listed.
        assertEquals(1, own1.archiveCount);
        // A date and time, then the deck name.
        assertTrue(own1.dateViews[0].text.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d Red Wolves"));
        // frameIds[0][0] holds the row's result as 1, 2 or 3. One is subtracted to index Win,
        // Loss, Draw, so 1 must match a gain of 10.
        int result = own1.frameIds[0][0];
        assertEquals(result == 1, gain == 10);
        assertEquals(new String[]{"Win", "Loss", "Draw"}[result - 1], own1.homeViews[0].text);

        // the lit side button shows the other side of the record; the dimmed one does nothing
        app.tap(540, 193);
        app.waitFor("row", 30000, () -> own1.cellFlags[3] == 0);
        app.tap(1027, 542);
        app.tap(540, 500);
        waitState(8, 30);
        // recordSide is still 0, so the tap at 1027,542 changed nothing. The detail opened at
        // 540,500 is closed at the top before the other button is tapped.
        assertEquals(0, own1.recordSide);
        app.tap(540, 120);
        waitState(8, 20);
        app.tap(1027, 468);
        app.waitFor("side B", 30000, () -> own1.recordSide == 1);

        // Play plays the record's match again, full screen, to its result
        app.tap(294, 682);
        // Play leads to state 111. finishMatch(20) then accepts 20 or 21 as the state after the
        // result.
        app.waitFor("match", 30000, () -> own1.flags[300] == 111);
        finishMatch(20);

        // Battle again from the own list: after the transfer the list reloads with both uploads
        int total = 40 + gain + battle(522, 612, 90);
        // The total is the reward flow's 40 plus both gains. battle(…, 90) skips its own wait for
        // state 20, which is done on the next line after the list reloads.
        assertTrue(lastMessage.endsWith("Total: " + total));
        waitState(8, 20);
        // Both the screen's count and the server's list now hold two uploads.
        assertEquals(2, app.menu().archiveCount);
        assertEquals(2, call("cards?player=" + id + "&type=0", null).split("\n").length);
    }

    @Test
    public void rewardFlowShowsEachRewardOnceAndSumsThePoints() throws Exception {
        // The app is started with no deck registered, so the first dialogs are the reward flow's.
        app = new AppRunner().start();
        List<String> shown = new ArrayList<>();
        // Exactly ten dialogs are read in order: two rewards for each of four events, then two
        // points summaries. The summaries add 25 and then 15, for 40.
        for (int i = 0; i != 10; i++) {
            shown.add(message());
        }
        assertEquals(Arrays.asList(
                "Autumn League round 2 Entry reward|2nd place\nPoints x20",
                "Autumn League round 2 2nd place reward|2nd place\nCard x1",
                "Autumn League round 1 Entry reward|8th place\nPoints x5",
                "Autumn League round 1 Lower places reward|8th place\nCard pack x1",
                "Weekend Cup final Entry reward|Win\nPoints x10", "Weekend Cup final Win reward|Win\nCard x1",
                "Weekend Cup semi Entry reward|Loss\nPoints x5",
                "Weekend Cup semi Consolation reward|Loss\nCard pack x1",
                "Points|Points gained: 25\nTotal: 25", "Points|Points gained: 15\nTotal: 40"), shown);
        // flags[0] at 0 with flags[100] at 20 is the top menu at rest.
        app.waitFor("top menu", 60000, () -> app.menu().flags[0] == 0 && app.menu().flags[100] == 20);
        // The forty saveValues from 650 to 689 are copied. After the rewards, exactly four of them
        // are non-zero.
        int[] stamps = Arrays.copyOfRange(app.state().sceneManager.saveValues, 650, 690);
        // Stamps are compared with calendar times in whole seconds. GregorianCalendar counts
        // months from 0.
        assertEquals(new GregorianCalendar(2026, 9, 10, 20, 0).getTimeInMillis() / 1000, stamps[0]);
        assertEquals(new GregorianCalendar(2026, 8, 26, 20, 0).getTimeInMillis() / 1000, stamps[21]);
        assertEquals(4, Arrays.stream(stamps).filter(s -> s != 0).count());

        // the next start keeps the stamps and goes to the top menu without a popup
        app.stop();
        // Counted before the restart, so a message dialog on the second start would raise the
        // count.
        int before = messagesShown();
        app = new AppRunner().start();
        app.waitFor("top menu", 90000, () -> app.menu() != null && app.menu().flags[0] == 0 && app.menu().flags[100] == 20);
        assertEquals(before, messagesShown());
        // The stamps are unchanged by the restart.
        assertArrayEquals(stamps, Arrays.copyOfRange(app.state().sceneManager.saveValues, 650, 690));
    }

    @Test
    public void lostConnectionEndsEachRequestInTheNetworkErrorMessage() throws Exception {
        // the card list's upload after a match
        toSearchForm();
        app.tap(556, 211);
        waitState(8, 20);
        MenuScreen m = app.menu();
        app.tap(540, 193);
        app.waitFor("row", 30000, () -> m.cellFlags[3] == 0);
        // The upload is held before the battle starts, so the match's end leads into a request
        // that waits at the server.
        hold("upload");
        app.tap(540, 682);
        app.waitFor("match", 30000, () -> m.flags[300] == 40);
        // As in finishMatch: ten frames, then two taps, end the match.
        app.frames(10);
        app.tap(540, 120);
        app.tap(540, 120);
        loseConnection("upload");
        // the Free Battle ranking
        app.tap(910, 682);
        // Back on screen 3 after the error and the return to the top menu.
        waitState(3, 20);
        hold("ranking");
        app.tap(540, 580);
        loseConnection("ranking");
        // a Weekend Cup registration; then the menu goes on
        app.tap(330, 682);
        // The mode menu again: flags[0] is 1 with flags[110] idle at 20.
        app.waitFor("screen 1", 30000, () -> app.menu().flags[0] == 1 && app.menu().flags[110] == 20);
        app.tap(540, 370);
        app.waitPicker(app.menu());
        hold("register");
        app.tap(780, 102);
        loseConnection("register");
        app.tap(330, 682);
        // The menu is used once more after the last error, showing that it recovers.
        app.waitFor("screen 1", 30000, () -> app.menu().flags[0] == 1 && app.menu().flags[110] == 20);
    }

    private void hold(String path) {
        // The log is cleared first, so loseConnection sees only requests sent after the hold.
        app.server.requests.clear();
        app.server.hold(path);
    }

    // The connection is lost while the held request is at the server, which then answers it; the
    // menu's error path goes back to the title, whose download cannot reach the server. Once the
    // connection is back, OK leads to the top menu again.
    private void loseConnection(String path) {
        // A log line splits on spaces into method, path and header. Index 1 must equal the held
        // path.
        app.waitFor(path + " at the server", 60000,
                () -> app.server.requests.stream().anyMatch(r -> r.split(" ")[1].equals(path)));
        // The connectivity broadcast with EXTRA_NO_CONNECTIVITY reports the network as gone. One
        // frame lets the app take that in before the server answers.
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        app.frames(1);
        // offline is set before the release, so the title's download that follows also fails. It
        // is cleared once the dialog is up, so the OK in toTopMenu reaches the server again.
        app.server.offline = true;
        app.server.release();
        app.waitFor("error message", 60000, () -> shown() != null);
        app.server.offline = false;
        assertEquals("Error|Could not download the game data. Tap OK to try again.", message());
        app.toTopMenu();
    }

    /**
     * The "title|text" of the points dialog the last battle ended on, for the caller's gain and
     * total checks.
     */
    private String lastMessage;

    // Starts the app, registers a Free Battle deck for the player and opens the search form.
    private String toSearchForm() throws Exception {
        app = new AppRunner().start();
        app.waitFor("scene owner", 60000, () -> app.state() != null);
        // The user id the scene manager holds once it exists. register needs it before the menu
        // loads, so the user-id search finds a deck.
        String id = app.state().sceneManager.userId;
        register(id);
        app.toTopMenu();
        // 910,682 leads to screen 3, then 540,370 to the form on screen 7.
        app.tap(910, 682);
        waitState(3, 20);
        app.tap(540, 370);
        waitState(7, 1);
        // A set levelInput marks the form's fields as built; type() needs them.
        app.waitFor("fields", 30000, () -> app.menu().levelInput != null);
        return id;
    }

    // Registers a Free Battle deck of the player on the server, as the deck registration does.
    private static void register(String id) throws Exception {
        // The record is id, a fixed tag and the deck name, then 108 values and a trailer. Each
        // value follows i % 12: 5 at 0, 3 + i % 5 from 1 to 7, and i % 3 - 1 from 8 to 11. For
        // example, i = 13 gives 3 + 3 = 6, and i = 20 gives 2 - 1 = 1.
        StringBuilder deck = new StringBuilder(id).append(",kan name,My Deck");
        for (int i = 0; i != 108; i++) {
            deck.append(',').append(i % 12 == 0 ? 5 : i % 12 < 8 ? 3 + i % 5 : i % 3 - 1);
        }
        deck.append(",80,0,2026,10,3");
        // Form-encoded body. The record is URL-encoded because it holds commas and spaces.
        call("register", "player=" + id + "&slot=2&card_id=0&value=0&stamp=0&record="
                + URLEncoder.encode(deck.toString(), "UTF-8"));
    }

    // Searches, checks the found decks' names and returns the first one's level text; then back.
    private String search(int x, int y, int type, String... names) {
        app.tap(x, y);
        waitState(8, 20);
        MenuScreen m = app.menu();
        assertEquals(type, m.flags[306]);
        // entryCount on the scene manager counts the found decks, so extra or missing rows fail
        // here before the names are checked.
        assertEquals(names.length, m.sceneManager.entryCount);
        for (int i = 0; i != names.length; i++) {
            assertEquals(names[i], m.dateViews[i].text);
        }
        // popupValues[0] carries the first row's level text.
        String level = m.popupValues[0].text;
        app.tap(102, 681);
        waitState(7, 1);
        app.waitFor("fields", 30000, () -> app.menu().levelInput != null);
        return level;
    }

    // Battle with the selected row: the match plays to its result, is uploaded and its points
    // sent; the gain dialog is closed. Returns the points gained.
    private int battle(int x, int y, int after) {
        // m is taken before the tap, because that same MenuScreen carries the match state read
        // below.
        MenuScreen m = app.menu();
        app.tap(x, y);
        app.waitFor("match", 30000, () -> m.flags[300] == 40);
        finishMatch(50);
        lastMessage = message();
        // Only after == 20 waits for the list here; other values leave that wait to the caller.
        if (after == 20) {
            waitState(8, 20);
        }
        // cellFlags[11] at 0 counts as a win, worth 10 points; anything else gives 1.
        return m.cellFlags[11] == 0 ? 10 : 1;
    }

    // The first tap shows every round, the second ends the match.
    private void finishMatch(int next) {
        MenuScreen m = app.menu();
        // Ten frames let the match view build before the taps.
        app.frames(10);
        app.tap(540, 120);
        app.tap(540, 120);
        // Either next or next + 1 is accepted as the end state.
        app.waitFor("result", 60000, () -> m.flags[300] == next || m.flags[300] == next + 1);
    }

    private void waitState(int screen, int state) {
        app.waitFor("screen " + screen + " state " + state, 60000,
                () -> app.menu() != null && app.menu().flags[0] == screen && app.menu().flags[300] == state);
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        // Adds to whatever the field already holds, so a second call extends the text.
        field.append(text);
    }

    // Waits for a message dialog, reads "title|text" and closes it with its button.
    private String message() {
        app.waitFor("message", 60000, () -> shown() != null);
        Dialog d = shown();
        String text = ((TextView) d.findViewById(R.id.DIALOG2_TITLE)).getText() + "|"
                + ((TextView) d.findViewById(R.id.DIALOG2_TEXT)).getText();
        d.findViewById(R.id.DIALOG2_BTN).performClick();
        // One frame lets the game loop handle the dismissal before the next step.
        app.frames(1);
        return text;
    }

    private static Dialog shown() {
        // Only dialogs that have DIALOG2_BTN count as message dialogs. The first one showing is
        // returned, or null if none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.DIALOG2_BTN) != null) {
                return d;
            }
        }
        return null;
    }

    private static int messagesShown() {
        int n = 0;
        // Counts every message dialog shown so far in this test, whether still showing or not.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.DIALOG2_BTN) != null ? 1 : 0;
        }
        return n;
    }

    // A request to the stand-in server, as the app sends them.
    private static String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRunner.PORT + "/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
