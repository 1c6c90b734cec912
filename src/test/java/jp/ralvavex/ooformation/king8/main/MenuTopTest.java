package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The top menu and the three mode menus (issue 3), with the deck picker (issue 7). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTopTest {
    // centres of layout rows 3..10 of optionLayout/difficultyLayout/spriteLayouts; the top menu's
    // rows 3..6 (menuLayout) sit where rows 7..10 do
    private static final int[][] ROW = {null, null, null, {540, 370}, {540, 475}, {540, 580}, {852, 196},
            {330, 682}, {620, 682}, {910, 682}, {102, 681}};
    /**
     * The m.flags index each mode screen is waited on: screen 0 uses flags[100], 1 uses 110, 2
     * uses 113 and 3 uses 300. waitMenu uses flags[103] for screens 4 and up.
     */
    private static final int[] STATE = {100, 110, 113, 300};
    /**
     * The colour the tests expect on entries that cannot be chosen, such as an empty deck in the
     * picker or Free Battle items while no deck is registered.
     */
    private static final int GREY = Color.rgb(128, 128, 128);

    /**
     * Set again in each setUp, and replaced in positiveRulesAreMinimumsNamedInTheRefusals.
     */
    private AppRunner app;

    /**
     * Used only by positiveRulesAreMinimumsNamedInTheRefusals, to hold a copy of the server data
     * with its own events.txt. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        app = new AppRunner().start();
        // Every test starts on screen 0 with its slots loaded.
        app.toTopMenu();
    }

    @After
    public void tearDown() {
        // Stops whichever runner the test ended with, including the one started with the temporary
        // folder.
        app.stop();
    }

    @Test
    public void topMenuLoadsSlotsAndOpensModeMenus() {
        MenuScreen m = app.menu();
        // menuItems is private, so it is read by reflection. Each event slot takes nine sprites:
        // the name at +0, the level rule at +3 and the date at +7. That is why the second event's
        // name and level sit at 9 and 12.
        SpriteSlot[] items = field(m, "menuItems");
        assertEquals("Weekend Cup", items[0].text);
        assertEquals("up to Lv.470", items[3].text);
        assertEquals("10/03 20:30", items[7].text);
        assertEquals("Autumn League", items[9].text);
        assertEquals("up to Lv.400", items[12].text);
        // Bit 0 of mode is expected clear on the top menu.
        assertEquals(0, m.mode & 1);
        // On the first arrival flags[101] reads 40; after a return from a mode menu it reads 20.
        assertEquals(40, m.flags[101]);

        int[] slots = {0, 1};
        // tap(screen + 6) hits the top menu's first or second button. For example, screen 1 taps
        // ROW[7], which is (330, 682), and its menu holds modeSlot 0.
        for (int screen = 1; screen <= 2; screen++) {
            tap(screen + 6);
            waitMenu(screen);
            assertEquals(slots[screen - 1], m.modeSlot);
            // ROW[10] is the Back button, at (102, 681).
            tap(10);
            waitMenu(0);
            // coming back from a mode menu skips the slot loading
            assertEquals(screen, m.flags[1]);
            assertEquals(20, m.flags[101]);
            // Because loading was skipped, the sprites still hold the texts of the first load.
            assertEquals("Autumn League", this.<SpriteSlot[]>field(m, "menuItems")[9].text);
        }
        // screen 3 without a registered deck asks first; its Back returns to the top menu
        tap(9);
        assertTrue(dialogText(R.id.SELDIALOG2_TEXT).startsWith("No deck is registered for Free Battle yet."));
        assertEquals(2, m.modeSlot);
        // BTN1 is the dialog's Back. BTN2, pressed in freeBattleRegistrationShowsTheDeck, goes on
        // to the deck picker.
        assertTrue(app.press(R.id.SELDIALOG2_BTN1));
        waitMenu(0);
    }

    @Test
    public void modeMenuButtonsSwitchScreens() {
        MenuScreen m = app.menu();
        // From the top menu, row 7 opens mode menu 1. Inside a mode menu, rows 7 to 9 switch
        // between the three mode menus.
        tap(7);
        waitMenu(1);
        // Tapping the tab of the menu already open keeps it open and ready. flags[0] then holds
        // its number.
        tap(7);
        assertEquals(1, m.flags[0]);
        assertEquals(20, m.flags[110]);
        // Row 4 of mode menu 1 opens screen 4, whose readiness is read from flags[103].
        tap(4);
        waitMenu(4);
        tap(10);
        waitMenu(1);
        tap(8);
        waitMenu(2);
        tap(8);
        assertEquals(2, m.flags[0]);
        assertEquals(20, m.flags[113]);
        tap(5);
        // Screen 5 loads the groups from the server. flags[107] turns 20 once they are in.
        app.waitScreen(5);
        app.waitFor("groups", 20000, () -> m.flags[107] == 20);
        tap(10);
        waitMenu(2);
        tap(7);
        waitMenu(1);
        // Row 9 from mode menu 1 leads to screen 3, the Free Battle menu.
        tap(9);
        app.waitScreen(3);
    }

    @Test
    public void deckPickerRegistersDeckForEvent1() throws Exception {
        MenuScreen m = app.menu();
        CardEditor editor = m.cardEditor;
        tap(7);
        waitMenu(1);
        tap(3);
        // Row 3 of a mode menu opens the deck picker.
        app.waitPicker(m);
        // The picker keeps two sprites per deck, with deck n's label at index 2n - 1. Deck 2 is at
        // 3 and deck 13 at 25.
        SpriteSlot[] pick = field(editor, "pickSprites");
        assertEquals("2  Deck 2  Lv.447", pick[3].text);
        assertEquals("13  -  Lv.0", pick[25].text);
        assertEquals(GREY, pick[25].color);
        // an empty deck cannot be picked; a deck over the level cap is refused
        app.tap(300, 318);
        // pickState stays 1, so the picker is still open after the tap on the empty deck.
        assertEquals(1, (int) field(editor, "pickState"));
        app.tap(300, 102);
        assertEquals("Your deck level is too high.\nHighest level allowed: 470.", dialogText(R.id.DIALOG2_TEXT));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 1", 20000, () -> m.flags[110] == 20);
        // The refused pick left nothing on the server, so the record after the ninth comma is
        // empty.
        assertEquals("", savedRecord(0));

        // Deck 2, at Lv.447, is under the cap of 470 and is accepted.
        assertTrue(pick(m, 780, 102).startsWith("Weekend Cup: your entry is registered."));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 1", 20000, () -> m.flags[110] == 20);
        assertTrue(savedRecord(0).startsWith(m.sceneManager.userId + ",kan name,Deck 2,"));
        // After the registration, clearedFlags[0] is 1, the second deck's cardData[1][143] has bit
        // 8 set and the first deck's does not.
        assertEquals(1, m.clearedFlags[0]);
        assertEquals(8, editor.cardData[1][143] & 8);
        assertEquals(0, editor.cardData[0][143] & 8);
        List<String> decks = Files.readAllLines(new File(app.activity.getFilesDir(), "decks.txt").toPath());
        assertTrue(decks.get(1).startsWith("Deck 2,") && decks.get(1).endsWith(",9"));
    }

    @Test
    public void freeBattleRegistrationShowsTheDeck() throws Exception {
        MenuScreen m = app.menu();
        tap(9);
        // Only waits for the question. Its text is checked in topMenuLoadsSlotsAndOpensModeMenus.
        dialogText(R.id.SELDIALOG2_TEXT);
        assertTrue(app.press(R.id.SELDIALOG2_BTN2));
        app.waitPicker(m);
        // The Back point cancels the picker. Screen 3 is then shown with no deck: items 3 and 5
        // grey and no name label.
        app.tap(102, 681);
        SpriteSlot[] sprites = field(m, "sprites");
        SpriteSlot[] labels = field(m, "statLabels");
        app.waitFor("picker cancelled", 20000, () -> m.flags[300] == 20 && sprites[3].color == GREY);
        assertEquals(GREY, sprites[5].color);
        assertNull(labels[0].text);
        // With no deck registered, row 3 does nothing, so flags[300] stays at 20.
        tap(3);
        assertEquals(20, m.flags[300]);

        // Row 4 of screen 3 opens the picker.
        tap(4);
        app.waitPicker(m);
        app.tap(780, 102);
        assertEquals("Free Battle: your entry is registered.\nGood luck!", dialogText(R.id.DIALOG2_TEXT));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        // After the registration, the items lose the grey (colour 0) and the labels show the
        // deck's name and level.
        app.waitFor("back to menu 3", 20000, () -> m.flags[300] == 20 && sprites[3].color == 0);
        assertEquals("Deck 2", labels[0].text);
        assertEquals("447", labels[1].text);
        assertEquals(0, sprites[5].color);
        assertTrue(savedRecord(2).startsWith(m.sceneManager.userId + ",kan name,Deck 2,"));
        // with a deck registered, Ranking and Search open
        tap(5);
        // Ranking is screen 6, ready when flags[303] reads 20. Search, behind row 3, is screen 7.
        app.waitScreen(6);
        app.waitFor("ranking", 20000, () -> m.flags[303] == 20);
        tap(10);
        waitMenu(3);
        tap(3);
        app.waitScreen(7);
    }

    @Test
    public void event2ShowsSlotInfoAndRefusesTooHighDeck() throws Exception {
        MenuScreen m = app.menu();
        tap(8);
        waitMenu(2);
        // Row 6 of mode menu 2 shows the slot's info. flags[113] reads 60 while it is open, and
        // flags[109] reads 20 once the info is drawn.
        tap(6);
        assertEquals(60, m.flags[113]);
        app.waitFor("info dialog", 5000, () -> m.flags[109] == 20);
        assertEquals("Autumn League Details", this.<SpriteSlot>field(m, "titleSprite").text);
        assertEquals("League up to level 400", this.<SpriteSlot[]>field(m, "listLabels")[0].text);
        // The point taps the info's close button. Once it is closed, dialogButtons is null again.
        app.tap(843, 239);
        app.waitFor("info closed", 5000, () -> m.flags[113] == 20);
        assertNull(field(m, "dialogButtons"));

        // The deck at (780, 246) is over event 1's cap of 400.
        assertEquals("Your deck level is too high.\nHighest level allowed: 400.", pick(m, 780, 246));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 2", 20000, () -> m.flags[113] == 20);
        assertEquals(0, m.clearedFlags[1]);
        assertEquals("", savedRecord(1));
    }

    @Test
    public void positiveRulesAreMinimumsNamedInTheRefusals() throws Exception {
        // own event data: Weekend Cup from Lv.430 with at least 8 cards, Autumn League at least 12
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data.getRoot(), f.getName()).toPath());
        }
        // Fields are slot, name, caption, cardId, month, day, hour, minute, levelRule and
        // limitRule. A levelRule of 430 and a limitRule of 8 show as "from Lv.430 min size 8".
        Files.write(new File(data.getRoot(), "events.txt").toPath(), List.of(
                "0,Weekend Cup,Knockout cup for all levels,0,10,3,20,0,430,8",
                "1,Autumn League,League for all levels,1,10,10,20,0,0,12",
                "2,Free Battle,Play against registered decks,0,10,17,20,0,0,0"));
        // The first runner is stopped before a new one starts with the copied folder as its data.
        app.stop();
        app = new AppRunner().start(data.getRoot());
        app.toTopMenu();
        MenuScreen m = app.menu();
        assertEquals("from Lv.430 min size 8", this.<SpriteSlot[]>field(m, "menuItems")[3].text);
        tap(7);
        waitMenu(1);
        // Deck 3 is Lv.413, Deck 2 Lv.447; every deck holds 10 cards
        assertEquals("Your deck level is too low.\nLowest level allowed: 430.", pick(m, 300, 138));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 1", 20000, () -> m.flags[110] == 20);
        // Deck 2 passes both rules: Lv.447 is at least 430, and its 10 cards are at least 8.
        assertTrue(pick(m, 780, 102).startsWith("Weekend Cup: your entry is registered."));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 1", 20000, () -> m.flags[110] == 20);
        assertTrue(savedRecord(0).startsWith(m.sceneManager.userId + ",kan name,Deck 2,"));

        tap(10);
        waitMenu(0);
        tap(8);
        waitMenu(2);
        // Event 1 needs at least 12 cards, and every deck holds 10, so any deck is refused.
        assertEquals("Your deck is under the minimum size.\nDeck size minimum: 12.", pick(m, 780, 102));
        assertTrue(app.press(R.id.DIALOG2_BTN));
        app.waitFor("back to menu 2", 20000, () -> m.flags[113] == 20);
        assertEquals("", savedRecord(1));
    }

    /**
     * Only rows 3 to 10 have points. For example, tap(7) taps (330, 682).
     */
    private void tap(int row) {
        app.tap(ROW[row][0], ROW[row][1]);
    }

    /**
     * Waits for the screen to be shown and then for its state flag to reach 20. For example,
     * waitMenu(2) waits on flags[113] and waitMenu(4) on flags[103].
     */
    private void waitMenu(int screen) {
        app.waitScreen(screen);
        app.waitFor("screen " + screen + " ready", 20000,
                () -> app.menu().flags[screen < 4 ? STATE[screen] : 103] == 20);
    }

    // Opens the deck picker of the mode menu, picks the deck at x, y and returns the message shown.
    private String pick(MenuScreen m, int x, int y) {
        // The mode menu must be open and ready, because row 3 opens the picker.
        tap(3);
        app.waitPicker(m);
        app.tap(x, y);
        return dialogText(R.id.DIALOG2_TEXT);
    }

    /**
     * Waits until the latest dialog is showing and holds a view with this id, so an older dialog
     * or one with other ids does not count.
     */
    private String dialogText(int id) {
        app.waitFor("dialog", 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    // the record the stand-in server keeps for the player in slot (empty when none)
    private String savedRecord(int slot) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppRunner.PORT + "/saves?player=" + app.menu().sceneManager.userId + "&slot=" + slot);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")[1].split(",", 10)[9];
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
