/*
 * Runs the game's menu screens as per-frame state machines: update() picks the screen from
 * flags[0], calls its update method, records the screen just left in flags[1], and then updates
 * sceneManager. Each screen keeps its step in a slot of flags, builds SpriteSlot objects from
 * layout tables, waits on renderer fades and hit tests, and on exit writes the next screen to
 * flags[0] or sets gameState.nextScene. Server data arrives through sceneManager calls polled each
 * frame until they return 1 or -1. It is copied into parallel arrays and then bound to a fixed
 * pool of recycled row sprites.
 */
package jp.ralvavex.ooformation.king8.main;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import java.util.Calendar;
import java.util.Random;

/**
 * Menu screen module: holds the layouts of the menu pages, draws their sprites
 * and handles the scrolling list and its buttons.
 */
public final class MenuScreen {
    /**
     * Per-match start time parts. hours, days, minutes, years and months are each allocated by
     * loadMatchList with matchCount entries, and initMenu and bindRow format one index of all five
     * as %d/%02d/%02d %02d:%02d.
     */
    public int[] hours;
    public int[] days;
    public int[] minutes;
    /**
     * Per-match result index set by loadMatchList: card.cost + 1 when currentSlot is 0 or 2,
     * otherwise card.cost with negatives raised to 0. bindRow and initMenu turn it into labels[17
     * + k] in mode 0 or labels[2 + k] in other modes, so a cost of -1 in slot 0 shows labels[17].
     */
    public int[] resultKinds;
    public int[] years;
    public int[] months;
    /**
     * Per match and per column (up to columns, which is 40) names copied by loadMatchList from
     * card.labels; columns past card.index stay null.
     */
    public String[][] playerNames;
    /**
     * Detail strings per tab (3) and per choice (up to 100), filled by setChoices from the fourth
     * field of each four-field group record. fillRow splits each one at '/' and shows the first
     * two parts.
     */
    public String[][] groupDetails;
    /**
     * Per match and per record copy of frameFlag, written after that record's save data is parsed.
     * In modes other than 0, setRow shows a record's result label only when this value is
     * non-zero, and loadMatchList leaves it at 0.
     */
    public int[][] counts;
    /**
     * Per match and per record result code, taken from pendingCheck after parseSaveData. setRow
     * shows it as labels[17 + code], and bindSaveEntry reads column 0 as the grade of a save
     * entry.
     */
    public int[][] frameIds;
    /**
     * Per match and per record text from the first field of the save data's second record
     * (frameNote); setRow shows it after " VS ".
     */
    public String[][] awayTeams;
    /**
     * Number of record row slots that initMenu builds (10). releaseMenu walks the four row arrays
     * with it, so it must match their length until they are released.
     */
    public int rowCount;
    /**
     * Choice count per tab: a quarter of the group field count, capped at 100 by loadGroupTable.
     * buildRecordList uses groupSizes[tabIndex] as the number of rows it can show.
     */
    public int[] groupSizes;
    public String[][] descriptions;
    public String[][] groupNames;
    public String[][] groupOwners;
    public int endingIndex;
    public int currentLeaderId;
    public String[] masterMembers;
    /**
     * Upload text built by buildUploadPayload. CARD_SEARCH hands it to cardEditor.processCard,
     * then overwrites its first byte with the result digit before it is uploaded as a string.
     */
    public byte[] payloadBytes;
    /**
     * Third text field of the last header parsed by parseCardHeader; refreshLabels shows it in
     * statLabels[0].
     */
    public String summaryText;
    /**
     * Title passed to showTextDialog or showMessage; runNameEntry sets it to null, so its messages
     * have no title.
     */
    public String dialogTitle;
    public int pendingCode;
    /**
     * Result code read from the first line of the save data by parseSaveData, with 1 and 2 swapped
     * when today's date sits in the second record.
     */
    public int pendingCheck;
    /**
     * Third text column of each record row. initMenu makes it visible only when modeSlot is 0, and
     * in other modes setRow shows or hides it per record.
     */
    public SpriteSlot[] roundResultViews;
    /**
     * Second text column of each record row, showing "first VS second" from frameTitles and
     * awayTeams.
     */
    public SpriteSlot[] extraSprites;
    /**
     * Background sprites of the ten record rows. work[0] holds the record index each row shows,
     * and handleTouch moves and rebinds them while the list scrolls.
     */
    public SpriteSlot[] rowSprites;
    public int gameTickCount;
    /**
     * Number of items the shared recycled list can show. Row slots at or past it start hidden, and
     * the scroll code rebinds a row only to an index below it.
     */
    public int listItemCount;
    public String noteText;
    /**
     * Text of the user id field. It seeds userIdInput when the fields are created and completes
     * the &user_id= query.
     */
    public String userIdText;
    public int choice;
    /**
     * Copy of part 1 of the resource at renderer.resourcePaths[1][186], loaded by initialize after
     * the labels.
     */
    public byte[] dataBytes;
    /**
     * Number of ranking records that loadRanking copied for slot 2; initRows shows that many rows,
     * and bindStatRow indexes the ranking arrays below it.
     */
    public int rankingCount;
    public String[] rankingNames;
    public int[] rankingWins;
    public int[] rankingLosses;
    public int[] rankingDraws;
    public int[] rankingGames;
    public String rankingTitle;
    /**
     * Text of the name field; it completes the &name= query once renderer.checkText accepts it.
     */
    public String nameText;
    /**
     * Text of the level field; it completes the &lvl= query once renderer.checkText accepts it.
     */
    public String levelText;
    public int[] rankingWinCounts;
    public byte[] responseBytes;
    /**
     * Unquoted copy of the slot 2 save header, set by submitSave and by pollGuide. refreshLabels
     * parses it, and buildUploadPayload writes it as its fourth line.
     */
    public String lastSaveText;
    /**
     * First field of the save data's first record, read by parseSaveData and stored into
     * frameTitles.
     */
    public String frameTitle;
    /**
     * Pitch of the shared recycled list in pixels (58), used in its wrap thresholds and its jump
     * distance.
     */
    public int rowHeight;
    /**
     * 1 while a drag moves the shared list. Row taps are ignored during that time, and the value
     * drops back to 0 once touchFlags has bit value 4 or the scroll bar reports settled.
     */
    public int scrolling;
    /**
     * Number of row slots in the shared list arrays (nameViews, dateViews, popupValues, homeViews,
     * popupExtras); every loop over those arrays uses this count.
     */
    public int rowViewCount;
    /**
     * Sprite drawn before the rows of the shared list, sized to the scroll view. It is created
     * only together with rowScrollBar; the card screen brackets its rows with sprites[41] and
     * sprites[42] instead.
     */
    public SpriteSlot rowClipStart;
    /**
     * Sprite drawn after the rows of the shared list; it is created together with rowClipStart.
     */
    public SpriteSlot rowClipEnd;
    public int inputAxis;
    public int gridBackdropFlag;
    public int matchCount;
    public int recordScrolling;
    /**
     * Slot index passed to the last fetch started by clearSlot, initRound, showGuidePage or
     * setCurrentSlot. The matching poll method reads it back, so a poll works on the slot its
     * start call chose.
     */
    public int currentSlot;
    public int currentSlot1;
    public int pendingNext2;
    /**
     * Title label of the result view, built from the slot's card name and labels[41].
     */
    private SpriteSlot titleSprite;
    private SpriteSlot focusSprite;
    private Bitmap[] listImages;
    private int listImageCount;
    private SpriteSlot[] listSprites;
    private int listSpriteCount;
    private int listLabelCount;
    private SpriteSlot[] modeSprites;
    private Bitmap[] digitImages;
    private int digitImageCount;
    /**
     * Input fields created on the UI thread by createInputFields; clearFields drops the
     * references.
     */
    public EditText userIdInput;
    public EditText levelInput;
    public EditText nameInput;
    public String enteredName;
    public String enteredLevel;
    public String enteredDate;
    /**
     * Copies of up to 40 matches for the reward flow. Entries 0 to 19 come from slot 1's list and
     * 20 to 39 from slot 0's list; entries past a list's matchCount stay null.
     */
    public DataRecord[] cardViews;
    /**
     * Text built for dialogs and messages; runNameEntry, setSlotTexts and the dialog steps
     * overwrite it.
     */
    public String caption;
    /**
     * Source of the 64 random values at the top of each upload payload.
     */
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
    private SpriteSlot[] difficultySprites;
    /**
     * Slot (0, 1 or 2) the current menu works on. It is set from the top menu buttons, and the
     * option, difficulty and phase menus force it to 0, 1 and 2 at their first step.
     */
    public int modeSlot;
    /**
     * Bit 0 is set while the top menu loads its guide pages; drawCommon then shows only the last
     * item of each menu column.
     */
    public int mode;
    public int subMode;
    public int[] slotFlags;
    /**
     * Per-slot level rule from the slot's first save record: 0, a positive lower bound or a
     * negative upper bound. setSlotTexts and runNameEntry both read it.
     */
    public int[] cardIndices;
    /**
     * Per-slot flag that becomes 1 once the slot is cleared; checkCleared turns it into 1 or -1.
     */
    public int[] clearedFlags;
    /**
     * Per-match titles from loadMatchList; the record list header and bindRow show them.
     */
    public String[] cardTitles;
    public int[] startDays;
    public int[] startHours;
    public int[] startMonths;
    /**
     * Per-slot limit rule from the slot's first save record: 0 for none, otherwise positive or
     * negative. setSlotTexts and runNameEntry read it.
     */
    public int[] slotExtras;
    public int[] resultCodes;
    /**
     * Per-slot card names from pollGuide, shown in menu row 0 and used in the result view title.
     */
    public String[] cardNames;
    /**
     * Record count of the open record list; row slots at or beyond it stay hidden.
     */
    public int recordCount;
    public int frameIndex;
    /**
     * Bottom of the record list's visible band, four rows below its top.
     */
    public int recordListLimit;
    /**
     * Level sent with mode-0 saves and shown in the mode-0 clear message; initialize sets it to 1.
     */
    public int maxLevel;
    /**
     * Column count of the per-match arrays (40), set by loadMatchList; setRow treats index columns
     * - 1 as a special row.
     */
    public int columns;
    /**
     * Selected item of the match list, or -1. updateRecordList also uses it as the match whose
     * records are listed, so it must stay fixed while that list is open.
     */
    public int currentIndex;
    public int pendingTarget;
    public String[] captionLines;
    private int[] menuButtonBitmapIds = {1054};
    private int[][] initialIconPositions = {{300, 106, 0, 0, 544, 243, 480, 180, 0, 0, 0}, {300, 366, 0, 0, 544, 243, 480, 180, 0, 0, 1}};
    // each row: x, y, size, color, alignment
    private int[][] menuItemRects = {{240, 32, 3, Color.rgb(128, 248, 248), 1}, {240, 64, 3, Color.rgb(248, 224, 128), 1},
            {48, 96, 3, Color.rgb(248, 128, 64), 2}, {432, 96, 3, Color.rgb(248, 248, 248), 4},
            {48, 128, 3, Color.rgb(128, 248, 128), 2}, {432, 128, 3, Color.rgb(248, 248, 248), 4},
            {48, 160, 3, Color.rgb(128, 248, 128), 2}, {432, 160, 3, Color.rgb(248, 248, 248), 4},
            {240, 96, 3, Color.rgb(248, 224, 128), 1}};
    private int[] dialogBitmapIds = {1054, 1147};
    /**
     * Two rows: the dialog panel and the close button. buildResultView moves the close button to
     * the panel's top right after building it.
     */
    private int[][] dialogButtonRects = {{180, 186, 0, 0, 544, 243, 720, 348, 0, 0, 0}, {0, 0, 0, 0, 74, 74, 0, 0, 1, 1, 0}};
    private int[] recordImageIds = {1042, 1043, 1049, 1050, 1156, 1051, 195, 1028, 191, 193};
    /**
     * Eight rows for buildCursorView: 3 and 4 are the scroll track and knob, 5 and 6 the two
     * bottom buttons, and 2 the title whose image is swapped for the slot's icon.
     */
    private int[][] cursorButtonRects = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 8, 0, 0}, {987, 180, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 198, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {431, 652, 0, 0, 218, 58, 218, 58, 4, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 5, 1, 0}, {52, 64, 0, 0, 976, 76, 0, 0, 6, 0, 0}};
    private int[] detailImageIds = {1047, 1048, 1051, 1028, 1114, 1113, 1115, 197, 209, 210, 208};
    /**
     * Nine rows for initMenu: 0 and 1 are the scroll track and knob, 2 to 7 the buttons handled by
     * handleTouch, and 8 the header panel the three labels are placed on.
     */
    private int[][] rowLayouts = {{987, 170, 0, 0, 26, 268, 26, 268, 0, 0, 0}, {996, 188, 0, 0, 8, 237, 8, 237, 1, 0, 0},
            {192, 652, 0, 0, 204, 60, 0, 0, 4, 1, 0}, {420, 652, 0, 0, 204, 60, 0, 0, 5, 1, 0},
            {648, 652, 0, 0, 204, 60, 0, 0, 6, 1, 0}, {990, 491, 0, 0, 74, 74, 0, 0, 8, 1, 0},
            {990, 565, 0, 0, 74, 74, 0, 0, 9, 1, 0}, {36, 652, 0, 0, 132, 58, 0, 0, 2, 1, 0},
            {130, 156, 0, 0, 800, 47, 0, 0, 7, 0, 0}};
    private int[] deckImageIds = {1042, 1043, 1049, 1050, 1051, 196, 1028, 201, 202, 203, 192, 194};
    /**
     * Ten rows for initSubMenu: 3 and 4 are the scroll track and knob, 5 to 7 the tabs, 8 the back
     * button, and 2 the title whose image depends on modeSlot.
     */
    private int[][] scrollLayouts = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 10, 0, 0}, {987, 160, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 178, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {253, 652, 0, 0, 204, 60, 0, 0, 7, 1, 0},
            {540, 652, 0, 0, 204, 60, 0, 0, 8, 1, 0}, {840, 652, 0, 0, 204, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 4, 1, 0}, {130, 64, 0, 0, 800, 47, 0, 0, 5, 0, 0}};
    private int[] modeImageIds = {1042, 1043, 187, 227, 228, 229, 1051};
    /**
     * Seven rows for loadTopMenu; rows 3 to 6 are the buttons that handleTopMenuInput checks.
     */
    private int[][] menuLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {469, -2, 0, 0, 142, 57, 0, 0, 2, 0, 0}, {200, 652, 0, 0, 260, 60, 260, 60, 3, 1, 0},
            {490, 652, 0, 0, 260, 60, 260, 60, 4, 1, 0}, {780, 652, 0, 0, 260, 60, 260, 60, 5, 1, 0},
            {36, 652, 0, 0, 132, 58, 132, 58, 6, 1, 0}};
    private int[] optionBitmapIds = {1042, 1043, 188, 205, 206, 207, 204, 227, 228, 229, 1051};
    /**
     * Eleven rows for loadOptionMenu; rows 3 to 10 are the buttons that handleOptionMenuInput
     * checks, and row 7 is greyed after loading.
     */
    private int[][] optionLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 0}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}};
    private int[] ruleImageIds = {1042, 1043, 189, 205, 206, 207, 204, 227, 228, 229, 1051};
    /**
     * The same layout as optionLayout, used by loadDifficultyMenu, which greys row 8 instead.
     */
    private int[][] difficultyLayout = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 0}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}};
    private int[] settingImageIds = {1042, 1043, 190, 213, 214, 215, 204, 227, 228, 229, 1051, 216, 217};
    /**
     * Thirteen rows for initSprites. Row 6 starts hidden and row 9 is greyed after loading, so
     * handlePhaseMenuInput skips both.
     */
    private int[][] spriteLayouts = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {420, -2, 0, 0, 240, 57, 0, 0, 2, 0, 0}, {333, 340, 0, 0, 414, 60, 0, 0, 3, 1, 0},
            {333, 445, 0, 0, 414, 60, 0, 0, 4, 1, 0}, {333, 550, 0, 0, 414, 60, 0, 0, 5, 1, 0},
            {804, 148, 0, 0, 96, 96, 0, 0, 6, 1, 1}, {200, 652, 0, 0, 260, 60, 0, 0, 7, 1, 0},
            {490, 652, 0, 0, 260, 60, 0, 0, 8, 1, 0}, {780, 652, 0, 0, 260, 60, 0, 0, 9, 1, 0},
            {36, 652, 0, 0, 132, 58, 0, 0, 10, 1, 0}, {169, 75, 0, 0, 741, 31, 0, 0, 11, 0, 0},
            {185, 106, 0, 0, 710, 47, 0, 0, 12, 0, 0}};
    /**
     * Thirteen stat label positions for initLabels. Only x, y, the font index in column 9 and the
     * hidden flag in column 10 are read.
     */
    private int[][] labelLayouts = {{354, 106, 0, 0, 0, 0, 0, 0, 0, 3, 0}, {489, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {534, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {578, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {622, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {666, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {710, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {754, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {798, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {838, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {857, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}, {876, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0},
            {895, 106, 0, 0, 0, 0, 0, 0, 0, 7, 0}};
    private int[] statusIconIds = {1042, 1043, 1049, 1050, 1051, 211, 1028, 212};
    /**
     * Seven rows for initRowSprites: 3 and 4 are the scroll track and knob, and 5 is the back
     * button handled by scrollRows.
     */
    private int[][] statusLayouts = {{0, 0, 0, 0, 1080, 720, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 1080, 54, 0, 0, 1, 0, 0},
            {380, -2, 0, 0, 320, 57, 0, 0, 7, 0, 0}, {987, 160, 0, 0, 26, 418, 26, 418, 2, 0, 0},
            {996, 178, 0, 0, 8, 386, 8, 386, 3, 0, 0}, {36, 652, 0, 0, 132, 58, 132, 58, 4, 1, 0},
            {140, 64, 0, 0, 800, 47, 0, 0, 5, 0, 0}};
    // each row: image index, x, y, crop x, crop y, width, height
    public int[][] titleSpriteLayout = {{0, 0, 0, 0, 0, 1080, 720}, {1, 0, 0, 0, 0, 1080, 54}, {2, 420, -2, 0, 0, 240, 57},
            {3, 169, 75, 0, 0, 741, 31}, {4, 185, 106, 0, 0, 710, 47}, {5, 36, 652, 0, 0, 132, 58},
            {6, 349, 181, 0, 0, 414, 60}, {7, 349, 251, 0, 0, 414, 60}, {8, 838, 353, 0, 0, 112, 60},
            {8, 838, 453, 0, 0, 112, 60}, {8, 838, 553, 0, 0, 112, 60}, {9, 200, 353, 0, 0, 622, 60},
            {10, 200, 453, 0, 0, 622, 60}, {11, 570, 553, 0, 0, 252, 60}, {12, 200, 321, 0, 0, 103, 32},
            {13, 200, 421, 0, 0, 217, 32}, {14, 200, 565, 0, 0, 265, 32}};
    public int[] entryButtons = {5, 6, 7, 8, 9, 10};
    /**
     * Fourteen card screen sprites in the same column order as titleSpriteLayout: 5 back, 6
     * upload, 7 and 8 track and knob, 9 and 10 the side toggles, 11 to 13 the record actions.
     */
    public int[][] cardSpriteLayout = {{0, 0, 0, 0, 0, 1080, 720}, {1, 0, 0, 0, 0, 1080, 54}, {2, 420, -2, 0, 0, 240, 57},
            {3, 169, 75, 0, 0, 741, 31}, {4, 185, 106, 0, 0, 710, 47}, {5, 36, 652, 0, 0, 132, 58},
            {6, 438, 652, 0, 0, 204, 60}, {7, 987, 170, 0, 0, 26, 268}, {8, 996, 188, 0, 0, 8, 237},
            {9, 990, 431, 0, 0, 74, 74}, {10, 990, 505, 0, 0, 74, 74}, {11, 420, 652, 0, 0, 204, 60},
            {12, 648, 652, 0, 0, 204, 60}, {13, 192, 652, 0, 0, 204, 60}};
    public int[] rankingButtons = {5, 6, 9, 10, 11, 12, 13};
    public GameCanvas renderer;
    public GameState gameState;
    public SceneManager sceneManager;
    public CardEditor cardEditor;

    /**
     * Index of the next record to request and parse in the record loading loops.
     */
    public int archiveIndex;
    /**
     * Which side (0 or 1) of the selected record cardEditor shows; the toggle buttons flip it.
     */
    public int recordSide;
    public String tempText;
    /**
     * Selected record of the record list, or -1; scrolling clears it.
     */
    public int selectedIndex;
    /**
     * Scroll bar of the record list, created only when there are more than four records.
     */
    public ScrollBar recordScrollBar;
    public SpriteSlot recordClipStart;
    public SpriteSlot recordClipEnd;
    /**
     * Which save record carries today's date after parseSaveData: 0 for neither, 1 for the first,
     * 2 for the second.
     */
    public int frameFlag;
    /**
     * First field of the save data's second record, read by parseSaveData.
     */
    public String frameNote;
    /**
     * Moving scroll position of the record list, passed to updateScroll and advanced by its
     * result.
     */
    public int recordListTop;
    /**
     * Bottom of the record list content, recordCount rows below its top.
     */
    public int recordListBottom;
    public int recordRowHeight;
    /**
     * Fixed top of the record list band; the wrap thresholds are measured from it.
     */
    public int recordListY;
    private Bitmap[] menuBitmaps;
    private int menuBitmapCount;
    private SpriteSlot[] menuSprites;
    private int menuSpriteCount;
    private SpriteSlot[] labelSprites;
    private int labelCount;
    private int subBitmapCount;
    /**
     * Shared state for every screen. flags[0] selects the screen, flags[1] holds the one left
     * last, and flags[2] holds the one to enter on exit. Each screen keeps its step and queued
     * step in its own slots (100 to 115, 300 to 310), and flags[300] is shared by four screens.
     */
    public int[] flags;
    public int[] values;
    public String[] texts;
    public int archiveCount;
    /**
     * Eleven bitmap ids loaded by initMenu, indexed by column 8 of rowLayouts.
     */
    private int[] cardImages = {1047, 1048, 1051, 1028, 1114, 1113, 1115, 197, 209, 210, 208};
    /**
     * Twelve bitmap ids loaded by initSubMenu; entries 10 and 11 are the two title images chosen
     * by modeSlot.
     */
    private int[] subImageIds = {1042, 1043, 1049, 1050, 1051, 196, 1028, 201, 202, 203, 192, 194};

    /** Label text table. */
    public String[] labels;
    /**
     * Buffer that loadText fills with the response bytes. storeText sets it, so each response
     * lands in the buffer named when its request started.
     */
    public byte[] textBytes;
    public int[] resultValues;
    /** Values parsed from the selected card's header. */
    public int[] cellValues;
    public int animValue;
    /** Scroll state of the save-entry list. */
    public ScrollBar rowScrollBar;
    private int lastTrackY;
    /**
     * Per-screen scratch ints. The title screen uses [0] for the pressed entry and [2] as the
     * input-done flag. The card screen uses [1] for the pressed button, [2] for scrolling, [3] for
     * the selected entry or -1, [5] to [9] for list geometry, [10] for the entry count, [11] for
     * the upload result index, [12] for visible rows and [13] for row sprites.
     */
    int[] cellFlags;
    public int fixedCount;
    public int columnCount;
    public int innerInset;
    /** Start minute per entry. */
    public int[] startMinutes;
    /**
     * Fixed top of the shared list; the wrap thresholds are measured from it.
     */
    public int listY;
    public int currentLevel;

    /**
     * One byte buffer per record. The record loaders fill it in index order, and the selection
     * handlers pass its entries to cardEditor.
     */
    public byte[][] archive;
    public int scrollPosition;
    public SpriteSlot[] listSlots;
    public SpriteSlot[] labelSlots;
    public int[] rowValues;
    public int listCount;
    public int listOffset;
    public int listCursor;
    public SpriteSlot cursorSprite;
    public int touchStartX;
    public int touchStartY;
    public int touchX;
    public int touchY;
    public int scrollY;
    public int scrollSpeed;
    /**
     * Bitmaps shared by the title, card and phase screens; releaseSprites frees them together with
     * sprites and resets flags[300].
     */
    private Bitmap[] bitmaps;
    private SpriteSlot[] sprites;
    /**
     * Query fragment for requestCardList. The title screen builds it from the search type and, for
     * typed searches, the field text.
     */
    private String searchQuery;
    public int[] slotIds;
    public int[] slotCounts;
    public String[] slotNames;
    /**
     * Per-slot ids from the slot's first save record. setSlotTexts shows labels[id + 27],
     * submitSave sends the slot's id, and the upload sends cardIds[2].
     */
    public int[] cardIds;
    public int slotCount;
    /**
     * Title screen touch index i maps to sprite titleMenuIndices[i]; entry 0 goes back and entries
     * 1 to 5 pick the search type.
     */
    public int[] titleMenuIndices = {5, 6, 7, 8, 9, 10};
    /**
     * Card screen touch index i maps to sprite listMenuIndices[i]: 0 is back, 1 upload, 2 and 3
     * the side toggles, and 4 to 6 the record actions.
     */
    public int[] listMenuIndices = {5, 6, 9, 10, 11, 12, 13};
    /**
     * Search types stored in flags[306]. Values TYPE_USER and above fetch save data before an
     * upload, and only TYPE_OWN shows grades and the record buttons.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_OWN = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_KEYWORD = 3;
    public static final int TYPE_LEVEL = 4;

    /**
     * Step values for flags[300]. CARD_NUM_INPUT and CARD_NUM_INPUT_RESULT equal
     * CARD_SEARCH_RESULT + 1 and + 2, which the card flow reaches by arithmetic.
     */
    public static final int TITLE_INIT = 0;
    public static final int TITLE_MAIN = 1;
    /**
     * TITLE_INPUT + 1 (21) waits for the invalid-input message to close.
     */
    public static final int TITLE_INPUT = 20;
    public static final int RANK_CHECK = 1;
    /**
     * RANK_LIST_RESULT + 1 (11) waits for the no-result message to close.
     */
    public static final int RANK_LIST_RESULT = 10;
    public static final int CARD_INIT = 0;
    public static final int CARD_UPDATE = 1;
    public static final int CARD_UPDATE_RESULT = 2;
    public static final int CARD_BUILD = 10;
    public static final int CARD_MAIN = 20;
    public static final int CARD_DIALOG = 30;
    public static final int CARD_SEARCH = 40;
    public static final int CARD_SEARCH_RESULT = 41;
    public static final int CARD_NUM_INPUT = 42;
    public static final int CARD_NUM_INPUT_RESULT = 43;
    public static final int CARD_NUM_CHECK = 50;
    public static final int CARD_NUM_CHECK_RESULT = 51;
    public static final int CARD_SAVELOAD = 60;
    public static final int CARD_SAVELOAD_RESULT = 61;
    public static final int CARD_LOAD = 90;

	// String table
	public String[]		captions;

	/**
	 * Scroll bar of the result view text, present only when the caption has more than 12 lines.
	 */
	private ScrollBar	textScrollBar;

	/**
	 * Per match and per record second names from card.tags, used as the opponent in the record
	 * dialog title.
	 */
	public String[][]	playerKanas;
	/**
	 * Per match and per record request keys from card.keys, passed to storeText to fetch that
	 * record's save data.
	 */
	public int[][]		frameOffsets;
	/**
	 * Per match and per record text from the first field of the save data's first record.
	 */
	public String[][]	frameTitles;
	/**
	 * Selected sub menu tab (0 to 2); it picks the row of groupSizes, groupNames, descriptions and
	 * groupDetails.
	 */
	public int      	tabIndex;
	/**
	 * Fifth text column of the shared list, used only by the sub menu and status rows.
	 */
	public SpriteSlot[]	popupExtras;

	private Bitmap[]	modeBitmaps;
	private int				modeSpriteCount;

	private Bitmap[]		subBitmaps;
	private SpriteSlot[]	scrollSprites;
	private int				scrollSpriteCount;
	private Bitmap[]		optionBitmaps;

	private SpriteSlot[]	optionSprites;
	private Bitmap[]		difficultyBitmaps;
	private int				difficultyBitmapCount;
	private int				difficultySpriteCount;
	private int				bitmapCount;
	private int				spriteCount;
	private int				statLabelCount;
	private Bitmap[]		statusBitmaps;
	private int				statusBitmapCount;
	private int				statusSpriteCount;

    public int counter;

    public int flag;

    /** The selected slot.  */
    public int selectedSlot;

    /**
     * Totals of the slot's first ranking record, copied by loadRanking for slots other than 2 and
     * shown by buildValueLabels. A gameCount of 0 makes the shown ratio 0.00.
     */
    public int gameCount;

    public int winCount;

    public int drawCount;

    public int lossCount;

    /**
     * Fifth ranking total, shown as the last value label of the match list.
     */
    public int rankScore;

    /** The list rows.  */
    public SpriteSlot[] nameViews, dateViews, popupValues, homeViews;

    /** The menu button rects.  */
    private int[][] menuButtonRects = { { 300, 106, 0, 0, 544, 243, 480, 180, 0, 0, 0}, { 300, 366, 0, 0, 544, 243, 480, 180, 0, 0, 1}};

    /**
     * Result view and menu sprites. textClipStart and textClipEnd bracket the caption lines,
     * overlayBackground dims the screen, and listLabels hold one caption line each. menuButtons
     * and menuItems belong to loadCommon, and dialogButtons to buildResultView.
     */
    private SpriteSlot textClipEnd, textClipStart, overlayBackground, listLabels[], menuButtons[], menuItems[], dialogButtons[];

    private Bitmap cursorBitmaps[], menuButtonBitmaps[], dialogBitmaps[];

    /** The cursor bitmap ids.  */
    private int[] cursorBitmapIds = { 1042, 1043, 1049, 1050, 1156, 1051, 195, 1028, 191, 193};

    /** The cursor sprites.  */
    private SpriteSlot cursorSprites[], overlaySprites[];

    private int cursorBitmapCount, overlaySpriteCount, dialogBitmapCount, dialogButtonCount, menuButtonBitmapCount, menuButtonCount, menuItemCount, cursorSpriteCount;

    public String[][] textTable;
    public int[][] valueTable;
    public byte[][] byteTable;
    public int tableCount;
    public int[][] statTable;
    public String[][] nameTable;
    public String[][] labelTable;
    public String[][] titleTable;
    public String[][] captionTable;
    public String[][] detailTable;
    public String[] messages;
    public byte[] buffer;
    public String headerText;
    public String footerText;
    public String statusText;
    public String infoText;

    // Scroll list geometry
    public int listTop;
    /**
     * Bottom of the shared list content, listItemCount rows below its top; the scroll bar uses it
     * as contentEnd.
     */
    public int listBottom;
    /**
     * Bottom of the shared list's visible band, eight rows (464 pixels) below listY.
     */
    public int listLimit;
    public int pageIndex;
    public int pageCount;

    private int modeBitmapCount;
    private int optionBitmapCount;
    private int optionSpriteCount;

    public int selection;
    public int[] workValues;
    public int[] orderValues;
    public int[] pointValues;
    public int[] rankValues;
    public String[] lines;
    public int frameCount;

    /**
     * Seven bitmap ids loaded by loadTopMenu.
     */
    private int[] modeBitmapIds    = {
        1042, 1043, 187, 227, 228, 229, 1051
    };

    /**
     * Eleven bitmap ids loaded by loadDifficultyMenu.
     */
    private int[] difficultyBitmapIds = {
        1042, 1043, 189, 205, 206, 207, 204, 227, 228, 229, 1051
    };

	public int[] optionValues;
	public int[] paramValues;
	public String[] textLines;
	public int stateIndex;
	public SpriteSlot overlaySprite;
	
	/**
	 * Thirteen labels created by initLabels, which refreshLabels fills with the slot 2 card stats.
	 */
	private SpriteSlot[] statLabels;
	
	/**
	 * Loaded by initSprites, one bitmap per entry. The length must be at least bitmapCount, which is
	 * 13.
	 */
	private int[] menuIconIds = { 1042, 1043, 190, 213, 214, 215, 204, 227, 228, 229, 1051, 216, 217};

    /**
     * Constructor.
     * @param canvas the canvas that draws the sprites and reports touches
     * @param manager the game state holding the shared managers
     */
    public MenuScreen(GameCanvas canvas, GameState manager) {
        // sceneManager and cardEditor are cached from gameState here, and every state machine
        // below calls through these two references.
        renderer = canvas;
        gameState = manager;
        sceneManager = gameState.sceneManager;
        cardEditor = gameState.cardEditor;
        // initialize runs last; it loads labels, which setSlotTexts, the list builders and the
        // dialogs index later.
        initialize();
    }

    /**
     * Walks the 30 card slots. An empty slot (getSlotValue 0) gets field 143 cleared entirely. An
     * occupied slot loses bits 0 to 5 and then has bit 0 set, so a value of 110 becomes 104, then
     * 64, then 65: bits 6 and above survive.
     */
    private void
    resetCardFlags() {
        for (int i = 0; i != 30; ++i) {
            if (sceneManager.getSlotValue(i) == 0) {
                cardEditor.cardData[i][143] = 0;
                continue;
            }
            // clear the low bit groups, then set bit 0
            cardEditor.cardData[i][143] &= ~ 7;
            cardEditor.cardData[i][143] &= ~ 56;
            cardEditor.cardData[i][143] |= 1;
        }
    }

    private void
    clearSelectedFlags() {
        // Clears the modeSlot bit that clearFlagBits maps to on every occupied card; runNameEntry
        // then sets that bit on the registered card alone.
        clearFlagBits(modeSlot);
    }

    private int
    checkCleared(int i) {
        // Callers compare only against -1, so any non-zero cleared flag counts as cleared.
        return clearedFlags[i] != 0 ? 1  :  - 1;
    }

    private void
    clearFlagBits(int i) {
        // Slot 0 maps to bit value 8, slot 1 to 16 and slot 2 to 32, the same bits that
        // runNameEntry sets on a registered card. Any other index leaves value 0, and the loop
        // then changes nothing.
        int value = 0;
        switch (i) {
        case 0: value = 8; break;
        case 1: value = 16; break;
        case 2: value = 32; break;
        }
        // Only occupied card slots are touched; empty ones keep field 143 as it is.
        for (int j = 0; j != 30; ++j)
            if (sceneManager.getSlotValue(j) != 0)
                cardEditor.cardData[j][143] &= ~ value;
    }

    /**
     * Draws the screen sprites, labels and the scrolling list rows.
     */
    public void
    drawOverlay() {
        // cursorSprites is null before buildCursorView and after releaseCursorView, so nothing is
        // drawn in those frames.
        if (cursorSprites == null)
            return;

        // Each draw method here sets bit 0 of renderer.drawFlags and a black clearColor before
        // drawing its sprites.
        renderer.drawFlags |= 1;
        renderer.clearColor = Color.rgb(0, 0, 0);
        for (int i = 0; i != cursorSpriteCount; ++ i) {
            SpriteSlot o = cursorSprites[i];
            // Missing and fully transparent sprites are skipped, and their press timers are not
            // counted down.
            if (o == null || o.alpha == 0.0)
                continue;
            // work[0] counts down the pressed frame; afterwards the normal frame comes back
            if (o.work[0] > 0 && --o.work[0] == 0)
                o.srcY = o.height;
            renderer.drawSprite(o);
        }

        // Value labels are skipped until buildValueLabels gives them text, which happens only
        // after both loads finish.
        for (int i = 0; i != overlaySpriteCount; ++ i) {
            SpriteSlot o = overlaySprites[i];
            if (o == null || o.alpha == 0.0 || o.text == null)
                continue;
            renderer.drawSprite(o);
        }

        if (nameViews != null) {
            // rowClipStart is drawn before the rows and rowClipEnd after them, and both only when a
            // scroll bar exists.
            if (rowScrollBar != null) {
                renderer.drawSprite(rowClipStart);
            }
            // Each row draws its background first. The three text sprites follow in a chain:
            // popupValues is drawn only if dateViews was, and homeViews only if popupValues was.
            for (int i = 0; i != rowViewCount; ++ i) {
                SpriteSlot spr = nameViews[i];
                if (spr.image == null || spr.alpha == 0.0)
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
            if (rowScrollBar != null)
                renderer.drawSprite(rowClipEnd);
        }
    }

    /**
     * Handles the two bottom buttons, the list scrolling and the row selection.
     */
    public void
    handleInput() {
        // The two bottom buttons are checked first. A hit on either returns at once, so a tap
        // never also scrolls or selects a row in the same frame.
        for (int i = 5; i <= 6; i++) {
            SpriteSlot button = cursorSprites[i];
            // A hidden button is neither recoloured nor hit-tested.
            if (button.alpha != 0.0) {
                button.color = Color.rgb(255, 255, 255);
                button.setDimmed(0);
                // button 5 is greyed out while no row is selected
                if (i == 5 && currentIndex == -1) {
                    button.color = Color.rgb(128, 128, 128);
                    button.setDimmed(1);
                }
                // Touchability is judged by colour: a grey button ignores taps. The hit area is
                // widened by 16 pixels on every side.
                if (button.color != Color.rgb(128, 128, 128)
                        && renderer.hitTest(4, button.x - 16, button.y - 16, button.width + 32, button.height + 32) != 0) {
                    // srcY 0 shows the pressed frame, and work[0] = 3 makes drawOverlay restore
                    // the normal frame after three drawn frames.
                    button.srcY = 0;
                    button.work[0] = 3;
                    if (i == 6) {
                        // Back: fade out, then step 30 waits for the fade and moves to step 10
                        // from flags[104], which releases the view and enters the screen in
                        // flags[2].
                        renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                        flags[103] = 30;
                        flags[104] = 10;
                        // flags[2] gets 1 when modeSlot is 0 and 2 for any other value.
                        if (modeSlot == 0) {
                            flags[2] = 1;
                        } else {
                            flags[2] = 2;
                        }
                    }
                    // Button 5 hands the frame over to updateRecordList, which opens the records
                    // of the match in currentIndex.
                    if (i == 5) {
                        flags[103] = 40;
                    }
                    return;
                }
            }
        }
        // updateScroll is given listTop as the content position and returns how far the content
        // moved this frame; listTop accumulates the moves so it keeps tracking the first row.
        int delta;
        if (rowScrollBar != null) {
            delta = renderer.updateScroll(rowScrollBar, listTop, false);
            listTop += delta;
            // The knob sprite follows the position the scroll bar computed.
            cursorSprites[4].y = rowScrollBar.knobPosition;
        } else {
            delta = 0;
        }
        // Any movement moves every row and its three text sprites by the same delta and marks a
        // scroll in progress.
        if (delta != 0) {
            scrolling = 1;
            for (int i = 0; i < rowViewCount; i++) {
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
                    // show items i, i + rowViewCount, i + 2·rowViewCount and so on. A row that scrolls
                    // more than three row heights above listTop jumps to the bottom and takes the
                    // item rowViewCount further on.
                    if (row.y < listY - rowHeight * 3) {
                        // Slots show items i, i + 12, i + 24 and so on, so the item that follows a
                        // wrapped row is its old item plus rowViewCount.
                        int item = row.work[0] + rowViewCount;
                        // When no item follows (item >= listItemCount), the row stays where it is and
                        // is checked again on the next frame's scroll.
                        if (item < listItemCount) {
                            // The jump is listLimit - listY + 4 rows = 464 + 232 = 696 = 12 rows
                            // of 58, the span of all slots, so the wrapped row lands right after
                            // the last one.
                            row.y += listLimit - listY + rowHeight * 4;
                            date.y += listLimit - listY + rowHeight * 4;
                            popup.y += listLimit - listY + rowHeight * 4;
                            home.y += listLimit - listY + rowHeight * 4;
                            row.work[0] = item;
                            bindRow(i, item);
                        }
                    }
                } else if (row.y > listLimit + rowHeight * 2) {
                    int item = row.work[0] - rowViewCount;
                    // At the top of the list no item lies before this one, so the row stays where
                    // it is.
                    if (item >= 0) {
                        row.y -= listLimit - listY + rowHeight * 4;
                        date.y -= listLimit - listY + rowHeight * 4;
                        popup.y -= listLimit - listY + rowHeight * 4;
                        home.y -= listLimit - listY + rowHeight * 4;
                        row.work[0] = item;
                        bindRow(i, item);
                    }
                }
            }
            // Scrolling drops the selection, and every row goes back to its normal frame.
            currentIndex = -1;
            for (int i = 0; i != rowViewCount; i++) {
                SpriteSlot row = nameViews[i];
                row.srcY = row.height;
            }
        }
        // Rows take taps only when no scroll is in progress.
        if (scrolling == 0) {
            int i = 0;
            while (i != rowViewCount) {
                SpriteSlot row = nameViews[i];
                // A row is skipped when it is hidden, lies outside the scroll view (the bottom 8
                // pixels excluded) or was not hit.
                if (row.alpha == 0.0
                        || rowScrollBar != null && (row.y + row.height < rowScrollBar.viewY || row.y > rowScrollBar.viewY + rowScrollBar.viewHeight - 8)
                        || renderer.hitTest(4, row.x, row.y, row.width, row.height) == 0) {
                    i++;
                    continue;
                }
                // Only one row shows the pressed frame: all are reset before the tapped one is
                // highlighted.
                for (int j = 0; j != rowViewCount; j++) {
                    nameViews[j].srcY = row.height;
                }
                row.srcY = 0;
                // currentIndex holds the item index kept in work[0], not the slot number, so it
                // stays valid after rows are recycled.
                currentIndex = row.work[0];
                gameState.playSelectSound();
                return;
            }
            return;
        }
        // Bit value 4 of touchFlags or a settled scroll bar ends the scroll, so the next frame
        // accepts row taps again.
        if (rowScrollBar != null && ((renderer.touchFlags & 4) != 0 || rowScrollBar.settled)) {
            scrolling = 0;
        }
    }

    /**
     * Runs one frame of the record list opened from the match list. Its step lives in flags[105]
     * and the step after a fade in flags[106]. It returns -1 after the error exit (step 100), 1
     * after the back button (step 10) and 0 in every other frame.
     */
    public int updateRecordList() {
        int status, j, k, loadResult;
        int state = flags[105]; // List screen state, kept in the shared flags

        status = 0;

        if (state == 0) {
            // archiveCount must be set before initMenu, which uses it as the record count for hiding
            // slots and sizing the scroll range.
            archiveCount = getEntryValue(currentIndex);
            // The list always opens on side 0 of a record.
            recordSide = 0;
            // initMenu runs before any record is loaded, so its rows first show empty data and are
            // rebound as each record arrives.
            initMenu();
            // cardEditor is configured and opened here and closed on both exits, steps 10 and 100.
            cardEditor.panelRows = 2;
            cardEditor.offsetX = -24;
            cardEditor.open();

            archive = null;
            // The step is read once at the top of the method, so loading starts on the next frame.
            flags[105] = 70;
            // The loading indicator stays up until every record is loaded or a load fails.
            renderer.showLoading(renderer.strings[54], 0.0F, 0.0F, true);
            // One 2048-byte buffer per record, indexed by record number and filled in order by the
            // 70/71 loop.
            archive = new byte[archiveCount][2048];
            archiveIndex = 0;
        }

        if (state == 100) {
            cardEditor.close();
            releaseMenu();
            flags[105] = 0;
            status = -1;
        } else {
            // Load loop. State 70 requests record archiveIndex into its buffer, and state 71 polls
            // until the loader reports 1 (done) or -1 (error). Records load one at a time, in
            // index order.
            if (state == 70) {
                // The request key for this record comes from frameOffsets; storeText remembers the
                // archive buffer, so loadText copies the response into it.
                storeText(archive[archiveIndex], frameOffsets[currentIndex][archiveIndex]);
                // Step 71 then polls the request once per frame.
                flags[105] = 71;
            }

            if (state == 71) {
                // loadText returns 0 while the request is pending, and this step is simply tried
                // again next frame.
                loadResult = loadText();
                // On a load error the list fades, and step 30 then moves to step 100, which closes
                // the editor and returns -1.
                if (loadResult == -1) { // Error
                    renderer.hideLoading();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[105] = 30;
                    flags[106] = 100;
                }
                if (loadResult == 1) {
                    // The parsed fields are stored per match (currentIndex) and per record
                    // (archiveIndex), so the row binder can read them back later.
                    parseSaveData(archive[archiveIndex]);
                    frameIds[currentIndex][archiveIndex] = pendingCheck;
                    counts[currentIndex][archiveIndex] = frameFlag;
                    frameTitles[currentIndex][archiveIndex] = frameTitle;
                    awayTeams[currentIndex][archiveIndex] = frameNote;
                    // Only records that fit in the ten row slots are rebound now; later ones get
                    // bound when scrolling recycles a row onto them.
                    if (archiveIndex < archiveCount) {
                        if (archiveIndex < rowCount) {
                            setRow(archiveIndex, archiveIndex);
                        }
                    }
                    archiveIndex++;
                    // Records load strictly one at a time; the loop returns to step 70 until every
                    // one has been parsed.
                    if (archiveIndex < archiveCount) {
                        flags[105] = 70;
                    } else {
                        // Step 20 is the interactive state, and the loading indicator is removed
                        // only here.
                        flags[105] = 20;
                        renderer.hideLoading();
                    }
                }
            }

            // Back button: the editor and the list are released and 1 tells runStateMachine to
            // return to its own list.
            if (state == 10) {
                cardEditor.close();
                releaseMenu();
                flags[105] = 0;
                status = 1;
            }

            // Fade wait: once the fade finishes, the step queued in flags[106] takes over.
            if (state == 30 && renderer.isFadeDone() != 0) {
                flags[105] = flags[106];
            }

            // handleTouch may have changed the step itself; the detail view is polled only when it
            // did not.
            if (state == 20) {
                handleTouch();
                if (flags[105] == 20) {
                    if (cardEditor.pollDetailOpen() != 0) {
                        flags[105] = 80;
                    }
                }
            }

            // Step 80 waits until the detail view closes before touches are handled again.
            if (state == 80) {
                if (cardEditor.pollDetailClose() != 0) {
                    flags[105] = 20;
                }
            }

            // Step 40 hands the selected record to cardEditor in mode 1, and step 41 waits until
            // pollRecord reports it done.
            if (state == 40) {
                cardEditor.mode = 1;
                cardEditor.processCard(10, archive[selectedIndex]);
                flags[105] = 41;
            }
            if (state == 41) {
                if (cardEditor.pollRecord() != 0) {
                    flags[105] = 20;
                }
            }

            // Step 50 loads the selected record in mode 0; processCard returns 0 while it is still
            // working.
            if (state == 50) {
                cardEditor.mode = 0;
                if (cardEditor.processCard(10, archive[selectedIndex]) == 0) {
                    // Returning here skips drawMenu and cardEditor.draw for this frame.
                    return 0;
                }
                // Once the record is processed, the scene manager is reset and the list fades back
                // to step 20.
                sceneManager.reset(2);
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                flags[105] = 30;
                flags[106] = 20;
            }

            // Step 60 loads the record in mode 1 so that step 61 can read its text lines.
            if (state == 60) {
                cardEditor.mode = 1;
                cardEditor.processCard(10, archive[selectedIndex]);
                flags[105] = 61;
            }

            if (state == 61) {
                // getLines is called twice: with null it returns the line count, then it fills an
                // array of that size.
                j = cardEditor.getLines(null);
                String[] matchInfo = new String[j];
                cardEditor.getLines(matchInfo);
                // Caption is labels[12], the selected record's number as its row shows it,
                // labels[13], then " VS " and the opponent name.
                tempText = String.format("%s%d%s VS %s", labels[12], selectedIndex + 1, labels[13], playerKanas[currentIndex][selectedIndex]);
                // The dialog title joins cardEditor.texts[19] and the caption built above with a
                // space.
                dialogTitle = cardEditor.texts[19] + " " + tempText;
                // The first line is always followed by a newline, and the loop below adds a
                // newline only between later lines, so a single line "A" gives "A\n".
                caption = matchInfo[0] + "\n";
                k = 1;
                while (k != j) {
                    caption += matchInfo[k];
                    if (k + 1 == j) break;
                    caption += "\n";
                    k++;
                }
                // The line references are dropped once the caption is built.
                for (k = 0; k != j; k++) {
                    matchInfo[k] = null;
                }
                sceneManager.showTextDialog(dialogTitle, caption);
                flags[105] = 20;
            }

            // The list and the editor are drawn every frame except after an exit or while step 50
            // is still working.
            drawMenu();
            cardEditor.draw();
        }
        return status;
    }

    /**
     * Builds the list screen sprites. archiveCount, currentIndex and modeSlot must be set first. Leaves
     * nothing selected.
     */
    public void initMenu() {
        // Builds nine buttons, ten recycled record rows and three header labels for the match in
        // currentIndex.
        int i, k;
        int x, y, srcX, srcY, width, height, clipW, clipH, bitmapIndex, pressed, hidden;

        // One bitmap per cardImages entry; column 8 of each rowLayouts row indexes this array.
        menuBitmapCount = 11;
        menuBitmaps = new Bitmap[menuBitmapCount];
        for (i = 0; i != menuBitmapCount; i++) {
            // The last argument 1 is passed to every loadBitmap call in this class.
            renderer.loadBitmap(menuBitmaps, i, cardImages[i], 1);
        }

        // Create elements
        menuSpriteCount = 9;
        menuSprites = new SpriteSlot[menuSpriteCount];
        for (i = 0; i != menuSpriteCount; i++) {
            // Each rowLayouts row holds 11 values: position, source offset, size, clip size (0
            // means no clip), bitmap index, a flag to start on the unpressed frame and a flag to
            // start hidden.
            x = rowLayouts[i][0];
            y = rowLayouts[i][1];
            srcX = rowLayouts[i][2];
            srcY = rowLayouts[i][3];
            width = rowLayouts[i][4];
            height = rowLayouts[i][5];
            clipW = rowLayouts[i][6];
            clipH = rowLayouts[i][7];
            bitmapIndex = rowLayouts[i][8];
            pressed = rowLayouts[i][9];
            hidden = rowLayouts[i][10];
            // Each sprite starts at the layout's position and source offset; the clip size, when
            // non-zero, replaces the draw size and switches drawMode to 4.
            menuSprites[i] = new SpriteSlot(menuBitmaps[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
            if (clipW != 0) {
                menuSprites[i].drawWidth = clipW;
                menuSprites[i].drawHeight = clipH;
                menuSprites[i].drawMode = 4;
            }
            // Two-frame bitmaps: srcY 0 shows the pressed frame and srcY = height shows the normal
            // one.
            if (pressed != 0) menuSprites[i].srcY = menuSprites[i].height;
            if (hidden != 0) menuSprites[i].alpha = 0.0;
            // The three record actions start grey; handleTouch un-greys them once a record is
            // selected.
            if (i == 2 || i == 3 || i == 4) {
                menuSprites[i].color = Color.rgb(128, 128, 128);
                menuSprites[i].setDimmed(1);
            }
            if (i == 5 || i == 6) {
                // Dim the toggle button of the current mode
                if (i == 5 && recordSide == 1) {
                    menuSprites[i].color = Color.rgb(128, 128, 128);
                    menuSprites[i].setDimmed(1);
                }
                if (i == 6 && recordSide == 0) {
                    menuSprites[i].color = Color.rgb(128, 128, 128);
                    menuSprites[i].setDimmed(1);
                }
            }
        }

        // Rows
        rowCount = 10;
        // Rows start at y 222 with a pitch of 58, so row k sits at 222 + 58k, and each row has
        // three text sprites.
        rowSprites = new SpriteSlot[rowCount];
        listSprites = new SpriteSlot[rowCount];
        extraSprites = new SpriteSlot[rowCount];
        roundResultViews = new SpriteSlot[rowCount];
        // recordCount is the record count. Slots at or beyond it stay hidden.
        recordCount = archiveCount;
        // The running y for the rows below.
        y = 222;
        for (i = 0; i != rowCount; i++) {
            // Row backgrounds come from bitmap 3 with source y 47, the normal frame, and are 862
            // by 47 pixels.
            rowSprites[i] = new SpriteSlot(menuBitmaps[3], 109, y, 0, 47, 862, 47, 1, 4);
            rowSprites[i].drawWidth = 862;
            rowSprites[i].drawHeight = 47;
            // For row slots work[0] holds the record index shown, not a press timer.
            rowSprites[i].work[0] = i;
            // A row slot with no record is hidden, so a match with three records shows three rows
            // and no scroll bar.
            if (i >= recordCount) rowSprites[i].alpha = 0.0; // Hidden
            // Text columns sit at x 180, 560 and 900, each 32 pixels below the row top, with
            // aligns 18, 17 and 20.
            listSprites[i] = new SpriteSlot(null, 120 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            listSprites[i].layer = 1;
            listSprites[i].outlineColor = Color.rgb(0, 0, 0);
            listSprites[i].alpha = 1.0;
            // Only the first column gets align 18; the second uses 17 and the third 20.
            listSprites[i].align = 18;
            extraSprites[i] = new SpriteSlot(null, 500 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            extraSprites[i].layer = 1;
            extraSprites[i].outlineColor = Color.rgb(0, 0, 0);
            extraSprites[i].alpha = 1.0;
            extraSprites[i].align = 17;
            roundResultViews[i] = new SpriteSlot(null, 840 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            roundResultViews[i].layer = 1;
            roundResultViews[i].outlineColor = Color.rgb(0, 0, 0);
            // The third column is only shown when modeSlot is 0.
            if (modeSlot == 0) {
                roundResultViews[i].alpha = 1.0;
            } else {
                roundResultViews[i].alpha = 0.0;
            }
            // The third column is aligned with 20, like the result column elsewhere.
            roundResultViews[i].align = 20;
            // Only rows with a record are bound at build time.
            if (i < recordCount) setRow(i, i);
            y += 58;
        }

        // Labels
        labelCount = 3;
        // The three labels sit 32 pixels below the header panel, at x offsets 40, 420 and 760 from
        // it.
        labelSprites = new SpriteSlot[labelCount];
        y = menuSprites[8].y + 32;
        for (i = 0; i != labelCount; i++) {
            labelSprites[i] = new SpriteSlot(null, 0, y, Color.rgb(255, 255, 255), 8);
            labelSprites[i].layer = 1;
            labelSprites[i].outlineColor = Color.rgb(0, 0, 0);
            labelSprites[i].alpha = 1.0;
            if (i == 0) {
                // Label 0 is the match title.
                tempText = String.format("%s", cardTitles[currentIndex]);
                labelSprites[i].setText(tempText);
                labelSprites[i].x = menuSprites[8].x + 40;
                labelSprites[i].align = 18;
            }
            // Label 1 is the match date and time, in the same format as bindRow.
            if (i == 1) {
                // Date
                tempText = String.format("%d/%02d/%02d %02d:%02d",
                        years[currentIndex], months[currentIndex], days[currentIndex], hours[currentIndex], minutes[currentIndex]);
                labelSprites[i].setText(tempText);
                labelSprites[i].x = menuSprites[8].x + 420;
                labelSprites[i].align = 17;
            }
            // Label 2 is the match result, with the same label and colour rules as bindRow.
            if (i == 2) {
                k = resultKinds[currentIndex];
                // In mode 0 the text is labels[17 + k], with colours for k 0 to 3. A k above 3
                // keeps the label's initial white. Other modes read labels[2 + k], with colours
                // grouped as 1 to 3, 4 to 6 and 7 up.
                if (modeSlot == 0) {
                    tempText = String.format("%s", labels[k + 17]);
                    labelSprites[i].setText(tempText);

                    if (k == 0) labelSprites[i].color = Color.rgb(248, 248, 248);
                    if (k == 1) labelSprites[i].color = Color.rgb(128, 248, 128);
                    if (k == 2) labelSprites[i].color = Color.rgb(248, 128, 64);
                    if (k == 3) labelSprites[i].color = Color.rgb(128, 248, 248);
                } else {
                    tempText = String.format("%s", labels[k + 2]);
                    labelSprites[i].setText(tempText);

                    if (k == 0) labelSprites[i].color = Color.rgb(248, 248, 248);
                    if (k >= 1 && k <= 3) labelSprites[i].color = Color.rgb(128, 248, 128);
                    if (k >= 4 && k <= 6) labelSprites[i].color = Color.rgb(128, 248, 248);
                    if (k >= 7) labelSprites[i].color = Color.rgb(248, 128, 64);
                }
                labelSprites[i].x = menuSprites[8].x + 760;
                labelSprites[i].align = 20;
            }
        }

        // Scroll range of the rows
        recordListTop = rowSprites[0].y; // Scroll start
        // For example, 12 records starting at y 222 end at 222 + 12 * 58 = 918, which the scroll
        // bar uses as contentEnd.
        recordListBottom = rowSprites[0].y + recordCount * 58; // Scroll end
        recordListY = rowSprites[0].y;
        // 232 is four rows of 58, the visible band; handleTouch measures its bottom wrap threshold
        // from here.
        recordListLimit = rowSprites[0].y + 232;
        recordRowHeight = 58; // Row height

        recordScrollBar = null;
        recordClipStart = null;
        recordClipEnd = null;

        // Scroll bar
        if (recordCount > 4) {
            // With four or fewer records every row fits, and no scroll bar is made.
            recordScrollBar = new ScrollBar();
            recordScrollBar.viewX = rowSprites[0].x;
            recordScrollBar.viewY = recordListTop;
            recordScrollBar.viewWidth = rowSprites[0].drawWidth;
            // The view shows exactly four rows (232 pixels).
            recordScrollBar.viewHeight = recordRowHeight * 4;

            // The bar spans the knob sprite's own range, so the knob moves only inside the track
            // drawn behind it.
            recordScrollBar.barY = menuSprites[1].y;
            recordScrollBar.barHeight = menuSprites[1].height;
            recordScrollBar.showBar = false;
            // The content runs from the first row to recordCount rows below it.
            recordScrollBar.contentStart = recordListTop;
            recordScrollBar.contentEnd = recordListBottom;
            recordScrollBar.scrollPosition = 0;
            // The scroll bar is registered with the renderer, and releaseMenu removes it again.
            renderer.addScrollBar(recordScrollBar);

            // Scroll bar knob
            menuSprites[1].y = recordScrollBar.barY;
            menuSprites[1].drawWidth = menuSprites[1].width;
            // The knob is drawn two pixels taller than the knob length the scroll bar computed.
            menuSprites[1].drawHeight = recordScrollBar.knobLength + 2;
            menuSprites[1].drawMode = 4;

            // These two sprites bracket the rows in drawMenu and are sized to the scroll view.
            recordClipStart = new SpriteSlot(0, 0, 0, 0, 1, 8);
            recordClipEnd = new SpriteSlot(0, 0, 0, 0, 1, 9);
            recordClipStart.x = recordScrollBar.viewX; // Same area as the scroll bar view
            recordClipStart.y = recordScrollBar.viewY;
            recordClipStart.width = recordScrollBar.viewWidth;
            recordClipStart.height = recordScrollBar.viewHeight;
        } else {
            // Scroll bar disabled
            menuSprites[1].alpha = 0.0;
            // Without a scroll bar the track and the knob are hidden.
            menuSprites[0].alpha = 0.0;
        }

        selectedIndex = -1; // No selection
        // No scroll is in progress when the list opens.
        recordScrolling = 0;

        return;
    }

    /**
     * Undoes initMenu. It removes the record scroll bar from the renderer, drops the row, button
     * and label sprites, and releases every loaded bitmap through renderer.releaseBitmap; each
     * part is checked for null first, so a second call does nothing more.
     */
    public void releaseMenu() {
        int i;

        if (recordScrollBar != null) {
            // A scroll bar added with addScrollBar must be removed here, or the renderer would
            // keep updating it.
            renderer.removeScrollBar(recordScrollBar);
            recordScrollBar = null;
        }
        if (recordClipStart != null) {
            recordClipStart = null;
        }
        if (recordClipEnd != null) {
            recordClipEnd = null;
        }

        // Rows
        if (rowSprites != null) {
            for (i = 0; i != rowCount; i++) {
                rowSprites[i] = null;
            }
            rowSprites = null;
        }
        if (listSprites != null) {
            for (i = 0; i != rowCount; i++) {
                listSprites[i] = null;
            }
            listSprites = null;
        }
        if (extraSprites != null) {
            for (i = 0; i != rowCount; i++) {
                extraSprites[i] = null;
            }
            extraSprites = null;
        }
        if (roundResultViews != null) {
            for (i = 0; i != rowCount; i++) {
                roundResultViews[i] = null;
            }
            roundResultViews = null;
        }

        // Bitmaps
        if (menuBitmaps != null) {
            // Bitmaps go back through the renderer one by one; a null entry is skipped.
            for (i = 0; i != menuBitmapCount; i++) {
                if (menuBitmaps[i] != null) {
                    renderer.releaseBitmap(menuBitmaps, i);
                }
            }
            menuBitmaps = null;
        }
        if (menuSprites != null) {
            for (i = 0; i != menuSpriteCount; i++) {
                if (menuSprites[i] != null) {
                    menuSprites[i] = null;
                }
            }
            menuSprites = null;
        }
        if (labelSprites != null) {
            for (i = 0; i != labelCount; i++) {
                if (labelSprites[i] != null) {
                    labelSprites[i] = null;
                }
            }
            labelSprites = null;
        }
    }

    /**
     * Draws back to front: background, overlays, buttons, labels, the view layer, rows, then
     * recordClipEnd above the rows. cursorSprites needs at least eight entries.
     */
    public void drawMenu() {
        int i;

        // Nothing is drawn until initMenu has built menuSprites.
        if (menuSprites != null) {
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);

            // Background
            renderer.drawSprite(cursorSprites[0]);
            renderer.drawSprite(cursorSprites[1]);
            renderer.drawSprite(cursorSprites[2]);
            renderer.drawSprite(cursorSprites[7]);

            // Overlay sprites
            for (i = 0; i != overlaySpriteCount; i++) {
                if (overlaySprites[i] == null) continue;
                if (overlaySprites[i].alpha == 0.0) continue;
                renderer.drawSprite(overlaySprites[i]);
            }

            // UI elements
            for (i = 0; i != menuSpriteCount; i++) {
                // Only menuSprites use work[0] as a press timer counted down per drawn frame.
                // Row slots use it for the record index and are not counted here.
                if (menuSprites[i] == null) continue;
                if (menuSprites[i].alpha == 0.0) continue;
                // Restore a pressed button when its counter runs out
                if (menuSprites[i].work[0] > 0) {
                    menuSprites[i].work[0]--;
                    if (menuSprites[i].work[0] == 0) menuSprites[i].srcY = menuSprites[i].height;
                }
                renderer.drawSprite(menuSprites[i]);
            }

            // Labels
            for (i = 0; i != labelCount; i++) {
                // Labels are drawn above the buttons.
                if (labelSprites[i] == null) continue;
                if (labelSprites[i].alpha == 0.0) continue;
                renderer.drawSprite(labelSprites[i]);
            }

            // The start sprite is drawn before the rows, so rows are bracketed by it and
            // recordClipEnd.
            if (recordScrollBar != null) {
                renderer.drawSprite(recordClipStart);
            }

            // Rows
            for (i = 0; i != rowCount; i++) {
                if (rowSprites[i].image == null) continue;
                if (rowSprites[i].alpha == 0.0) continue;
                renderer.drawSprite(rowSprites[i]);
                if (listSprites[i].text == null) continue;
                if (listSprites[i].alpha == 0.0) continue;
                renderer.drawSprite(listSprites[i]);
                if (extraSprites[i].text == null) continue;
                if (extraSprites[i].alpha == 0.0) continue;
                renderer.drawSprite(extraSprites[i]);
                if (roundResultViews[i].text == null) continue;
                if (roundResultViews[i].alpha == 0.0) continue;
                renderer.drawSprite(roundResultViews[i]);
            }

            if (recordScrollBar != null) {
                renderer.drawSprite(recordClipEnd);
            }
        }
    }

    /**
     * Handles one frame of touches on the record list: buttons 2 to 7 first, then scrolling, then
     * row taps. A button hit returns at once, so one tap never does two things.
     */
    public void handleTouch() {
        SpriteSlot sprite;
        int i, scroll, k;
        boolean flag;

        // Check for touches in the UI sprites
        for (i = 2; i <= 7; i++) {
            // Buttons 2 to 6 act on the selected record, and button 7 is the back button.
            sprite = menuSprites[i];
            if (sprite.alpha == 0.0) continue; // Ignore invisible sprites

            // Every button starts each frame white and undimmed, and the checks below grey it
            // again when its condition fails.
            sprite.color = Color.rgb(255, 255, 255); // Reset color
            sprite.setDimmed(0);

            // Disable options that require a selection
            if (i == 2 || i == 3 || i == 4) {
                // Without a selection the record actions stay grey and cannot be touched.
                if (selectedIndex == -1) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
            }
            if (i == 5 || i == 6) {
                // Disable options that require a selection
                if (selectedIndex == -1) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
                // Dim the toggle button of the current mode
                if (i == 5 && recordSide == 1) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
                if (i == 6 && recordSide == 0) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
            }

            // Toggle buttons react when dimmed, the others when not
            if (i == 5 || i == 6) flag = (sprite.color != Color.rgb(255, 255, 255)) && selectedIndex != -1;
            else flag = (sprite.color != Color.rgb(128, 128, 128));
            // A button that fails its check is neither hit-tested nor pressed.
            if (!flag) continue;

            // Detect touches
            if (renderer.hitTest(4, sprite.x - 8, sprite.y - 16, sprite.width + 16, sprite.height + 32) != 0) {
                // A hit shows the pressed frame for three drawn frames; drawMenu counts work[0]
                // down.
                sprite.srcY = 0; // Show pressed sprite
                sprite.work[0] = 3; // Restore button after 3 frames

                // Back makes updateRecordList close the list and return 1 on the next frame.
                if (i == 7) {
                    flags[105] = 10;
                }

                if (i == 2) {
                    // Button 2 fades first; step 30 then moves to step 50, which loads the record
                    // in mode 0.
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[105] = 30;
                    flags[106] = 50;
                }

                // Button 3 starts the mode 1 load in step 40.
                if (i == 3) {
                    flags[105] = 40;
                }

                // Button 4 opens the text dialog through step 60.
                if (i == 4) {
                    flags[105] = 60;
                }

                if (i == 5 || i == 6) {
                    // Flips recordSide between 0 and 1 and reloads the selected record with
                    // the new value.
                    recordSide ^= 1;
                    // The editor is reloaded with the same record and the new side.
                    cardEditor.setRecord(archive[selectedIndex], recordSide);
                }

                return;
            }
        }

        // Scroll bar
        if (recordScrollBar != null) {
            // updateScroll returns how far the content moved this frame. recordListTop keeps the
            // running position passed back next frame.
            scroll = renderer.updateScroll(recordScrollBar, recordListTop, false);
            // recordListTop keeps the running position that is passed back next frame.
            recordListTop += scroll;

            // Update scroll bar position
            menuSprites[1].y = recordScrollBar.knobPosition;
        } else {
            // Without a scroll bar the list never moves.
            scroll = 0;
        }

        if (scroll != 0) {
            recordScrolling = 1; // Row touches are ignored while scrolling

            // Scroll sprites
            for (k = 0; k < rowCount; k++) {
                // Every row background and its three text sprites move together by the scroll
                // amount.
                sprite = rowSprites[k];
                sprite.y += scroll;
                listSprites[k].y += scroll;
                extraSprites[k].y += scroll;
                roundResultViews[k].y += scroll;

                if (scroll < 0) {
                    // A row more than five rows above the fixed top wraps to the bottom when a
                    // later record exists.
                    if (sprite.y < recordListY - recordRowHeight * 5) {
                        // Move the row to the bottom
                        i = sprite.work[0] + rowCount;
                        if (i < recordCount) {
                            // The jump is recordListLimit - recordListY + 6 rows = 232 + 348 = 580
                            // = 10 rows of 58, the span of the ten row slots, so the wrapped row
                            // lands right after the last one.
                            sprite.y += recordListLimit - recordListY + recordRowHeight * 6;
                            listSprites[k].y += recordListLimit - recordListY + recordRowHeight * 6;
                            extraSprites[k].y += recordListLimit - recordListY + recordRowHeight * 6;
                            roundResultViews[k].y += recordListLimit - recordListY + recordRowHeight * 6;
                            sprite.work[0] = i;

                            // setRow rebinds the row's three texts to the record it now shows.
                            setRow(k, i);
                        }
                    }
                } else {
                    // The mirror case: a row more than four rows below the band's bottom wraps
                    // back to the top when an earlier record exists.
                    if (sprite.y > recordListLimit + recordRowHeight * 4) {
                        // Move the row to the top
                        i = sprite.work[0] - rowCount;
                        if (i >= 0) {
                            sprite.y -= recordListLimit - recordListY + recordRowHeight * 6;
                            listSprites[k].y -= recordListLimit - recordListY + recordRowHeight * 6;
                            extraSprites[k].y -= recordListLimit - recordListY + recordRowHeight * 6;
                            roundResultViews[k].y -= recordListLimit - recordListY + recordRowHeight * 6;
                            sprite.work[0] = i;

                            setRow(k, i);
                        }
                    }
                }
            }

            selectedIndex = -1; // No selections

            // Update UI
            for (k = 0; k != rowCount; k++) {
                // Every row returns to its normal frame because the selection was dropped.
                sprite = rowSprites[k];
                sprite.srcY = sprite.height;
            }

            // The editor is cleared together with the selection.
            cardEditor.setRecord(null, 0);
        }

        // If there is no scroll
        if (recordScrolling == 0) {
            // Row taps are handled only while no scroll is in progress.
            for (k = 0; k != rowCount; k++) {
                sprite = rowSprites[k];
                if (sprite.alpha == 0.0) continue;

                // Skip rows outside the scroll area
                flag = false;
                // Rows outside the scroll view are skipped; the bottom 8 pixels of the view do not
                // count.
                if (recordScrollBar != null) flag = (sprite.y + sprite.height < recordScrollBar.viewY) || (sprite.y > recordScrollBar.viewY + recordScrollBar.viewHeight - 8);
                if (flag) continue;

                // Check for touches
                if (renderer.hitTest(4, sprite.x, sprite.y, sprite.drawWidth, sprite.drawHeight) != 0) {
                    // Only the tapped row keeps the pressed frame.
                    for (i = 0; i != rowCount; i++) {
                        rowSprites[i].srcY = sprite.height;
                    }
                    sprite.srcY = 0;
                    // The selection is the record index kept in work[0], so it stays valid after
                    // rows wrap.
                    selectedIndex = sprite.work[0];

                    // Tapping a row loads that record into the editor with the current side.
                    cardEditor.setRecord(archive[selectedIndex], recordSide);

                    gameState.playSelectSound();
                    // frameFlag takes the stored date match of the selected record.
                    frameFlag = counts[currentIndex][selectedIndex];
                    break;
                }
            }
        } else {
            if (recordScrollBar != null) {
                // The scroll ends once touchFlags has bit value 4 or the scroll bar settles, and
                // row taps are accepted again.
                if ((renderer.touchFlags & 4) != 0 || recordScrollBar.settled) {
                    recordScrolling = 0;
                }
            }
        }

        return;
    }

    /**
     * One frame of the sub screen. Setup fades in while state 40 polls the group table. Success
     * goes to idle state 20. Failure fades, then state 100 clears data and gives gameState its
     * counter as the next state. Exit state 10 copies flags[2] into flags[0]. The state is read
     * once per call.
     */
    public void updateSubMenu() {
        int loadResult;
        int state = flags[107]; // Sub screen state, kept in the shared flags

        if (state == 0) {
            // Builds the sprites first; the rows come later from buildRecordList once the group
            // table is loaded.
            initSubMenu();
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[107] = 30;
            flags[108] = 40;
            renderer.showLoading(renderer.strings[54], 0.0F, 0.0F, true);
            // initRound starts the group fetch for modeSlot and stores that slot in currentSlot,
            // which loadGroupTable polls.
            initRound(modeSlot);
        }

        if (state == 100) {
            closeSubMenu();
            flags[107] = 0;
            clearData();
            // After an error the sub menu hands over to the title scene.
            gameState.nextScene = gameState.titleScene;
        } else {
            if (state == 40) {
                loadResult = loadGroupTable();
                if (loadResult == -1) {
                    renderer.hideLoading();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[107] = 30;
                    flags[108] = 100;
                }
                if (loadResult == 1) {
                    renderer.hideLoading();
                    // tabIndex is not reset here, so the list opens on the tab that was chosen
                    // last.
                    buildRecordList();
                    flags[107] = 20;
                }
            }

            if (state == 10) {
                closeSubMenu();
                flags[107] = 0;
                // The back button stored the screen to return to in flags[2].
                flags[0] = flags[2];
            }

            if (state == 30 && renderer.isFadeDone() != 0) {
                flags[107] = flags[108];
            }

            if (state == 20) {
                handleRecordInput();
            }

            // Update rows
            drawRecordScreen();
        }
        return;
    }

    /**
     * Loads one bitmap per subImageIds entry and builds ten sprites from scrollLayouts, laid out
     * like rowLayouts. Rows stay empty, with choice 0, until buildRecordList runs.
     */
    public void initSubMenu() {
        int i;
        int x, y, srcX, srcY, width, height, clipW, clipH, bitmapIndex, pressed, hidden;

        // Load bitmaps
        subBitmapCount = 12;
        // One bitmap per subImageIds entry; column 8 of each scrollLayouts row indexes this array.
        subBitmaps = new Bitmap[subBitmapCount];
        for (i = 0; i != subBitmapCount; i++) {
            renderer.loadBitmap(subBitmaps, i, subImageIds[i], 1);
        }

        scrollSpriteCount = 10;
        scrollSprites = new SpriteSlot[scrollSpriteCount];
        for (i = 0; i != scrollSpriteCount; i++) {
            x = scrollLayouts[i][0];
            y = scrollLayouts[i][1];
            srcX = scrollLayouts[i][2];
            srcY = scrollLayouts[i][3];
            width = scrollLayouts[i][4];
            height = scrollLayouts[i][5];
            clipW = scrollLayouts[i][6];
            clipH = scrollLayouts[i][7];
            bitmapIndex = scrollLayouts[i][8];
            pressed = scrollLayouts[i][9];
            hidden = scrollLayouts[i][10];
            scrollSprites[i] = new SpriteSlot(subBitmaps[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
            if (clipW != 0) {
                scrollSprites[i].drawWidth = clipW;
                scrollSprites[i].drawHeight = clipH;
                scrollSprites[i].drawMode = 4;
            }
            if (pressed != 0) {
                scrollSprites[i].srcY = scrollSprites[i].height;
            }
            if (hidden != 0) {
                scrollSprites[i].alpha = 0.0;
            }
            // The three tabs start grey; handleRecordInput recolours them every frame according to
            // tabIndex.
            if (i == 5 || i == 6 || i == 7) {
                scrollSprites[i].color = Color.rgb(128, 128, 128);
                scrollSprites[i].setDimmed(1);
            }

            // Uses bitmap 10 or 11, so modeSlot must be 0 or 1.
            if (i == 2) {
                // Bitmap depends on the main mode
                scrollSprites[i].image = subBitmaps[modeSlot + 10];
            }
        }

        // The row arrays stay empty until buildRecordList creates them, and drawRecordScreen skips
        // the rows while nameViews is null.
        rowViewCount = 0;
        nameViews = null;
        dateViews = null;
        popupValues = null;
        homeViews = null;
        popupExtras = null;
        rowScrollBar = null; // Scroll bar
        rowClipStart = null;
        rowClipEnd = null;

        return;
    }

    /**
     * Drops the shared list rows and removes the row scroll bar from the renderer. It does nothing
     * at all when nameViews is already null.
     */
    public void releaseListRows() {
        int i;

        if (nameViews != null) {
            // Scroll bar (optional)
            if (rowScrollBar != null) {
                // A scroll bar added with addScrollBar must be removed from the renderer before
                // the reference is dropped.
                renderer.removeScrollBar(rowScrollBar);
                rowScrollBar = null;
            }

            if (rowClipStart != null) {
                rowClipStart = null;
            }
            if (rowClipEnd != null) {
                rowClipEnd = null;
            }

            // Rows
            if (nameViews != null) {
                for (i = 0; i != rowViewCount; i++) {
                    nameViews[i] = null;
                }
                nameViews = null;
            }
            if (dateViews != null) {
                for (i = 0; i != rowViewCount; i++) {
                    dateViews[i] = null;
                }
                dateViews = null;
            }
            if (popupValues != null) {
                for (i = 0; i != rowViewCount; i++) {
                    popupValues[i] = null;
                }
                popupValues = null;
            }
            if (homeViews != null) {
                for (i = 0; i != rowViewCount; i++) {
                    homeViews[i] = null;
                }
                homeViews = null;
            }
        }

    }

    /**
     * Fills the eight text sprites of one grid row from the given entry.
     *
     * @param groupSlot entry index
     * @param cellSlot  row index
     */
    public void setSlotTexts(int groupSlot, int cellSlot) {
        // Fills menu row cellSlot from slot groupSlot; loadCommon must have built menuItems first.
        tempText = null;

        // menuItems holds nine sprites per row at cellSlot * 9 + col; column 8 carries the fixed
        // label that loadCommon set and is left alone here.
        for (int col = 0; col != 9; col++) {
            SpriteSlot sprite = menuItems[cellSlot * 9 + col];

            if (col != 8) {
                if (col == 0) {
                    // Column 0 is the slot's card name.
                    tempText = String.format("%s", cardNames[groupSlot]);
                }

                if (col == 1) {
                    // Column 1 shows the label picked by the slot's card id, offset by 27.
                    tempText = String.format("%s", labels[cardIds[groupSlot] + 27]);
                }

                if (col == 2) {
                    tempText = String.format("%s", labels[22]);
                }

                if (col == 3) {
                    // The level rule becomes text. 0 shows labels[23] with 470, a positive value
                    // shows labels[24] with the value, and a negative value shows labels[23] with
                    // its magnitude, so -35 gives labels[23] followed by 35. These match
                    // runNameEntry, where labels[23] texts are upper bounds and labels[24] texts
                    // lower bounds.
                    int index = cardIndices[groupSlot];

                    if (index == 0) {
                        tempText = String.format("%s%d", labels[23], 470);
                    } else if (index > 0) {
                        tempText = String.format("%s%d", labels[24], index);
                    } else {
                        tempText = String.format("%s%d", labels[23], -index);
                    }

                    // The limit rule is appended only when it is non-zero: positive values after
                    // labels[26], negative ones as their magnitude after labels[25], each preceded
                    // by a space.
                    int extra = slotExtras[groupSlot];
                    if (extra != 0) {
                        if (extra > 0) {
                            caption = String.format(" %s%d", labels[26], extra);
                        } else {
                            caption = String.format(" %s%d", labels[25], -extra);
                        }

                        tempText += caption;
                    }
                }

                if (col == 4) {
                    tempText = String.format("%s", labels[29]);
                }

                if (col == 5) {
                    // Start time
                    int month = startMonths[groupSlot];
                    int day = startDays[groupSlot];
                    int hour = startHours[groupSlot];
                    int minute = startMinutes[groupSlot];
                    tempText = String.format("%02d/%02d %02d:%02d", month, day, hour, minute);
                }

                if (col == 6) {
                    tempText = String.format("%s", labels[30]);
                }

                if (col == 7) {
                    // End time, thirty minutes after the start
                    int month = startMonths[groupSlot];
                    int day = startDays[groupSlot];
                    int hour = startHours[groupSlot];
                    int minute = startMinutes[groupSlot] + 30;
                    // The end time adds thirty minutes with one carry into the hour, so 10:40
                    // becomes 11:10 and 23:50 becomes 24:20; neither hour nor day wraps.
                    if (minute >= 60) {
                        minute -= 60;
                        hour++;
                    }
                    tempText = String.format("%02d/%02d %02d:%02d", month, day, hour, minute);
                }

                // Each of columns 0 to 7 gets exactly one text per call.
                sprite.setText(tempText);
            }
        }
    }

    /**
     * Joins the save values into the renderer's text buffer and sends the save request.
     */
    public void submitSave(int slot, int mode, int value, int[] ints, String first, String second) {
        // Overwrites ints[108] with the save stamp, then writes ints[0] to ints[112] (113 values)
        // as a comma list into the renderer's text buffer; the array must hold at least 113
        // entries.
        ints[108] = sceneManager.getSaveStamp();
        for (int idx = 0; idx != 113; idx++) {
            if (idx == 0) {
                // beginNumbers starts the buffer with the first value, and appendNumber adds each
                // later one after a comma.
                renderer.beginNumbers(ints[idx]);
            } else {
                renderer.appendNumber(ints[idx]);
            }

            // No comma follows the last value, so the buffer ends in ints[112].
            if (idx != 112) {
                renderer.appendText(",");
            }
        }

        // The header puts quoted userId, first and second in front of the numbers; a header built
        // this way has 3 + 113 = 116 fields, the count parseCardHeader and parseSaveData need to
        // read every value.
        String header = String.format("\"%s\",\"%s\",\"%s\",%s", sceneManager.userId, first, second, renderer.textBuffer);
        // currentSlot records the slot so the check below and later polls use it.
        currentSlot = slot;

        // requestSave starts the save; runSync then polls it with empty arguments.
        sceneManager.requestSave(slot, mode, value, sceneManager.getSaveStamp(), header, 0);

        // For slot 2 an unquoted copy is kept in lastSaveText, which refreshLabels parses and
        // buildUploadPayload sends.
        if (currentSlot == 2) {
            lastSaveText = String.format("%s,%s,%s,%s", sceneManager.userId, first, second, renderer.textBuffer);
        }
    }

    /**
     * Fills the name, level and grade sprites of one list row from a save entry.
     *
     * @param index       save entry index
     * @param nameSprite  name sprite
     * @param levelSprite level sprite
     * @param extraSprite grade sprite
     */
    public void bindSaveEntry(int index, SpriteSlot nameSprite, SpriteSlot levelSprite, SpriteSlot extraSprite) {
        // Binds one save entry to a card screen row; name and level are set every time, and the
        // grade only for own searches.
        int rgb = Color.rgb(255, 255, 255);

        SaveEntry entry = sceneManager.saveEntries[index];

        nameSprite.setText(entry.name);

        int[] ints = new int[1];
        // The entry data is split at ',' (44), and field 111 is shown as the level.
        String[] parts = renderer.split(entry.data, 44, ints);
        // %6d pads the number to six places, so 42 shows as "Lv." followed by four spaces and 42.
        levelSprite.setText(String.format("Lv.%6d", renderer.parseInt(parts[111])));
        // The split parts are handed back to the renderer with the count that split returned.
        renderer.releaseParts(parts, ints[0]);

        // Name and level turn white again, since a reused row may have held other colours.
        nameSprite.color = rgb;
        levelSprite.color = rgb;

        // Grades appear only for own searches; the text is labels[grade + 17], and grades 1 to 3
        // get their own colours, while other grades leave extraSprite's colour unchanged.
        if (flags[306] == TYPE_OWN) {
            int grade = frameIds[index][0];
            extraSprite.setText(labels[grade + 17]);

            if (grade == 1) {
                extraSprite.color = Color.rgb(128, 248, 128);
            }

            if (grade == 2) {
                extraSprite.color = Color.rgb(248, 128, 64);
            }

            if (grade == 3) {
                extraSprite.color = Color.rgb(128, 248, 248);
            }
        }
    }

    /**
     * Copies names, descriptions and details of a group from records of four fields.
     */
    public void setChoices(int group, String[] parts) {
        // Each record takes four consecutive fields: name, description, an unused third field and
        // details. A group of size 2 therefore reads parts 0, 1, 3, 4, 5 and 7, and a size of 0
        // copies nothing.
        if (groupSizes[group] != 0) {
            for (int k = 0; k != groupSizes[group]; k++) {
                groupNames[group][k] = parts[k * 4 + 0];
                descriptions[group][k] = parts[k * 4 + 1];
                groupDetails[group][k] = parts[k * 4 + 3];
            }
        }
    }

    /** Parses a comma-separated card record into its texts and values. */
    public void parseCardHeader(String text) {
        int n;

        int[] ints = new int[1];
        // The header is split at ',' (44).
        String[] parts = renderer.split(text, 44, ints);

        // Older records carry fewer values
        n = 113;
        // With fewer than 116 fields only 109 values are read, so such a record still needs at
        // least 112 fields.
        if (ints[0] < 116) {
            n = 109;
        }

        // The first three fields are texts; the values start at field 3.
        rankingTitle = parts[0];
        noteText = parts[1];
        summaryText = parts[2];

        // cellValues always has 160 entries, so refreshLabels can store computed stats in 148 to
        // 159 whatever n was.
        cellValues = new int[160];

        for (int i = 0; i < n; i++) {
            cellValues[i] = renderer.parseInt(parts[i + 3]);
        }

        renderer.releaseParts(parts, ints[0]);
    }

    /**
     * Parses the line-based save data and finds which of the two records
     * carries today's date.
     *
     * @param bytes raw save data
     */
    public void parseSaveData(byte[] bytes) {
        String text = new String(bytes);

        int[] lineCount = new int[1];
        String[] lines = renderer.split(text, 10, lineCount);
        // The same positions hold the result digit and the two headers in the payload
        // buildUploadPayload writes.
        pendingCheck = renderer.parseInt(lines[0]);

        int[] firstFieldCount = new int[1];
        int[] secondFieldCount = new int[1];
        // Both records are split at ',' (44).
        String[] firstFields = renderer.split(lines[3], 44, firstFieldCount);
        String[] secondFields = renderer.split(lines[4], 44, secondFieldCount);

        // 1 when the record is too short to hold a date
        int firstShort = 0, secondShort = 0;

        // A record needs 116 fields to carry the date in fields 113 to 115. In a header built by
        // submitSave these hold ints[110] to ints[112], which runNameEntry fills with the date
        // parts.
        if (firstFieldCount[0] < 116) {
            firstShort = 1;
        }

        if (secondFieldCount[0] < 116) {
            secondShort = 1;
        }

        // Each record's first field becomes frameTitle or frameNote.
        frameTitle = firstFields[0];
        frameNote = secondFields[0];

        int[] datePartCount = new int[1];
        // Today's date comes from sceneManager.dateText, split at '-' (45) into year, month and
        // day.
        String[] dateParts = renderer.split(sceneManager.dateText, 45, datePartCount);

        int year = renderer.parseInt(dateParts[0]);
        int month = renderer.parseInt(dateParts[1]);
        int day = renderer.parseInt(dateParts[2]);

        // frameFlag stays 0 when neither record is dated today.
        frameFlag = 0;

        if (firstShort == 0) {
            int savedYear = renderer.parseInt(firstFields[113]);
            int savedMonth = renderer.parseInt(firstFields[114]);
            int savedDay = renderer.parseInt(firstFields[115]);

            if (year == savedYear && month == savedMonth && day == savedDay) {
                frameFlag = 1;
            }
        }

        // The second record is checked last, so when both match frameFlag ends as 2.
        if (secondShort == 0) {
            int savedYear = renderer.parseInt(secondFields[113]);
            int savedMonth = renderer.parseInt(secondFields[114]);
            int savedDay = renderer.parseInt(secondFields[115]);

            if (year == savedYear && month == savedMonth && day == savedDay) {
                frameFlag = 2;
            }
        }

        // Swap the result when the match is in the second record
        if (frameFlag == 2) {
            // Only 1 and 2 are swapped; every other code is kept as read.
            if (pendingCheck == 1) {
                pendingCheck = 2;
            } else if (pendingCheck == 2) {
                pendingCheck = 1;
            }
        }

        // Every split is returned to the renderer with its own count.
        renderer.releaseParts(dateParts, datePartCount[0]);
        renderer.releaseParts(firstFields, firstFieldCount[0]);
        renderer.releaseParts(secondFields, secondFieldCount[0]);
        renderer.releaseParts(lines, lineCount[0]);
    }

    /**
     * Stores a data payload and starts the matching request.
     *
     * @param data raw bytes
     * @param slot request id
     */
    public void storeText(byte[] data, int slot) {
        // Must be called before loadText, which copies the response into textBytes;
        // fetchText(slot, 0) starts the request and fetchText(0, 0) later polls it.
        textBytes = data;
        sceneManager.fetchText(slot, 0);
    }

    /** Creates the row sprites of the save-entry list and lays them out. */
    public void initSpriteRows() {
        // The card list shows 6 rows out of 10 row sprites by default; own searches use 5 and 9.
        cellFlags[12] = 6;
        cellFlags[13] = 10;

        // sprites[7] and sprites[8] are the scroll track and knob from cardSpriteLayout.
        SpriteSlot first = sprites[7];
        SpriteSlot second = sprites[8];

        // Both start at their full size.
        first.drawWidth = first.width;
        first.drawHeight = first.height;
        second.drawWidth = second.width;
        second.drawHeight = second.height;

        // With grades shown one row less fits
        if (flags[306] == TYPE_OWN) {
            cellFlags[12]--;
            cellFlags[13]--;

            // With grades shown, track and knob are clipped 60 pixels shorter.
            first.drawMode = 4;
            second.drawMode = 4;

            first.drawHeight = first.height - 60;
            second.drawHeight = second.height - 60;
        }

        // These two sprites are drawn before and after the rows in drawCardList. Sprite 42 gets no
        // position here.
        sprites[41] = new SpriteSlot(0, 0, 0, 0, 1, 8);
        sprites[42] = new SpriteSlot(0, 0, 0, 0, 1, 9);

        // The row sprite count, not the visible count, sizes the arrays.
        rowViewCount = cellFlags[13];

        nameViews = new SpriteSlot[rowViewCount];
        dateViews = new SpriteSlot[rowViewCount];
        popupValues = new SpriteSlot[rowViewCount];
        homeViews = new SpriteSlot[rowViewCount];

        // Every row starts hidden at y 170 with bitmap 19; layoutRows places and shows the ones
        // that have entries.
        for (int i = 0; i != rowViewCount; i++) {
            // Row background
            SpriteSlot nameSprite = new SpriteSlot(
                    bitmaps[19], 109, 170, 0, 0, 862, 47,
                    862, 47, 1, 4);
            nameViews[i] = nameSprite;
            nameSprite.alpha = 0.0;
            nameSprite.angle = 0.2;

            // The three texts start empty, white with a black outline, in font 0.
            SpriteSlot dateSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            dateViews[i] = dateSprite;
            dateSprite.layer = 1;
            dateSprite.align = 18;
            dateSprite.alpha = 0.0;
            dateSprite.angle = 0.2;

            SpriteSlot popupSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            popupValues[i] = popupSprite;
            popupSprite.layer = 1;
            popupSprite.align = 20;
            popupSprite.alpha = 0.0;
            popupSprite.angle = 0.2;

            SpriteSlot homeSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            homeViews[i] = homeSprite;
            homeSprite.layer = 1;
            homeSprite.align = 20;
            homeSprite.alpha = 0.0;
            homeSprite.angle = 0.2;
        }

        // layoutRows needs nameViews[0].y, which is 170 for every row at this point.
        layoutRows();

        // No scroll is in progress and no entry is selected when the list opens.
        cellFlags[2] = 0;
        cellFlags[3] = -1;
    }

    /** Releases the list views and its scroll state. */
    public void releaseCardList() {
        // releaseViews nulls the four row arrays, sets rowViewCount to 0 and sets bit 0x80 of
        // renderer.flags.
        releaseViews();
        rowScrollBar = null;
    }

    /** Places the row sprites, fills them and sets up the list scroll area. */
    public void layoutRows() {
        // The entry count comes from sceneManager and caps both the bound rows and the scroll
        // content.
        cellFlags[10] = sceneManager.entryCount;

        // Row pitch is 58: a 47-pixel row and an 11-pixel gap. work[1] holds the entry index
        // shown by each row.
        int rowY = nameViews[0].y;
        for (int i = 0; i != rowViewCount; i++) {
            SpriteSlot nameSprite = nameViews[i];
            SpriteSlot dateSprite = dateViews[i];
            SpriteSlot popupSprite = popupValues[i];
            SpriteSlot homeSprite = homeViews[i];

            // Row sprites beyond the entry count are hidden with all their texts.
            if (i >= cellFlags[10]) {
                // No entry for this row
                nameSprite.alpha = 0.0;
                dateSprite.alpha = 0.0;
                popupSprite.alpha = 0.0;
                homeSprite.alpha = 0.0;
            } else {
                nameSprite.alpha = 1.0;
                // A bound row starts on its normal frame, one pitch below the previous row.
                nameSprite.srcY = nameSprite.height;
                nameSprite.y = rowY;
                nameSprite.work[1] = i;

                dateSprite.alpha = 1.0;
                // The name sits 141 pixels into the row and is centred in the 47-pixel row: with
                // fontHeight 30 and fontOffset 2 it lands 8 - 2 = 6 pixels below the row top.
                dateSprite.x = nameSprite.x + 120 + 21;
                dateSprite.y = nameSprite.y + (47 - renderer.fontHeight) / 2
                        - renderer.fontOffset;
                // bindSaveEntry sets the texts of all three sprites before they are placed.
                bindSaveEntry(i, dateSprite, popupSprite, homeSprite);

                popupSprite.alpha = 1.0;
                // The level column sits 195 pixels left of the row's right edge, at x 776 for a
                // row at 109.
                popupSprite.x = nameSprite.x + nameSprite.width - 30 - 21 - 144;
                popupSprite.y = dateSprite.y;

                // The grade column is shown only for own searches, 51 pixels left of the row's
                // right edge.
                if (flags[306] == TYPE_OWN) {
                    homeSprite.alpha = 1.0;
                    int nameX = nameSprite.x;
                    homeSprite.x = nameSprite.width + nameX - 30 - 21;
                    homeSprite.y = dateSprite.y;
                } else {
                    homeSprite.alpha = 0.0;
                }
            }

            rowY += 58;
        }

        // When all entries fit in the visible rows, the track and knob are hidden, and
        // updateCardList then never scrolls.
        int visible = cellFlags[12];
        if (visible > sceneManager.entryCount) {
            visible = sceneManager.entryCount;

            SpriteSlot first = sprites[8];
            first.alpha = 0.0;
            first.angle = 0.0;

            SpriteSlot second = sprites[7];
            second.alpha = 0.0;
            second.angle = 0.0;
        } else {
            SpriteSlot first = sprites[8];
            first.alpha = 1.0;
            first.angle = 0.2;
            SpriteSlot second = sprites[7];
            second.alpha = 1.0;
            second.angle = 0.2;
        }

        // List bounds and row pitch
        cellFlags[5] = nameViews[0].y;
        cellFlags[6] = nameViews[0].y + cellFlags[10] * 58;
        cellFlags[7] = nameViews[0].y;
        cellFlags[8] = visible * 58 + nameViews[0].y;
        cellFlags[9] = 58;
        // A scroll bar is always created here, even when all entries fit.
        rowScrollBar = new ScrollBar();

        // The view is one row shorter than the visible count, so 6 visible rows give a 290-pixel
        // view, or fewer when there are fewer entries.
        int viewRows = cellFlags[12] - 1;
        int rows = viewRows > sceneManager.entryCount ? sceneManager.entryCount : viewRows;

        rowScrollBar.viewX = nameViews[0].x;
        rowScrollBar.viewY = cellFlags[5];
        rowScrollBar.viewWidth = nameViews[0].drawWidth;
        rowScrollBar.viewHeight = rows * 58;

        // The bar spans the knob sprite's range.
        rowScrollBar.barY = sprites[8].y;
        rowScrollBar.barHeight = sprites[8].drawHeight;

        rowScrollBar.showBar = false;

        rowScrollBar.contentStart = cellFlags[5];
        rowScrollBar.contentEnd = cellFlags[6];
        rowScrollBar.scrollPosition = 0;

        // The scroll bar is registered with the renderer.
        renderer.addScrollBar(rowScrollBar);

        SpriteSlot first = sprites[8];
        first.y = rowScrollBar.barY;
        first.drawWidth = first.width;
        // The knob is drawn two pixels taller than the computed knob length.
        first.drawHeight = rowScrollBar.knobLength + 2;
        first.drawMode = 4;

        // sprites[41] covers the scroll view and is drawn before the rows.
        SpriteSlot second = sprites[41];
        second.x = rowScrollBar.viewX;
        second.y = rowScrollBar.viewY;
        second.width = rowScrollBar.viewWidth;
        second.height = rowScrollBar.viewHeight;
    }

    /** Draws the visible list rows; the selected row is drawn highlighted. */
    public void drawCardList() {
        // sprites[41] and sprites[42] bracket the rows.
        renderer.drawSprite(sprites[41]);

        for (int i = 0; i != rowViewCount; i++) {
            SpriteSlot nameSprite = nameViews[i];
            if (nameSprite.image != null && nameSprite.alpha != 0.0) {
                // The highlight is recomputed each frame from the selected entry in cellFlags[3],
                // so a recycled row picks it up or loses it on its own.
                if (nameSprite.work[1] == cellFlags[3]) {
                    nameSprite.srcY = 0;
                } else {
                    nameSprite.srcY = nameSprite.height;
                }

                renderer.drawSprite(nameSprite);

                SpriteSlot dateSprite = dateViews[i];
                renderer.drawSprite(dateSprite);

                SpriteSlot popupSprite = popupValues[i];
                renderer.drawSprite(popupSprite);

                SpriteSlot homeSprite = homeViews[i];

                // The grade text is drawn only when it exists and is visible.
                if (homeSprite.text != null && homeSprite.alpha != 0.0) {
                    renderer.drawSprite(homeSprite);
                }
            }
        }

        renderer.drawSprite(sprites[42]);
    }

    /**
     * Scrolls the list, recycling rows that leave the visible area, and
     * opens the entry whose row is tapped.
     */
    public void updateCardList() {
        // A hidden knob means every entry fits, and the list then does not scroll.
        SpriteSlot knob = sprites[8];
        int delta;

        if (knob.alpha != 0.0) {
            delta = renderer.updateScroll(rowScrollBar, cellFlags[5], false);
        } else {
            delta = 0;
        }

        // cellFlags[5] tracks the content position that is passed back to updateScroll next frame.
        cellFlags[5] += delta;
        // The knob follows the bar, even while hidden.
        knob.y = rowScrollBar.knobPosition;

        if (delta != 0) {
            // Marks a scroll in progress, so row taps wait until it ends.
            cellFlags[2] = 1;

            for (int i = 0; i < rowViewCount; i++) {
                SpriteSlot nameSprite = nameViews[i];
                SpriteSlot dateSprite = dateViews[i];
                SpriteSlot popupSprite = popupValues[i];
                SpriteSlot homeSprite = homeViews[i];

                // Every row sprite and its three texts move together.
                nameSprite.y += delta;
                dateSprite.y += delta;
                popupSprite.y += delta;
                homeSprite.y += delta;

                if (delta < 0) {
                    // Row left at the top: move it below and show the next entry
                    if (nameSprite.y < cellFlags[7] - cellFlags[9] * 3) {
                        int index = nameSprite.work[1] + rowViewCount;

                        if (index < cellFlags[10]) {
                            // The jump equals the span of all row sprites: with 6 visible rows and
                            // 10 sprites it is 6*58 + 4*58 = 580 = 10*58, so a recycled row lands
                            // right after the last one and its entry index moves by rowViewCount.
                            nameSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            dateSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            popupSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            homeSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            nameSprite.work[1] = index;

                            bindSaveEntry(index, dateSprite, popupSprite, homeSprite);
                        }
                    }
                } else {
                    // Row left at the bottom: move it above and show the previous entry
                    if (nameSprite.y > cellFlags[8] + cellFlags[9] * 2) {
                        int index = nameSprite.work[1] - rowViewCount;

                        if (index >= 0) {
                            nameSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            dateSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            popupSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            homeSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            nameSprite.work[1] = index;

                            bindSaveEntry(index, dateSprite, popupSprite, homeSprite);
                        }
                    }
                }
            }

            // Rows go back to their normal frame after a scroll.
            for (int i = 0; i != rowViewCount; i++) {
                SpriteSlot nameSprite = nameViews[i];
                nameSprite.srcY = nameSprite.height;
            }
        }

        if (cellFlags[2] == 0) {
            for (int i = 0; i != rowViewCount; i++) {
                SpriteSlot nameSprite = nameViews[i];

                // A row takes a tap only when it is visible, its name text is not grey, it lies
                // within the scroll view (the bottom 8 pixels excluded) and it was hit.
                if (nameSprite.alpha != 0.0
                        && dateViews[i].color != Color.rgb(128, 128, 128)
                        && nameSprite.y + nameSprite.height >= rowScrollBar.viewY
                        && nameSprite.y <= rowScrollBar.viewY + rowScrollBar.viewHeight - 8
                        && renderer.hitTest(4, nameSprite.x, nameSprite.y, nameSprite.width, nameSprite.height)
                        != 0) {
                    int row = nameSprite.work[1];
                    // The selected entry index is stored, and drawCardList highlights it from here
                    // on.
                    cellFlags[3] = row;

                    gameState.playSelectSound();

                    // The entry header is parsed into cellValues and the text fields before the
                    // editor is filled.
                    parseCardHeader(sceneManager.saveEntries[row].data);

                    // Own searches load the record buffer with the current side; other searches
                    // show the parsed values in the detail view.
                    if (flags[306] == TYPE_OWN) {
                        cardEditor.setRecord(archive[row], recordSide);
                    } else {
                        cardEditor.showDetail(cellValues);
                    }

                    nameSprite.srcY = 0;
                    nameSprite.work[0] = 0;
                    // Only the first matching row is taken.
                    break;
                }
            }
        } else {
            // Scrolling ends on release
            if ((renderer.touchFlags & 4) != 0 || rowScrollBar.settled) {
                // The scroll ends once touchFlags has bit value 4 or the scroll bar settles.
                cellFlags[2] = 0;
            }
        }
    }

    /**
     * Runs the reward flow: loads both lists, hands out the rewards of
     * entries not yet handled and shows the totals.
     */
    public void updateFlow() {
        // Reward flow on flags[300]. flags[305] marks an error, [307] is the part index within an
        // entry, [308] the entry index and later the summary stage, and [309] and [310] the summed
        // type 4 amounts of the two lists.
        int state = flags[300];

        if (state == 0) {
            // Any old copies are dropped before the two lists load.
            releaseGroups();
            renderer.showLoading(renderer.strings[54], 0.0F, 0.0F, true);
            // clearSlot(1) starts the fetch for slot 1, which step 1 polls through loadMatchList.
            clearSlot(1);
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            // The step is advanced by one, to 1.
            flags[300]++;
        }

        if (state == 1) {
            int status = loadMatchList();

            if (status == 1) {
                // Forty entries: 0 to 19 from slot 1 and 20 to 39 from slot 0.
                cardViews = new DataRecord[40];
                for (int index = 0; index != 20; index++) {
                    // copyDetail leaves an entry null when the list has fewer than 20 matches.
                    copyDetail(index, index);
                }

                // The second fetch, for slot 0, starts only after the first has been copied.
                clearSlot(0);
                flags[300]++;
            } else if (status == -1) {
                // A failed fetch fades out and leaves through step 100 with flags[305] set, which
                // switches to the title scene.
                flags[305] = 1;
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 100;
            }
        }

        if (state == 2) {
            int status = loadMatchList();

            if (status == 1) {
                renderer.hideLoading();

                for (int index = 0; index != 20; index++) {
                    copyDetail(index + 20, index);
                }

                // Stored stamps that match no entry are cleared before any new one is stored.
                clearStaleDays();

                // All three counters start at zero before the search for pending entries.
                flags[308] = 0;
                flags[309] = 0;
                flags[310] = 0;
                flags[300] = 10;
            } else if (status == -1) {
                flags[305] = 1;
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 100;
            }
        }

        // Look for the next entry to hand out
        if (state == 10) {
            // findPendingDay stores the next entry's stamp and moves flags[308] to it; -1 means
            // none is left, and the totals are shown next.
            if (findPendingDay() == -1) {
                flags[308] = 0;
                flags[300] = 30;
            } else {
                // The part index restarts for each entry.
                flags[307] = 0;
                flags[300]++;
            }
        }

        // Show the next reward of the current entry that applies
        if (state == 11) {
            DataRecord entry = cardViews[flags[308]];

            while (true) {
                // copyDetail sized parts from the source's level, so reaching it means every part
                // has been considered.
                if (entry.level == flags[307]) {
                    flags[308]++;
                    flags[300] = 10;
                    break;
                }

                ItemRecord item = entry.parts[flags[307]];

                int attr = item.getItemCode();
                int grade = item.getLevel();
                int mult = item.getScore();
                int amount = item.getCount();

                // firstHalf is 1 for entries 0 to 19, copied from slot 1's list.
                int firstHalf = (flags[308] < 20 ? 1 : 0);

                int eligible = 0;

                // For slot 0's list a part qualifies when attr is 0, when attr is 1 and cost is 0,
                // or when attr is 99 and cost is non-zero.
                if (firstHalf == 0) {
                    if (attr == 0) {
                        eligible = 1;
                    } else if (entry.cost == 0 && attr == 1) {
                        eligible = 1;
                    } else if (entry.cost != 0 && attr == 99) {
                        eligible = 1;
                    }
                } else if (firstHalf == 1 && entry.cost >= 1) {
                    if (attr == 0) {
                        eligible = 1;
                    } else if (entry.cost == attr) {
                        eligible = 1;
                    } else if (entry.cost >= 7 && attr == 99) {
                        eligible = 1;
                    }
                }

                // A part that does not qualify is skipped in the same frame.
                if (eligible == 0) {
                    flags[307]++;
                    continue;
                }

                // Sum up the amounts of type 4 per list
                if (grade == 4) {
                    if (firstHalf == 0) {
                        flags[310] += amount;
                    } else {
                        flags[309] += amount;
                    }
                }

                // The reward is described by grade, score and count.
                String stageName = sceneManager.describeReward(grade, mult, amount);
                String title = null;
                String body = null;

                if (firstHalf == 0) {
                    // For slot 0's list attr 99 is shown with the label of attr 2, and the body
                    // starts with labels[cost + 18].
                    if (attr == 99) {
                        attr = 2;
                    }

                    title = String.format("%s %s", entry.name, labels[attr + 112]);
                    body = String.format("%s\n%s", labels[entry.cost + 17 + 1], stageName);
                } else {
                    // For slot 1's list attr 99 is shown with the label of attr 9, and the body
                    // starts with labels[cost + 2].
                    if (attr == 99) {
                        attr = 9;
                    }

                    title = String.format("%s %s", entry.name, labels[attr + 102]);
                    body = String.format("%s\n%s", labels[entry.cost + 2], stageName);
                }

                // One popup per qualifying part; step 12 waits for it to close.
                sceneManager.showRewardPopup(grade, mult, amount, title, body, 0);
                flags[300]++;
                break;
            }
        }

        // Popup closed: go on with the next reward
        if (state == 12 && sceneManager.pollRewardPopup() != 0) {
            // Step 12 moves to the next part and returns to step 11.
            flags[307]++;
            flags[300]--;
        }

        // Show the summed amounts of both lists
        if (state == 30) {
            // flags[308], now 0, 1, then 2 or more, picks the next total: 0 shows slot 1's sum, 1
            // shows slot 0's sum, and anything higher leaves the flow.
            if (flags[308] == 0) {
                // A zero total shows nothing; the step stays at 30, and the next stage is checked
                // on the next frame.
                if (flags[309] != 0) {
                    sceneManager.beginTransfer(-1, flags[309], 0, 0, -1);
                    flags[300] = 40;
                }
            } else if (flags[308] == 1) {
                if (flags[310] != 0) {
                    sceneManager.beginTransfer(-1, flags[310], 0, 0, -1);
                    flags[300] = 40;
                }
            } else {
                // flags[2] is 0, so the top menu follows.
                flags[2] = 0;
                flags[300] = 100;
            }

            // The stage advances on every pass, including the one that sends a transfer.
            flags[308]++;
        }

        if (state == 40) {
            // pollTransfer returns 0 while waiting, 61 for the follow-up step and -1 to go back to
            // step 30 for the next total.
            int pick = sceneManager.pollTransfer(-1);

            if (pick == 0) {
                return;
            }

            if (pick == 61) {
                flags[300]++;
            }

            if (pick == -1) {
                flags[300] = 30;
            }
        }

        if (state == 41) {
            // The follow-up step also returns to step 30 on -1 and keeps waiting on 0.
            int dialogResult = sceneManager.pollTransferFollowUp();

            if (dialogResult == 0) {
                return;
            }

            if (dialogResult == -1) {
                flags[300] = 30;
            }
        }

        // Leave once the fade is done
        if (state == 100 && renderer.fadeState == 0) {
            releaseSprites();
            flags[0] = flags[2];
            if (flags[305] != 0) {
                gameState.nextScene = gameState.titleScene;
            }
        }

        // This screen draws no sprites; only the clear settings are set.
        renderer.drawFlags |= 1;
        renderer.clearColor = Color.rgb(0, 0, 0);
    }

    /** Clears stored timestamps whose entry no longer exists in its list. */
    public void clearStaleDays() {
        // saveValues[650] to [689] hold 40 stamps: the first 20 belong to entries 0 to 19 and the
        // last 20 to entries 20 to 39. A non-zero stamp survives only if some entry in the same
        // half starts at exactly that second.
        if (cardViews != null) {
            for (int i = 0; i != 40; i++) {
                int stored = sceneManager.saveValues[i + 650];

                if (stored != 0) {
                    int limit, from;

                    // Stamp 25, for example, is compared only against entries 20 to 39.
                    if (i < 20) {
                        limit = 20;
                        from = 0;
                    } else {
                        limit = 40;
                        from = 20;
                    }

                    for (; from != limit; from++) {
                        if (cardViews[from] != null) {
                            DataRecord entry = cardViews[from];
                            Calendar instance = Calendar.getInstance();
                            // Calendar months count from 0, so the entry's month is reduced by
                            // one; seconds are set to 0.
                            instance.set(
                                entry.year,
                                entry.month - 1,
                                entry.day,
                                entry.hour,
                                entry.minute,
                                0);

                            // The stamp is the start time in whole seconds since the epoch in the
                            // default time zone, cast to int.
                            if (stored == (int) (instance.getTimeInMillis() / 1000L)) {
                                break;
                            }
                        }
                    }

                    // No entry of the half matched, so the stored stamp is cleared.
                    if (from == limit) {
                        sceneManager.saveValues[i + 650] = 0;
                    }
                }
            }
        }
    }

    /**
     * Finds the next entry whose timestamp is not stored yet and stores it in
     * a free place of its list.
     *
     * @return entry index, or -1 if there is none
     */
    public int findPendingDay() {
        // Resumes at flags[308], so entries handled earlier are not offered again.
        if (cardViews == null) {
            return -1;
        } else if (flags[308] >= 40) {
            return -1;
        }

        for (int i = flags[308]; i != 40; i++) {
            int from, limit;

            if (i < 20) {
                limit = 20;
                from = 0;
            } else {
                limit = 40;
                from = 20;
            }

            DataRecord entry = cardViews[i];
            // Slot 1's entries (0 to 19) need a cost above 0; slot 0's entries are always
            // considered.
            if (entry != null && (i >= 20 || entry.cost > 0)) {
                Calendar instance = Calendar.getInstance();
                instance.set(
                    entry.year,
                    entry.month - 1,
                    entry.day,
                    entry.hour,
                    entry.minute,
                    0);

                // The same seconds stamp as in clearStaleDays.
                int stamp = (int) (instance.getTimeInMillis() / 1000L);
                int free = -1;

                // The scan stops at a slot that already holds this stamp and remembers the first
                // empty slot seen before that point.
                for (; from != limit && stamp != sceneManager.saveValues[from + 650]; from++) {
                    if (sceneManager.saveValues[from + 650] == 0 && free == -1) {
                        free = from;
                    }
                }

                // The entry is pending only when its stamp was not found and a free slot exists;
                // the stamp is stored at once, so the entry is handed out only once. An entry
                // whose half is full is passed over.
                if (from == limit && free != -1) {
                    sceneManager.saveValues[free + 650] = stamp;
                    flags[308] = i;
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Search screen on flags[300]: it loads sprites and text fields, lets the user pick a search
     * type, checks the typed text, requests the card list and then fades to the card screen
     * (flags[2] = 8) or back (3).
     */
    public void updateTitleState() {
        int state = flags[300];
        if(state == TITLE_INIT) {
            bitmapCount = 20;
            // Only slots 0 to 14 are loaded; slots 9 and 10 load the same id.
            bitmaps = new Bitmap[bitmapCount];
            renderer.loadBitmap(bitmaps, 0, 1042, 1);
            renderer.loadBitmap(bitmaps, 1, 1043, 1);
            renderer.loadBitmap(bitmaps, 2, 190, 1);
            renderer.loadBitmap(bitmaps, 3, 216, 1);
            renderer.loadBitmap(bitmaps, 4, 217, 1);
            renderer.loadBitmap(bitmaps, 5, 1051, 1);
            renderer.loadBitmap(bitmaps, 6, 218, 1);
            renderer.loadBitmap(bitmaps, 7, 219, 1);
            renderer.loadBitmap(bitmaps, 8, 223, 1);
            renderer.loadBitmap(bitmaps, 9, 224, 1);
            renderer.loadBitmap(bitmaps, 10, 224, 1);
            renderer.loadBitmap(bitmaps, 11, 225, 1);
            renderer.loadBitmap(bitmaps, 12, 220, 1);
            renderer.loadBitmap(bitmaps, 13, 221, 1);
            renderer.loadBitmap(bitmaps, 14, 222, 1);
            spriteCount = 60;
            // Sixty slots are allocated, and the 17 layout rows fill the first 17.
            sprites = new SpriteSlot[spriteCount];
            for(int i = 0; i != titleSpriteLayout.length; ++i) {
                int loc[] = titleSpriteLayout[i];
                int bitmapIndex = loc[0];
                int x = loc[1];
                int y = loc[2];
                int w = loc[3];
                int h = loc[4];
                int dx = loc[5];
                int dy = loc[6];
                sprites[i] = new SpriteSlot(bitmaps[bitmapIndex], x, y, w, h, dx, dy, 0, 0);
            }
            // Ten scratch ints for this screen.
            cellFlags = new int[10];
            cellFlags[1] = 0;
            userIdText = "";
            nameText = "";
            levelText = "";
            ((Activity) renderer.view.context).runOnUiThread(new CreateInputFieldsTask(this));
            searchQuery = null;
            // The stat labels must exist before refreshLabels fills them.
            initLabels();
            refreshLabels();
            // Registers one touch area per menu entry, so touchIndex reports the entry number.
            resetTitleSelection();
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[300] = TITLE_MAIN;
        }
        if(state == TITLE_MAIN) {
            boolean decide = false;
            // Event 1 stores the touched entry, event 2 clears it, and event 3 acts on the entry
            // stored earlier.
            if(renderer.touchEvent == 1) {
                cellFlags[0] = renderer.touchIndex;
            }else if(renderer.touchEvent == 2) {
                cellFlags[0] = -1;
            }else if(renderer.touchEvent == 3) {
                decide = true;
            }
            for(int i = 0; i != titleMenuIndices.length; ++i) {
                SpriteSlot button = sprites[titleMenuIndices[i]];
                // Menu entry i maps to sprite titleMenuIndices[i]. The pressed entry gets
                // srcY 0; all others get their full height.
                if(i == cellFlags[0]) {
                    button.srcY = 0;
                }else {
                    button.srcY = button.height;
                }
            }
            // Only a decision acts on the entry; a press only highlights it.
            if(decide) {
                // Entry 0 leaves for screen 3 after the fade.
                if(cellFlags[0] == 0) {
                    gameState.playCancelSound();
                    flags[2] = 3;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[300] = 80;
                }
                // Entries 1 to 5 store the search type in flags[306] and the query fragment in
                // searchQuery. Entries 1 and 2 request at once (step 10); entries 3 to 5 first open
                // the text fields (step 20).
                if(cellFlags[0] == 1) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_ALL;
                    searchQuery = "&type=1";
                    flags[300] = RANK_LIST_RESULT;
                }
                if(cellFlags[0] == 2) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_OWN;
                    searchQuery = "&type=0";
                    flags[300] = RANK_LIST_RESULT;
                }
                if(cellFlags[0] == 3) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_USER;
                    searchQuery = "&user_id=";
                    showInputFields();
                    flags[300] = TITLE_INPUT;
                }
                if(cellFlags[0] == 4) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_KEYWORD;
                    searchQuery = "&name=";
                    showInputFields();
                    flags[300] = TITLE_INPUT;
                }
                if(cellFlags[0] == 5) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_LEVEL;
                    searchQuery = "&lvl=";
                    showInputFields();
                    flags[300] = TITLE_INPUT;
                }
                // The stored entry is cleared after every decision.
                cellFlags[0] = -1;
            }
        }
        if(state == TITLE_INPUT) {
            // showInputFields clears cellFlags[2] and posts ReadEditTextsTask; this step waits
            // until cellFlags[2] becomes non-zero.
            if(cellFlags[2] != 0) {
                if(flags[306] == TYPE_USER) {
                    // checkUserId returning non-zero rejects the id; otherwise it is appended, so
                    // "&user_id=" plus "12345" gives "&user_id=12345".
                    if(sceneManager.checkUserId(userIdText) != 0){
                        renderer.showMessage(renderer.strings[55], sceneManager.messages[69]);
                        ++flags[300];
                    }else{
                        searchQuery = String.format("%s%s", searchQuery, userIdText);
                        flags[300] = RANK_LIST_RESULT;
                    }
                }
                if(flags[306] == TYPE_KEYWORD) {
                    // checkText returning 0 rejects the name or level text, and an error message
                    // is shown instead.
                    if(renderer.checkText(nameText) == 0){
                        renderer.showMessage(renderer.strings[55], sceneManager.messages[63]);
                        ++flags[300];
                    }else{
                        searchQuery = String.format("%s%s", searchQuery, nameText);
                        flags[300] = RANK_LIST_RESULT;
                    }
                }
                if(flags[306] == TYPE_LEVEL) {
                    if(renderer.checkText(levelText) == 0){
                        renderer.showMessage(renderer.strings[55], labels[101]);
                        ++flags[300];
                    }else{
                        searchQuery = String.format("%s%s", searchQuery, levelText);
                        flags[300] = RANK_LIST_RESULT;
                    }
                }
            }
        }
        // Closing the message returns to the menu.
        if(state == TITLE_INPUT + 1) {
            if(renderer.dialogResult == 1) {
                flags[300] = TITLE_MAIN;
            }
        }
        if(state == RANK_LIST_RESULT) {
            // The request is polled each frame. -2 shows the no-result label for the search type
            // (labels[type + 94]), 1 fades to the card screen, -1 fades out and marks an error,
            // and any other value keeps polling.
            int result = sceneManager.requestCardList(searchQuery, 1);
            if(result == -2) {
                renderer.showMessage(null, labels[flags[306] + 94]);
                ++flags[300];
            } else if(result == 1) {
                flags[2] = 8;
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 80;
            } else if(result == -1) {
                flags[305] = 1;
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 80;
            }
        }
        if(state == RANK_LIST_RESULT + 1) {
            if(renderer.dialogResult == 1) {
                flags[300] = TITLE_MAIN;
            }
        }
        // Leaving waits for the fade, then frees the sprites and removes the text fields.
        if(state == 80) {
            if(renderer.fadeState == 0) {
                releaseSprites();
                hideInputFields();
                // Runs once fadeState reaches 0. flags[2] holds the scene chosen by the menu (3 on
                // cancel, 8 after a found list). A non-zero flags[305] marks a failed request and
                // also switches to gameState.titleScene. flags[300] stays at 80.
                flags[0] = flags[2];
                if(flags[305] != 0) {
                    gameState.nextScene = gameState.titleScene;
                }
            }
        }
        // Sprites 0 to 16, the 17 built from the layout, are drawn in order, then the stat labels.
        if(sprites != null) {
            renderer.drawSprite(sprites[0]);
            renderer.drawSprite(sprites[1]);
            renderer.drawSprite(sprites[2]);
            renderer.drawSprite(sprites[3]);
            renderer.drawSprite(sprites[4]);
            renderer.drawSprite(sprites[5]);
            renderer.drawSprite(sprites[6]);
            renderer.drawSprite(sprites[7]);
            renderer.drawSprite(sprites[8]);
            renderer.drawSprite(sprites[9]);
            renderer.drawSprite(sprites[10]);
            renderer.drawSprite(sprites[11]);
            renderer.drawSprite(sprites[12]);
            renderer.drawSprite(sprites[13]);
            renderer.drawSprite(sprites[14]);
            renderer.drawSprite(sprites[15]);
            renderer.drawSprite(sprites[16]);
            drawLabels();
        }
    }

    public void showInputFields() {
		// The flag is cleared before the task is posted, so the input step waits for the new read.
		cellFlags[2] = 0;
       	((Activity) renderer.view.context).runOnUiThread(new ReadEditTextsTask(this));
    }

    /**
     * Must run on the UI thread. Each field is seeded with the last text read, so reopening keeps
     * it. The fields' left and top margins match sprites 11, 12 and 13 of the title layout:
     * 200/353, 200/453 and 570/553.
     */
    public void createInputFields() {
        userIdInput = new EditText(renderer.view.context);
        userIdInput.setMaxLines(1);
        userIdInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // The user id is limited to 14 characters and uses a phone keypad.
        userIdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        userIdInput.setBackgroundColor(0);
        userIdInput.setTextColor(Color.rgb(0, 0, 0));
        userIdInput.setText(userIdText);
        userIdInput.setInputType(InputType.TYPE_CLASS_PHONE);
        userIdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        userIdInput.setHint(sceneManager.messages[68]);
        userIdInput.setHintTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams userIdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Margins are in screen pixels: design coordinates times renderer.scale plus offsetX/offsetY.
        // With scale 1.5 and offsetX 0, the left margin is 300 and the text size is 40 * 1.5 = 60.
        userIdParams.setMargins(renderer.offsetX + (int)(200.f * renderer.scale), renderer.offsetY + (int)(353.f * renderer.scale), renderer.offsetX + (int)(252.f * renderer.scale), renderer.offsetY + (int)(300.f * renderer.scale));
        gameState.host.activity.rootLayout.addView(userIdInput, userIdParams);
        sceneManager.setTextSize(userIdInput, (int)( 40 * renderer.scale ));
        nameInput = new EditText(renderer.view.context);
        nameInput.setMaxLines(1);
        nameInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // The name is limited to 30 characters, and FilteringTextWatcher watches every change.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        nameInput.setBackgroundColor(0);
        nameInput.setTextColor(Color.rgb(0, 0, 0));
        nameInput.setText(nameText);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setHint(sceneManager.messages[55]);
        nameInput.setHintTextColor(Color.rgb(128, 128, 128));
        nameInput.addTextChangedListener(new FilteringTextWatcher(this));
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        nameParams.setMargins(renderer.offsetX + (int)(200.f * renderer.scale), renderer.offsetY + (int)(453.f * renderer.scale), renderer.offsetX + (int)(252.f * renderer.scale), renderer.offsetY + (int)(200.f * renderer.scale));
        gameState.host.activity.rootLayout.addView(nameInput, nameParams);
        sceneManager.setTextSize(nameInput, (int)( 40 * renderer.scale));
        levelInput = new EditText(renderer.view.context);
        levelInput.setMaxLines(1);
        levelInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // The level is limited to 6 characters and uses a phone keypad.
        levelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        levelInput.setBackgroundColor(0);
        levelInput.setTextColor(Color.rgb(0, 0, 0));
        levelInput.setText(levelText);
        levelInput.setInputType(InputType.TYPE_CLASS_PHONE);
        levelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        levelInput.setHint(labels[100]);
        levelInput.setHintTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        levelParams.setMargins(renderer.offsetX + (int)(570.f * renderer.scale), renderer.offsetY + (int)(553.f * renderer.scale), renderer.offsetX + (int)(252.f * renderer.scale), renderer.offsetY + (int)(100.f * renderer.scale));
        gameState.host.activity.rootLayout.addView(levelInput, levelParams);
        sceneManager.setTextSize(levelInput, (int)( 40 * renderer.scale ));
    }

    /**
     * RemoveEditViewsTask removes the fields on the UI thread.
     */
    public void hideInputFields() {
		((Activity) renderer.view.context).runOnUiThread(new RemoveEditViewsTask(this));
    }

    public void resetCardSelection() {
        // Old touch areas are dropped, and each card screen button gets the area of its sprite,
        // with touchIndex set to its position in listMenuIndices.
        renderer.clearTouchAreas();
        for(int i = 0; i != listMenuIndices.length; ++i) {
            SpriteSlot button = sprites[listMenuIndices[i]];
            button.srcY = button.height;
            renderer.addTouchArea(button.x, button.y, button.width, button.height, i);
        }
        // No button is pressed after a reset.
        cellFlags[1] = -1;
    }

    /**
     * Card screen on flags[300]. For own searches it first reloads every record's save data, then
     * builds the list. The buttons lead to upload, side switching, record loading and the dialog.
     * It exits through step 100 to the screen in flags[2].
     */
    public void updateCardScene() {
        int state = flags[300];
        if(state == CARD_INIT) {
            if(flags[306] == TYPE_OWN) {
                // clearSlot starts the match fetch that step 1 polls.
                clearSlot(modeSlot);
                ++flags[300];
            }else{
                // Other searches already have their entries and go straight to building the
                // screen.
                flags[300] = CARD_BUILD;
            }
        }
        if(state == CARD_UPDATE) {
            // loadMatchList polls the fetch for currentSlot and fills the per-match arrays on
            // success.
            int result = loadMatchList();
            if(result == -1) {
                renderer.hideLoading();
                flags[305] = 1;
                flags[300] = 100;
            }
            if(result == 1) {
                archive = null;
                // One record buffer per match in the list.
                archiveCount = sceneManager.matchCount;
                // Allocates one 2048-byte (32 * 64) buffer per card. frameOffsets, frameIds,
                // counts, frameTitles and awayTeams need at least archiveCount rows, since
                // steps 2 and 3 index them by archiveIndex.
                archive = new byte[archiveCount][32 * 64];
                archiveIndex = 0;
                ++flags[300];
            }
        }
        if(state == CARD_UPDATE_RESULT) {
            // Steps 2 and 3 alternate once per card: request, poll until 1, store the parsed
            // fields, then advance archiveIndex. After the last card, loading stops and CARD_BUILD
            // builds the screen.
            storeText(archive[archiveIndex], frameOffsets[archiveIndex][0]);
            ++flags[300];
        }
        if(state == CARD_UPDATE_RESULT + 1) {
            int result = loadText();
            if(result == -1) {
                renderer.hideLoading();
                flags[305] = 1;
                flags[300] = 100;
            }
            if(result == 1) {
                parseSaveData(archive[archiveIndex]);
				// Results go to column 0 of each per-match array, since each card has one record
				// here.
				frameIds[archiveIndex][0] = pendingCheck;
				counts[archiveIndex][0] = frameFlag;
				frameTitles[archiveIndex][0] = frameTitle;
				awayTeams[archiveIndex][0] = frameNote;
                ++archiveIndex;
                if(archiveIndex < archiveCount) {
                    flags[300] = CARD_UPDATE_RESULT;
                }else{
                    flags[300] = CARD_BUILD;
                    renderer.hideLoading();
                }
            }
        }
        if(state == CARD_BUILD) {
            // Slots 0 to 13 feed cardSpriteLayout, and slot 19 holds the row background; slots 14
            // to 18 stay empty.
            bitmapCount = 20;
            bitmaps = new Bitmap[bitmapCount];
            renderer.loadBitmap(bitmaps, 0, 1042, 1);
            renderer.loadBitmap(bitmaps, 1, 1043, 1);
            renderer.loadBitmap(bitmaps, 2, 190, 1);
            renderer.loadBitmap(bitmaps, 3, 216, 1);
            renderer.loadBitmap(bitmaps, 4, 217, 1);
            renderer.loadBitmap(bitmaps, 5, 1051, 1);
            renderer.loadBitmap(bitmaps, 6, 226, 1);
            renderer.loadBitmap(bitmaps, 7, 1047, 1);
            renderer.loadBitmap(bitmaps, 8, 1048, 1);
            renderer.loadBitmap(bitmaps, 19, 1028, 1);
            renderer.loadBitmap(bitmaps, 9, 209, 1);
            renderer.loadBitmap(bitmaps, 10, 210, 1);
            renderer.loadBitmap(bitmaps, 11, 1113, 1);
            renderer.loadBitmap(bitmaps, 12, 1115, 1);
            renderer.loadBitmap(bitmaps, 13, 1114, 1);
            spriteCount = 60;
            sprites = new SpriteSlot[spriteCount];
            for(int i = 0; i != cardSpriteLayout.length; ++i) {
                int loc[] = cardSpriteLayout[i];
                int bitmapIndex = loc[0];
                int x = loc[1];
                int y = loc[2];
                int w = loc[3];
                int h = loc[4];
                int dx = loc[5];
                int dy = loc[6];
                sprites[i] = new SpriteSlot(bitmaps[bitmapIndex], x, y, w, h, dx, dy, 0, 0);
            }
            // Own searches move the upload button up 70 pixels to x 420 and shift the editor 60
            // pixels up.
            if(flags[306] == TYPE_OWN) {
                sprites[6].y -= 70;
                sprites[6].x = 420;
                cardEditor.offsetY = -60;
            }else{
                cardEditor.offsetY = 0;
            }
            // Sixty scratch ints; initSpriteRows and resetCardSelection write into them, so the
            // allocation comes first.
            cellFlags = new int[60];
            recordSide = 0;
            cardEditor.panelRows = 2;
            cardEditor.offsetX = -24;
            // The editor is configured and opened before the list is built.
            cardEditor.open();
            initLabels();
            refreshLabels();
			// initSpriteRows needs sprites 7 and 8 and bitmap 19, which were created above.
			initSpriteRows();
            resetCardSelection();
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_MAIN) {
            boolean decide = false;
            // Event 1 stores the touched button, event 2 clears it, and event 3 acts on the stored
            // one.
            if(renderer.touchEvent == 1) {
                cellFlags[1] = renderer.touchIndex;
            }else if(renderer.touchEvent == 2) {
                cellFlags[1] = -1;
            }else if(renderer.touchEvent == 3) {
                decide = true;
            }
            // Upload and the record actions are dimmed while nothing is selected.
            if(cellFlags[3] == -1) {
                sprites[6].setDimmed(1);
                sprites[11].setDimmed(1);
                sprites[12].setDimmed(1);
                sprites[13].setDimmed(1);
            }else {
                sprites[6].setDimmed(0);
                sprites[11].setDimmed(0);
                sprites[12].setDimmed(0);
                sprites[13].setDimmed(0);
            }
            // The toggle for the side already shown is greyed; the other is white.
            if(recordSide == 1) {
                sprites[10].color = Color.rgb(255, 255, 255);
                sprites[10].setDimmed(0);
                sprites[9].color = Color.rgb(128, 128, 128);
                sprites[9].setDimmed(1);
            }
            if(recordSide == 0) {
                sprites[10].color = Color.rgb(128, 128, 128);
                sprites[10].setDimmed(1);
                sprites[9].color = Color.rgb(255, 255, 255);
                sprites[9].setDimmed(0);
            }
            for(int i = 0; i != listMenuIndices.length; ++i) {
                SpriteSlot button = sprites[listMenuIndices[i]];
                // A button with a colour filter never shows the pressed frame.
                if(button.colorFilter != null) {
                    button.srcY = button.height;
                }else if(i == cellFlags[1]) {
                    button.srcY = 0;
                }else {
                    button.srcY = button.height;
                }
            }
            if(decide) {
                // Back leaves for the search screen, screen 7, after the fade.
                if(cellFlags[1] == 0) {
                    gameState.playCancelSound();
                    flags[2] = 7;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[300] = 100;
                }
                // Upload builds the payload first. Search types TYPE_USER and above fetch the
                // entry's save data in CARD_SAVELOAD, while the others go straight to CARD_SEARCH.
                if(cellFlags[1] == 1 && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    buildUploadPayload();
                    if(flags[306] >= TYPE_USER) {
                        flags[300] = CARD_SAVELOAD;
                    }else {
                        flags[300] = CARD_SEARCH;
                    }
                }
                // Touch index 2 or 3 maps to sprite 9 or 10 (index + 7, matching
                // listMenuIndices[2] and [3]). Only the one of those two sprites without a colour
                // filter toggles, and recordSide flips between 0 and 1.
                if(cellFlags[3] != -1 && (cellFlags[1] == 2 || cellFlags[1] == 3) && flags[306] == TYPE_OWN && sprites[cellFlags[1] + 9-2].colorFilter == null) {
                    gameState.playDecideSound();
                    recordSide ^= 1;
                    cardEditor.setRecord(archive[cellFlags[3]], recordSide);
                }
                // Button 4 loads the selected record in mode 1, and step 70 waits until pollRecord
                // reports it done.
                if(cellFlags[1] == 4 && flags[306] == TYPE_OWN && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    cardEditor.mode = 1;
                    cardEditor.processCard(10, archive[cellFlags[3]]);
                    flags[300] = 70;
                }
                // Button 5 loads the record in mode 1 so that step 80 can read its lines for the
                // dialog.
                if(cellFlags[1] == 5 && flags[306] == TYPE_OWN && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    cardEditor.mode = 1;
                    cardEditor.processCard(10, archive[cellFlags[3]]);
                    flags[300] = 80;
                }
                // Button 6 fades first; step 110 waits for the fade, and step 111 loads the record
                // in mode 0.
                if(cellFlags[1] == 6 && flags[306] == TYPE_OWN && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[300] = 110;
                }
                // The stored button is cleared after every decision.
                cellFlags[1] = -1;
            }else {
                // Without a decision the list handles scrolling and taps, and an opened detail
                // view moves to CARD_DIALOG.
                updateCardList();
                if(cardEditor.pollDetailOpen() != 0) {
                    flags[300] = CARD_DIALOG;
                }
            }
        }
        if(state == CARD_DIALOG) {
            if(cardEditor.pollDetailClose() != 0) {
                flags[300] = CARD_MAIN;
            }
        }
        // Step 110 only waits for the fade to stop.
        if(state == 110) {
            if(renderer.fadeState == 0) {
                ++flags[300];
            }
        }
        if(state == 111) {
            cardEditor.mode = 0;
            int result = cardEditor.processCard(10, archive[cellFlags[3]]);
            // processCard returns 0 while it is working; returning here skips drawing for the
            // frame.
            if(result == 0) {
                return;
            }
            // Once the record is processed, the scene manager is reset and the screen fades back
            // to the list.
            sceneManager.reset(2);
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[300] = CARD_MAIN;
        }
        if(state == 70) {
            if(cardEditor.pollRecord() != 0) {
                flags[300] = CARD_MAIN;
            }
        }
        if(state == 80) {
            int lineCount = cardEditor.getLines(null);
            // getLines is called twice: with null it returns the line count, then it fills an
            // array of that size. Lines "A", "B", "C" give the caption "A\nB\nC"; a single line
            // "A" gives "A\n".
            String matchInfo[] = new String[lineCount];
            cardEditor.getLines(matchInfo);
            // The dialog title uses the selected entry's title.
            tempText = cardTitles[cellFlags[3]];
            dialogTitle = cardEditor.texts[19] + " " + tempText;
            caption = matchInfo[0] + "\n";
            for(int i = 1; i != lineCount; ++i) {
                caption = caption + matchInfo[i];
                if(i + 1 != lineCount) {
                    caption = caption + "\n";
                }
            }
            for(int i = 0; i != lineCount; ++i) {
                matchInfo[i] = null;
            }
            sceneManager.showTextDialog(dialogTitle, caption);
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_SAVELOAD) {
            SaveEntry entry = sceneManager.saveEntries[cellFlags[3]];
            // The fetch is polled each frame. -2 shows labels[99] and waits for the dialog in step
            // 61, -1 fails out through step 100, and 1 goes on to the upload.
            int result = sceneManager.requestSaveData(entry.fileId, 1);
            if(result == -2) {
                renderer.showMessage(null, labels[99]);
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                ++flags[300];
            }
            if(result == -1) {
                flags[305] = 1;
                flags[300] = 100;
            }
            if(result == 1) {
                flags[300] = CARD_SEARCH;
            }
        }
        if(state == CARD_SAVELOAD_RESULT) {
            if(renderer.dialogResult == 1) {
                flags[300] = CARD_MAIN;
            }
        }
        if(state == CARD_SEARCH) {
            cardEditor.mode = 0;
            // processCard is given the payload in mode 0 and returns 0 while working; returning
            // here skips drawing for the frame.
            int result = cardEditor.processCard(10, payloadBytes);
            if(result == 0) {
                return;
            }
            sceneManager.reset(2);
            // The result minus one is kept for the transfer, and the payload's first byte, the "0"
            // of its first line, becomes the result's digit: result 1 writes '1' (48 + 1).
            cellFlags[11] = result - 1;
            payloadBytes[0] = (byte)(result + 48);
            ++flags[300];
        }
        if(state == CARD_SEARCH_RESULT) {
            // The clock is refreshed so the upload name carries the current time.
            renderer.updateClock();
            SaveEntry entry = sceneManager.saveEntries[cellFlags[3]];
            int currentYear = renderer.clock.year;
            int currentMonth = renderer.clock.month;
            int currentDay = renderer.clock.day;
            int currentHour = renderer.clock.hour;
            int currentMinute = renderer.clock.minute;
            // The upload name is the four-digit year, month and day with slashes, the time, then
            // the entry name.
            String filename = String.format("%04d/%02d/%02d %02d:%02d %s", currentYear, currentMonth, currentDay, currentHour, currentMinute, entry.name);
            // The first call starts the upload with all fields; the next step polls with empty
            // arguments.
            sceneManager.uploadCard(cardIds[2], currentYear, currentMonth, currentDay, currentHour, currentMinute, filename, entry.fileId, cellFlags[11], new String(payloadBytes), 1);
            ++flags[300];
        }
        if(state == CARD_SEARCH_RESULT + 1) {
            int result = sceneManager.uploadCard(0, 0, 0, 0, 0, 0, null, null, 0, null, 1);
            if(result == -2) {
                renderer.showMessage(null, labels[99]);
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                ++flags[300];
            }
            if(result == -1) {
                flags[305] = 1;
                flags[300] = 100;
            }
            if(result == 1) {
                // A result index of 0 starts the transfer with 10, and any other index starts it
                // with 1.
                if(cellFlags[11] == 0) {
                    sceneManager.beginTransfer(-1, 10, 0, 0, -1);
                    flags[300] = CARD_NUM_CHECK;
                } else {
                    sceneManager.beginTransfer(-1, 1, 0, 0, -1);
                    flags[300] = CARD_NUM_CHECK;
                }
            }
        }
        // Step 43 waits for the upload error message to close.
        if(state == CARD_SEARCH_RESULT + 2 && renderer.dialogResult == 1) {
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_NUM_CHECK) {
            // The poll passes the stored result index. 0 keeps waiting, 61 moves to the follow-up
            // step, and -1 ends the transfer.
            int result = sceneManager.pollTransfer(cellFlags[11]);
            if(result == 0) {
                return;
            }
            if(result == 61) {
                ++flags[300];
            }
            if(result == -1) {
                // Own searches reload their list through step 90; others return to the list with a
                // fresh touch setup.
                if(flags[306] == TYPE_OWN) {
                    flags[300] = 90;
                }else {
                    resetCardSelection();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[300] = CARD_MAIN;
                }
            }
        }
        if(state == CARD_NUM_CHECK_RESULT) {
            int result = sceneManager.pollTransferFollowUp();
            if(result == 0) {
                return;
            }
            if(result == -1) {
                if(flags[306] == TYPE_OWN) {
                    flags[300] = 90;
                }else {
                    resetCardSelection();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[300] = CARD_MAIN;
                }
            }
        }
        if(state == 100) {
            // Leaving waits for the fade, then closes the editor, frees everything and resets the
            // editor offset.
            if(renderer.fadeState == 0) {
                cardEditor.close();
                releaseSprites();
                releaseCardList();
                flags[0] = flags[2];
                cardEditor.offsetY = 0;
                if(flags[305] != 0) {
                    gameState.nextScene = gameState.titleScene;
                }
            }
        }
        if(state == 90) {
            // The own list is requested again with the stored query; on success everything is
            // rebuilt from CARD_INIT, and on failure the screen exits with the error flag.
            int result = sceneManager.requestCardList(searchQuery, 0);
            if(result == 1) {
                cardEditor.close();
                releaseSprites();
                releaseCardList();
                flags[300] = CARD_INIT;
            }else if(result == -1 || result == -2) {
                flags[305] = 1;
                flags[300] = 100;
            }
        }
        // The upload button is drawn before the back button, and the rows and labels come before
        // the track and knob.
        if(sprites != null) {
            renderer.drawSprite(sprites[0]);
            renderer.drawSprite(sprites[1]);
            renderer.drawSprite(sprites[2]);
            renderer.drawSprite(sprites[3]);
            renderer.drawSprite(sprites[4]);
            renderer.drawSprite(sprites[6]);
            renderer.drawSprite(sprites[5]);
            drawLabels();
            drawCardList();
            renderer.drawSprite(sprites[7]);
            renderer.drawSprite(sprites[8]);
            // Only own searches draw the toggles and the record actions.
            if(flags[306] == TYPE_OWN) {
                renderer.drawSprite(sprites[9]);
                renderer.drawSprite(sprites[10]);
                renderer.drawSprite(sprites[11]);
                renderer.drawSprite(sprites[12]);
                renderer.drawSprite(sprites[13]);
            }
            cardEditor.draw();
        }
    }

    // Builds the newline-separated upload text and keeps its bytes in payloadBytes.
    public void buildUploadPayload() {
        // The payload is 14 newline-terminated lines: "0", the random line, accountKey,
        // lastSaveText, the selected entry's data, then nine lines of zeros, the third of which is
        // "0,0,0".
        tempText = String.format("%d\n", 0);
        // 64 non-negative random values, comma-separated on one line
        int tempKey[] = new int[64];
        for(int i = 0; i != 64; ++i) {
            // An unsigned shift by one clears the sign bit, so each value lies between 0 and
            // 2147483647.
            tempKey[i] = random.nextInt() >>> 1;
        }
        int i = 0;
        // Sixty-three values are each followed by a comma, and the sixty-fourth ends the line.
        for(; i != 63; ++i) {
            tempText += tempKey[i];
            tempText += ",";
        }
        tempText += tempKey[i];
        tempText += "\n";
        tempText += gameState.accountKey + "\n";
        tempText += lastSaveText;
        tempText += "\n";
        // The selected entry's data becomes the fifth line.
        SaveEntry entry = sceneManager.saveEntries[cellFlags[3]];
        tempText += entry.data;
        tempText += "\n";
        tempText += "0\n";
        tempText += "0\n";
        tempText += "0,0,0\n";
        tempText += "0\n";
        tempText += "0\n";
        tempText += "0\n";
        tempText += "0\n";
        tempText += "0\n";
        tempText += "0\n";
        // The bytes use the platform's default charset.
        payloadBytes = tempText.getBytes();
    }

	public void initialize()
	{
		// Allocates the 500 shared flags and loads the label table, then clears every list, bitmap
		// and sprite reference.
		random = new Random();
		// Initialize labels with strings separated by zeros.
		flags	= new int[500];
		labels	= new String[115];
		// Part 0 of the resource holds the labels as strings, each ended by a zero byte.
		renderer.loadResource(renderer.resourcePaths[1][186], 0, 1);
		int	pointCount	= 0;
		int	labelCount	= 0;
		// The temp buffer is as large as the whole resource, so any single string fits.
		byte[]	temp	= new byte[renderer.resourceSize];
		for (int i = 0; i < renderer.resourceSize; i++)
		{
			// The zero byte is copied too, so decodeText sees the string with its end mark.
			temp[pointCount++]	= renderer.resourceData[i];
			if (renderer.resourceData[i] == '\0')
			{
				renderer.decodeText(temp, 0);
				// At most 115 strings fit in labels.
				labels[labelCount++]	= renderer.decodedText;
				pointCount	= 0;
			}
		}
		// The renderer's copy is dropped after each part is read.
		renderer.resourceData	= null;
		// Part 1 is copied byte for byte into dataBytes.
		renderer.loadResource(renderer.resourcePaths[1][186], 1, 1);
		dataBytes	= new byte[renderer.resourceSize];
		for (int i = 0; i < renderer.resourceSize; i++) 
			dataBytes[i]	= renderer.resourceData[i];
		renderer.resourceData	= null;
		// Objects
		rowScrollBar	= null;
		rowViewCount		= 0;
		nameViews	= null;
		dateViews	= null;
		popupValues	= null;
		homeViews	= null;
		popupExtras	= null;
		rowClipStart	= null;
		rowClipEnd	= null;
		recordScrollBar		= null;
		rowCount		= 0;
		rowSprites	= null;
		listSprites	= null;
		extraSprites	= null;
		roundResultViews	= null;
		recordClipStart			= null;
		recordClipEnd				= null;
		menuButtonBitmaps			= null;
		menuButtonBitmapCount			= 0;
		menuButtons		= null;
		menuButtonCount			= 0;
		menuItems		= null;
		menuItemCount			= 0;
		choice			= 0;
		// The per-slot rule arrays start with three zeroed entries.
		clearedFlags	= new int[3];
		cardIndices		= new int[3];
		slotExtras		= new int[3];
		mode		= 0;
		maxLevel	= 1;
		cardNames	= null;
		cardIds		= null;
		startMonths	= null;
		startDays	= null;
		startHours		= null;
		startMinutes	= null;
		captions	= null;
		matchCount		= 0;
		columns		= 0;
		cardTitles	= null;
		years		= null;
		months	= null;
		days		= null;
		hours		= null;
		minutes	= null;
		resultKinds	= null;
		playerNames = null;
		playerKanas = null;
		frameOffsets	= null;
		frameIds	= null;
		archive = null;
		counts	= null;
		frameTitles = null;
		awayTeams = null;
		tabIndex	= 0;
		groupSizes	= null;
		groupNames		= null;
		descriptions	= null;
		groupDetails		= null;
		modeBitmaps			= null;
		modeBitmapCount			= 0;
		modeSprites		= null;
		modeSpriteCount			= 0;
		cursorBitmaps			= null;
		cursorBitmapCount			= 0;
		cursorSprites	= null;
		cursorSpriteCount			= 0;
		overlaySprites			= null;
		overlaySpriteCount			= 0;
		menuBitmaps			= null;
		menuBitmapCount			= 0;
		menuSprites			= null;
		menuSpriteCount			= 0;
		labelSprites			= null;
		this.labelCount			= 0;
		subBitmaps			= null;
		subBitmapCount			= 0;
		scrollSprites			= null;
		scrollSpriteCount			= 0;
		// clearBitmaps and clearFields finish the reset of the option, difficulty and shared
		// sprite state.
		clearBitmaps();
		clearFields();
	}

	public void showGuidePage(int index)
	{
		// The per-slot arrays are created on the first call and kept for all three slots.
		if (cardNames == null)
		{
			cardNames	= new String[3];
			captions	= new String[3];
			cardIds	= new int[3];
			startMonths	= new int[3];
			startDays	= new int[3];
			startHours	= new int[3];
			startMinutes	= new int[3];
			cardIndices	= new int[3];
			slotExtras	= new int[3];
			clearedFlags	= new int[3];
		}
		// The slot's entries are reset to empty text and zeros until pollGuide fills them.
		cardNames[index]	= null;
		captions[index]	= null;
		cardNames[index]	= "";
		captions[index]	= "";
		cardIds[index]		= 0;
		startMonths[index]		= 0;
		startDays[index]	= 0;
		startHours[index]		= 0;
		startMinutes[index]	= 0;
		cardIndices[index]	= 0;
		slotExtras[index]		= 0;
		// pollGuide polls the slot stored here.
		currentSlot	= index;
		// The fetch result is ignored here; pollGuide reads it.
		sceneManager.fetchSaveData(index, 0);
	}

	/**
	 * Binds match rowIndex to the text sprites of shared list slot containerIndex, with the same
	 * formats as the record list header.
	 */
	public void bindRow(int containerIndex, int rowIndex)
	{
		// Store reference to avoid excessive array subscripting.
		SpriteSlot	nameLabel	= dateViews[containerIndex];
		SpriteSlot	dateLabel	= popupValues[containerIndex];
		SpriteSlot	resultLabel	= homeViews[containerIndex];

		tempText	= String.format("%s",   cardTitles[rowIndex]);
		nameLabel.setText(tempText);
		tempText			=
			String.format("%d/%02d/%02d %02d:%02d",
					years[rowIndex],
					months[rowIndex],
					days[rowIndex],
					hours[rowIndex],
					minutes[rowIndex]
				);
		dateLabel.setText(tempText);
		// The match result picks both the label and its colour.
		int	resultIndex			= resultKinds[rowIndex];
		// The label set and its colors depend on the display mode.
		if (modeSlot == 0)
		{
			// Mode 0: result 2, for example, shows labels[19] in rgb(248, 128, 64); results above
			// 3 keep the colour the slot had before.
			tempText		= String.format("%s",   labels[17 + resultIndex]);
			resultLabel.setText(tempText);
			if (resultIndex == 0)
				resultLabel.color	= Color.rgb(248, 248, 248);
			if (resultIndex == 1)
				resultLabel.color	= Color.rgb(128, 248, 128);
			if (resultIndex == 2)
				resultLabel.color	= Color.rgb(248, 128, 64);
			if (resultIndex == 3)
				resultLabel.color	= Color.rgb(128, 248, 248);
		}
		else
		{
			// Other modes use labels[2 + k], with colour groups 1 to 3, 4 to 6 and 7 up.
			tempText		= String.format("%s",   labels[2 + resultIndex]);
			resultLabel.setText(tempText);
			if (resultIndex == 0)
				resultLabel.color	= Color.rgb(248, 248, 248);
			if (resultIndex >= 1 && resultIndex <= 3)
				resultLabel.color	= Color.rgb(128, 248, 128);
			if (resultIndex >= 4 && resultIndex <= 6)
				resultLabel.color	= Color.rgb(128, 248, 248);
			if (resultIndex >= 7)
				resultLabel.color	= Color.rgb(248, 128, 64);
		}
	}

	public void clearBitmaps()
	{
		// Only the references and counts are cleared; the release methods are the ones that return
		// bitmaps to the renderer.
		optionBitmaps	= null;
		optionBitmapCount	= 0;
		optionSprites	= null;
		optionSpriteCount	= 0;
		difficultyBitmaps	= null;
		difficultyBitmapCount	= 0;
		difficultySprites	= null;
		difficultySpriteCount	= 0;
	}

	public void setCurrentSlot(int index)
	{
		// The slot is stored first, so loadRanking filters on it when the fetch completes.
		currentSlot	= index;
		sceneManager.fetchRanking(0);
	}

	/**
	 * Binds record teamIndex of the match in currentIndex to record row rowIndex.
	 */
	public void setRow(int rowIndex, int teamIndex)
	{
		SpriteSlot	nameLabel	= listSprites[rowIndex];
		SpriteSlot	dateLabel	= extraSprites[rowIndex];
		SpriteSlot	resultLabel	= roundResultViews[rowIndex];

		if (modeSlot == 0)
		{
			// Mode 0 numbers every record from 1: record 0 shows labels[12], then 1, then
			// labels[13].
			tempText	= String.format("%s%d%s", labels[12], teamIndex + 1, labels[13]);
			nameLabel.setText(tempText);
			tempText	= String.format("%s VS %s", frameTitles[currentIndex][teamIndex], awayTeams[currentIndex][teamIndex]);
			dateLabel.setText(tempText);

			// The result label is labels[17 + code], and codes 1 to 3 get the colours picked by
			// code - 1.
			int	resultIndex	= frameIds[currentIndex][teamIndex];
			tempText	= String.format("%s", labels[17 + resultIndex]);
			resultLabel.setText(tempText);
			resultIndex--;
			if (resultIndex == 0)
				resultLabel.color	= Color.rgb(128, 248, 128);
			if (resultIndex == 1)
				resultLabel.color	= Color.rgb(248, 128, 64);
			if (resultIndex == 2)
				resultLabel.color	= Color.rgb(128, 248, 248);
		}
		else
		{
			// In other modes records 0 to 6 use bitmap 10 for their row and the rest bitmap 3.
			SpriteSlot	row	= rowSprites[rowIndex];
			if (teamIndex >= 0 && teamIndex <= 6)
				row.image	= menuBitmaps[10];
			else
				row.image	= menuBitmaps[3];

			tempText	= null;
			// Records 0 to 6 show labels[42] to labels[48], and record columns - 1 shows
			// labels[49] unless it is 7. All others are numbered from 8 onward as 1, 2 and so on,
			// so record 8 shows labels[12], 2, labels[13].
			if (teamIndex <= 6)
				tempText	= String.format("%s", labels[42 + teamIndex]);
			else if (teamIndex == (columns-1) && teamIndex != 7)
				tempText	= String.format("%s", labels[49]);
			else
				tempText	= String.format("%s%d%s", labels[12], teamIndex - 7 + 1, labels[13]);
			nameLabel.setText(tempText);
			// The second column joins the two stored record texts with " VS ".
			tempText	= String.format("%s VS %s", frameTitles[currentIndex][teamIndex], awayTeams[currentIndex][teamIndex]);
			dateLabel.setText(tempText);

			// The result is shown only when one is recorded.
			if (counts[currentIndex][teamIndex] != 0)
			{
				int	resultIndex	= frameIds[currentIndex][teamIndex];
				tempText	= String.format("%s", labels[17 + resultIndex]);
				resultLabel.setText(tempText);
				resultIndex--;
				// Rows are reused, so alpha is set back to 1.0 here after an earlier binding may
				// have set it to 0.0.
				resultLabel.alpha	= 1.0;
				if (resultIndex == 0)
					resultLabel.color	= Color.rgb(128, 248, 128);
				if (resultIndex == 1)
					resultLabel.color	= Color.rgb(248, 128, 64);
				if (resultIndex == 2)
					resultLabel.color	= Color.rgb(128, 248, 248);
			}
			else
				resultLabel.alpha	= 0.0;
		}
	}

	public void clearFields()
	{
		// Resets the state shared by the title, card and phase screens, and the ranking and status
		// state.
		bitmaps	= null;
		bitmapCount	= 0;
		sprites	= null;
		spriteCount	= 0;
		statLabels	= null;
		statLabelCount	= 0;

		currentSlot	= 0;
		textBytes			= null;
		rankingCount	= 0;

		rankingNames	= null;
		rankingWinCounts		= null;
		rankingDraws		= null;
		rankingLosses		= null;
		rankingGames		= null;

		statusBitmaps			= null;
		statusBitmapCount			= 0;
		statusSprites			= null;
		statusSpriteCount			= 0;

		searchQuery	= null;
		rankingTitle	= null;
		summaryText	= null;
		noteText	= null;

		// cellValues is recreated with 160 entries, so refreshLabels and the detail view can index
		// it before any header is parsed.
		cellValues		= new int[160];
		payloadBytes		= null;
		// cellFlags is dropped, so each screen must allocate it before its first use.
		cellFlags		= null;

		userIdInput	= null;
		nameInput	= null;
		levelInput	= null;

		cardViews		= null;
		lastSaveText	= null;
	}

	// Clear.
	public void clearSlot(int index)
	{
		// Drops every per-match array, so they stay null until loadMatchList succeeds for the new
		// fetch.
		if (cardTitles != null)
		{
			cardTitles		= null;
			years		= null;
			months	= null;
			days			= null;
			hours			= null;
			minutes			= null;
			resultKinds		= null;
			playerNames	= null;
			playerKanas		= null;
			frameOffsets		= null;
			frameIds 		= null;
			counts			= null;
			frameTitles		= null;
			awayTeams		= null;
		}

		// The slot is stored for the poll, and fetchMatches starts the request.
		currentSlot	= index;
		sceneManager.fetchMatches(index, 0,0);
	}

	public void fillRow(int rowIndex, int teamIndex)
	{
		// Store reference to avoid excessive array subscripting.
		SpriteSlot	nameLabel	= dateViews[rowIndex];
		SpriteSlot	dateLabel	= popupValues[rowIndex];
		SpriteSlot	resultLabel	= homeViews[rowIndex];
		SpriteSlot	extraLabel	= popupExtras[rowIndex];

		tempText	= String.format("%s",   groupNames[tabIndex][teamIndex]);
		// The name and the description go to the first two text sprites.
		nameLabel.setText(tempText);
		tempText	= String.format("%s",   descriptions[tabIndex][teamIndex]);
		dateLabel.setText(tempText);
		// Split the detail text; the first two parts fill the last two labels.
		int[]	partCount	= new int[1];
		// The detail text must split into at least two parts. Both labels are set before the parts
		// are released with the count returned in partCount.
		String[]	parts	= renderer.split(groupDetails[tabIndex][teamIndex], 47, partCount);
		tempText	= String.format("%s",   parts[0]);
		resultLabel.setText(tempText);
		tempText	= String.format("%s",   parts[1]);
		extraLabel.setText(tempText);
		renderer.releaseParts(parts, partCount[0]);
	}

	public void releaseGroups()
	{
		// Release all team information.
		if (cardViews != null)
		{
			// All 40 entries are dropped before the array itself.
			for (int i = 0; i != 40; i++)
				cardViews[i]	= null;
			cardViews		= null;
		}
	}

	public void initRound(int index)
	{
		// Any previous group arrays are dropped.
		if (groupSizes != null)
		{
			groupSizes			= null;
			groupNames		= null;
			descriptions	= null;
			groupDetails	= null;
		}
		// A fresh groupSizes of three zeros lets buildRecordList run even before a table has
		// loaded.
		groupSizes			= new int[3];
		currentSlot	= index;
		// fetchGroups starts the request that loadGroupTable polls with the slot stored here.
		sceneManager.fetchGroups(index, 0);
	}

	/**
	 * Binds ranking record statIndex to status row rowIndex; only the first and the fifth text
	 * sprites get text.
	 */
	public void bindStatRow(int rowIndex, int statIndex)
	{
		SpriteSlot	nameLabel	= dateViews[rowIndex];
		SpriteSlot	dateLabel	= popupValues[rowIndex];
		SpriteSlot	resultLabel	= homeViews[rowIndex];
		SpriteSlot	extraLabel	= popupExtras[rowIndex];

		nameLabel.setText(String.format("%s",   rankingNames[statIndex]));
		// Wins, draws and losses are padded to eight places, followed by wins per game in
		// hundredths: 3 wins in 4 games gives 75, shown as "0.75", and 0 games shows "0.00".
		extraLabel.setText(
			String.format("%8d %8d %8d   %d.%02d",
					rankingWinCounts[statIndex],
					rankingDraws[statIndex],
					rankingLosses[statIndex],
					(rankingGames[statIndex] > 0)
						? (((rankingWinCounts[statIndex] * 100) / rankingGames[statIndex]) / 100)
						: 0,
					(rankingGames[statIndex] > 0)
						? (((rankingWinCounts[statIndex] * 100) / rankingGames[statIndex]) % 100)
						: 0
				));
	}

	public void releaseViews()
	{
		// Release.
		for (int i = 0; i != rowViewCount; i++)
		{
			if (dateViews != null)
				dateViews[i]			= null;
			if (popupValues != null)
				popupValues[i]			= null;
			if (homeViews != null)
				homeViews[i]			= null;
			if (nameViews != null)
				nameViews[i]			= null;
		}
		dateViews	= null;
		popupValues	= null;
		homeViews	= null;
		nameViews	= null;
		rowViewCount	= 0;
		// Bit 0x80 of renderer.flags is set every time the views are released.
		renderer.flags |= 0x80;
	}

	public void showModeTitle(int index)
	{
		// Fills menu row 0 from slot index.
		setSlotTexts(index, 0);
	}

	public void copyDetail(int rowIndex, int index)
	{
		// Matches beyond the list's count are skipped, which leaves that entry null.
		if (index < sceneManager.matchCount)
		{
			DataRecord			sourceCard	= sceneManager.matches[index];
			// Store team information.
			DataRecord			card			=
				new DataRecord(
					sourceCard.name,
					sourceCard.year,
					sourceCard.month,
					sourceCard.day,
					sourceCard.hour,
					sourceCard.minute,
					sourceCard.cost
				);
			cardViews[rowIndex]			= card;
			int			count = sourceCard.level;
			card.setLevel(count);
			card.parts	= new ItemRecord[count];
			// Each part is copied by its four values, with an empty text.
			for (int i = 0; i != count; i++)
			{
				ItemRecord	part	= sourceCard.parts[i];
				card.parts[i]			=
					new ItemRecord(
						part.getItemCode(),
						part.getLevel(),
						part.getScore(),
						part.getCount(),
						""
					);
			}
		}
	}

	public void clearData()
	{
		// Nothing is cleared unless the per-slot arrays exist, and showGuidePage is what creates
		// them.
		if (cardNames != null)
		{
			cardNames			= null;
			cardIds			= null;
			startMonths			= null;
			startDays			= null;
			startHours			= null;
			startMinutes		= null;
			captions			= null;
			cardTitles		= null;
			years		= null;
			months	= null;
			days		= null;
			hours		= null;
			minutes	= null;
			resultKinds		= null;
			playerNames	= null;
			playerKanas		= null;
			frameOffsets		= null;
			frameIds 		= null;
			archive = null;
			counts			= null;
			frameTitles		= null;
			awayTeams		= null;
			groupSizes		= null;
			groupNames		= null;
			descriptions	= null;
			groupDetails	= null;
		}
	}

	public void enterMenu(int selected)
	{
		// loadCommon must have built menuButtons; button 1 starts hidden there.
		menuButtons[selected].alpha	= 1.0;
	}

	public int pollGuide()
	{
		// The same call that started the fetch polls it; 1 means done, -1 an error, and other
		// values mean it is still running.
		int errorCode	= sceneManager.fetchSaveData(currentSlot, 0);
		if (errorCode == 1)
		{
			// Only the first save record of the slot is copied. The per-slot arrays must already
			// exist through showGuidePage.
			if (sceneManager.saveCounts[currentSlot] != 0)
			{
				// The per-slot fields are copied from the first record.
				SaveRecord	data	= sceneManager.saves[currentSlot][0];
				cardNames[currentSlot]	= data.name;
				captions[currentSlot]	= data.caption;
				cardIds[currentSlot]		= data.cardId;
				startMonths[currentSlot]	= data.month;
				startDays[currentSlot]	= data.day;
				startHours[currentSlot]		= data.hour;
				startMinutes[currentSlot]= data.minute;
				cardIndices[currentSlot]	= data.levelRule;

				slotExtras[currentSlot]		= data.limitRule;

				// A nonzero text check marks the slot cleared; otherwise the slot entry is handed
				// to clearFlagBits.
				if (renderer.checkText(data.saveText) != 0)
				{
					// The cleared flag is only ever set here, never reset.
					clearedFlags[currentSlot]	= 1;
				}
				else
					clearFlagBits(currentSlot);

				// Slot 2's save text is kept for refreshLabels and the upload.
				if (currentSlot == 2)
					lastSaveText	= data.saveText;
			}
		}
		return errorCode;
	}

	public int loadRanking()
	{
		// fetchRanking(0) polls the request started by setCurrentSlot.
		int errorCode	= sceneManager.fetchRanking(0);
		if (errorCode == 1)
		{
			if (currentSlot == 2)
			{
				// Two passes over the ranks: the first counts the records of slot 2, the second
				// copies them in their original order, so 5 ranks with 2 in slot 2 give
				// rankingCount 2.
				rankingCount	= 0;
				// Count the number.
				for (int i = 0; i < sceneManager.rankCount; i++)
				{
					if (sceneManager.ranks[i].slot == currentSlot)
						rankingCount++;
				}
				// Getting ready to create an array and get it.
				rankingNames		= new String[rankingCount];
				rankingWinCounts			= new int[rankingCount];
				rankingDraws			= new int[rankingCount];
				rankingLosses			= new int[rankingCount];
				rankingGames			= new int[rankingCount];
				int		index	= 0;
				for (int i = 0; i < sceneManager.rankCount; i++)
				{
					if (sceneManager.ranks[i].slot == currentSlot)
					{
						rankingNames[index]		= sceneManager.ranks[i].name;
						rankingWinCounts[index]		= sceneManager.ranks[i].wins;
						rankingDraws[index]		= sceneManager.ranks[i].draws;
						rankingLosses[index]	= sceneManager.ranks[i].losses;
						rankingGames[index]		= sceneManager.ranks[i].games;
						index++;
					}
				}
			}
			else
			{
				// Slots other than 2 keep only the first matching record in the five totals.
				for (int i = 0; i < sceneManager.rankCount; i++)
				{
					if (sceneManager.ranks[i].slot == currentSlot)
					{
						RankRecord	data	= sceneManager.ranks[i];
						gameCount		= data.games;
						winCount		= data.wins;
						drawCount		= data.draws;
						lossCount		= data.losses;
						rankScore		= data.score;
						break;
					}
				}
			}
		}
		else if (errorCode == -2)
		{
			// -2 is treated as an empty result: every total and rankingCount becomes 0, and 1 is
			// returned so callers carry on.
			gameCount	= 0;
			winCount	= 0;
			drawCount	= 0;
			lossCount	= 0;
			rankScore	= 0;

			rankingCount	= 0;

			errorCode	= 1;
		}
		return errorCode;
	}

	public int loadMatchList()
	{
		// Polls the fetch started by clearSlot for currentSlot.
		int	errorCode	= sceneManager.fetchMatches(currentSlot, 0,0);
		if (errorCode == 1)
		{
			matchCount		= sceneManager.matchCount;
			// Up to 40 records per match are kept.
			columns	= 40;
			cardTitles			= new String[matchCount];
			years		= new int[matchCount];
			months	= new int[matchCount];
			days		= new int[matchCount];
			hours		= new int[matchCount];
			minutes	= new int[matchCount];
			resultKinds		= new int[matchCount];
			// Every per-record array is matchCount by 40.
			playerNames	= new String[matchCount][columns];
			playerKanas		= new String[matchCount][columns];
			frameOffsets		= new int[matchCount][columns];
			frameIds 		= new int[matchCount][columns];
			// counts is left at zero here, so setRow leaves the result hidden for these
			// columns.
			counts			= new int[matchCount][columns];
			frameTitles		= new String[matchCount][columns];
			awayTeams		= new String[matchCount][columns];
			for (int i = 0; i != matchCount; i++)
			{
				DataRecord	card		= sceneManager.matches[i];
				cardTitles[i]			= card.name;
				years[i]		= card.year;
				months[i]		= card.month;
				days[i]		= card.day;
				hours[i]		= card.hour;
				minutes[i]	= card.minute;
				// Slots 0 and 2 shift the cost by one, so a cost of -1 becomes 0.
				if (currentSlot == 0 || currentSlot == 2)
				{
					resultKinds[i]		= card.cost + 1;		// Result.
				}
				else
				{
					resultKinds[i]		= card.cost;				// Result.
					if (resultKinds[i] < 0) resultKinds[i] = 0;
				}
				if (card.index != 0)
				{
					// At most 40 records are copied, so a match with 45 keeps the first 40.
					int		count	= (card.index > columns) ? columns : card.index;
					for (int k = 0; k != count; k++)
					{
						playerNames[i][k]	= card.labels[k];
						playerKanas[i][k]		= card.tags[k];
						frameOffsets[i][k]		= card.keys[k];
						// Every copied record starts with result code 0.
						frameIds[i][k]		= 0;
					}
				}
			}
		}
		return errorCode;
	}

	public int loadGroupTable()
	{
		// Polls the fetch started by initRound.
		int	errorCode	= sceneManager.fetchGroups(currentSlot, 0);
		if (errorCode == 1)
		{
			// Each choice takes four fields, so 410 fields give 102 choices, which is then capped
			// at 100.
			groupSizes[0]	= (sceneManager.firstGroupSize / 4) ;
			groupSizes[1]	= (sceneManager.secondGroupSize / 4);
			groupSizes[2]	= (sceneManager.thirdGroupSize / 4);
			if (groupSizes[0] >= 100) groupSizes[0] = 100;
			if (groupSizes[1] >= 100) groupSizes[1] = 100;
			if (groupSizes[2] >= 100) groupSizes[2] = 100;
			groupNames		= new String[3][100];
			descriptions	= new String[3][100];
			groupDetails		= new String[3][100];
			// Each group's names, descriptions and details are copied from its field list.
			setChoices(0, sceneManager.firstGroupData);
			setChoices(1, sceneManager.secondGroupData);
			setChoices(2, sceneManager.thirdGroupData);
		}
		return errorCode;
	}

	public int loadText()
	{
		// Polls the request started by storeText.
		int	errorCode	= sceneManager.fetchText(0, 0);
		if (errorCode == 1)
		{
			// Carriage returns are removed before the text is copied.
			sceneManager.responseText	= sceneManager.responseText.replace("\r", "");
			byte[]	text	= sceneManager.responseText.getBytes();		// Convert to bytes.
			int	n	= text.length;
			// The response is copied into the buffer given to storeText, which must be at least as
			// long as the response; bytes after it keep their old values.
			for (int i = 0; i != n; i++)
				textBytes[i]	= text[i];
		}
		return errorCode;
	}

	public int runSync()
	{
		// Polls the save request that submitSave started; runNameEntry reads 1, -1 and -2 from it.
		return	sceneManager.requestSave(0, 0, 0,0, null, 0);
	}

    /**
     * Runs the name entry state machine.
     * 
     * Returns 0 while it is running, 1 once the entry has been registered,
     * -1 after an error message was closed and -2 when the sync step
     * returned -1.
     */
    public int runNameEntry() {
        int state;

        state = flags[4];

        int[] record;
        int mn, mx;

        // The editor's selected index counts from 1, so the record is row selectedIndex - 1 of
        // cardData.
        record = cardEditor.cardData[cardEditor.selectedIndex - 1];

        // 0: Level check
        if (state == 0x00) {
            // Step 0 moves to step 1 unless the level check fails.
            flags[4] = 0x01;

            // Level
            mx = cardIndices[modeSlot];
            // The level rule sets the bounds. 0 gives an upper bound of 470, a negative rule its
            // magnitude as upper bound, and a positive rule a lower bound with an upper bound of
            // 9999. So a rule of -300 rejects a record[148] of 350.
            if (mx == 0) {
                mn = 470;
                mx = 0;
            } else if (mx < 0) {
                mn = -mx;
                mx = 0;
            } else
                mn = 9999;

            if (record[148] > mn) {
                flags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s%d%s", labels[0x24], labels[0x20], mn, labels[0x1f]);
            }
            // A record below the lower bound shows labels[37] and labels[33] with the bound.
            if (record[148] < mx) {
                flags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s%d%s", labels[0x25], labels[0x21], mx, labels[0x1f]);
            }
        }

        // 1: Limit check
        if (state == 0x01) {
            // Step 1 moves to the save step unless the limit check fails.
            flags[4] = 0x32;

            // The limit rule is checked against the fixed number 10. A rule of -8 fails, since 10
            // > 8, and a rule of 12 fails, since 10 < 12. A rule of 0 passes.
            mx = slotExtras[modeSlot];
            if (mx != 0) {
                if (mx < 0)
                    mn = -mx;
                else
                    mn = 9999;

                if (10 > mn) {
                    flags[4] = 0x0a;
                    dialogTitle = null;
                    caption = String.format("%s\n%s%d%s", labels[0x26], labels[0x22], mn, labels[0x1f]);
                }

                if (10 < mx) {
                    flags[4] = 0x0a;
                    dialogTitle = null;
                    caption = String.format("%s\n%s%d%s", labels[0x27], labels[0x23], mx, labels[0x1f]);
                }
            }
        }

        // A failure message is shown once, and step 0x0b waits for it to close.
        if (state == 0x0a) {
            // Display message
            renderer.showMessage(dialogTitle, caption);

            flags[4] = 0x0b;
        }

        // Closing the failure message resets the machine and returns -1.
        if (state == 0x0b && renderer.dialogResult == 0x01) {
            flags[4] = 0;
            return -1;
        }

        if (state == 0x32) {
            // Saving...
            renderer.showLoading(renderer.strings[0x36], 0.0f, 0.0f, true);

            // + level, + 1 loaded
            if (modeSlot == 0)
                mx = maxLevel;
            else
                mx = 1;

            // Date parts
            int[] len;
            String texts[];

            len = new int[1];
            // The date is split at '-' (45). Its three parts are stored as codes in record fields
            // 110 to 112, so at least three entries are read.
            texts = renderer.split(sceneManager.dateText, 45, len);
            int year = renderer.parseInt(texts[0]);
            int month = renderer.parseInt(texts[1]);
            int day = renderer.parseInt(texts[2]);
            // The date parts go into fields 110 to 112, which submitSave writes as header fields
            // 113 to 115.
            record[110] = year;
            record[111] = month;
            record[112] = day;

            // The first text field is the literal "kan name", and the second is the selected
            // card's name.
            submitSave(modeSlot, cardIds[modeSlot], mx, record, "kan name", cardEditor.names[cardEditor.selectedIndex - 1]);

            // Pairs with split above and uses the same count.
            renderer.releaseParts(texts, len[0]);

            // The next step polls the save.
            flags[4] = 0x33;
        }

        if (state == 0x33) {
            // Run the sync step
            state = runSync();

            // -1 ends the entry at once and returns -2, which makes callers exit to the title
            // scene.
            if (state == -1) {
                renderer.hideLoading();
                flags[4] = 0;
                return -2;
            }

            // Exit after completion
            if (state == 1) {
                // Success hides the loading indicator and marks the slot cleared in the next step.
                renderer.hideLoading();
                flags[4] = 0x3c;
            }

            // Error
            if (state == -2) {
                // -2 shows the error message and ends with -1 once it closes.
                flags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s", labels[0x57], labels[0x58]);
            }
        }

        if (state == 0x3c) {
            // Title cleared
            dialogTitle = null;
            // The slot is marked cleared. Other occupied cards lose the slot's bit, and this
            // record gains it.
            clearedFlags[modeSlot] = 1;
            clearSelectedFlags();

            if (modeSlot == 0)
                record[143] |= 0x08;
            if (modeSlot == 1)
                record[143] |= 0x10;
            if (modeSlot == 2)
                record[143] |= 0x20;

            // commit stores the changed record through the editor.
            cardEditor.commit();

            // Display message
            if (modeSlot == 0) {
                // With the max level
                caption = String.format("%s%s\n%d%s%s", cardNames[modeSlot], labels[0x0f], maxLevel, labels[0x0e], labels[0x28]);
            } else {
                // Other slots show the message without the level.
                caption = String.format("%s%s\n%s", cardNames[modeSlot], labels[0x0f], labels[0x28]);
            }

            renderer.showMessage(dialogTitle, caption);

            flags[4] = 0x3d;
        }

        // Closing the success message resets the machine and returns 1.
        if (state == 0x3d && renderer.dialogResult == 0x01) {
            flags[4] = 0;
            return 1;
        }

        return 0;
    }

    /** Load the menu screen resources. */
    public void loadCommon() {
        // Builds two buttons from one bitmap and 18 text items placed relative to them; button 1
        // starts hidden until enterMenu shows it.
        int n;

        // Bitmaps
        int bitmapIds[] = menuButtonBitmapIds;

        menuButtonBitmapCount = 1;
        menuButtonBitmaps = new Bitmap[menuButtonBitmapCount];

        for (n = 0; n != menuButtonBitmapCount; ++n)
            renderer.loadBitmap(menuButtonBitmaps, n, bitmapIds[n], 1);

        // Buttons
        int buttonRects[][] = menuButtonRects;
        SpriteSlot s;
        int rect[];
        int cx, cy, srcX, srcY, drawWidth, drawHeight, width, height, bitmapIndex, pressed, hidden;

        // Two buttons, one per menuButtonRects row.
        menuButtonCount = 2;
        menuButtons = new SpriteSlot[menuButtonCount];

        for (n = 0; n != menuButtonCount; ++n) {
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            srcX = rect[2];
            srcY = rect[3];
            width = rect[4];
            height = rect[5];
            drawWidth = rect[6];
            drawHeight = rect[7];
            bitmapIndex = rect[8];
            pressed = rect[9];
            hidden = rect[10];

            // default
            menuButtons[n] = s = new SpriteSlot(menuButtonBitmaps[bitmapIndex], cx, cy, srcX, srcY, width, height, 1, 0);

            // partial window
            if (drawWidth != 0) {
                s.drawWidth = drawWidth;
                s.drawHeight = drawHeight;
                s.drawMode = 4;
            }

            // The pressed flag starts the button on its lower frame.
            if (pressed != 0)
                s.srcY = s.height;

            // Row 1 has its hidden flag set, so button 1 starts invisible.
            if (hidden != 0)
                s.alpha = 0;
        }

        // Items
        final int ROWS = 2, COLS = 9, ROWCOLS = 9;
        int itemRects[][] = menuItemRects;
        int offsetX, offsetY, textColor, font, align;

        // Two rows of nine items each, 18 in all.
        menuItemCount = ROWS * ROWCOLS;
        menuItems = new SpriteSlot[menuItemCount];

        for (n = 0; n != menuItems.length; ++n) {
            // Item n belongs to button n / 9 and uses rect n % 9, so item 12 sits at 432 + 300, 96
            // + 366, which is 732, 462.
            s = menuButtons[n / COLS];
            rect = itemRects[n % COLS];

            // Offset from the button
            offsetX = rect[0];
            offsetY = rect[1];
            // The item rects hold the font before the colour.
            font = rect[2];
            textColor = rect[3];
            align = rect[4];

            cx = offsetX + s.x;
            cy = offsetY + s.y;

            menuItems[n] = s = new SpriteSlot(null, cx, cy, textColor, font);
            s.layer = 1;
            s.alpha = 1;
            s.align = align;

            // Last item of each column gets its label
            if (n % COLS == COLS - 1) {
                tempText = String.format("%s", labels[21]);
                s.setText(tempText);
            }
        }
    }

    /** Release the menu screen resources. */
    public void releaseCommon() {
        // Returns the bitmap and drops the buttons and items; each part is checked for null first.
        int n;

        // Bitmaps
        if (menuButtonBitmaps != null) {
            for (n = 0; n != menuButtonBitmapCount; ++n) {
                if (menuButtonBitmaps[n] != null) {
                    renderer.releaseBitmap(menuButtonBitmaps, n);
                }
            }
            menuButtonBitmaps = null;
        }

        // Buttons
        if (menuButtons != null) {
            for (n = 0; n != menuButtonCount; ++n) {
                if (menuButtons[n] != null)
                    menuButtons[n] = null;
            }
            menuButtons = null;
        }

        // Items
        if (menuItems != null) {
            for (n = 0; n != menuItemCount; ++n) {
                if (menuItems[n] != null)
                    menuItems[n] = null;
            }
            menuItems = null;
        }
    }

    /** Draw the menu screen. */
    public void drawCommon() {
        SpriteSlot s;

        // Buttons and items
        if (menuButtons != null) {
            // Buttons
            for (int i = 0; i != menuButtonCount; ++i) {
                s = menuButtons[i];

                // Hidden buttons are skipped.
                if (s != null && s.alpha != 0) {
                    renderer.drawSprite(s);
                }
            }

            // Items
            for (int i = 0; i != menuItemCount; ++i) {
                s = menuItems[i];

                // Items without text are never drawn, so an unfilled row stays blank.
                if (s != null && s.alpha != 0 && s.text != null) {
                    // Mode bit 1 shows only the last item of each column, otherwise all but it
                    if ((mode & 1) != 0) {
                        if ((i % 9) != 8)
                            continue;
                    } else {
                        if ((i % 9) == 8)
                            continue;
                    }

                    renderer.drawSprite(s);
                }
            }
        }
    }

    /**
     * Runs the results state machine.
     * 
     * Returns 0 while the result view is shown, and 1 once it has been
     * closed and released.
     */
    public int runResults() {
        int state;

        // Results view on flags[109]. Step 0 builds it, step 20 waits for the close button, and
        // step 10 releases it and returns 1.
        state = flags[109];

        // 0: Start
        if (state == 0x00) {
            // Create view
            buildResultView();

            // The view is drawn in the same frame it is built.
            flags[109] = 20;
        }

        // Screen update
        if (state == 20) {
            // Check input
            checkDialogTouch();
        }

        if (state == 10) {
            // Release view
            releaseResultView();

            // The step is reset, so the next call builds the view again.
            flags[109] = 0;
            return 1;
        }

        // Draw view
        drawResultView();

        return 0;
    }

    /** Build the result view. */
    public void buildResultView() {
        int n;

        // 0: Background
        overlayBackground = new SpriteSlot(0, 0, 0, 0, 1080, 720, 0, 2, Color.argb(192, 1, 1, 1));
        overlayBackground.alpha = 1;
        overlayBackground.layer = 3;

        // These two sprites bracket the caption lines when they scroll.
        textClipStart = new SpriteSlot(0, 0, 0, 0, 3, 8);
        textClipEnd = new SpriteSlot(0, 0, 0, 0, 3, 9);

        // Bitmap
        int bitmapIds[] = dialogBitmapIds;

        // Two bitmaps: the panel and the close button.
        dialogBitmapCount = 2;
        dialogBitmaps = new Bitmap[dialogBitmapCount];

        for (n = 0; n != dialogBitmapCount; ++n)
            renderer.loadBitmap(dialogBitmaps, n, bitmapIds[n], 1);

        // Buttons
        int buttonRects[][] = dialogButtonRects, rect[];
        SpriteSlot s;
        int cx, cy, srcX, srcY, drawWidth, drawHeight, width, height, bitmapIndex, pressed, hidden, textHeight, textTop;

        // Two sprites from the dialogButtonRects rows.
        dialogButtonCount = 2;
        dialogButtons = new SpriteSlot[dialogButtonCount];

        for (n = 0; n != dialogButtonCount; ++n) {
            // Rectangle
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            srcX = rect[2];
            srcY = rect[3];
            width = rect[4];
            height = rect[5];
            drawWidth = rect[6];
            drawHeight = rect[7];
            bitmapIndex = rect[8];
            pressed = rect[9];
            hidden = rect[10];

            // Default
            dialogButtons[n] = s = new SpriteSlot(dialogBitmaps[bitmapIndex], cx, cy, srcX, srcY, width, height, 3, 0);

            // Partial window
            if (drawWidth != 0) {
                s.drawWidth = drawWidth;
                s.drawHeight = drawHeight;
                s.drawMode = 4;
            }

            if (pressed != 0)
                s.srcY = s.height;

            if (hidden != 0)
                s.alpha = 0;
        }

        // Exit button at the top right of the panel
        SpriteSlot panel = dialogButtons[0], exitButton;

        exitButton = dialogButtons[1];
        // The close button sits 20 pixels inside the panel's right edge: 180 + 720 - 74 - 20 =
        // 806, at y 202.
        exitButton.x = panel.x + panel.drawWidth - exitButton.width - 20;
        exitButton.y = panel.y + 16;

        int lines[], textX;
        String texts[];

        // The slot's caption is split at '\n' (10), and each part becomes one label.
        texts = renderer.split(captions[modeSlot], 10, lines = new int[1]);

        // Title
        cy = panel.y + 16 + 20;
        // The title is the slot's card name followed by labels[41].
        dialogTitle = String.format("%s %s", cardNames[modeSlot], labels[0x29]);

        titleSprite = new SpriteSlot(dialogTitle, 538, cy, Color.rgb(128, 248, 128), Color.rgb(0, 0, 0), 3);
        titleSprite.layer = 3;
        titleSprite.align = 17;
        titleSprite.alpha = 1;

        // Message label (centered)
        listLabelCount = lines[0];
        listLabels = new SpriteSlot[listLabelCount];

        // Single line size
        final int SIZE = 24;
        // Full height
        final int LINES = 12;
        // Twelve lines of 24 pixels (288) fit in the panel, and textHeight is lines * 24 - 4.
        textHeight = lines[0] * SIZE - 1 * 4;

        if (textHeight <= (LINES * SIZE)) {
            // If all lines fit, center them
            textTop = panel.y + 20 + 20;
            // Centres a short block. Five lines give textHeight = 116 and cy = 226 + (288 - 116) / 2 =
            // 312, which becomes 332 after the extra 20.
            cy = textTop + ((LINES * SIZE) - textHeight) / 2;
        } else {
            // Otherwise start at the top
            textTop = panel.y + 20 + 20;
            cy = textTop;
        }

        // Message label
        cy += 20;

        // Every line is centred on x 538 and placed 24 pixels below the previous one.
        textX = 538;

        for (n = 0; n != listLabels.length; ++n) {
            listLabels[n] = s = new SpriteSlot(texts[n], textX, cy, Color.rgb(0xff, 0xff, 0xff), Color.rgb(0, 0, 0), 3);
            s.layer = 3;
            s.align = 17;
            s.alpha = 1;
            cy += SIZE;
        }

        SpriteSlot clipStart;

        // Message scrolling
        textScrollBar = null;

        // If all lines do not fit, scroll
        if (textHeight > LINES * SIZE) {
            // Over 12 lines the text scrolls with a visible 8-pixel bar inside the panel's right
            // edge.
            ScrollBar scrollBar = new ScrollBar();

            scrollBar.viewX = panel.x;
            scrollBar.barY = textTop;
            scrollBar.viewY = textTop + 20;
            scrollBar.viewWidth = panel.drawWidth;
            scrollBar.viewHeight = LINES * SIZE;
            scrollBar.barHeight = scrollBar.viewHeight;
            scrollBar.barX = panel.x + panel.drawWidth - 8 - 8;
            scrollBar.barWidth = 8;
            scrollBar.showBar = true;
            scrollBar.contentStart = textTop + 20;
            // contentEnd is the y after the last line, so the bar covers every line.
            scrollBar.contentEnd = cy;
            scrollBar.scrollPosition = 0;
            textScrollBar = scrollBar;

            // The scroll bar is registered with the renderer, and releaseResultView removes it
            // again.
            renderer.addScrollBar(textScrollBar);

            // Clip area of the text
            clipStart = textClipStart;
            // The clip area covers the text view and starts 20 pixels above it.
            clipStart.x = textScrollBar.viewX;
            clipStart.y = textScrollBar.viewY - 20;
            clipStart.width = textScrollBar.viewWidth;
            clipStart.height = textScrollBar.viewHeight;
        }

        // The labels were created with the parts above, and the parts go back to the renderer
        // afterwards.
        renderer.releaseParts(texts, lines[0]);
    }

    /** Release the result view. */
    public void releaseResultView() {
        // Drops every result view sprite, returns its bitmaps and removes the text scroll bar from
        // the renderer.
        int n;

        // Background
        if (overlayBackground != null) {
            overlayBackground = null;
        }
        if (textClipStart != null) {
            textClipStart = null;
        }
        if (textClipEnd != null) {
            textClipEnd = null;
        }

        // Bitmap
        if (dialogBitmaps != null) {
            for (n = 0; n != dialogBitmapCount; ++n) {
                if (dialogBitmaps[n] != null) {
                    renderer.releaseBitmap(dialogBitmaps, n);
                }
            }
            dialogBitmaps = null;
        }

        // Button
        if (dialogButtons != null) {
            for (n = 0; n != dialogButtonCount; ++n) {
                if (dialogButtons[n] != null) {
                    dialogButtons[n] = null;
                }
            }
            dialogButtons = null;
        }

        // Text
        if (listLabels != null) {
            for (n = 0; n != listLabelCount; ++n) {
                if (listLabels[n] != null) {
                    listLabels[n] = null;
                }
            }
            listLabels = null;
        }

        // Scroll
        if (textScrollBar != null) {
            // The scroll bar must be removed from the renderer before the reference is dropped.
            renderer.removeScrollBar(textScrollBar);
            textScrollBar = null;
        }
    }

    /** Draw the result view. */
    public void drawResultView() {
        SpriteSlot s;
        int i, delta;

        // Button are displayed
        if (dialogButtons != null) {
            // Scroll offset of the text
            delta = 0;

            if (textScrollBar != null) {
                // The first line's y is the position passed to updateScroll, and every line then
                // moves by the returned delta.
                delta = renderer.updateScroll(textScrollBar, listLabels[0].y, false);
            }

            // Background
            renderer.drawSprite(overlayBackground);

            // Button
            for (i = 0; i != dialogButtons.length; ++i) {
                s = dialogButtons[i];

                if (s != null && s.alpha != 0) {
                    renderer.drawSprite(s);
                }
            }

            // Title
            renderer.drawSprite(titleSprite);

            // Clip start before the text
            if (textScrollBar != null) {
                // The clip sprites bracket the text only when it scrolls.
                renderer.drawSprite(textClipStart);
            }

            // Text
            for (i = 0; i != listLabels.length; ++i) {
                s = listLabels[i];

                if (s != null && s.alpha != 0) {
                    // Each visible line is moved before it is drawn.
                    s.y += delta;

                    renderer.drawSprite(s);
                }
            }

            if (textScrollBar != null) {
                renderer.drawSprite(textClipEnd);
            }
        }
    }

    /** Check for dialog button presses, adjust the button state, and advance scene flow on valid presses. */
    public void checkDialogTouch() {
        SpriteSlot s;
        int i;

        // Only the close button (index 1) is checked.
        for (i = 1; i <= 1; ++i) {
            s = dialogButtons[i];

            // Hidden or grey buttons ignore taps.
            if (s.alpha == 0 || s.color == Color.rgb(128, 128, 128))
                continue;

            // The hit area is widened by 8 pixels sideways and 16 pixels vertically.
            if (renderer.hitTest(0x04, s.x - 8, s.y - 16, s.width + 16, s.height + 32) != 0) {
                s.srcY = 0;
                s.work[0] = 3;

                if (i == 1) {
                    // The next runResults call releases the view and returns 1.
                    flags[109] = 10;
                }
                break;
            }
        }
    }

    /** Runs the slot list state machine. */
    public void runStateMachine() {
        // Match list screen on flags[103], with the step after a fade queued in flags[104]. It
        // loads the slot's ranking and its match list, then shows the list; button 5 hands frames
        // over to updateRecordList.
        int state;
        int result;

        state = flags[103];

        if (state == 0) {
            // Build view
            buildCursorView();

            // Fade
            renderer.startFade(0x00, 0x10, Color.rgb(0x00, 0x00, 0x00));

            // Wait for the fade, then load
            flags[103] = 0x1e;
            // The first fade leads to step 50, the ranking load.
            flags[104] = 0x32;
            renderer.showLoading(renderer.strings[0x36], 0.0f, 0.0f, true);

            // Display the selected slot.
            setCurrentSlot(modeSlot);
        }

        if (state == 100) {
            // Release view
            releaseCursorView();

            // Release
            flags[103] = 0;
            clearData();

            // State change
            gameState.nextScene = gameState.titleScene;

            // Returns before drawOverlay, because the view has just been released.
            return;
        }

        if (state == 50) {
            // Load ranking
            result = loadRanking();
            // A failed ranking load fades and leaves through step 100.
            if (result == -1) {
                // Error
                renderer.hideLoading();
                renderer.startFade(0, 16, Color.rgb(0x00, 0x00, 0x00));

                flags[103] = 0x1e;
                flags[104] = 100;
            }
            if (result == 1) {
                // Once the ranking arrives, clearSlot starts the match fetch for the same slot.
                clearSlot(modeSlot);
                flags[103] = 51;
            }
        }

        if (state == 51) {
            // Load match list
            result = loadMatchList();
            // A failed match load fades and leaves through step 100; the loading indicator stays
            // up until then.
            if (result == -1) {
                renderer.startFade(0, 16, Color.rgb(0x00, 0x00, 0x00));

                flags[103] = 0x1e;
                flags[104] = 100;
            }
            if (result == 1) {
                renderer.hideLoading();
                // The value labels and rows are built only after both loads.
                buildValueLabels();

                flags[103] = 20;
            }
        }

        if (state == 10) {
            // Release view
            releaseCursorView();

            // Return to original process
            flags[103] = 0;
            // Resumes whichever state was saved in flags[2] before this list was opened.
            flags[0] = flags[2];
        }

        // Fade wait
        if (state == 0x1e) {
            // State 0x68 is 104, so after the fade the machine moves to the state queued in
            // flags[104]. That is 50 after the first fade, or 100 after a load error.
            if (renderer.isFadeDone() != 0)
                flags[103] = flags[0x68];
        }

        // List scene
        if (state == 20) {
            handleInput();
        }

        // Update processing
        if (state == 40) {
            // -1 means the record list failed, and the screen exits.
            if ((result = updateRecordList()) == -1) {
                flags[103] = 100;
                return;
            } else if (result != 0) {
                // Update finished
                flags[103] = 20;

                // After the record list closes, button 5 returns to its normal frame with no press
                // timer running.
                cursorSprites[5].srcY = cursorSprites[5].height;
                cursorSprites[5].work[0] = 0;
            } else {
                // Still running
                return;
            }
        }

        drawOverlay();
    }

    /** Builds the cursor view. */
    public void buildCursorView() {
        // Builds the background, buttons and value labels of the match list; the rows come later
        // in buildValueLabels.
        int n;

        // Bitmaps
        int bitmapIds[] = cursorBitmapIds;

        // Ten bitmaps from cursorBitmapIds.
        cursorBitmapCount = 10;
        cursorBitmaps = new Bitmap[cursorBitmapCount];

        for (n = 0; n != cursorBitmapCount; ++n)
            renderer.loadBitmap(cursorBitmaps, n, bitmapIds[n], 1);

        // Button
        int buttonRects[][] = cursorButtonRects;

        SpriteSlot s, p;
        int rect[];

        int cx, cy, srcX, srcY, drawWidth, drawHeight, width, height, bitmapIndex, pressed, hidden;

        // Eight sprites, one per cursorButtonRects row.
        cursorSpriteCount = 8;
        cursorSprites = new SpriteSlot[cursorSpriteCount];

        for (n = 0; n != cursorSpriteCount; ++n) {
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            srcX = rect[2];
            srcY = rect[3];
            width = rect[4];
            height = rect[5];
            drawWidth = rect[6];
            drawHeight = rect[7];
            bitmapIndex = rect[8];
            pressed = rect[9];
            hidden = rect[10];

            // Default
            cursorSprites[n] = s = new SpriteSlot(cursorBitmaps[bitmapIndex], cx, cy, srcX, srcY, width, height, 0, 0);

            // Partial window
            if (drawWidth != 0) {
                s.drawWidth = drawWidth;
                s.drawHeight = drawHeight;
                s.drawMode = 4;
            }

            if (pressed != 0)
                s.srcY = s.height;

            if (hidden != 0)
                s.alpha = 0;

            // Button 5 starts disabled (gray)
            if (n == 5) {
                s.color = Color.rgb(128, 128, 128);
                s.setDimmed(0x01);
            }

            // Icon of the current slot
            if (n == 2) {
                // The title uses bitmap 8 + modeSlot, so modeSlot must be 0 or 1 to stay within
                // the ten bitmaps.
                s.image = cursorBitmaps[0x08 + modeSlot];
            }
        }

        SpriteSlot label;

        // Value labels
        p = cursorSprites[7];
        // The six value labels sit 56 pixels below sprite 7, at y 120.
        cy = p.y + 56;
        overlaySpriteCount = 6;
        overlaySprites = new SpriteSlot[overlaySpriteCount];

        for (n = 0; n != overlaySpriteCount; ++n) {
            // Default
            overlaySprites[n] = label = new SpriteSlot(null, 0, cy, Color.rgb(0xff, 0xff, 0xff), 3);
            label.layer = 1;
            label.outlineColor = Color.rgb(0x00, 0x00, 0x00);
            label.alpha = 1;
            label.align = 17;
        }

        // The list is built once the data is loaded
        nameViews = null;
        dateViews = null;
        popupValues = null;
        homeViews = null;

        rowScrollBar = null;

        rowClipStart = null;

        rowClipEnd = null;
    }

    /** Build the value labels. */
    public void buildValueLabels() {
        // Fills the six value labels and builds twelve recycled rows from matchCount.
        int n;
        int cx, cy;
        SpriteSlot s, label, p;

        // Value labels
        s = cursorSprites[7];

        for (n = 0; n != overlaySpriteCount; ++n) {
            // Labels sit at fixed x offsets from sprite 7: 129, 266, 402, 540, 670 and 810.
            label = overlaySprites[n];

            if (n == 0) {
                tempText = String.format("%d", gameCount);
                label.setText(tempText);
                label.x = s.x + 129;
            }
            if (n == 1) {
                tempText = String.format("%d", winCount);
                label.setText(tempText);
                label.x = s.x + 266;
            }
            if (n == 2) {
                tempText = String.format("%d", drawCount);
                label.setText(tempText);
                label.x = s.x + 402;
            }
            if (n == 3) {
                tempText = String.format("%d", lossCount);
                label.setText(tempText);
                label.x = s.x + 540;
            }
            if (n == 4) {
                cx = 0;
                // Ratio kept in hundredths with truncation. winCount = 7 and gameCount = 4 give 175,
                // shown as "1.75". A zero gameCount shows "0.00".
                if (gameCount > 0)
                    cx = (100 * winCount) / gameCount;

                tempText = String.format("%d.%02d", cx / 100, cx % 100);
                label.setText(tempText);

                label.x = s.x + 670;
            }
            if (n == 5) {
                tempText = String.format("%d", rankScore);
                label.setText(tempText);
                label.x = s.x + 810;
            }
        }

        // Rows
        rowViewCount = 12;
        // Twelve row slots; the shared scroll code recycles them.
        nameViews = new SpriteSlot[rowViewCount];
        dateViews = new SpriteSlot[rowViewCount];
        popupValues = new SpriteSlot[rowViewCount];
        homeViews = new SpriteSlot[rowViewCount];
        // The number of rows to show comes from matchCount.
        listItemCount = matchCount;

        // Rows start at y 164 with a pitch of 58.
        for (n = 0; n != rowViewCount; ++n) {
            cx = 109;
            cy = 0xa4 + (58 * n);

            // Row backgrounds use bitmap 7, and work[0] keeps the match index the row shows.
            nameViews[n] = s = new SpriteSlot(cursorBitmaps[0x07], cx, cy, 0, 47, 862, 47, 1, 0x04);
            s.drawWidth = 862;
            s.drawHeight = 47;
            s.work[0] = n;

            // Rows without a match are hidden.
            if (n >= listItemCount)
                s.alpha = 0;

            // Row texts
            cx = 136 + 44;
            cy += 14 + 18;
            dateViews[n] = label = new SpriteSlot(null, cx, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            label.layer = 1;
            label.outlineColor = Color.rgb(0x00, 0x00, 0x00);
            label.alpha = 1;
            label.align = 18;
            
            popupValues[n] = label = new SpriteSlot(null, 560, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            label.layer = 1;
            label.outlineColor = Color.rgb(0x00, 0x00, 0x00);
            label.alpha = 1;
            label.align = 17;

            homeViews[n] = label = new SpriteSlot(null, 900, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            label.layer = 1;
            label.outlineColor = Color.rgb(0x00, 0x00, 0x00);
            label.alpha = 1;
            label.align = 20;
            
            if (n < listItemCount) {
                // Only rows with a match are bound at build time.
                bindRow(n, n);
            }
        }

        // List
        p = nameViews[0];

        listTop = p.y;
        listBottom = p.y + listItemCount * 58;

        listY = p.y;
        // The visible band is eight rows (464 pixels).
        listLimit = p.y + 58 * 8;
        rowHeight = 58;

        // List scroll bar when more than 8 rows
        if (listItemCount > 8) {
            // Over eight matches a hidden-bar scroll bar drives the list.
            rowScrollBar = new ScrollBar();
            rowScrollBar.viewX = p.x;
            rowScrollBar.viewY = listTop;
            rowScrollBar.viewWidth = p.drawWidth;
            rowScrollBar.viewHeight = rowHeight * 8;
            // The bar spans sprite 4's range, and sprite 4 becomes the knob.
            rowScrollBar.barY = cursorSprites[4].y;
            rowScrollBar.barHeight = cursorSprites[4].height;
            rowScrollBar.showBar = false;
            rowScrollBar.contentStart = listTop;
            rowScrollBar.contentEnd = listBottom;
            rowScrollBar.scrollPosition = 0;

            // Scroll
            renderer.addScrollBar(rowScrollBar);

            s = cursorSprites[4];
            s.y = rowScrollBar.barY;
            s.drawWidth = s.width;
            // The knob is drawn two pixels taller than the computed knob length.
            s.drawHeight = rowScrollBar.knobLength + 2;
            s.drawMode = 4;

            // Scroll Bar
            rowClipStart = new SpriteSlot(0, 0, 0, 0, 1, 8);
            rowClipEnd = new SpriteSlot(0, 0, 0, 0, 1, 9);
            rowClipStart.x = rowScrollBar.viewX;
            rowClipStart.y = rowScrollBar.viewY;
            rowClipStart.width = rowScrollBar.viewWidth;
            rowClipStart.height = rowScrollBar.viewHeight;
        } else {
            // Without a scroll bar the knob and the track are hidden.
            cursorSprites[4].alpha = 0;
            cursorSprites[3].alpha = 0;
        }

        // Initialize list selection
        currentIndex = -1;
        scrolling = 0;
    }

    /** Release the cursor view. */
    public void releaseCursorView() {
        // Drops the rows, bitmaps, buttons and value labels of the match list and removes its
        // scroll bar from the renderer.
        int n;

        // List scroll bar
        if (rowScrollBar != null) {
            // A scroll bar added with addScrollBar must be removed before the reference is
            // dropped.
            renderer.removeScrollBar(rowScrollBar);
            rowScrollBar = null;
        }
        if (rowClipStart != null) {
            rowClipStart = null;
        }
        if (rowClipEnd != null) {
            rowClipEnd = null;
        }

        // Rows
        if (nameViews != null) {
            for (n = 0; n != rowViewCount; n++) {
                nameViews[n] = null;
            }
            nameViews = null;
        }
        if (dateViews != null) {
            for (n = 0; n != rowViewCount; n++) {
                dateViews[n] = null;
            }
            dateViews = null;
        }
        if (popupValues != null) {
            for (n = 0; n != rowViewCount; n++) {
                popupValues[n] = null;
            }
            popupValues = null;
        }
        if (homeViews != null) {
            for (n = 0; n != rowViewCount; n++) {
                homeViews[n] = null;
            }
            homeViews = null;
        }

        // Bitmap
        if (cursorBitmaps != null) {
            for (n = 0; n != cursorBitmapCount; n++) {
                if (cursorBitmaps[n] != null)
                    renderer.releaseBitmap(cursorBitmaps, n);
            }
            cursorBitmaps = null;
        }

        // Button
        if (cursorSprites != null) {
            for (n = 0; n != cursorSpriteCount; n++) {
                if (cursorSprites[n] != null)
                    cursorSprites[n] = null;
            }
            cursorSprites = null;
        }

        if (overlaySprites != null) {
            for (n = 0; n != overlaySpriteCount; n++) {
                if (overlaySprites[n] != null)
                    overlaySprites[n] = null;
            }
            overlaySprites = null;
        }
    }

    public void buildRecordList(){
		// The old rows and their scroll bar go first, so switching tabs starts clean.
		this.releaseListRows();
		this.rowViewCount = 12;
		this.nameViews = new SpriteSlot[this.rowViewCount];
		this.dateViews   = new SpriteSlot[this.rowViewCount];
		this.popupValues   = new SpriteSlot[this.rowViewCount];
		this.homeViews   = new SpriteSlot[this.rowViewCount];
		this.popupExtras   = new SpriteSlot[this.rowViewCount];
		// The row count comes from the current tab's group size.
		this.listItemCount = this.groupSizes[this.tabIndex];
		// Rows start at y 128 with a pitch of 58; five text columns sit at x 214, 417, 647 and
		// 866, 32 pixels below each row top.
		int rowY = 128;
        for (int t = 0; t != this.rowViewCount; ++t) {
            SpriteSlot track = this.nameViews[t]
                    = new SpriteSlot(this.subBitmaps[6], 109, rowY, 0, 47, 862, 47, 1, 4);
            track.drawWidth = 862;track.drawHeight = 47;
            // work[0] keeps the choice index each row shows.
            track.work[0] = t;
            if (t >= this.listItemCount) {
                track.alpha = 0;
            }
            SpriteSlot date = this.dateViews[t]
                    = new SpriteSlot(null, 214, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            date.layer = 1;      date.outlineColor = Color.rgb(0, 0, 0);
            date.alpha = 1;      date.align = 18;
            SpriteSlot popup  = this.popupValues[t]
                                 = new SpriteSlot(null, 417, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            popup.layer = 1; popup.outlineColor = Color.rgb(0, 0, 0);
            popup.alpha = 1; popup.align = 17;
            SpriteSlot home = this.homeViews[t]
                               = new SpriteSlot(null, 647, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            home.layer = 1; home.outlineColor = Color.rgb(0, 0, 0);
            home.alpha = 1; home.align = 17;
            SpriteSlot extra = this.popupExtras[t]
                               = new SpriteSlot(null, 866, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            extra.layer = 1; extra.outlineColor = Color.rgb(0, 0, 0);
            extra.alpha = 1; extra.align = 20;
            if (t < this.listItemCount) {
                // Only rows with a choice are bound at build time.
                this.fillRow(t, t);
            }

            rowY += 58;
        }
		SpriteSlot track = this.nameViews[0];
		this.listTop = track.y;
		this.listBottom = track.y + this.listItemCount * 58;
		this.listY = track.y;
		// The visible band is eight rows (464 pixels).
		this.listLimit = track.y + 464;
		int height = 58;
		this.rowHeight = height;
		// more than eight rows: a scroll bar is needed
		if (this.listItemCount > 8) {
			ScrollBar bar = this.rowScrollBar = new ScrollBar();
			bar.viewX = track.x;
			bar.viewY = this.listTop;
			bar.viewWidth = track.drawWidth;
			bar.viewHeight = height * 8;
			bar.barY = this.scrollSprites[4].y;
			bar.barHeight = this.scrollSprites[4].height;
			bar.showBar = false;
			bar.contentStart = this.listTop;
			bar.contentEnd = this.listBottom;
			bar.scrollPosition = 0;
			this.renderer.addScrollBar(bar);
			SpriteSlot knob = this.scrollSprites[4];
			knob.y = bar.barY;
			knob.drawWidth = knob.width;
			// The knob touch area is two pixels taller than the knob length set by addScrollBar.
			knob.drawHeight = bar.knobLength + 2;
			knob.drawMode = 4;
			knob.alpha = 1;
			// The track is made visible again, since a tab with fewer rows may have hidden it.
			this.scrollSprites[3].alpha = 1;
			// These two sprites exist only with a scroll bar, and drawRecordScreen draws them only
			// while rowScrollBar is set.
			this.rowClipStart = new SpriteSlot(0, 0, 0, 0, 1, 8);
			this.rowClipEnd = new SpriteSlot(0, 0, 0, 0, 1, 9);
			this.rowClipStart.x = bar.viewX;
			this.rowClipStart.y = bar.viewY;
			this.rowClipStart.width = bar.viewWidth;
			this.rowClipStart.height = bar.viewHeight;
		}else {
            this.scrollSprites[4].alpha = 0;
            this.scrollSprites[3].alpha = 0;
        }

		// Building the list drops the selection and any scroll in progress.
		this.currentIndex = -1;
		this.scrolling = 0;
	}

    public void closeSubMenu(){
		// releaseListRows removes the row scroll bar before the bitmaps go.
		this.releaseListRows();
		if (this.subBitmaps != null) {
			for (int t = 0; t != this.subBitmapCount; ++t) {
				if (this.subBitmaps[t] != null) {
					this.renderer.releaseBitmap(this.subBitmaps, t);
				}
			}
			this.subBitmaps = null;
		}
		// Sprites are dropped after their bitmaps are returned to the renderer.
		if (this.scrollSprites != null) {
			for (int t = 0; t != this.scrollSpriteCount; ++t) {
				if (this.scrollSprites[t] != null) {
					this.scrollSprites[t] = null;
				}
			}
			this.scrollSprites = null;
		}
	}

    public void drawRecordScreen(){
		if (this.scrollSprites != null) {
			// Bit 0 of drawFlags is set and a black clearColor used, as in the other screens.
			this.renderer.drawFlags |= 0x1;
			this.renderer.clearColor = Color.rgb(0, 0, 0);
			for (int t = 0; t != this.scrollSpriteCount; ++t) {
				SpriteSlot spr = this.scrollSprites[t];
				if (spr != null) {
					if (spr.alpha != 0) {
						// A pressed button returns to its normal frame once its three-frame timer
						// runs out.
						if (spr.work[0] > 0) {
							if (--spr.work[0] == 0) {
								spr.srcY = spr.height;
							}
						}
						this.renderer.drawSprite(spr);
					}
				}
			}
			if (this.nameViews != null) {
				if (this.rowScrollBar != null) {
					// The clip sprites bracket the rows only while a scroll bar exists.
					this.renderer.drawSprite(this.rowClipStart);
				}
				// Each row draws its background, then up to four texts in a chain that stops at
				// the first missing or hidden one.
				for (int t = 0; t != this.rowViewCount; ++t) {
					SpriteSlot name = this.nameViews[t];
					if (name.image != null) {
						if (name.alpha != 0) {
							this.renderer.drawSprite(name);
							SpriteSlot date = this.dateViews[t];
							if (date.text != null) {
								if (date.alpha != 0) {
									this.renderer.drawSprite(date);
									SpriteSlot popup = this.popupValues[t];
									if (popup.text != null) {
										if (popup.alpha != 0) {
											this.renderer.drawSprite(popup);
											SpriteSlot home = this.homeViews[t];
											if (home.text != null) {
												if (home.alpha != 0) {
													this.renderer.drawSprite(home);
													SpriteSlot s = this.popupExtras[t];
													if (s.text != null) {
														if (s.alpha != 0) {
															this.renderer.drawSprite(s);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				if (this.rowScrollBar != null) {
					this.renderer.drawSprite(this.rowClipEnd);
				}
			}
		}
	}

		public void handleRecordInput(){
		// Sprites 5 to 7 are the tabs and 8 is the back button; the first hit returns at once.
		for (int t = 5; t <= 8; ++t) {
			SpriteSlot item = this.scrollSprites[t];
			if (item.alpha != 0) {
				// Each frame starts every button white and undimmed, then greys the tabs other
				// than the current one.
				item.color = Color.rgb(255, 255, 255);
				item.setDimmed(0);
				if (t == 5 || t == 6 || t == 7) {
					// the tab already selected is not touchable
					if (t - 5 == this.tabIndex) {
						continue;
					}
					item.color = Color.rgb(128, 128, 128);
					item.setDimmed(1);
				}
				// The greyed tabs are still hit-tested, so tapping one switches to it.
				if (this.renderer.hitTest(4, item.x - 8, item.y - 16, item.width + 16, item.height + 32) != 0) {
					item.srcY = 0;
					item.work[0] = 3;
					if (t == 8) {
						this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
						// Back fades and queues step 10 in flags[108].
						this.flags[107] = 30;
						this.flags[108] = 10;
						// flags[2] is the screen entered on leaving, as the option and difficulty
						// menus copy it into flags[0]. Here it is 1 when modeSlot is 0 and 2
						// otherwise.
						if (this.modeSlot == 0) {
							this.flags[2] = 1;
						} else {
							this.flags[2] = 2;
						}
					}
					// A tab tap rebuilds the list for that tab, removing the old scroll bar first.
					if (t == 5 || t == 6 || t == 7) {
						this.tabIndex = t - 5;
						this.buildRecordList();
					}
					return;
				}
			}
		}
		int n = 0;
		if (this.rowScrollBar != null) {
			// listTop keeps the running position passed back next frame, and the knob follows the
			// bar.
			n = this.renderer.updateScroll(this.rowScrollBar, this.listTop, false);
			this.listTop += n;
			this.scrollSprites[4].y = this.rowScrollBar.knobPosition;
		}
		if (n != 0) {
			this.scrolling = 1;
			// Every row and its four texts move together.
			for (int t = 0; t < this.rowViewCount; ++t) {
				SpriteSlot name = this.nameViews[t];
				name.y += n;
				SpriteSlot date = this.dateViews[t];
				SpriteSlot popup = this.popupValues[t];
				SpriteSlot home = this.homeViews[t];
				SpriteSlot extra = this.popupExtras[t];
				date.y += n;
				popup.y += n;
				home.y += n;
				extra.y += n;
				// rows leaving the view wrap around to the other end
				if (n < 0) {
					// A row more than three rows above the fixed top wraps to the bottom.
					if (name.y < this.listY - this.rowHeight * 3) {
						// On a row track, work[0] is the record index the row shows. The row takes
						// the record twelve further on, and stays put when that record is past
						// listItemCount, so the list stops at its last record.
						int index = name.work[0] + this.rowViewCount;
						if (index < this.listItemCount) {
							// The jump is 464 + 232 = 696, twelve rows of 58, so the row lands
							// right after the last one.
							name.y += this.listLimit - this.listY + this.rowHeight * 4;
							date.y += this.listLimit - this.listY + this.rowHeight * 4;
							popup.y += this.listLimit - this.listY + this.rowHeight * 4;
							home.y += this.listLimit - this.listY + this.rowHeight * 4;
							extra.y += this.listLimit - this.listY + this.rowHeight * 4;
							name.work[0] = index;
							this.fillRow(t, index);
						}
					}
				} else if (name.y > this.listLimit + this.rowHeight * 2) {
					int index = name.work[0] - this.rowViewCount;
					if (index >= 0) {
						name.y -= this.listLimit - this.listY + this.rowHeight * 4;
						date.y -= this.listLimit - this.listY + this.rowHeight * 4;
						popup.y -= this.listLimit - this.listY + this.rowHeight * 4;
						home.y -= this.listLimit - this.listY + this.rowHeight * 4;
						extra.y -= this.listLimit - this.listY + this.rowHeight * 4;
						name.work[0] = index;
						this.fillRow(t, index);
					}
				}
			}
			// Scrolling drops the selection.
			this.currentIndex = -1;
		}
	}

    /**
     * Top menu on flags[100], with the queued step in flags[101] and the pressed button in
     * flags[102]. Its first step loads sprites and may load the three slot pages; its buttons fade
     * to one of the slot menus or to the game scene.
     */
    public void updateTopMenu() {
        int state = this.flags[100];
        if (state == 0) {
            this.loadTopMenu();
            this.loadCommon();
            // loadCommon must run first; button 1 starts hidden there, and this shows it.
            this.enterMenu(1);
            this.gameState.params[0] = 0;
            this.gameState.params[1] = 0;
            // The scene manager is reset before any fetch starts.
            this.sceneManager.reset(2);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[100] = 30;
            // Returning from screen 1, 2 or 3 reuses the slot data already loaded; any other
            // previous screen loads all three pages again.
            if (flags[1] != 1 && flags[1] != 2 && flags[1] != 3) {
                this.flags[101] = 40;
                // Mode bit 0 makes drawCommon show only the item labels while the pages load.
                this.mode |= 1;
                this.renderer.showLoading(this.renderer.strings[54], 0.0F, 0.0F, true);
                // showGuidePage(0) starts slot 0's fetch; steps 40 to 42 then load slots 0, 1 and
                // 2 in turn.
                this.showGuidePage(0);
            } else {
                this.showModeTitle(0);
                this.setSlotTexts(1, 1);
                this.flags[101] = 20;
            }
        }
        if (state == 100) {
            this.releaseTopMenu();
            this.releaseCommon();
            this.flags[100] = 0;
            this.clearData();
            this.gameState.nextScene = this.gameState.titleScene;
        } else {
            if (state == 40) {
                // pollGuide returns -1 on error, which fades out and exits, and 1 when the slot is
                // copied.
                int buttonIndex = pollGuide();
                if (buttonIndex == -1) {
                    this.renderer.hideLoading();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.showGuidePage(1);
                    this.flags[100] = 41;
                }
            }
            if (state == 41) {
                int buttonIndex = pollGuide();
                if (buttonIndex == -1) {
                    this.renderer.hideLoading();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.showGuidePage(2);
                    this.flags[100] = 42;
                }
            }
            if (state == 42) {
                int buttonIndex = pollGuide();
                if (buttonIndex == -1) {
                    this.renderer.hideLoading();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.renderer.hideLoading();
                    // After slot 2 the two menu rows are filled and the mode bit is cleared.
                    this.showModeTitle(0);
                    this.setSlotTexts(1, 1);
                    this.mode &= -2;
                    this.flags[100] = 20;
                }
            }
            // flags[102] is the button index stored by handleTopMenuInput. 6 starts the game
            // scene; 3 to 5 switch to screens 1 to 3 with modeSlot 0, 1 or 2.
            if (state == 10) {
                this.releaseTopMenu();
                this.releaseCommon();
                this.flags[100] = 0;
                if (this.flags[102] == 6) {
                    this.gameState.nextScene = this.gameState.gameScene;
                    this.clearData();
                }
                if (this.flags[102] == 3) {
                    this.flags[0] = 1;
                    this.modeSlot = 0;
                }
                if (this.flags[102] == 4) {
                    this.flags[0] = 2;
                    this.modeSlot = 1;
                }
                if (this.flags[102] == 5) {
                    this.flags[0] = 3;
                    this.modeSlot = 2;
                }
            }
            // Fade wait: the queued step in flags[101] follows once the fade finishes.
            if (state == 30) {
                if (this.renderer.isFadeDone() != 0) {
                    this.flags[100] = this.flags[101];
                }
            }
            if (state == 20) {
                this.handleTopMenuInput();
            }
            // The menu and its items are drawn every frame except in the error exit.
            this.drawTopMenu();
            this.drawCommon();
        }
    }

    public void loadTopMenu() {
        // Seven bitmaps and seven sprites from menuLayout.
        this.modeBitmapCount = 7;
        this.modeBitmaps = new Bitmap[this.modeBitmapCount];
        for (int index = 0; index != this.modeBitmapCount; ++index) {
            // modeBitmapIds must hold at least modeBitmapCount entries; the same holds for the option and
            // difficulty id tables.
            this.renderer.loadBitmap(this.modeBitmaps, index, this.modeBitmapIds[index], 1);
        }
        this.modeSpriteCount = 7;
        this.modeSprites = new SpriteSlot[this.modeSpriteCount];
        for (int row = 0; row != this.modeSpriteCount; ++row) {
            int left = this.menuLayout[row][0];
            int top = this.menuLayout[row][1];
            int srcX = this.menuLayout[row][2];
            int srcY = this.menuLayout[row][3];
            int width = this.menuLayout[row][4];
            int height = this.menuLayout[row][5];
            int hitWidth = this.menuLayout[row][6];
            int hitHeight = this.menuLayout[row][7];
            int bitmapIndex = this.menuLayout[row][8];
            int pressed = this.menuLayout[row][9];
            int hidden = this.menuLayout[row][10];
            SpriteSlot sprite = this.modeSprites[row] = new SpriteSlot(this.modeBitmaps[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0);
            // A non-zero clip size replaces the draw size; handleTopMenuInput uses it as the hit
            // area.
            if (hitWidth != 0) {
                sprite.drawWidth = hitWidth;
                sprite.drawHeight = hitHeight;
                sprite.drawMode = 4;
            }
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
    }

    public void releaseTopMenu() {
        // Returns every bitmap through the renderer and drops the sprites.
        if (this.modeBitmaps != null) {
            for (int index = 0; index != this.modeBitmapCount; ++index) {
                if (this.modeBitmaps[index] != null) {
                    this.renderer.releaseBitmap(this.modeBitmaps, index);
                }
            }
            this.modeBitmaps = null;
        }
        if (this.modeSprites != null) {
            for (int index = 0; index != this.modeSpriteCount; ++index) {
                if (this.modeSprites[index] != null) {
                    this.modeSprites[index] = null;
                }
            }
            this.modeSprites = null;
        }
    }

    public void drawTopMenu() {
        if (this.modeSprites != null) {
            this.renderer.drawFlags |= 1;
            this.renderer.clearColor = Color.rgb(0, 0, 0);
            for (int index = 0; index != this.modeSpriteCount; ++index) {
                SpriteSlot sprite = this.modeSprites[index];
                if (sprite != null) {
                    if (sprite.alpha != 0) {
                        // A pressed button returns to its normal frame after three drawn frames.
                        if (sprite.work[0] > 0) {
                            if (--sprite.work[0] == 0) {
                                sprite.srcY = sprite.height;
                            }
                        }
                        this.renderer.drawSprite(sprite);
                    }
                }
            }
        }
    }

    public void handleTopMenuInput() {
        // Buttons 3 to 6; grey or hidden ones ignore taps.
        for (int index = 3; index <= 6; ++index) {
            SpriteSlot button = this.modeSprites[index];
            if (button.alpha != 0) {
                if (button.color != Color.rgb(128, 128, 128)) {
                    // The hit area is the clip size widened by 16 pixels on every side.
                    if (this.renderer.hitTest(4, button.x - 16, button.y - 16, button.drawWidth + 32, button.drawHeight + 32) != 0) {
                        button.srcY = 0;
                        button.work[0] = 3;
                        // The pressed index decides the next screen in step 10 after the fade.
                        this.flags[102] = index;
                        this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                        this.flags[100] = 30;
                        this.flags[101] = 10;
                    }
                }
            }
        }
    }

    /**
     * Option menu on flags[110], with the queued step in [111] and the pressed button in [112],
     * working on slot 0. Its buttons lead to other screens, to the card choice (step 40) and to
     * the results view (step 60).
     */
    public void updateOptionMenu() {
        int state = this.flags[110];
        if (state == 0) {
            // The option menu always works on slot 0.
            this.modeSlot = 0;
            this.loadOptionMenu();
            this.loadCommon();
            this.showModeTitle(0);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[110] = 30;
            this.flags[111] = 20;
        }
        if (state == 100) {
            this.releaseOptionMenu();
            this.releaseCommon();
            this.flags[110] = 0;
            this.clearData();
            this.gameState.nextScene = this.gameState.titleScene;
        } else {
            if (state == 10) {
                this.releaseOptionMenu();
                this.releaseCommon();
                this.flags[110] = 0;
                this.flags[0] = this.flags[2];
            }
            if (state == 30) {
                if (this.renderer.isFadeDone() != 0) {
                    this.flags[110] = this.flags[111];
                }
            }
            if (state == 20) {
                this.handleOptionMenuInput();
            }
            if (state == 40) {
                // pollSelection returns -2 on error, 0 while waiting, -1 on cancel, and otherwise
                // the chosen card.
                int alertButtonId = this.cardEditor.pollSelection(2);
                if (alertButtonId == -2) {
                    this.flags[110] = 100;
                    return;
                } else if (alertButtonId == 0) {
                    // Returning here skips drawing while the choice is pending.
                    return;
                } else if (alertButtonId == -1) {
                    this.flags[111] = 20;
                } else {
                    // A chosen card moves on to name entry once the fade has finished.
                    this.choice = alertButtonId;
                    this.flags[111] = 50;
                    this.showModeTitle(0);
                }
                // Every outcome except an error or a pending choice resets the scene manager and
                // fades back in.
                this.sceneManager.reset(2);
                this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                this.flags[110] = 30;
            }
            if (state == 50) {
                // runNameEntry returns 0 while running, -2 on a failed sync, and 1 or -1 when
                // finished.
                int entry = this.runNameEntry();
                if (entry == -2) {
                    this.flags[110] = 100;
                } else if (entry != 0) {
                    this.flags[110] = 20;
                }
            }
            if (state == 60) {
                // The results view returns 1 once it is closed and released.
                if (this.runResults() != 0) {
                    this.flags[110] = 20;
                }
            }
            this.drawOptionMenu();
            this.drawCommon();
        }
    }

    public void loadOptionMenu() {
        // Eleven bitmaps and sprites from optionLayout.
        this.optionBitmapCount = 11;
        this.optionBitmaps = new Bitmap[this.optionBitmapCount];
        for (int index = 0; index != this.optionBitmapCount; ++index) {
            this.renderer.loadBitmap(this.optionBitmaps, index, this.optionBitmapIds[index], 1);
        }
        this.optionSpriteCount = 11;
        this.optionSprites = new SpriteSlot[this.optionSpriteCount];
        for (int row = 0; row != this.optionSpriteCount; ++row) {
            int left = this.optionLayout[row][0];
            int top = this.optionLayout[row][1];
            int srcX = this.optionLayout[row][2];
            int srcY = this.optionLayout[row][3];
            int width = this.optionLayout[row][4];
            int height = this.optionLayout[row][5];
            int hitWidth = this.optionLayout[row][6];
            int hitHeight = this.optionLayout[row][7];
            int bitmapIndex = this.optionLayout[row][8];
            int pressed = this.optionLayout[row][9];
            int hidden = this.optionLayout[row][10];
            SpriteSlot sprite = this.optionSprites[row] = new SpriteSlot(this.optionBitmaps[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0);
            if (hitWidth != 0) {
                sprite.drawWidth = hitWidth;
                sprite.drawHeight = hitHeight;
                sprite.drawMode = 4;
            }
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
        // Button 7 stays grey, so handleOptionMenuInput never reacts to it.
        SpriteSlot sprite = this.optionSprites[7];
        sprite.color = Color.rgb(128, 128, 128);
        sprite.setDimmed(1);
    }

    public void releaseOptionMenu() {
        // Returns every bitmap through the renderer and drops the sprites.
        if (this.optionBitmaps != null) {
            for (int index = 0; index != this.optionBitmapCount; ++index) {
                if (this.optionBitmaps[index] != null) {
                    this.renderer.releaseBitmap(this.optionBitmaps, index);
                }
            }
            this.optionBitmaps = null;
        }
        if (this.optionSprites != null) {
            for (int index = 0; index != this.optionSpriteCount; ++index) {
                if (this.optionSprites[index] != null) {
                    this.optionSprites[index] = null;
                }
            }
            this.optionSprites = null;
        }
    }

    public void drawOptionMenu() {
        if (this.optionSprites != null) {
            this.renderer.drawFlags |= 1;
            this.renderer.clearColor = Color.rgb(0, 0, 0);
            for (int index = 0; index != this.optionSpriteCount; ++index) {
                SpriteSlot sprite = this.optionSprites[index];
                if (sprite != null) {
                    if (sprite.alpha != 0) {
                        // A pressed button returns to its normal frame after three drawn frames.
                        if (sprite.work[0] > 0) {
                            if (--sprite.work[0] == 0) {
                                sprite.srcY = sprite.height;
                            }
                        }
                        this.renderer.drawSprite(sprite);
                    }
                }
            }
        }
    }

    public void handleOptionMenuInput() {
        // Buttons 3 to 10 fade and queue a step. 10 returns to the top menu, 3 resets the card
        // flags and opens the card choice, 4 and 5 go to screens 4 and 5, 9 to screen 3 and 8 to
        // screen 2.
        for (int index = 3; index <= 10; ++index) {
            SpriteSlot button = this.optionSprites[index];
            if (button.alpha != 0) {
                if (button.color != Color.rgb(128, 128, 128)) {
                    // The hit area is widened by 8 pixels sideways and 16 pixels vertically.
                    if (this.renderer.hitTest(4, button.x - 8, button.y - 16, button.width + 16, button.height + 32) != 0) {
                        button.srcY = 0;
                        button.work[0] = 3;
                        this.flags[112] = index;
                        // Button 6 skips the fade and goes straight to confirm state 60.
                        boolean fade = true;
                        if (this.flags[112] == 10) {
                            this.flags[111] = 10;
                            this.flags[2] = 0;
                        }
                        if (this.flags[112] == 3) {
                            this.resetCardFlags();
                            this.flags[111] = 40;
                        }
                        if (this.flags[112] == 4) {
                            this.flags[111] = 10;
                            this.flags[2] = 4;
                        }
                        if (this.flags[112] == 5) {
                            this.flags[111] = 10;
                            this.flags[2] = 5;
                        }
                        if (this.flags[112] == 6) {
                            this.flags[110] = 60;
                            fade = false;
                        }
                        if (this.flags[112] == 9) {
                            this.flags[111] = 10;
                            this.flags[2] = 3;
                        }
                        if (this.flags[112] == 8) {
                            this.flags[111] = 10;
                            this.flags[2] = 2;
                        }
                        if (fade) {
                            this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                            this.flags[110] = 30;
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the same state machine as the option menu, on flags[113] and flags[114], with
     * modeSlot 1 and mode title 1.
     */
    public void updateDifficultyMenu() {
        int state = this.flags[113];
        if (state == 0) {
            // The difficulty menu always works on slot 1.
            this.modeSlot = 1;
            this.loadDifficultyMenu();
            this.loadCommon();
            this.showModeTitle(1);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[113] = 30;
            this.flags[114] = 20;
        }
        if (state == 100) {
            this.releaseDifficultyMenu();
            this.releaseCommon();
            this.flags[113] = 0;
            this.clearData();
            this.gameState.nextScene = this.gameState.titleScene;
        } else {
            if (state == 10) {
                this.releaseDifficultyMenu();
                this.releaseCommon();
                this.flags[113] = 0;
                this.flags[0] = this.flags[2];
            }
            if (state == 30) {
                if (this.renderer.isFadeDone() != 0) {
                    this.flags[113] = this.flags[114];
                }
            }
            if (state == 20) {
                this.handleDifficultyMenuInput();
            }
            if (state == 40) {
                int alertButtonId = this.cardEditor.pollSelection(2);
                if (alertButtonId == -2) {
                    // A pollSelection error leaves through step 100.
                    this.flags[113] = 100;
                    return;
                } else if (alertButtonId == 0) {
                    return;
                } else if (alertButtonId == -1) {
                    this.flags[114] = 20;
                } else {
                    this.choice = alertButtonId;
                    this.flags[114] = 50;
                    this.showModeTitle(1);
                }
                // The same reset and fade as in the option menu.
                this.sceneManager.reset(2);
                this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                this.flags[113] = 30;
            }
            if (state == 50) {
                int entry = this.runNameEntry();
                if (entry == -2) {
                    this.flags[113] = 100;
                } else if (entry != 0) {
                    this.flags[113] = 20;
                }
            }
            if (state == 60) {
                if (this.runResults() != 0) {
                    this.flags[113] = 20;
                }
            }
            this.drawDifficultyMenu();
            this.drawCommon();
        }
    }

    public void loadDifficultyMenu() {
        // Eleven bitmaps and sprites from difficultyLayout.
        this.difficultyBitmapCount = 11;
        this.difficultyBitmaps = new Bitmap[this.difficultyBitmapCount];
        for (int index = 0; index != this.difficultyBitmapCount; ++index) {
            this.renderer.loadBitmap(this.difficultyBitmaps, index, this.difficultyBitmapIds[index], 1);
        }
        this.difficultySpriteCount = 11;
        this.difficultySprites = new SpriteSlot[this.difficultySpriteCount];
        for (int row = 0; row != this.difficultySpriteCount; ++row) {
            int left = this.difficultyLayout[row][0];
            int top = this.difficultyLayout[row][1];
            int srcX = this.difficultyLayout[row][2];
            int srcY = this.difficultyLayout[row][3];
            int width = this.difficultyLayout[row][4];
            int height = this.difficultyLayout[row][5];
            int hitWidth = this.difficultyLayout[row][6];
            int hitHeight = this.difficultyLayout[row][7];
            int bitmapIndex = this.difficultyLayout[row][8];
            int pressed = this.difficultyLayout[row][9];
            int hidden = this.difficultyLayout[row][10];
            SpriteSlot sprite = this.difficultySprites[row] = new SpriteSlot(this.difficultyBitmaps[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0);
            if (hitWidth != 0) {
                sprite.drawWidth = hitWidth;
                sprite.drawHeight = hitHeight;
                sprite.drawMode = 4;
            }
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
        // Button 8 stays grey, so handleDifficultyMenuInput never reacts to it.
        SpriteSlot sprite = this.difficultySprites[8];
        sprite.color = Color.rgb(128, 128, 128);
        sprite.setDimmed(1);
    }

    public int getEntryValue(int index) {
        // The match's index field is its record count, the same count loadMatchList uses to copy
        // per-record columns.
        return this.sceneManager.matches[index].index;
    }

    public void update() {
        // flags[0] selects the screen: 0 top, 1 options, 2 difficulty, 3 phase, 4 match list, 5
        // sub menu, 6 status, 7 search, 8 card list, 9 reward flow.
        int screen = this.flags[0];
        if (screen == 0) {
            this.updateTopMenu();
        }
        if (screen == 1) {
            this.updateOptionMenu();
        }
        if (screen == 2) {
            this.updateDifficultyMenu();
        }
        if (screen == 5) {
            this.updateSubMenu();
        }
        if (screen == 4) {
            this.runStateMachine();
        }
        if (screen == 3) {
            this.updatePhase();
        }
        if (screen == 6) {
            this.updateStatusPhase();
        }
        if (screen == 7) {
            this.updateTitleState();
        }
        if (screen == 8) {
            this.updateCardScene();
        }
        if (screen == 9) {
            this.updateFlow();
        }
        // remember the screen that was left
        if (screen != this.flags[0]) {
            // Only a change of screen this frame updates flags[1].
            this.flags[1] = screen;
        }
        // The scene manager is updated every frame, whichever screen is active.
        this.sceneManager.update();
    }

    public void releaseDifficultyMenu()
    {
        // Returns every bitmap through the renderer and drops the sprites.
        if(difficultyBitmaps != null)
        {
            for(int i = 0; i != difficultyBitmapCount; i++)
            {
                if(difficultyBitmaps[i] != null)
                    renderer.releaseBitmap(difficultyBitmaps, i);
            }

            difficultyBitmaps = null;
        }
        if(difficultySprites != null)
        {
            for(int i = 0; i != difficultySpriteCount; i++)
            {
                if(difficultySprites[i] != null)
                    difficultySprites[i] = null;
            }

            difficultySprites = null;
        }
    }
	
	public void drawDifficultyMenu()
    {
        if(difficultySprites != null)
        {
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);
            for(int i = 0; i != difficultySpriteCount; i++)
            {
                SpriteSlot sprite = difficultySprites[i];
                if(sprite != null && sprite.alpha != 0.0D)
                {
                    // A pressed button returns to its normal frame after three drawn frames.
                    if(sprite.work[0] > 0 && --sprite.work[0] == 0)
                        sprite.srcY = sprite.height;
                    renderer.drawSprite(sprite);
                }
            }

        }
    }

    public void handleDifficultyMenuInput()
    {
        // Buttons 3 to 10; button 7 goes to screen 1 and 8 is grey, while the other indices act as
        // in the option menu.
        for(int i = 3; i <= 10; i++)
        {
            SpriteSlot sprite = difficultySprites[i];
            // Touch handling for the difficulty sprites follows the same rules as handlePhaseMenuInput,
            // but with flags[113] to flags[115]. Index 6 sets flags[113] = 60 without any fade.
            if(sprite.alpha != 0.0D && sprite.color != Color.rgb(128, 128, 128) && renderer.hitTest(4, sprite.x - 8, sprite.y - 16, sprite.width + 16, sprite.height + 32) != 0)
            {
                sprite.srcY = 0;
                sprite.work[0] = 3;
                flags[115] = i;
                boolean fade = true;
                if(flags[115] == 10)
                {
                    flags[114] = 10;
                    flags[2] = 0;
                }
                if(flags[115] == 3)
                {
                    resetCardFlags();
                    flags[114] = 40;
                }
                if(flags[115] == 4)
                {
                    flags[114] = 10;
                    flags[2] = 4;
                }
                if(flags[115] == 5)
                {
                    flags[114] = 10;
                    flags[2] = 5;
                }
                if(flags[115] == 6)
                {
                    flags[113] = 60;
                    fade = false;
                }
                if(flags[115] == 9)
                {
                    flags[114] = 10;
                    flags[2] = 3;
                }
                if(flags[115] == 7)
                {
                    flags[114] = 10;
                    flags[2] = 1;
                }
                if(fade)
                {
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[113] = 30;
                }
            }
        }

    }
	
	/**
	 * Phase menu on flags[300], with the queued step in [301] and the pressed button in [302],
	 * working on slot 2. An uncleared slot first asks through a dialog (step 70) whether to pick a
	 * card.
	 */
	public void updatePhase()
    {
        int i = flags[300];
        if(i == 0)
        {
            modeSlot = 2;
            // initSprites builds the sprites and fills the stat labels.
            initSprites();
            loadCommon();
            showModeTitle(2);
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            // A cleared slot goes to the menu after the fade; otherwise the dialog in step 70
            // comes first.
            if(checkCleared(2) != -1)
            {
                flags[300] = 30;
                flags[301] = 20;
            } else
            {
                flags[300] = 30;
                flags[301] = 70;
            }
        }
        if(i == 100)
        {
            releaseSprites();
            releaseCommon();
            flags[300] = 0;
            clearData();
            gameState.nextScene = gameState.titleScene;
        } else
        {
            if(i == 10)
            {
                // releaseSprites also resets flags[300], which this step then sets to 0 again.
                releaseSprites();
                releaseCommon();
                flags[300] = 0;
                flags[0] = flags[2];
            }
            if(i == 30 && renderer.isFadeDone() != 0)
                flags[300] = flags[301];
            if(i == 20)
                handlePhaseMenuInput();
            if(i == 40)
            {
                // pollSelection: -2 is an error, 0 pending, -1 cancel, and any other value the
                // chosen card.
                int j = cardEditor.pollSelection(2);
                if(j == -2)
                {
                    flags[300] = 100;
                    return;
                }
                // This returns before drawPhaseMenu, so nothing is drawn while the load is pending.
                if(j == 0)
                    return;
                if(j == -1)
                    flags[301] = 20;
                else
                {
                    choice = j;
                    flags[301] = 50;
                    showModeTitle(2);
                }
                sceneManager.reset(2);
                // The stat labels are refreshed after any choice or cancel.
                refreshLabels();
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                flags[300] = 30;
            }
            // State 50 registers the chosen deck, then passes back into the menu.
            if(i == 50)
            {
                int j = runNameEntry();
                if(j == -2)
                    flags[300] = 100;
                else if(j != 0)
                {
                    // a registered deck changes the stats shown
                    if(j == 1)
                        refreshLabels();
                    flags[300] = 20;
                }
            }
            if(i == 60 && runResults() != 0)
                flags[300] = 20;
            if(i == 70)
            {
                // The dialog text is labels[89], a blank line, then labels[90] and labels[91]; its
                // two buttons are labels[92] and labels[93].
                String s = String.format("%s\n\n%s\n%s", labels[89], labels[90], labels[91]);
                renderer.showDialog("", s, labels[92], labels[93]);
                flags[300]++;
            }
            if(i == 71)
            {
                // Result 2 resets the card flags and fades to the card choice.
                if(renderer.dialogResult == 2)
                {
                    resetCardFlags();
                    flags[301] = 40;
                    flags[300] = 30;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                }
                // Result 1 returns to the top menu after the fade.
                if(renderer.dialogResult == 1)
                {
                    flags[301] = 10;
                    flags[2] = 0;
                    flags[300] = 30;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                }
            }
            // The menu is drawn every frame except in the error exit and while a choice is
            // pending.
            drawPhaseMenu();
        }
    }
	
	public void initSprites()
    {
        // Thirteen bitmaps and thirteen sprites from spriteLayouts.
        bitmapCount = 13;
        bitmaps = new Bitmap[bitmapCount];
        for(int i = 0; i != bitmapCount; i++)
            renderer.loadBitmap(bitmaps, i, menuIconIds[i],1);

        spriteCount = 13;
        sprites = new SpriteSlot[spriteCount];
        for(int j = 0; j != spriteCount; j++)
        {
            int layout[] = spriteLayouts[j];
            int x = layout[0];
            int y = layout[1];
            int srcX = layout[2];
            int srcY = layout[3];
            int width = layout[4];
            int height = layout[5];
            int drawWidth = layout[6];
            int drawHeight = layout[7];
            int bitmapIndex = layout[8];
            int pressed = layout[9];
            int hidden = layout[10];
            SpriteSlot sprite = sprites[j] = new SpriteSlot(bitmaps[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
            if(drawWidth != 0)
            {
                sprite.drawWidth = drawWidth;
                sprite.drawHeight = drawHeight;
                sprite.drawMode = 4;
            }
            if(pressed != 0)
                sprite.srcY = sprite.height;
            if(hidden != 0)
                sprite.alpha = 0.0D;
        }

        // Sprite 9 stays grey, so it never reacts.
        SpriteSlot sprite = sprites[9];
        sprite.color = Color.rgb(128, 128, 128);
        sprite.setDimmed(1);
        // The labels are created before refreshLabels fills them.
        initLabels();
        refreshLabels();
    }

    public void releaseSprites()
    {
        // Returns every bitmap and drops the shared sprites, the stat labels and cellFlags, then
        // resets flags[300]; the next screen using flags[300] therefore starts at step 0.
        if(bitmaps != null)
        {
            for(int i = 0; i != bitmapCount; i++)
            {
                if(bitmaps[i] != null)
                    renderer.releaseBitmap(bitmaps, i);
            }

            bitmaps = null;
            bitmapCount = 0;
        }
        if(sprites != null)
        {
            for(int i = 0; i != spriteCount; i++)
                sprites[i] = null;

            sprites = null;
            spriteCount = 0;
        }
        if(statLabels != null)
        {
            for(int i = 0; i != statLabelCount; i++)
                statLabels = null;

            statLabels = null;
            statLabelCount = 0;
        }
        cellFlags = null;
        flags[300] = 0;
    }

    public void drawPhaseMenu()
    {
        if(sprites != null)
        {
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);
            for(int i = 0; i != spriteCount; i++)
            {
                SpriteSlot sprite = sprites[i];
                if(sprite != null && sprite.alpha != 0.0D)
                {
                    // A pressed button returns to its normal frame after three drawn frames.
                    if(sprite.work[0] > 0 && --sprite.work[0] == 0)
                        sprite.srcY = sprite.height;
                    renderer.drawSprite(sprite);
                }
            }

            // The stat labels are drawn above the sprites.
            drawLabels();
        }
    }

	public void handlePhaseMenuInput()
    {
        // Buttons 3 and 5 are grey and ignore taps until slot 2 is cleared; once cleared, they get
        // colour 0, which is not grey.
        if(checkCleared(2) == -1)
        {
            SpriteSlot sprite = sprites[3];
            sprite.color = Color.rgb(128, 128, 128);
            sprite.setDimmed(1);
            sprite = sprites[5];
            sprite.color = Color.rgb(128, 128, 128);
            sprite.setDimmed(1);
        } else
        {
            SpriteSlot sprite = sprites[3];
            sprite.color = 0;
            sprite.setDimmed(0);
            sprite = sprites[5];
            sprite.color = 0;
            sprite.setDimmed(0);
        }
        // Buttons 3 to 10 fade and queue a step. 10 returns to the top menu, 3 goes to screen 7, 5
        // to screen 6, 4 resets the card flags and opens the card choice, 7 goes to screen 1 and 8
        // to screen 2.
        for(int i = 3; i <= 10; i++)
        {
            SpriteSlot button = sprites[i];
            if(button.alpha != 0.0D && button.color != Color.rgb(128, 128, 128) && renderer.hitTest(4, button.x - 8, button.y - 16, button.width + 16, button.height + 32) != 0)
            {
                // Shows the pressed frame for three draws. drawPhaseMenu counts work[0] down and
                // then restores srcY to height.
                button.srcY = 0;
                button.work[0] = 3;
                flags[302] = i;
                if(flags[302] == 10)
                {
                    flags[301] = 10;
                    flags[2] = 0;
                }
                if(flags[302] == 3)
                {
                    flags[301] = 10;
                    flags[2] = 7;
                }
                if(flags[302] == 5)
                {
                    flags[301] = 10;
                    flags[2] = 6;
                }
                if(flags[302] == 4)
                {
                    resetCardFlags();
                    flags[301] = 40;
                }
                if(flags[302] == 7)
                {
                    flags[301] = 10;
                    flags[2] = 1;
                }
                if(flags[302] == 8)
                {
                    flags[301] = 10;
                    flags[2] = 2;
                }
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 30;
            }
        }

    }

    public void initLabels()
    {
        // Thirteen labels from labelLayouts, all with align 17 and a black outline.
        statLabelCount = 13;
        statLabels = new SpriteSlot[statLabelCount];
        for(int i = 0; i != statLabelCount; i++)
        {
            int layout[] = labelLayouts[i];
            // Every x is moved 40 pixels left, so 354 becomes 314.
            int x = (layout[0] + 185) - 225;
            int y = layout[1];
            int srcX = layout[2];
            int srcY = layout[3];
            int width = layout[4];
            int height = layout[5];
            int drawWidth = layout[6];
            int drawHeight = layout[7];
            int bitmapIndex = layout[8];
            int fontSize = layout[9];
            int hidden = layout[10];
            //高さ47の枠の中で文字を縦中央に揃える
            int textY = y + ((47 - renderer.fontHeights[fontSize]) / 2 - renderer.fontOffsets[fontSize]);
            SpriteSlot sprite = new SpriteSlot(null, x, textY, Color.rgb(255, 255, 255), fontSize);
            statLabels[i] = sprite;
            sprite.layer = 1;
            sprite.outlineColor = Color.rgb(0, 0, 0);
            sprite.alpha = 1.0D;
            sprite.align = 17;
            // The hidden flag starts a label invisible.
            if(hidden != 0)
                sprite.alpha = 0.0D;
        }

    }

    public void drawLabels()
    {
        for(int i = 0; i != statLabelCount; i++)
        {
            SpriteSlot sprite = statLabels[i];
            // Labels without text are skipped.
            if(sprite != null && sprite.text != null && sprite.alpha != 0.0D)
                renderer.drawSprite(sprite);
        }

    }

    public void refreshLabels()
    {
        // Labels are filled only once slot 2 is cleared; before that they keep their old text or
        // none.
        if(checkCleared(2) != -1)
        {
            // The slot 2 header is parsed into cellValues, and computeStats then writes twelve
            // stats into entries 148 to 159.
            parseCardHeader(lastSaveText);
            int stats[] = new int[12];
            int values[] = cellValues;
            cardEditor.computeStats(values, stats);
            for(int i = 0; i != 12; i++)
                values[i + 148] = stats[i];

            statLabels[0].setText(summaryText);
            // Labels 1 to 8 show stats 148 to 155 as plain numbers.
            statLabels[1].setText(String.format("%d", values[148]));
            statLabels[2].setText(String.format("%d", values[149]));
            statLabels[3].setText(String.format("%d", values[150]));
            statLabels[4].setText(String.format("%d", values[151]));
            statLabels[5].setText(String.format("%d", values[152]));
            statLabels[6].setText(String.format("%d", values[153]));
            statLabels[7].setText(String.format("%d", values[154]));
            statLabels[8].setText(String.format("%d", values[155]));
            SpriteSlot firstSign = statLabels[9];
            // A zero value hides the label; any other value shows it again. A positive value uses
            // texts[255], and a negative one uses texts[256].
            firstSign.alpha = 1.0D;
            if(values[156] == 0)
                firstSign.alpha = 0.0D;
            else
            if(values[156] > 0)
                firstSign.setText(cardEditor.texts[255]);
            else
                firstSign.setText(cardEditor.texts[256]);
            SpriteSlot secondSign = statLabels[10];
            secondSign.alpha = 1.0D;
            if(values[157] == 0)
                secondSign.alpha = 0.0D;
            else
            if(values[157] > 0)
                secondSign.setText(cardEditor.texts[255]);
            else
                secondSign.setText(cardEditor.texts[256]);
            SpriteSlot thirdSign = statLabels[11];
            thirdSign.alpha = 1.0D;
            if(values[158] == 0)
                thirdSign.alpha = 0.0D;
            else
            if(values[158] > 0)
                thirdSign.setText(cardEditor.texts[255]);
            else
                thirdSign.setText(cardEditor.texts[256]);
            SpriteSlot fourthSign = statLabels[12];
            fourthSign.alpha = 1.0D;
            if(values[159] == 0)
                fourthSign.alpha = 0.0D;
            else
            if(values[159] > 0)
                fourthSign.setText(cardEditor.texts[255]);
            else
                fourthSign.setText(cardEditor.texts[256]);
        }
    }

public void updateStatusPhase()
{
    // Status screen on flags[303], with the queued step in [304]: it loads the slot's ranking and
    // lists it in twelve recycled rows.
    int i = flags[303];
    if(i == 0)
    {
        initRowSprites();
        renderer.startFade(0, 16, Color.rgb(0, 0, 0));
        flags[303] = 30;
        flags[304] = 40;
        renderer.showLoading(renderer.strings[54], 0.0F, 0.0F,true);
        // setCurrentSlot stores modeSlot and starts the ranking fetch that step 40 polls.
        setCurrentSlot(modeSlot);
    }
    if(i == 100)
    {
        releaseStatus();
        flags[303] = 0;
        clearData();
        gameState.nextScene = gameState.titleScene;
    } else
    {
        if(i == 40)
        {
            // A failed ranking load fades and leaves through step 100.
            int j = loadRanking();
            if(j == -1)
            {
                renderer.hideLoading();
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                flags[303] = 30;
                flags[304] = 100;
            }
            if(j == 1)
            {
                renderer.hideLoading();
                // The rows are built only after the ranking arrives.
                initRows();
                flags[303] = 20;
            }
        }
        if(i == 10)
        {
            releaseStatus();
            flags[303] = 0;
            // The back button stored the next screen in flags[2].
            flags[0] = flags[2];
        }
        if(i == 30 && renderer.isFadeDone() != 0)
            flags[303] = flags[304];
        if(i == 20)
            scrollRows();
        drawStatusScreen();
    }
}

public void initRowSprites()
{
    // Eight bitmaps and seven sprites from statusLayouts.
    statusBitmapCount = 8;
    statusBitmaps = new Bitmap[statusBitmapCount];
    for(int i = 0; i != statusBitmapCount; i++)
        renderer.loadBitmap(statusBitmaps, i, statusIconIds[i],1);

    statusSpriteCount = 7;
    statusSprites = new SpriteSlot[statusSpriteCount];
    for(int j = 0; j != statusSpriteCount; j++)
    {
        int layout[] = statusLayouts[j];
        int x = layout[0];
        int y = layout[1];
        int srcX = layout[2];
        int srcY = layout[3];
        int width = layout[4];
        int height = layout[5];
        int drawWidth = layout[6];
        int drawHeight = layout[7];
        int bitmapIndex = layout[8];
        int pressed = layout[9];
        int hidden = layout[10];
        SpriteSlot sprite = statusSprites[j] = new SpriteSlot(statusBitmaps[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
        if(drawWidth != 0)
        {
            sprite.drawWidth = drawWidth;
            sprite.drawHeight = drawHeight;
            sprite.drawMode = 4;
        }
        if(pressed != 0)
            sprite.srcY = sprite.height;
        if(hidden != 0)
            sprite.alpha = 0.0D;
    }

    // The rows stay empty until initRows builds them.
    rowViewCount = 0;
    nameViews = null;
    dateViews = null;
    popupValues = null;
    homeViews = null;
    popupExtras = null;
    rowScrollBar = null;
    rowClipStart = null;
    rowClipEnd = null;
}

public void releaseRows()
{
    // Does nothing when no rows exist; otherwise it removes the scroll bar from the renderer and
    // drops the four row arrays.
    if(nameViews != null)
    {
        if(rowScrollBar != null)
        {
            renderer.removeScrollBar(rowScrollBar);
            rowScrollBar = null;
        }
        if(rowClipStart != null)
            rowClipStart = null;
        if(rowClipEnd != null)
            rowClipEnd = null;
        if(nameViews != null)
        {
            for(int i = 0; i != rowViewCount; i++)
                nameViews[i] = null;

            nameViews = null;
        }
        if(dateViews != null)
        {
            for(int i = 0; i != rowViewCount; i++)
                dateViews[i] = null;

            dateViews = null;
        }
        if(popupValues != null)
        {
            for(int i = 0; i != rowViewCount; i++)
                popupValues[i] = null;

            popupValues = null;
        }
        if(homeViews != null)
        {
            for(int i = 0; i != rowViewCount; i++)
                homeViews[i] = null;

            homeViews = null;
        }
    }
}

public void releaseStatus()
{
    // The rows go before the bitmaps and sprites.
    releaseRows();
    if(statusBitmaps != null)
    {
        for(int i = 0; i != statusBitmapCount; i++)
            if(statusBitmaps[i] != null)
                renderer.releaseBitmap(statusBitmaps, i);

        statusBitmaps = null;
    }
    if(statusSprites != null)
    {
        for(int i = 0; i != statusSpriteCount; i++)
            if(statusSprites[i] != null)
                statusSprites[i] = null;

        statusSprites = null;
    }
}

public void initRows()
{
    // Old rows and their scroll bar go first.
    releaseRows();
    rowViewCount = 12;
    nameViews = new SpriteSlot[rowViewCount];
    dateViews = new SpriteSlot[rowViewCount];
    popupValues = new SpriteSlot[rowViewCount];
    homeViews = new SpriteSlot[rowViewCount];
    popupExtras = new SpriteSlot[rowViewCount];
    // One row per ranking record of the slot.
    listItemCount = rankingCount;
    for(int i = 128, j = 0; j != rowViewCount;)
    {
        // Rows start at y 128 with a pitch of 58, and work[0] keeps the record index each row
        // shows.
        nameViews[j] = new SpriteSlot(statusBitmaps[6], 109, i, 0, 47, 862, 47, 1, 4);
        nameViews[j].drawWidth = 862;
        nameViews[j].drawHeight = 47;
        nameViews[j].work[0] = j;
        if(j >= listItemCount)
            nameViews[j].alpha = 0.0D;
        // Text columns sit at x 204, 407, 637 and 867, 32 pixels below each row top.
        dateViews[j] = new SpriteSlot(null, 112 + 92, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        dateViews[j].layer = 1;
        dateViews[j].outlineColor = Color.rgb(0, 0, 0);
        dateViews[j].alpha = 1.0D;
        dateViews[j].align = 18;
        popupValues[j] = new SpriteSlot(null, 112 + 295, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        popupValues[j].layer = 1;
        popupValues[j].outlineColor = Color.rgb(0, 0, 0);
        popupValues[j].alpha = 1.0D;
        popupValues[j].align = 17;
        homeViews[j] = new SpriteSlot(null, 112 + 525, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        homeViews[j].layer = 1;
        homeViews[j].outlineColor = Color.rgb(0, 0, 0);
        homeViews[j].alpha = 1.0D;
        homeViews[j].align = 17;
        popupExtras[j] = new SpriteSlot(null, 112 + 755, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        popupExtras[j].layer = 1;
        popupExtras[j].outlineColor = Color.rgb(0, 0, 0);
        popupExtras[j].alpha = 1.0D;
        popupExtras[j].align = 20;
        // Only rows with a record are bound at build time.
        if(j < listItemCount)
            bindStatRow(j, j);
        j++;
        i += 58;
    }

    SpriteSlot sprite = nameViews[0];
    listTop = sprite.y;
    // For example, 20 rows starting at y 128 give a bottom of 128 + 20 * 58 = 1288. The scroll bar
    // uses this as contentEnd.
    listBottom = sprite.y + listItemCount * 58;
    listY = sprite.y;
    // The visible band is eight rows (464 pixels).
    listLimit = sprite.y + 464;
    rowHeight = 58;
    //8行を超える場合はスクロールバーを付ける
    if(listItemCount > 8)
    {
        rowScrollBar = new ScrollBar();
        rowScrollBar.viewX = sprite.x;
        rowScrollBar.viewY = listTop;
        rowScrollBar.viewWidth = sprite.drawWidth;
        rowScrollBar.viewHeight = rowHeight * 8;
        // The bar spans sprite 4's range, and sprite 4 becomes the knob.
        rowScrollBar.barY = statusSprites[4].y;
        rowScrollBar.barHeight = statusSprites[4].height;
        rowScrollBar.showBar = false;
        rowScrollBar.contentStart = listTop;
        rowScrollBar.contentEnd = listBottom;
        rowScrollBar.scrollPosition = 0;
        renderer.addScrollBar(rowScrollBar);
        sprite = statusSprites[4];
        sprite.y = rowScrollBar.barY;
        sprite.drawWidth = sprite.width;
        // The knob is drawn two pixels taller than the computed knob length.
        sprite.drawHeight = rowScrollBar.knobLength + 2;
        sprite.drawMode = 4;
        sprite.alpha = 1.0D;
        sprite = statusSprites[3];
        sprite.alpha = 1.0D;
        // rowClipStart is drawn before the rows and rowClipEnd after them. Both exist only when
        // rowScrollBar is set.
        rowClipStart = new SpriteSlot(0, 0, 0, 0, 1, 8);
        rowClipEnd = new SpriteSlot(0, 0, 0, 0, 1, 9);
        rowClipStart.x = rowScrollBar.viewX;
        rowClipStart.y = rowScrollBar.viewY;
        rowClipStart.width = rowScrollBar.viewWidth;
        rowClipStart.height = rowScrollBar.viewHeight;
    } else
    {
        sprite = statusSprites[4];
        sprite.alpha = 0.0D;
        sprite = statusSprites[3];
        sprite.alpha = 0.0D;
    }
    // No row is selected and no scroll is in progress when the list appears.
    currentIndex = -1;
    scrolling = 0;
}

public void drawStatusScreen()
{
    if(statusSprites != null)
    {
        renderer.drawFlags |= 1;
        renderer.clearColor = Color.rgb(0, 0, 0);
        for(int i = 0; i != statusSpriteCount; i++)
        {
            SpriteSlot sprite = statusSprites[i];
            if(sprite != null && sprite.alpha != 0.0D)
            {
                // A pressed button returns to its normal frame after three drawn frames.
                if(sprite.work[0] > 0 && --sprite.work[0] == 0)
                    sprite.srcY = sprite.height;
                renderer.drawSprite(sprite);
            }
        }

        if(nameViews != null)
        {
            if(rowScrollBar != null)
                renderer.drawSprite(rowClipStart);
            // Each row draws its background, then the name and the stats; the second and third
            // text sprites are not drawn on this screen.
            for(int j = 0; j != rowViewCount; j++)
                if(nameViews[j].image != null && nameViews[j].alpha != 0.0D)
                {
                    renderer.drawSprite(nameViews[j]);
                    if(dateViews[j].text != null && dateViews[j].alpha != 0.0D)
                    {
                        renderer.drawSprite(dateViews[j]);
                        if(popupExtras[j].text != null && popupExtras[j].alpha != 0.0D)
                            renderer.drawSprite(popupExtras[j]);
                    }
                }

            if(rowScrollBar != null)
                renderer.drawSprite(rowClipEnd);
        }
    }
}

public void scrollRows()
{
    // Only sprite 5, the back button, is checked; a hit fades to screen 3 and returns at once.
    for(int i = 5; i <= 5; i++)
    {
        SpriteSlot sprite = statusSprites[i];
        if(sprite.alpha != 0.0D)
        {
            sprite.color = Color.rgb(255, 255, 255);
            sprite.setDimmed(0);
            if(renderer.hitTest(4, sprite.x - 8, sprite.y - 16, sprite.width + 16, sprite.height + 32) != 0)
            {
                sprite.srcY = 0;
                sprite.work[0] = 3;
                if(i == 5)
                {
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[303] = 30;
                    flags[304] = 10;
                    flags[2] = 3;
                }
                return;
            }
        }
    }

    int delta = 0;
    if(rowScrollBar != null)
    {
        // listTop keeps the running position passed back next frame, and the knob follows the bar.
        delta = renderer.updateScroll(rowScrollBar, listTop, false);
        listTop += delta;
        statusSprites[4].y = rowScrollBar.knobPosition;
    }
    if(delta != 0)
    {
        scrolling = 1;
        // Every row and its four texts move together.
        for(int j = 0; j < rowViewCount; j++)
        {
            SpriteSlot row = nameViews[j];
            row.y += delta;
            SpriteSlot date = dateViews[j];
            SpriteSlot popup = popupValues[j];
            SpriteSlot home = homeViews[j];
            SpriteSlot extra = popupExtras[j];
            date.y += delta;
            popup.y += delta;
            home.y += delta;
            extra.y += delta;
            //画面外に出た行を反対側へ回して再利用する
            if(delta < 0)
            {
                // A slot wraps only when it is more than three rows above the list origin and
                // another data row exists 12 places further on. Rows past listItemCount are never
                // bound.
                if(row.y < listY - rowHeight * 3 && row.work[0] + rowViewCount < listItemCount)
                {
                    // The jump is 464 + 232 = 696, twelve rows of 58, the span of all slots.
                    row.y += listLimit - listY + rowHeight * 4;
                    date.y += listLimit - listY + rowHeight * 4;
                    popup.y += listLimit - listY + rowHeight * 4;
                    home.y += listLimit - listY + rowHeight * 4;
                    extra.y += listLimit - listY + rowHeight * 4;
                    // Only nameViews[j].work[0] records which data row the slot shows. The other
                    // four views in the row follow it through bindStatRow.
                    row.work[0] += rowViewCount;
                    bindStatRow(j, row.work[0]);
                }
                continue;
            }
            // This is the mirror case for downward scrolling. It applies once the slot is more
            // than two rows below listLimit and an earlier data row exists. work[0] never goes
            // below zero.
            if(row.y > listLimit + rowHeight * 2 && row.work[0] - rowViewCount >= 0)
            {
                row.y -= listLimit - listY + rowHeight * 4;
                date.y -= listLimit - listY + rowHeight * 4;
                popup.y -= listLimit - listY + rowHeight * 4;
                home.y -= listLimit - listY + rowHeight * 4;
                extra.y -= listLimit - listY + rowHeight * 4;
                row.work[0] -= rowViewCount;
                bindStatRow(j, row.work[0]);
            }
        }

        // Scrolling drops the selection.
        currentIndex = -1;
    }
}

public void resetTitleSelection()
{
    // Old touch areas are dropped, and each title entry gets the area of its sprite, with
    // touchIndex set to its entry number.
    renderer.clearTouchAreas();
    for(int i = 0; i != titleMenuIndices.length; i++)
    {
        SpriteSlot sprite = sprites[titleMenuIndices[i]];
        sprite.srcY = sprite.height;
        renderer.addTouchArea(sprite.x, sprite.y, sprite.width, sprite.height, i);
    }

    // cellFlags must be allocated first, because releaseSprites sets it to null.
    cellFlags[0] = -1;
}
}
