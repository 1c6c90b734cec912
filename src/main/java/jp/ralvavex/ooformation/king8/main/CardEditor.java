/*
 * Loads, saves and shows thirty card decks, and plays matches between two records read from a
 * match text. The constructor reads the decks once, from the files dir or the bundled raw
 * resource, and commit writes them back. The panel is opened with open, filled by setRecord or
 * showDetail, and polled for taps. processCard and pollSelection are per-frame state machines that
 * must be called every frame until they return non-zero; each brackets its screen with startFade
 * and isFadeDone. playMatch works out the result and also builds the log lines and sprites, which
 * drawMatch reveals at one line every six frames.
 */
package jp.ralvavex.ooformation.king8.main;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The card panel under the record and card lists, the deck picker and the match player.
 * A deck is record ints 0..107: 9 cards of 12 values each (level, seven abilities, four signed
 * traits). Its 12 stats are the column sums, kept in cardData[i][148..159]; [143] holds the flags.
 */
public final class CardEditor {
    /**
     * Taken from R.array.texts; indexes 1 to 8, 255 and 256 are used as labels.
     */
    public String[] texts;
    /** Rows of 58 px in the panel. */
    public int panelRows;
    /**
     * Design-space shift that open adds to the panel's fixed position.
     */
    public int offsetX;
    public int offsetY;
    /** 1: processCard only reads the match (replay, log); 0: processCard plays it. */
    public int mode;
    /** The deck chosen in the picker, 1-based. */
    public int selectedIndex;
    /**
     * 160 ints per deck. 0..112 hold the stored record ints, of which 0..107 are the 9x12 card
     * values. 143 holds the flags, with bit 0 meaning the deck can be picked. 148..159 hold the
     * stats, recomputed on every load.
     */
    public int[][] cardData;
    /**
     * One name per deck; the picker shows an empty name as "-".
     */
    public String[] names;

    /**
     * Number of decks in the file and in the picker; loadDecks reads exactly this many lines.
     */
    private static final int DECKS = 30;
    private static final String DECK_FILE = "decks.txt";

    private GameCanvas game;
    private GameState parent;

    /**
     * Panel flags, each 0 or 1. recordShown gates the name and stats lines, detailOpen the
     * full-screen detail view, and replayOpen the replayed match.
     */
    private int panelOpen;
    private int recordShown;
    private int detailOpen;
    /**
     * Panel rectangle in design pixels, set by open and reused for the tap test in pollDetailOpen.
     */
    private int panelX, panelY, panelHeight;
    private String panelName;
    private String panelStats;
    /**
     * The 113 record ints of the card shown; this is a private array that setRecord or showDetail
     * fills.
     */
    private int[] panelValues;
    private SpriteSlot[] panelSprites;
    private SpriteSlot[] detailSprites;

    /**
     * Log of the last playMatch: one line per round plus a summary line, so lineCount always
     * equals lines.length.
     */
    private String[] lines;
    private int lineCount;
    private int matchResult;
    /**
     * playState is 0 before the match, 1 while it plays and 2 while it fades out. playFrame counts
     * frames of the match view and decides how many lines are visible.
     */
    private int playState;
    private int playFrame;
    private int replayOpen;
    private SpriteSlot[] matchSprites;

    /**
     * pickState is 0 while the picker is closed, 1 while it is open and 2 while it fades out;
     * pickResult is returned once the fade-out ends.
     */
    private int pickState;
    private int pickResult;
    /**
     * Grid layout set by openPicker from the column count, and reused for hit testing in
     * pollSelection.
     */
    private int pickColumns, pickWidth, pickHeight;
    private SpriteSlot[] pickSprites;

    public CardEditor(GameCanvas game, GameState parent) {
        this.game = game;
        this.parent = parent;
        texts = game.view.context.getResources().getStringArray(R.array.texts);
        // Loading here means cardData and names are filled before any other method runs.
        loadDecks();
    }

