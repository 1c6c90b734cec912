/*
 * Drives the card editor of a running app frame by frame from the test thread once the game loop
 * is held, so each frame repeats the loop's begin, input, work, draw and end steps and then drains
 * the main looper. Match records are built from a name and a few stat numbers and fed to
 * processCard. Results are checked through the log lines, back-buffer pixels and return codes.
 * Saved decks are checked by building fresh CardEditor instances on the same game and state.
 */
package jp.ralvavex.ooformation.king8.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The card editor's rules: a match played and replayed, the stats, the saved decks, the picker's rule. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardEditorTest {
    // every card: level 10, abilities 5, traits 1 (power 6); Bob: abilities 3, traits -1 (power 2),
    // but his ninth card has abilities 7 (power 6)
    private static final String ANN = record("Ann", 5, 1, 5);
    private static final String BOB = record("Bob", 3, -1, 7);

    /**
     * Made anew for each test in setUp and stopped in tearDown; game and editor are read after the
     * loop is held.
     */
    private AppRunner app;
    private GameCanvas game;
    private CardEditor editor;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner().start();
        // the loop built the engine and the scene owner; the frames below are run here, in the loop's order
        app.holdLoop();
        game = app.game();
        editor = app.state().cardEditor;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds one CSV line: three quoted names, then 113 numbers. Index i runs over 9 cards of 12
     * values (i < 108) and then five zeros; within a card, j = i % 12 gives level 10 at j 0,
     * ability at j 1 to 7 and trait at j 8 to 11. For Bob, i = 97 has j = 1 and i / 12 = 8, so it
     * takes ability9 (7) instead of 3.
     */
    private static String record(String name, int ability, int trait, int ability9) {
        StringBuilder text = new StringBuilder("\"" + name + "\",\"kan name\",\"" + name + " deck\"");
        for (int i = 0; i != 113; i++) {
            int j = i % 12;
            text.append(',').append(i >= 108 ? 0 : j == 0 ? 10 : j >= 8 ? trait : i / 12 == 8 ? ability9 : ability);
        }
        return text.toString();
    }

    // round k: ability 1 + k % 7, trait 8 + k % 4, card 1 of record A, card k % 9 + 1 of record B
    private static byte[] matchText(String a, String b) {
        // Sixty-four seeds: 0, then i % 16 for i from 1 to 15 and from 32 to 63, and 0 for i from
        // 16 to 31; record A always comes before record B.
        StringBuilder seeds = new StringBuilder("0");
        for (int i = 1; i != 64; i++) {
            seeds.append(',').append(i >= 16 && i < 32 ? 0 : i % 16);
        }
        return ("0\n" + seeds + "\nkey\n" + a + "\n" + b + "\n0\n0\n0,0,0\n0\n").getBytes();
    }

    /**
     * work runs after updateInput, so it sees this frame's touches, and before drawFrame, so what
     * it queues is drawn; idling the main looper lets anything posted to the UI thread run before
     * the next frame.
     */
    private int frame(IntSupplier work) {
        game.beginFrame();
        game.updateInput();
        int result = work.getAsInt();
        game.drawFrame();
        game.endFrame();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    // press in one frame, release in the next; the release frame's result
    private int tap(int x, int y, IntSupplier work) {
        // Maps a logical point to screen pixels the way the game does: offset plus coordinate
        // times scale.
        float sx = game.offsetX + x * game.scale, sy = game.offsetY + y * game.scale;
        app.touch(MotionEvent.ACTION_DOWN, sx, sy);
        frame(work);
        app.touch(MotionEvent.ACTION_UP, sx, sy);
        return frame(work);
    }

    private int pixel(int x, int y) {
        return game.backBuffer.getPixel(game.offsetX + (int) (x * game.scale), game.offsetY + (int) (y * game.scale));
    }

    // light pixels in the text row whose baseline is y
    private int lightPixels(int y) {
        int n = 0;
        // Samples 880 columns and 14 rows (dy from -24 to 2, every second line) and counts red
        // above 200, so zero means the row is blank.
        for (int x = 100; x < 980; x++) {
            for (int dy = -24; dy < 4; dy += 2) {
                n += Color.red(pixel(x, y + dy)) > 200 ? 1 : 0;
            }
        }
        return n;
    }

    private String[] lines() {
        // A null array only asks for the count; the second call fills an array of that size.
        String[] lines = new String[editor.getLines(null)];
        editor.getLines(lines);
        return lines;
    }

    @Test
    public void aMatchIsPlayedOverFramesAndReplayedAlike() {
        byte[] text = matchText(ANN, BOB);
        editor.mode = 0;
        int result = 0;
        int frames = 0;
        // 0 means the match is still running; the 300-frame cap turns a hang into a failure.
        while (result == 0) {
            assertTrue(frames++ < 300);
            result = frame(() -> editor.processCard(10, text));
            // a log line every 6 frames: the last one (row 10) shows from frame 61
            if (frames == 40) {
                assertTrue(lightPixels(112) > 0);
                // Row r's baseline is 112 + r * 52, so row 10 sits at 632.
                assertEquals(0, lightPixels(112 + 10 * 52));
            }
            if (frames == 70) {
                assertTrue(lightPixels(112 + 10 * 52) > 0);
            }
        }
        // untouched, it ends 40 frames after the last line, then fades out
        assertTrue(frames > 11 * 6 + 40);
        assertEquals(1, result);
        String[] lines = lines();
        assertEquals(11, lines.length);
        assertEquals("Round 1: Ann 6 - 2 Bob", lines[0]);
        assertEquals("Round 9: Ann 6 - 6 Bob", lines[8]);
        assertEquals("9 - 0  Ann wins", lines[10]);

        // the replay reads the same match at once; a tap shows every line, the next closes it
        editor.mode = 1;
        assertEquals(1, editor.processCard(10, text));
        assertArrayEquals(lines, lines());
        assertEquals(0, frame(editor::pollRecord));
        assertEquals(0, tap(540, 360, editor::pollRecord));
        assertEquals(1, tap(540, 360, editor::pollRecord));

        // Swapping the records gives code 2 with the score the other way round; identical records
        // give 3.
        assertEquals(2, editor.processCard(10, matchText(BOB, ANN)));
        assertEquals("0 - 10  Ann wins", lines()[10]);
        assertEquals(3, editor.processCard(10, matchText(ANN, ANN)));
        assertEquals("0 - 0  Draw", lines()[10]);
    }

    @Test
    public void statsAreColumnSumsAndACommittedFlagSurvivesARestart() {
        // deck 1 of decks.txt summed by hand, card by card: level, seven abilities, four traits
        int[] expected = {488, 39, 48, 41, 46, 47, 40, 50, 6, -3, 4, -1};
        int[] out = new int[12];
        // Filling with 99 exposes any of the 12 slots computeStats leaves unwritten.
        Arrays.fill(out, 99);
        editor.computeStats(editor.cardData[0], out);
        assertArrayEquals(expected, out);
        // The deck already stores the same sums at indexes 148 to 159.
        assertArrayEquals(expected, Arrays.copyOfRange(editor.cardData[0], 148, 160));

        // a flag change is kept only once committed
        editor.cardData[3][143] |= 0x10;
        // A fresh editor reloads the saved decks, so before commit index 143 still reads 1.
        assertEquals(1, new CardEditor(game, app.state()).cardData[3][143]);
        editor.commit();
        CardEditor again = new CardEditor(game, app.state());
        assertEquals(0x11, again.cardData[3][143]);
        assertEquals("Deck 4", again.names[3]);
        assertEquals("", again.names[12]);
        // Only the first 113 values are compared; index 143 lies beyond them.
        assertArrayEquals(Arrays.copyOf(editor.cardData[3], 113), Arrays.copyOf(again.cardData[3], 113));
        assertArrayEquals(expected, Arrays.copyOfRange(again.cardData[0], 148, 160));
    }

    @Test
    public void aDeckWithoutBitZeroCannotBePicked() {
        IntSupplier picker = () -> editor.pollSelection(2);
        editor.cardData[0][143] &= ~1;
        assertEquals(0, frame(picker));
        // two columns of 480 x 36 from (60, 84): deck 1 is grey, deck 2 blue
        assertEquals(Color.rgb(64, 64, 64), pixel(520, 89));
        assertEquals(Color.rgb(32, 64, 128), pixel(1000, 89));

        // x 300 is in the left column, where deck 1 is. Neither tap and none of the 20 idle frames
        // changes the selection.
        assertEquals(0, tap(300, 100, picker));
        assertEquals(0, tap(300, 316, picker));
        for (int i = 0; i != 20; i++) {
            assertEquals(0, frame(picker));
        }
        assertEquals(0, editor.selectedIndex);

        // x 780 in the first row is deck 2, which the picker returns within 30 frames rather than
        // on the tap itself.
        assertEquals(0, tap(780, 100, picker));
        int[] result = new int[1];
        for (int i = 0; i != 30 && result[0] == 0; i++) {
            result[0] = frame(picker);
        }
        assertEquals(2, result[0]);
        assertEquals(2, editor.selectedIndex);
    }
}
