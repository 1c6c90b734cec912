/*
 * Checks the result, table and ranking screens through taps and by reading the MenuScreen's sprite
 * slots. start brings up the top menu and keeps its MenuScreen in m, which every wait and
 * assertion then reads, since the same object serves all these screens. enter taps and waits for a
 * screen with a given flags index at 20. Private sprite arrays of MenuScreen and CardEditor are
 * read by reflection through field and text. The tests follow event results into their records,
 * switch table tabs and list the ranking, then check that registering a deck updates a label.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Screens 4, 5 and 6 of the menu: match results with their records, group tables, ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuListsTest {
    /**
     * Compared with a row's text colour: green for a win or a high place, orange for a lower
     * place, as the event-2 checks show.
     */
    private static final int GREEN = Color.rgb(128, 248, 128);
    private static final int ORANGE = Color.rgb(248, 128, 64);

    private AppRunner app;
    /**
     * Held from start(). It stays valid while the menu scene lives; once the scene goes back to
     * the title, app.menu() turns null.
     */
    private MenuScreen m;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    private void start() throws Exception {
        app = new AppRunner().start();
        app.toTopMenu();
        m = app.menu();
    }

    /** Taps at design coordinates and waits until screen is shown with its state field at 20 (idle). */
    private void enter(int x, int y, int screen, int state) {
        app.tap(x, y);
        // flags[0] is the screen number; state is the index in flags whose value 20 is taken as
        // idle.
        app.waitFor("screen " + screen, 20000, () -> m.flags[0] == screen && m.flags[state] == 20);
    }

    private void waitState(int index, int value) {
        app.waitFor("flags[" + index + "] == " + value, 10000, () -> m.flags[index] == value);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses. A
            // missing field fails the test as an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Object o, String name, int i) {
        // Reads slot i of a private SpriteSlot array, e.g. overlaySprites on MenuScreen or
        // detailSprites on CardEditor.
        return ((SpriteSlot[]) field(o, name))[i].text;
    }

    private void assertValues(String... values) {
        for (int i = 0; i != values.length; i++) {
            assertEquals(values[i], text(m, "overlaySprites", i));
        }
    }

    @Test
    public void matchResultsShowTheEventRecordAndItsMatches() throws Exception {
        start();
        enter(330, 682, 1, 110);
        enter(540, 475, 4, 103);
        // slot 0: ranking games, wins, draws, losses, win rate in hundredths, points
        assertValues("4", "3", "0", "1", "0.75", "30");
        // The match rows: event name, time and result, one per row.
        assertEquals("Weekend Cup final", m.dateViews[0].text);
        assertEquals("2026/10/03 20:00", m.popupValues[0].text);
        assertEquals("Win", m.homeViews[0].text);
        assertEquals(GREEN, m.homeViews[0].color);
        assertEquals("Weekend Cup semi", m.dateViews[1].text);
        assertEquals("Loss", m.homeViews[1].text);
        // Alpha 0 hides the third row, so the event lists two matches.
        assertEquals(0.0, m.nameViews[2].alpha, 0);
        app.tap(540, 245);
        // The tap at y 245 moves the selection to the second row.
        app.waitFor("row 1 selected", 5000, () -> m.currentIndex == 1);

        // back leads to the mode menu the screen came from; from event 2 the results show places
        enter(102, 681, 1, 110);
        enter(620, 682, 2, 113);
        enter(540, 475, 4, 103);
        // modeSlot 1 marks that the screen was entered from the second event.
        assertEquals(1, m.modeSlot);
        // 3 wins in 6 games gives 0.50, as 3 in 4 gave 0.75 above.
        assertValues("6", "3", "1", "2", "0.50", "21");
        assertEquals("2nd place", m.homeViews[0].text);
        assertEquals(GREEN, m.homeViews[0].color);
        assertEquals("8th place", m.homeViews[1].text);
        assertEquals(ORANGE, m.homeViews[1].color);

        // a failed load leaves the menu for the title scene, whose download then fails too
        enter(102, 681, 2, 113);
        // With the server gone, the next load on screen 4 fails.
        app.server.stop();
        app.server = null;
        app.tap(540, 475);
        app.waitFor("title scene", 20000, () -> app.menu() == null);
        // Entry 56 of the game's strings, the same error the title scene shows in GameStateTest.
        String error = app.game().strings[56];
        app.waitFor("the download error message", 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.DIALOG2_TEXT) != null
                    && error.equals(((TextView) d.findViewById(R.id.DIALOG2_TEXT)).getText().toString());
        });
    }

    @Test
    public void recordListLoadsRecordsAndShowsSidesDetailReplayAndLog() throws Exception {
        start();
        enter(330, 682, 1, 110);
        enter(540, 475, 4, 103);
        app.tap(540, 187);
        app.waitFor("match selected", 5000, () -> m.currentIndex == 0);
        // 540,681 opens the selected match's records. State 40 on flags[103] with flags[105] at 20
        // marks them loaded.
        app.tap(540, 681);
        app.waitFor("records loaded", 20000, () -> m.flags[103] == 40 && m.flags[105] == 20);
        assertEquals("Weekend Cup final", text(m, "labelSprites", 0));
        assertEquals("2026/10/03 20:00", text(m, "labelSprites", 1));
        assertEquals("Win", text(m, "labelSprites", 2));
        assertEquals("Round 1 match", text(m, "listSprites", 0));
        assertEquals("2000000004 VS 2000000001", m.extraSprites[0].text);
        assertEquals("Win", m.roundResultViews[0].text);
        // The second record row is hidden, so the match has one record.
        assertEquals(0.0, m.rowSprites[1].alpha, 0);

        // the side toggles need a selected record; then the panel shows side A, toggled to B
        CardEditor panel = app.state().cardEditor;
        // This toggle tap comes before any record is selected, so recordSide stays 0 below.
        app.tap(1027, 602);
        app.tap(540, 245);
        // recordShown, read by reflection, turns 1 once the panel displays the record.
        app.waitFor("record shown", 5000, () -> m.selectedIndex == 0 && (Integer) field(panel, "recordShown") == 1);
        assertEquals(0, m.recordSide);
        assertEquals("2000000004  Gold Lions", field(panel, "panelName"));
        app.tap(1027, 602);
        app.waitFor("side B", 5000, () -> m.recordSide == 1);
        assertEquals("2000000001  Red Wolves", field(panel, "panelName"));

        // tapping the panel opens the detail of the shown side; a tap closes it
        app.tap(540, 560);
        // 80 on flags[105] is the open detail; 20 is the list again.
        waitState(105, 80);
        assertEquals("2000000001  Red Wolves", text(panel, "detailSprites", 1));
        assertEquals("Card 1  Lv.40  3 7 1 2 9 2 6  2 -2 2 -1", text(panel, "detailSprites", 2));
        app.tap(540, 360);
        waitState(105, 20);

        // play: the match full screen, ended by two taps (show all, close), then a fade back
        app.tap(294, 682);
        // Play takes the screen to state 50, and replay below to 41. Two taps then return to 20.
        waitState(105, 50);
        app.tap(540, 360);
        app.tap(540, 360);
        waitState(105, 20);

        // replay: the match view until two taps (show all, close)
        app.tap(522, 682);
        waitState(105, 41);
        assertEquals("2000000004  VS  2000000001", text(panel, "matchSprites", 1));
        app.tap(540, 360);
        app.tap(540, 360);
        waitState(105, 20);

        // log: the rounds in the text dialog
        app.tap(750, 682);
        app.waitFor("log dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.scroll_dialog_text) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String title = ((TextView) d.findViewById(R.id.scroll_dialog_title)).getText().toString();
        String[] log = ((TextView) d.findViewById(R.id.scroll_dialog_text)).getText().toString().split("\n");
        assertEquals("Match log: Round 1 match VS Red Wolves", title);
        // One line per round plus a closing score line: 11 lines, with the match total in the
        // last.
        assertEquals(11, log.length);
        assertEquals("Round 1: 2000000004 11 - 4 2000000001", log[0]);
        assertEquals("5 - 4  2000000004 wins", log[10]);
        // press returns true here, showing the log dialog's button was found and clicked.
        assertTrue(app.press(R.id.scroll_dialog_btn));

        // back: the nested list closes and the match list takes the input again
        app.tap(102, 681);
        app.waitFor("match list", 5000, () -> m.flags[103] == 20 && m.flags[105] == 0);
        // panelSprites back to null shows that the panel released its sprites on leaving the
        // nested list.
        assertNull(field(panel, "panelSprites"));
    }

    @Test
    public void groupTablesSwitchBetweenTheThreeTabs() throws Exception {
        start();
        enter(330, 682, 1, 110);
        enter(540, 580, 5, 107);
        // The table opens on the first tab.
        assertEquals(0, m.tabIndex);
        assertEquals("Red Wolves", m.dateViews[0].text);
        assertEquals("North club", m.popupValues[0].text);
        // the detail field splits at '/' into the last two columns
        assertEquals("3 wins", m.homeViews[0].text);
        assertEquals("1 loss", m.popupExtras[0].text);
        assertEquals("Blue Hawks", m.dateViews[1].text);
        assertEquals(0.0, m.nameViews[2].alpha, 0);

        // 642,682 and 942,682 pick tabs 2 and 3. Tab 2 has one row; tab 3 hides even its first
        // row, so it is empty.
        app.tap(642, 682);
        app.waitFor("tab 2", 5000, () -> m.tabIndex == 1);
        assertEquals("Green Bears", m.dateViews[0].text);
        assertEquals("1 win", m.homeViews[0].text);
        assertEquals(0.0, m.nameViews[1].alpha, 0);
        app.tap(942, 682);
        app.waitFor("tab 3", 5000, () -> m.tabIndex == 2);
        assertEquals(0.0, m.nameViews[0].alpha, 0);

        // Back returns to the mode menu this screen came from.
        enter(102, 681, 1, 110);
    }

    @Test
    public void rankingListsTheFreeBattleDecks() throws Exception {
        // a returning player whose deck is registered for the free battle (slot 2)
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.txt");
        // local.txt is written before start with a user id line and a 0 line, so the app starts
        // with that id.
        Files.write(local.toPath(), "2000000001\n0\n".getBytes("UTF-8"));
        start();
        enter(910, 682, 3, 300);
        enter(540, 580, 6, 303);
        assertEquals("Green Bears", m.dateViews[0].text);
        // wins, draws, losses and wins per game in hundredths
        assertEquals("       9        1        2   0.75", m.popupExtras[0].text);
        assertEquals("Red Wolves", m.dateViews[1].text);
        assertEquals("Blue Hawks", m.dateViews[2].text);
        assertEquals("       3        1        4   0.37", m.popupExtras[2].text);
        assertEquals(0.0, m.nameViews[3].alpha, 0);

        // the registered deck's first trait sums to 0, so its label is hidden until a deck with
        // that trait is registered
        enter(102, 681, 3, 300);
        // Read once. The same array is checked again after registering, so the screen changes
        // these slots in place.
        SpriteSlot[] labels = (SpriteSlot[]) field(m, "statLabels");
        assertEquals(0.0, labels[9].alpha, 0);
        app.tap(540, 475);
        app.waitPicker(m);
        app.tap(780, 102);
        // waitFor polls press, which succeeds once the confirmation dialog's button exists.
        app.waitFor("registered", 20000, () -> app.press(R.id.DIALOG2_BTN));
        waitState(300, 20);
        assertEquals(1.0, labels[9].alpha, 0);
        // After registering, the label shows entry 255 of cardEditor.texts.
        assertEquals(m.cardEditor.texts[255], labels[9].text);
    }
}