    // Reads the saved decks, or the shipped ones on the first run. Each line:
    // name, the 113 record ints, flags (comma-separated)
    private void loadDecks() {
        Context context = game.view.context;
        // Once commit has written the file, it is read instead of the bundled raw resource.
        File file = new File(context.getFilesDir(), DECK_FILE);
        int[] stats = new int[12];
        // New arrays on every load, so the flag and stats slots start at 0 before they are filled.
        cardData = new int[DECKS][160];
        names = new String[DECKS];
        // An IOException ends reading quietly: decks already read are kept, and later ones keep
        // zero values and null names.
        try {
            InputStream in;
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getResources().openRawResource(R.raw.decks);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (int i = 0; i != DECKS; i++) {
                // The -1 limit keeps trailing empty fields. Each line has the name, 113 ints and
                // the flags, so parts[114] is the flags field.
                String[] parts = reader.readLine().split(",", -1);
                names[i] = parts[0];
                for (int j = 0; j != 113; j++) {
                    cardData[i][j] = Integer.parseInt(parts[j + 1]);
                }
                cardData[i][143] = Integer.parseInt(parts[114]);
                // Stats are worked out here, not read from the file: stats[j] goes to index 148 +
                // j, so the summed level sits at 148, which is what openPicker shows.
                computeStats(cardData[i], stats);
                for (int j = 0; j != 12; j++) {
                    cardData[i][j + 148] = stats[j];
                }
            }
            reader.close();
        } catch (IOException e) {
        }
    }

