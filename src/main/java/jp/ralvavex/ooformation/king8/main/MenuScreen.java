package jp.ralvavex.ooformation.king8.main;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import java.util.Random;

/**
 * Menu screen module: holds the layouts of the menu pages, draws their sprites
 * and handles the scrolling list and its buttons.
 */
public final class MenuScreen {
    public int[] hours;
    public int[] days;
    public int[] minutes;
    public int[] resultKinds;
    public int[] gradeWidths;
    public int[] gradeHeights;
    public String[][] playerNames;
    public String[][] groupDetails;
    public int[][] groupOpponents;
    public int[][] counts;
    public byte[][] frameData;
    public int labelCount;
    public int[][] frameIds;
    public String[][] resultTexts;
    public String[][] awayTeams;
    public int rowCount;
    public int[] groupSizes;
    public String[][] descriptions;
    public String[][] groupNames;
    public String[][] groupOwners;
    public int endingIndex;
    public int currentLeaderId;
    public String[] masterMembers;
    public byte[] payloadBytes;
    public String summaryText;
    public String dialogTitle;
    public int pendingCode;
    public Archive archive;
    public int pendingCheck;
    public SpriteSlot[] roundResultViews;
    public SpriteSlot[] extraSprites;
    public SpriteSlot[] popupExtras;
    public SpriteSlot[] rowSprites;
    public SpriteSlot cursor;
    public SpriteSlot extraSprite;
    public int gameTickCount;
    public int visibleRows;
    public String noteText;
    public String userIdText;
    public int choice;
    public byte[] dataBytes;
    public int rankingCount;
    public String[] rankingNames;
    public int[] rankingWins;
    public int[] rankingLosses;
    public int[] rankingDraws;
    public int[] rankingGames;
    public String rankingTitle;
    public String nameText;
    public String levelText;
    public int[] cardCounts;
    public byte[] responseBytes;
    public String lastSaveText;
    public String frameTitle;
    public int scrollOffset;
    public int listY;
    public int rowHeight;
    public int listTop;
    public int listBottom;
    public int listLimit;
    public int scrolling;
    public int selectedIndex;
    public Archive scrollBar;
    public int rowCount2;
    public SpriteSlot[] nameViews;
    public SpriteSlot[] dateViews;
    public SpriteSlot[] popupValues;
    public SpriteSlot[] homeViews;
    public SpriteSlot[] rowIcons;
    public SpriteSlot headerView;
    public SpriteSlot animStep;
    public int inputAxis;
    public int gridBackdropFlag;
    public int loadCounter;
    public int loadStep;
    public int currentSlot;
    public int currentSlot1;
    public int pendingNext2;
    private Archive listScrollBar;
    private SpriteSlot titleSprite;
    private SpriteSlot overlayBackground;
    private SpriteSlot focusSprite;
    private Bitmap[] dialogImages;
    private int dialogImageCount;
    private SpriteSlot[] dialogSprites;
    private int dialogSpriteCount;
    private Bitmap[] mainImages;
    private int mainImageCount;
    private SpriteSlot[] cursorSprites;
    private int cursorSpriteCount;
    private SpriteSlot[] overlaySprites;
    private int overlaySpriteCount;
    private Bitmap[] listImages;
    private int listImageCount;
    private SpriteSlot[] listSprites;
    private int listSpriteCount;
    private SpriteSlot[] listLabels;
    private int listLabelCount;
    private Bitmap[] modeImages;
    private int modeImageCount;
    private SpriteSlot[] modeSprites;
    private int modeSpriteCount;
    private Bitmap[] digitImages;
    private int digitImageCount;
    public EditText nameInput;
    public EditText levelInput;
    public EditText dateInput;
    public String enteredName;
    public String enteredLevel;
    public String enteredDate;
    public DataRecord[] cardViews;
    public String caption;
    private Random random;
    private Bitmap[] deckImages;
    private int deckImageCount;
    private SpriteSlot[] deckSprites;
    private int deckSpriteCount;
    private SpriteSlot[] deckLabels;
    private int deckLabelCount;
    private Bitmap[] confirmImages;
    private int confirmImageCount;
    private SpriteSlot[] confirmSprites;
    private int confirmSpriteCount;
    private SpriteSlot selectionCursor;
    private SpriteSlot[] statusSprites;
    private int statusSpriteCount;
    private SpriteSlot[] statusLabels;
    private int statusLabelCount;
    private Bitmap[] entryImages;
    private int entryImageCount;
    private SpriteSlot[] entrySprites;
    private int entrySpriteCount;
    private Bitmap[] rankingImages;
    private int rankingImageCount;
    private SpriteSlot[] rankingSprites;
    private int rankingSpriteCount;
    private SpriteSlot[] rankingLabels;
    private int rankingLabelCount;
    private Bitmap[] difficultyImages;
    private int difficultyImageCount;
    private SpriteSlot[] difficultySprites;
    private int difficultySpriteCount;
    int[] cellValues;
    private String cachedText;
    public int[] events;
    public int currentSlot2;
    public int mode;
    public int subMode;
    public int[] slotFlags;
    public int[] cardIndices;
    public int[] clearedFlags;
    public String[] cardTitles;
    public int[] itemIds;
    public int[] itemValues;
    public int[] slotWins;
    public int[] slotExtras;
    public int[] resultCodes;
    public String[] cardNames;
    public int lastMode;
    public int frameIndex;
    public int scrollLimit;
    public int maxLevel;
    public int columns;
    public int currentIndex;
    public int pendingTarget;
    public String[] captionLines;
    private int[] menuBitmapIds2 = {1054};
    private int[][] initialIconPositions = {{300, 106, 0, 0, 544, 243, 480, 180, 0, 0, 0}, {300, 366, 0, 0, 544, 243, 480, 180, 0, 0, 1}};
    // each row: x, y, size, color, alignment
    private int[][] menuTextLayout = {{240, 32, 3, Color.rgb(128, 248, 248), 1}, {240, 64, 3, Color.rgb(248, 224, 128), 1},
            {48, 96, 3, Color.rgb(248, 128, 64), 2}, {432, 96, 3, Color.rgb(248, 248, 248), 4},
            {48, 128, 3, Color.rgb(128, 248, 128), 2}, {432, 128, 3, Color.rgb(248, 248, 248), 4},
            {48, 160, 3, Color.rgb(128, 248, 128), 2}, {432, 160, 3, Color.rgb(248, 248, 248), 4},
            {240, 96, 3, Color.rgb(248, 224, 128), 1}};
    private int[] dialogBitmapIds = {1054, 1147};
    private int[][] dialogButtonRects = {{180, 186, 0, 0, 544, 243, 720, 348, 0, 0, 0}, {0, 0, 0, 0, 74, 74, 0, 0, 1, 1, 0}};
    private int[] recordImageIds = {1042, 1043, 1049, 1050, 1156, 1051, 195, 1028, 191, 193};
    private int[][] recordLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 8, 0, 0}, {987, 180, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 198, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {431, 652, 0, 0, 218, 58, 218, 58, 4, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 5, 1, 0}, {52, 64, 0, 0, 976, 76, 0, 0, 6, 0, 0}};
    private int[] detailImageIds = {1047, 1048, 1051, 1028, 1114, 1113, 1115, 197, 209, 210, 208};
    private int[][] detailLayout = {{987, 170, 0, 0, 26, 268, 26, 268, 0, 0, 0}, {996, 188, 0, 0, 8, 237, 8, 237, 1, 0, 0},
            {192, 652, 0, 0, 204, 60, 0, 0, 4, 1, 0}, {420, 652, 0, 0, 204, 60, 0, 0, 5, 1, 0},
            {648, 652, 0, 0, 204, 60, 0, 0, 6, 1, 0}, {990, 491, 0, 0, 74, 74, 0, 0, 8, 1, 0},
            {990, 565, 0, 0, 74, 74, 0, 0, 9, 1, 0}, {36, 652, 0, 0, 132, 58, 0, 0, 2, 1, 0},
            {130, 156, 0, 0, 800, 47, 0, 0, 7, 0, 0}};
    private int[] deckImageIds = {1042, 1043, 1049, 1050, 1051, 196, 1028, 201, 202, 203, 192, 194};
    private int[][] deckLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 10, 0, 0}, {987, 160, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 178, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {253, 652, 0, 0, 204, 60, 0, 0, 7, 1, 0},
            {540, 652, 0, 0, 204, 60, 0, 0, 8, 1, 0}, {840, 652, 0, 0, 204, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 4, 1, 0}, {130, 64, 0, 0, 800, 47, 0, 0, 5, 0, 0}};
    private int[] modeImageIds = {1042, 1043, 187, 227, 228, 229, 1051};
    private int[][] modeLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {469, -2, 0, 0, 142, 57, 0, 0, 2, 0, 0}, {200, 652, 0, 0, 260, 60, 260, 60, 3, 1, 0},
            {490, 652, 0, 0, 260, 60, 260, 60, 4, 1, 0}, {780, 652, 0, 0, 260, 60, 260, 60, 5, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 6, 1, 0}};
    private int[] optionBitmapIds = {1042, 1043, 188, 205, 206, 207, 204, 227, 228, 229, 1051};
    private int[][] optionLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 0}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}};
    private int[] ruleImageIds = {1042, 1043, 189, 205, 206, 207, 204, 227, 228, 229, 1051};
    private int[][] ruleLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 0}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}};
    private int[] settingImageIds = {1042, 1043, 190, 213, 214, 215, 204, 227, 228, 229, 1051, 216, 217};
    private int[][] settingLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 1}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}, {169, 75, 0, 0, 741, 31, 0, 0, 11, 0, 0},
            {185, 106, 0, 0, 710, 47, 0, 0, 12, 0, 0}};
    private int[][] digitPositions = {{354, 106, 0, 0, 0, 0, 0, 0, 0, 3, 0}, {489, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {534, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {578, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {622, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {666, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {710, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {754, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {798, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {838, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {857, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {876, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {895, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}};
    private int[] statusIconIds = {1042, 1043, 1049, 1050, 1051, 211, 1028, 212};
    private int[][] statusLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 7, 0, 0}, {987, 160, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 178, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {36, 652, 0, 0, 132, 58, 132, 58, 4, 1, 0},
            {140, 64, 0, 0, 800, 47, 0, 0, 5, 0, 0}};
    // each row: image index, x, y, crop x, crop y, width, height
    public int[][] entryLayout = {{0, 0, 0, 0, 0, 1080, 720}, {1, 0, 0, 0, 0, 1080, 54}, {2, 420, -2, 0, 0, 240, 57},
            {3, 169, 75, 0, 0, 741, 31}, {4, 185, 106, 0, 0, 710, 47}, {5, 36, 652, 0, 0, 132, 58},
            {6, 349, 181, 0, 0, 414, 60}, {7, 349, 251, 0, 0, 414, 60}, {8, 838, 353, 0, 0, 112, 60},
            {8, 838, 453, 0, 0, 112, 60}, {8, 838, 553, 0, 0, 112, 60}, {9, 200, 353, 0, 0, 622, 60},
            {10, 200, 453, 0, 0, 622, 60}, {11, 570, 553, 0, 0, 252, 60}, {12, 200, 321, 0, 0, 103, 32},
            {13, 200, 421, 0, 0, 217, 32}, {14, 200, 565, 0, 0, 265, 32}};
    public int[] entryButtons = {5, 6, 7, 8, 9, 10};
    public int[][] rankingLayout = {{0, 0, 0, 0, 0, 1080, 720}, {1, 0, 0, 0, 0, 1080, 54}, {2, 420, -2, 0, 0, 240, 57},
            {3, 169, 75, 0, 0, 741, 31}, {4, 185, 106, 0, 0, 710, 47}, {5, 36, 652, 0, 0, 132, 58},
            {6, 438, 652, 0, 0, 204, 60}, {7, 987, 170, 0, 0, 26, 268}, {8, 996, 188, 0, 0, 8, 237},
            {9, 990, 431, 0, 0, 74, 74}, {10, 990, 505, 0, 0, 74, 74}, {11, 420, 652, 0, 0, 204, 60},
            {12, 648, 652, 0, 0, 204, 60}, {13, 192, 652, 0, 0, 204, 60}};
    public int[] rankingButtons = {5, 6, 9, 10, 11, 12, 13};
    public GameCanvas renderer;
    public GameState sceneManager;
    public SceneManager dialog;
    public CardEditor cachedMatches;

    /**
     * Constructor.
     * @param canvas the canvas that draws the sprites and reports touches
     * @param manager the game state holding the shared managers
     */
    public MenuScreen(GameCanvas canvas, GameState manager) {
        renderer = canvas;
        sceneManager = manager;
        // The slot manager and card editor are taken from the game state before initialize() is
        // called.
        dialog = sceneManager.slotManager;
        cachedMatches = sceneManager.cardEditor;
        initialize();
    }

    private void
    updateCellFlags() {
        switch (currentSlot2) {
        case 0:
        case 1:
        case 2:
            break;
        }
        // This walks the first 30 slots, so cardData must have at least 30 rows with at least 144
        // columns.
        for (int i = 0; i != 30; ++i) {
            if (dialog.getSlotValue(i) == 0) {
                // An empty slot (value 0) has its whole flag word cleared, not just the low bits.
                cachedMatches.cardData[i][143] = 0;
                continue;
            }
            // clear the low bit groups, then set bit 0
            cachedMatches.cardData[i][143] &= ~ 7;
            cachedMatches.cardData[i][143] &= ~ 56;
            cachedMatches.cardData[i][143] |= 1;
        }
    }

    private void
    clearSelectedFlags() {
        clearFlagBits(currentSlot2);
    }

    private int
    getDirection(int i) {
        // A non-zero cleared flag gives 1 and zero gives -1; 0 is never returned.
        return clearedFlags[i] != 0 ? 1  :  - 1;
    }

    private void
    clearFlagBits(int i) {
        // Slot 0 maps to bit 3 (8), slot 1 to bit 4 (16) and slot 2 to bit 5 (32). Any other value
        // leaves the mask at 0, so nothing is cleared.
        int value = 0;
        switch (i) {
        case 0: value = 8; break;
        case 1: value = 16; break;
        case 2: value = 32; break;
        }
        for (int j = 0; j != 30; ++j)
            if (dialog.getSlotValue(j) != 0)
                cachedMatches.cardData[j][143] &= ~ value;
    }

    /**
     * Draws the screen sprites, labels and the scrolling list rows.
     */
    public void
    drawOverlay() {
        if (cursorSprites == null)
            return;

        renderer.drawFlags |= 1;
        renderer.backgroundColor = Color.rgb(0, 0, 0);
        for (int i = 0; i != cursorSpriteCount; ++ i) {
            SpriteSlot o = cursorSprites[i];
            if (o == null || o.alpha == 0.0)
                continue;
            // work[0] counts down the pressed frame; afterwards the normal frame comes back
            if (o.work[0] > 0 && --o.work[0] == 0)
                o.srcY = o.frameHeight;
            renderer.drawSprite(o);
        }

        for (int i = 0; i != overlaySpriteCount; ++ i) {
            SpriteSlot o = overlaySprites[i];
            // Overlay sprites without text are skipped even when visible.
            if (o == null || o.alpha == 0.0 || o.text == null)
                continue;
            renderer.drawSprite(o);
        }

        if (nameViews != null) {
            // The header is drawn before the rows and animStep after them, and both only when a
            // scroll bar exists.
            if (scrollBar != null) {
                renderer.drawSprite(headerView);
            }
            // The sprites of each row are drawn as a chain. The date is drawn only if its row was
            // drawn, the popup value only if the date was, and the home view only if the popup
            // value was.
            for (int i = 0; i != rowCount2; ++ i) {
                SpriteSlot spr = nameViews[i];
                if (spr.bitmap == null || spr.alpha == 0.0)
                    continue;
                renderer.drawSprite(spr);

                SpriteSlot o = dateViews[i];
                if (o.text != null && o.alpha != 0.0) {
                    renderer.drawSprite(o);
                    o = popupValues[i];
                    if (o.text != null && o.alpha != 0.0) {
                        renderer.drawSprite(o);
                        o = homeViews[i];
                        if (o.text != null && o.alpha != 0.0)
                            renderer.drawSprite(o);
                    }
                }
            }
            if (scrollBar != null)
                renderer.drawSprite(animStep);
        }
    }

    /**
     * Handles the two bottom buttons, the list scrolling and the row selection.
     */
    public void
    handleInput() {
        // Only cursorSprites 5 and 6 act as buttons. The array must hold at least seven entries,
        // because unlike drawOverlay this method does not check it for null.
        for (int i = 5; i <= 6; i++) {
            SpriteSlot button = cursorSprites[i];
            if (button.alpha != 0.0) {
                // The color is reset to white on every call, so the grey state lasts only while
                // selectedIndex stays -1.
                button.color = Color.rgb(255, 255, 255);
                button.setMode(0);
                // button 5 is greyed out while no row is selected
                if (i == 5 && selectedIndex == -1) {
                    button.color = Color.rgb(128, 128, 128);
                    button.setMode(1);
                }
                // A greyed button is recognised by its exact grey color. The touch area reaches 16
                // pixels beyond each edge: a 132x58 button at (36, 652) answers touches in the
                // rectangle at (20, 636) sized 164x90.
                if (button.color != Color.rgb(128, 128, 128)
                        && renderer.checkTouch(4, button.x - 16, button.y - 16, button.width + 32, button.height + 32) != 0) {
                    // Frame 0 is the pressed image. work[0] = 3 keeps it for three drawOverlay
                    // calls before the normal frame returns.
                    button.srcY = 0;
                    button.work[0] = 3;
                    if (i == 6) {
                        renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                        events[103] = 30;
                        events[104] = 10;
                        // events[2] gets 1 when currentSlot2 is 0 and 2 for any other value.
                        if (currentSlot2 == 0) {
                            events[2] = 1;
                        } else {
                            events[2] = 2;
                        }
                    }
                    if (i == 5) {
                        events[103] = 40;
                    }
                    // At most one button is handled per call, and after a press scrolling and row
                    // selection are skipped for that frame.
                    return;
                }
            }
        }
        int delta;
        if (scrollBar != null) {
            delta = renderer.updateScroll(scrollBar, scrollOffset, false);
            scrollOffset += delta;
            // Sprite 4 follows the scroll bar knob.
            cursorSprites[4].y = scrollBar.knobY;
        } else {
            delta = 0;
        }
        if (delta != 0) {
            scrolling = 1;
            for (int i = 0; i < rowCount2; i++) {
                SpriteSlot row = nameViews[i];
                row.y += delta;
                SpriteSlot date = dateViews[i];
                SpriteSlot popup = popupValues[i];
                SpriteSlot home = homeViews[i];
                date.y += delta;
                popup.y += delta;
                home.y += delta;
                // rows that leave the view wrap to the other end and take the next item
                if (delta < 0) {
                    // Rows are recycled. Each row slot keeps its item index in work[0], so slots
                    // show items i, i + rowCount2, i + 2·rowCount2 and so on. A row that scrolls
                    // more than three row heights above listTop jumps to the bottom and takes the
                    // item rowCount2 further on.
                    if (row.y < listTop - rowHeight * 3) {
                        int item = row.work[0] + rowCount2;
                        // When no item follows (item >= listLimit), the row stays where it is and
                        // is checked again on the next frame's scroll.
                        if (item < listLimit) {
                            // The jump is the list span plus four row heights. With listTop 200,
                            // listBottom 560 and rowHeight 60, a row wraps once it is above y 20
                            // and moves down by 360 + 240 = 600. The date, popup and home sprites
                            // move by the same amount so they stay aligned with the row.
                            row.y += listBottom - listTop + rowHeight * 4;
                            date.y += listBottom - listTop + rowHeight * 4;
                            popup.y += listBottom - listTop + rowHeight * 4;
                            home.y += listBottom - listTop + rowHeight * 4;
                            row.work[0] = item;
                            updateRow(i, item);
                        }
                    }
                } else if (row.y > listBottom + rowHeight * 2) {
                    int item = row.work[0] - rowCount2;
                    if (item >= 0) {
                        row.y -= listBottom - listTop + rowHeight * 4;
                        date.y -= listBottom - listTop + rowHeight * 4;
                        popup.y -= listBottom - listTop + rowHeight * 4;
                        home.y -= listBottom - listTop + rowHeight * 4;
                        row.work[0] = item;
                        updateRow(i, item);
                    }
                }
            }
            // Any scroll drops the selection and shows every row in its normal frame, so a row
            // touched before the scroll never stays highlighted.
            selectedIndex = -1;
            for (int i = 0; i != rowCount2; i++) {
                SpriteSlot row = nameViews[i];
                row.srcY = row.frameHeight;
            }
        }
        // Rows can be selected only after scrolling has stopped. Once selection is checked, the
        // method returns here, so the scrolling reset at the end runs only while scrolling is
        // non-zero.
        if (scrolling == 0) {
            int i = 0;
            while (i != rowCount2) {
                SpriteSlot row = nameViews[i];
                if (row.alpha == 0.0
                        || scrollBar != null && (row.y + row.frameHeight < scrollBar.viewTop || row.y > scrollBar.viewTop + scrollBar.viewHeight - 8)
                        || renderer.checkTouch(4, row.x, row.y, row.width, row.height) == 0) {
                    i++;
                    continue;
                }
                // Only one row is shown pressed: all rows are reset to the normal frame, then the
                // touched row gets frame 0.
                for (int j = 0; j != rowCount2; j++) {
                    nameViews[j].srcY = row.frameHeight;
                }
                row.srcY = 0;
                selectedIndex = row.work[0];
                sceneManager.playSelectSound();
                return;
            }
            return;
        }
        // Scrolling ends when touch flag 4 is set or the scroll bar reports it has settled. This
        // can happen on the same frame the last delta was applied.
        if (scrollBar != null && ((renderer.touchFlags & 4) != 0 || scrollBar.settled)) {
            scrolling = 0;
        }
    }
}