    /** Saves names, record ints and flags of every deck to the files dir. */
    public void commit() {
        // Writes the same layout that loadDecks reads: name, the 113 ints, then the flags. Stats
        // are left out because they are recomputed on load.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i != DECKS; i++) {
            text.append(names[i]);
            for (int j = 0; j != 113; j++) {
                text.append(',').append(cardData[i][j]);
            }
            text.append(',').append(cardData[i][143]).append('\n');
        }
        try {
            // Replaces the whole file in the app's files dir; an IOException is ignored.
            FileOutputStream out = new FileOutputStream(new File(game.view.context.getFilesDir(), DECK_FILE));
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
        }
    }

    /** out[j] = sum of value j over the 9 cards: [0] level, [1..7] abilities, [8..11] traits. */
    public void computeStats(int[] values, int[] out) {
        // Out[j] is column j of the 9x12 grid. For j = 0 it adds values 0, 12, 24 and so on up to
        // 96, which are the nine card levels.
        for (int j = 0; j != 12; j++) {
            out[j] = 0;
            for (int c = 0; c != 9; c++) {
                out[j] += values[c * 12 + j];
            }
        }
    }

    /** Shows the empty panel; panelRows and the offsets must be set first. */
    public void open() {
        // Example: with both offsets at 0 and panelRows 2, the panel sits at (133, 470) and is
        // 2*58+54 = 170 px tall.
        panelX = 133 + offsetX;
        panelY = 470 + offsetY;
        panelHeight = panelRows * 58 + 54;
        panelSprites = new SpriteSlot[3];
        // Slot 0 is the translucent background; slots 1 and 2 are the name and stats text lines,
        // placed 58 px apart.
        panelSprites[0] = new SpriteSlot(panelX, panelY, 0, 0, 862, panelHeight, 1, 2, Color.argb(192, 16, 32, 64));
        for (int i = 1; i != 3; i++) {
            panelSprites[i] = newText(panelX + 24, panelY + 46 + (i - 1) * 58, 18, 1);
        }
        // Opening resets every sub-view, so a record from an earlier panel is never shown.
        recordShown = 0;
        detailOpen = 0;
        replayOpen = 0;
        panelOpen = 1;
    }

    public void close() {
        panelOpen = 0;
        recordShown = 0;
        detailOpen = 0;
        replayOpen = 0;
        // Nothing reads these arrays after close, because draw returns early while panelOpen is 0;
        // open, openDetail and playMatch build them again.
        panelSprites = null;
        detailSprites = null;
        matchSprites = null;
    }

    /** Shows side 0 (record A) or 1 (record B) of a match text; null empties the panel. */
    public void setRecord(byte[] text, int side) {
        if (text == null) {
            recordShown = 0;
            return;
        }
        int[] count = new int[1];
        // The text is split at newlines (10). Part 3 is record A and part 4 is record B, so side
        // picks one of them.
        String[] parts = game.split(new String(text), 10, count);
        panelValues = new int[113];
        // panelValues is a new array of zeros, so any ints that a shorter record lacks stay 0.
        String[] name = readRecord(parts[3 + side], panelValues);
        game.releaseParts(parts, count[0]);
        // readRecord returns {name, deck}, and the two are joined with two spaces.
        panelName = name[0] + "  " + name[1];
        panelStats = statsText(panelValues);
        recordShown = 1;
    }

    /** Shows a card from its record values alone. */
    public void showDetail(int[] values) {
        panelValues = new int[113];
        // Copies the first 113 values, so later changes to the caller's array do not alter the
        // panel; values must hold at least 113 entries.
        for (int i = 0; i != 113; i++) {
            panelValues[i] = values[i];
        }
        panelName = "";
        panelStats = statsText(panelValues);
        recordShown = 1;
    }

    /** Non-zero once, when the shown card's panel is tapped: the detail view opens. */
    public int pollDetailOpen() {
        // Mask 4 is a release, and hitTest also requires the press to have been inside the panel,
        // so a drag that starts elsewhere does not open it.
        if (recordShown != 0 && game.hitTest(4, panelX, panelY, 862, panelHeight) != 0) {
            parent.playSelectSound();
            // openDetail builds detailSprites before detailOpen becomes 1, so draw always finds
            // them.
            openDetail();
            detailOpen = 1;
            return 1;
        }
        return 0;
    }

    /** Non-zero once, when the detail view is tapped closed. */
    public int pollDetailClose() {
        // A release anywhere on the design screen counts, whether or not the detail view is open.
        if (game.hitTest(4, 0, 0, GameCanvas.DESIGN_WIDTH, GameCanvas.DESIGN_HEIGHT) != 0) {
            parent.playCancelSound();
            detailOpen = 0;
            return 1;
        }
        return 0;
    }

    public void draw() {
        if (panelOpen == 0) {
            return;
        }
        game.drawSprite(panelSprites[0]);
        if (recordShown != 0) {
            // The texts are set again every frame from panelName and panelStats, so setRecord and
            // showDetail only need to update the strings.
            panelSprites[1].setText(panelName);
            panelSprites[2].setText(panelStats);
            game.drawSprite(panelSprites[1]);
            game.drawSprite(panelSprites[2]);
        }
        if (detailOpen != 0) {
            for (int i = 0; i != detailSprites.length; i++) {
                game.drawSprite(detailSprites[i]);
            }
        }
        if (replayOpen != 0) {
            drawMatch();
        }
    }

    // The detail view: the shown record's name, one line per card, the stats and a close hint.
    private void openDetail() {
        int i;
        detailSprites = new SpriteSlot[13];
        detailSprites[0] = new SpriteSlot(0, 0, 0, 0, GameCanvas.DESIGN_WIDTH, GameCanvas.DESIGN_HEIGHT, 3, 2, Color.argb(224, 1, 1, 1));
        for (i = 1; i != 13; i++) {
            detailSprites[i] = newText(100, 60 + (i - 1) * 52, 18, 3);
        }
        detailSprites[1].setText(panelName);
        for (i = 0; i != 9; i++) {
            // Card i prints values i*12 to i*12+11, level first; for example card 2 (i = 1) prints
            // values 12 to 23.
            detailSprites[i + 2].setText(String.format("%s %d  %s%d  %d %d %d %d %d %d %d  %d %d %d %d",
                    texts[8], i + 1, texts[3], panelValues[i * 12],
                    panelValues[i * 12 + 1], panelValues[i * 12 + 2], panelValues[i * 12 + 3], panelValues[i * 12 + 4],
                    panelValues[i * 12 + 5], panelValues[i * 12 + 6], panelValues[i * 12 + 7],
                    panelValues[i * 12 + 8], panelValues[i * 12 + 9], panelValues[i * 12 + 10], panelValues[i * 12 + 11]));
        }
        detailSprites[11].setText(panelStats);
        detailSprites[12].setText(texts[7]);
    }

    // "Lv.level  seven ability sums  trait signs"
    private String statsText(int[] values) {
        int[] stats = new int[12];
        computeStats(values, stats);
        // The level sum and the seven ability sums are printed as numbers; the four traits appear
        // only as signs.
        String text = String.format("%s%d  %d %d %d %d %d %d %d ", texts[3], stats[0],
                stats[1], stats[2], stats[3], stats[4], stats[5], stats[6], stats[7]);
        // Each trait sum adds texts[255] if it is positive, texts[256] if it is negative, and
        // nothing if it is zero; traits +2, 0, -1, 0 give two marks.
        for (int j = 8; j != 12; j++) {
            if (stats[j] > 0) {
                text += " " + texts[255];
            }
            if (stats[j] < 0) {
                text += " " + texts[256];
            }
        }
        return text;
    }

    // Reads a record line ("name","kana","deck",int,...): the ints go to values, the return is
    // {name, deck}. Older records carry fewer ints.
    private String[] readRecord(String line, int[] values) {
        int[] count = new int[1];
        // Fields are split at commas (44). The first three are quoted text and the rest are ints.
        String[] parts = game.split(line, 44, count);
        // n is the number of ints present, capped at 113. A line with 3 + 50 fields fills values 0
        // to 49 and leaves the rest as they were.
        int n = count[0] - 3;
        if (n > 113) {
            n = 113;
        }
        for (int i = 0; i < n; i++) {
            values[i] = game.parseInt(parts[i + 3]);
        }
        // Quotes are stripped and parts[1] is not returned, so the result is {parts[0], parts[2]}.
        String[] name = {parts[0].replace("\"", ""), parts[2].replace("\"", "")};
        game.releaseParts(parts, count[0]);
        return name;
    }

    /**
     * Mode 1 reads the match and returns its result at once (pollRecord replays it, getLines gives
     * the log). Mode 0 plays it full screen, one round every 6 frames, and returns 0 while it runs,
     * then the result: 1 record A wins, 2 record B wins, 3 draw.
     */
    public int processCard(int rounds, byte[] text) {
        if (mode == 1) {
            // Mode 1 has no frames of its own; clearing replayOpen makes the next pollRecord call
            // start the replay from frame 0.
            replayOpen = 0;
            return playMatch(rounds, text);
        }
        // state is read once, so each branch below sees the value from the start of the frame; a
        // state set during this frame takes effect on the next one.
        int state = playState;
        if (state == 0) {
            // The whole match is worked out in advance; the frames that follow only reveal its
            // log.
            matchResult = playMatch(rounds, text);
            playFrame = 0;
            game.startFade(0, 16, Color.rgb(0, 0, 0));
            playState = 1;
        }
        if (state == 1) {
            // Ends by itself 40 frames after the last line, or on a tap after it.
            if (stepMatch() != 0 || playFrame > lineCount * 6 + 40) {
                game.startFade(1, 16, Color.rgb(0, 0, 0));
                playState = 2;
            }
        }
        // The result is returned only after the fade to black completes, and playState goes back
        // to 0 for the next match.
        if (state == 2 && game.isFadeDone() != 0) {
            playState = 0;
            return matchResult;
        }
        // Every running frame asks for a black clear and draws the match view.
        game.drawFlags |= 1;
        game.clearColor = Color.rgb(0, 0, 0);
        drawMatch();
        return 0;
    }

    /** Replays the match read by processCard in mode 1: 0 while shown, 1 once tapped closed. */
    public int pollRecord() {
        // The first call only arms the replay. draw shows it through replayOpen while the panel is
        // open, and later calls advance it with stepMatch.
        if (replayOpen == 0) {
            playFrame = 0;
            replayOpen = 1;
            return 0;
        }
        if (stepMatch() != 0) {
            replayOpen = 0;
            return 1;
        }
        return 0;
    }

    /** The log of the last match: with null only the line count, else out is filled. */
    public int getLines(String[] out) {
        // out must hold lineCount entries; call with null first to learn that size.
        if (out != null) {
            for (int i = 0; i != lineCount; i++) {
                out[i] = lines[i];
            }
        }
        return lineCount;
    }

    // One more log line every 6 frames; a tap shows every line, and a tap after that returns 1.
    private int stepMatch() {
        playFrame++;
        if (game.hitTest(4, 0, 0, GameCanvas.DESIGN_WIDTH, GameCanvas.DESIGN_HEIGHT) != 0) {
            // The first tap while lines are still appearing shows them all. For example, with 11
            // lines a tap at frame 20 jumps to frame 66, and the next tap returns 1.
            if (playFrame / 6 + 1 < lineCount) {
                playFrame = lineCount * 6;
            } else {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Plays {@code rounds} rounds of the match text (line 1: 64 seeds, lines 3 and 4: records A and B) and
     * writes the log. Round k: seed k picks the ability (1..7), seeds 16+k and 32+k the cards of
     * A and B, seed 48+k the trait added to it; the higher sum takes the round.
     */
    private int playMatch(int rounds, byte[] text) {
        int[] count = new int[1];
        int[] seedCount = new int[1];
        int[] a = new int[113];
        int[] b = new int[113];
        int[] seeds = new int[64];
        // The text is split at newlines: part 1 holds the 64 comma-separated seeds, and parts 3
        // and 4 hold the two records.
        String[] parts = game.split(new String(text), 10, count);
        String[] seedParts = game.split(parts[1], 44, seedCount);
        for (int i = 0; i != 64; i++) {
            seeds[i] = game.parseInt(seedParts[i]);
        }
        game.releaseParts(seedParts, seedCount[0]);
        String nameA = readRecord(parts[3], a)[0];
        String nameB = readRecord(parts[4], b)[0];
        game.releaseParts(parts, count[0]);

        lines = new String[rounds + 1];
        lineCount = rounds + 1;
        int winsA = 0, winsB = 0;
        // rounds must not exceed 16, because seeds k, 16+k, 32+k and 48+k share the 64 seeds.
        for (int k = 0; k != rounds; k++) {
            // Example round: a seed of 10 picks ability 1 + 10 % 7 = 4, seed 48+k = 5 picks trait
            // 8 + 5 % 4 = 9, and seed 16+k = 13 picks A's card 13 % 9 = 4, so A's values start at
            // 48.
            int ability = 1 + seeds[k] % 7;
            int trait = 8 + seeds[48 + k] % 4;
            int cardA = seeds[16 + k] % 9 * 12;
            int cardB = seeds[32 + k] % 9 * 12;
            int powerA = a[cardA + ability] + a[cardA + trait];
            int powerB = b[cardB + ability] + b[cardB + trait];
            // When the powers are equal, neither side wins the round.
            if (powerA > powerB) {
                winsA++;
            }
            if (powerA < powerB) {
                winsB++;
            }
            lines[k] = String.format("%s %d: %s %d - %d %s", texts[4], k + 1, nameA, powerA, powerB, nameB);
        }
        // The result starts as 3 (draw) with texts[6] as the ending, and is overwritten when one
        // side has more round wins.
        int result = 3;
        String end = texts[6];
        if (winsA > winsB) {
            result = 1;
            end = nameA + " " + texts[5];
        }
        if (winsA < winsB) {
            result = 2;
            end = nameB + " " + texts[5];
        }
        // The summary line comes last, at index rounds, and shows the win counts before the ending
        // text.
        lines[rounds] = String.format("%d - %d  %s", winsA, winsB, end);

        // The match view: a dimmer, the names and the log lines.
        matchSprites = new SpriteSlot[lineCount + 2];
        matchSprites[0] = new SpriteSlot(0, 0, 0, 0, GameCanvas.DESIGN_WIDTH, GameCanvas.DESIGN_HEIGHT, 3, 2, Color.argb(224, 1, 1, 1));
        matchSprites[1] = newText(540, 60, 17, 3);
        matchSprites[1].setText(nameA + "  VS  " + nameB);
        for (int i = 0; i != lineCount; i++) {
            matchSprites[i + 2] = newText(540, 112 + i * 52, 17, 3);
            matchSprites[i + 2].setText(lines[i]);
        }
        return result;
    }

    // Draws the dimmer, the names and the log lines shown so far.
    private void drawMatch() {
        // Draws playFrame/6 + 3 slots, never past the end of the array. At frame 0 that is the
        // dimmer, the names and the first line, with one more line every 6 frames.
        for (int i = 0; i != lineCount + 2 && i < playFrame / 6 + 3; i++) {
            game.drawSprite(matchSprites[i]);
        }
    }

    /**
     * The deck picker, in {@code columns} columns: opens on the first call, then 0 while open, -1 when Back is
     * tapped, or the 1-based deck (also kept in selectedIndex). Decks with flag bit 0 can be
     * chosen.
     */
    public int pollSelection(int columns) {
        int i, x, y;
        // State is read once per frame, as in processCard, so a change made this frame acts on the
        // next.
        int state = pickState;
        if (state == 0) {
            openPicker(columns);
            game.startFade(0, 16, Color.rgb(0, 0, 0));
            pickState = 1;
        }
        if (state == 1) {
            for (i = 0; i != DECKS; i++) {
                // Example: 5 columns make cells 192 px wide, so deck index 7 sits at x = 60 +
                // 2*192 = 444, in the second row.
                x = 60 + i % pickColumns * pickWidth;
                y = 84 + i / pickColumns * pickHeight;
                // Only decks with flag bit 0 set respond to a tap.
                if ((cardData[i][143] & 1) != 0 && game.hitTest(4, x, y, pickWidth, pickHeight) != 0) {
                    parent.playDecideSound();
                    selectedIndex = i + 1;
                    pickResult = i + 1;
                    game.startFade(1, 16, Color.rgb(0, 0, 0));
                    pickState = 2;
                }
            }
            // The Back test uses the button's box grown by 8 px on the left and right and 16 px at
            // the top and bottom. It is skipped if a deck was picked this frame.
            if (pickState == 1 && game.hitTest(4, 36 - 8, 652 - 16, 132 + 16, 58 + 32) != 0) {
                parent.playCancelSound();
                pickResult = -1;
                game.startFade(1, 16, Color.rgb(0, 0, 0));
                pickState = 2;
            }
        }
        // pickSprites are dropped only here, after the fade-out, because they are drawn during it.
        if (state == 2 && game.isFadeDone() != 0) {
            pickState = 0;
            pickSprites = null;
            return pickResult;
        }
        game.drawFlags |= 1;
        game.clearColor = Color.rgb(0, 0, 0);
        // The picker is drawn on every frame it is open, including the frame that opens it.
        for (i = 0; i != pickSprites.length; i++) {
            game.drawSprite(pickSprites[i]);
        }
        return 0;
    }

    // Sprites of the picker: a box and a text per deck, the title and the Back button.
    private void openPicker(int columns) {
        int i, x, y, w, h;
        pickColumns = columns;
        // Cells fill a 960x540 grid: 30 decks in 5 columns make 6 rows, so each cell is 192 x 90.
        pickWidth = w = 960 / columns;
        pickHeight = h = 540 / ((DECKS + columns - 1) / columns);
        // Two slots per deck, then the title, the Back box and the Back label.
        pickSprites = new SpriteSlot[DECKS * 2 + 3];
        for (i = 0; i != DECKS; i++) {
            x = 60 + i % columns * w;
            y = 84 + i / columns * h;
            int selectable = cardData[i][143] & 1;
            // Boxes are 8 px narrower and 4 px shorter than the cell to leave gaps; decks that
            // cannot be picked are grey.
            pickSprites[i * 2] = new SpriteSlot(x, y, 0, 0, w - 8, h - 4, 0, 2,
                    selectable != 0 ? Color.rgb(32, 64, 128) : Color.rgb(64, 64, 64));
            pickSprites[i * 2 + 1] = newText(x + 12, y + h - 12, 18, 0);
            // The label shows the 1-based number, the name (or "-" when it is empty) and the level
            // sum from index 148.
            pickSprites[i * 2 + 1].setText(String.format("%d  %s  %s%d", i + 1,
                    names[i].length() != 0 ? names[i] : "-", texts[3], cardData[i][148]));
            if (selectable == 0) {
                pickSprites[i * 2 + 1].color = Color.rgb(128, 128, 128);
            }
        }
        pickSprites[DECKS * 2] = newText(540, 60, 17, 0);
        pickSprites[DECKS * 2].setText(texts[1]);
        pickSprites[DECKS * 2 + 1] = new SpriteSlot(36, 652, 0, 0, 132, 58, 0, 2, Color.rgb(96, 96, 96));
        pickSprites[DECKS * 2 + 2] = newText(36 + 66, 652 + 40, 17, 0);
        pickSprites[DECKS * 2 + 2].setText(texts[2]);
    }

    private SpriteSlot newText(int x, int y, int align, int layer) {
        // Text sprites start with no text, in near-white with a black outline. In drawSlot's
        // terms, align 17 centres (bit 1) and 18 draws left-aligned, since neither bit 1 nor bit 4
        // is set.
        SpriteSlot sprite = new SpriteSlot(null, x, y, Color.rgb(248, 248, 248), 3);
        sprite.outlineColor = Color.rgb(0, 0, 0);
        sprite.align = align;
        sprite.layer = layer;
        return sprite;
    }
}
