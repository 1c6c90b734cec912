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

import java.util.Random;

/**
 * Runs the title menu and the card list scene as step machines on flags[300]. flags[306] holds the
 * search type, flags[2] the next scene and flags[305] a non-zero marker after a request error.
 */
public final class MenuScreen {
    public int[][] entryIds;
    public int[][] entryValues;
    public byte[][] archive;
    public int loadCounter;
    public int[][] entryParams;
    public String[][] rowSprites;
    public String[][] listSprites;
    public int bottomBitmapCount;
    public String[] labels;
    public String tempText;
    public int scrollPosition;
    public ScrollBar scrollBar;
    public SpriteSlot[] listSlots;
    public SpriteSlot[] labelSlots;
    public int parsedValue;
    public int parsedParam;
    public String label;
    public String notes;
    public int[] rowValues;
    public byte[] payloadBytes;
    public String dialogTitle;
    public String caption;
    public int listCount;
    public int listOffset;
    public int listCursor;
    public ScrollBar overlayHost;
    public SpriteSlot cursorSprite;
    public int touchStartX;
    public int touchStartY;
    public int touchX;
    public int touchY;
    public int scrollY;
    public int scrollSpeed;
    public int scrollLimit;
    public EditText nameInput;
    public EditText dateInput;
    public EditText levelInput;
    public String userIdText;
    public String nameText;
    public String levelText;
    public CardRecord[] cardRecords;
    public String clientInfo;
    private Random random;
    private Bitmap[] bitmaps;
    private int bitmapCount;
    private SpriteSlot[] sprites;
    private int spriteCount;
    int[] cellFlags;
    private String rowAreas;
    public int[] flags;
    public int requestId;
    public int[] slotIds;
    public int[] slotCounts;
    public String[] slotNames;
    public int[] cardIds;
    public int slotCount;
    public int cardCount;
    public String[] cardTitles;
    public int[] titleMenuIndices = {5, 6, 7, 8, 9, 10};
    public int[] listMenuIndices = {5, 6, 9, 10, 11, 12, 13};
    public GameActivity game;
    public GameState gameState;
    public SceneManager sceneManager;
    public CardViewer cachedMatches;
    /**
     * Search types stored in flags[306]. Only TYPE_OWN draws buttons 9–13 and allows the row
     * actions 2–6. Types 2 to 4 read a text field before the search.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_OWN = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_KEYWORD = 3;
    public static final int TYPE_LEVEL = 4;

    /**
     * Step values for flags[300]. Several of these are also passed as plain 0, 1, 2 or 10
     * arguments and used as array indices (startFade, setTint, cellFlags[CARD_UPDATE]), so
     * changing a value here changes those calls too. CARD_NUM_INPUT and CARD_NUM_INPUT_RESULT
     * equal CARD_SEARCH_RESULT + 1 and + 2, which the card flow reaches by arithmetic.
     */
    public static final int TITLE_INIT = 0;
    public static final int TITLE_MAIN = 1;
    public static final int TITLE_INPUT = 20;
    public static final int RANK_CHECK = 1;
    public static final int RANK_LIST_RESULT = 10;
    public static final int CARD_INIT = 0;
    public static final int CARD_UPDATE = 1;
    public static final int CARD_UPDATE_RESULT = 2;
    public static final int CARD_INIT2 = 10;
    public static final int CARD_MAIN = 20;
    public static final int CARD_DIALOG = 30;
    public static final int CARD_SEARCH = 40;
    public static final int CARD_SEARCH_RESULT = 41;
    public static final int CARD_NUM_INPUT = 42;
    public static final int CARD_NUM_INPUT_RESULT = 43;
    public static final int CARD_NUM_CHECK = 50;
    public static final int CARD_NUM_CHECK_RESULT = 51;
    public static final int CARD_SAVELOAD = 60;
    public static final int CARD_SAVELOAD_RESUTL = 61;
    public static final int CARD_LOAD = 90;

    public void updateTitleState() {
        // Each block below tests this copy, not flags[300]. A step set by one block is therefore
        // acted on only in the next call, while the sprites are still drawn in this call.
        int state = flags[300];
        if(state == TITLE_INIT) {
            bitmapCount = 20;
            bitmaps = new Bitmap[bitmapCount];
            game.loadBitmap(bitmaps, 0, 1042, 1);
            game.loadBitmap(bitmaps, 1, 1043, 1);
            game.loadBitmap(bitmaps, 2, 190, 1);
            game.loadBitmap(bitmaps, 3, 216, 1);
            game.loadBitmap(bitmaps, 4, 217, 1);
            game.loadBitmap(bitmaps, 5, 1051, 1);
            game.loadBitmap(bitmaps, 6, 218, 1);
            game.loadBitmap(bitmaps, 7, 219, 1);
            game.loadBitmap(bitmaps, 8, 223, 1);
            game.loadBitmap(bitmaps, 9, 224, 1);
            game.loadBitmap(bitmaps, 10, 224, 1);
            game.loadBitmap(bitmaps, 11, 225, 1);
            game.loadBitmap(bitmaps, 12, 220, 1);
            game.loadBitmap(bitmaps, 13, 221, 1);
            game.loadBitmap(bitmaps, 14, 222, 1);
            spriteCount = 60;
            sprites = new SpriteSlot[spriteCount];
            // Layout rows are {bitmap, x, y, w, h, dx, dy}. Bitmap indices must refer to the
            // loaded slots 0–14, and the table may hold at most 60 rows. The drawing below needs
            // rows 0–16.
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
            cellFlags = new int[10];
            cellFlags[1] = 0;
            userIdText = "";
            nameText = "";
            levelText = "";
            ((Activity) game.owner.context).runOnUiThread(new CreateInputFieldsTask(this));
            rowAreas = null;
            initLabels();
            refreshLabels();
            drawTrack();
            game.startFade(CARD_INIT, 16, Color.rgb(0, 0, 0));
            flags[300] = TITLE_MAIN;
        }
        if(state == TITLE_MAIN) {
            boolean decide = false;
            if(game.touchEvent == 1) {
                cellFlags[0] = game.touchIndex;
            }else if(game.touchEvent == 2) {
                cellFlags[0] = -1;
            }else if(game.touchEvent == 3) {
                decide = true;
            }
            for(int i = 0; i != titleMenuIndices.length; ++i) {
                SpriteSlot q = sprites[titleMenuIndices[i]];
                // Menu entry i maps to sprite titleMenuIndices[i]. The pressed entry gets
                // shadeHeight 0; all others get their full height.
                if(i == cellFlags[0]) {
                    q.shadeHeight = CARD_INIT;
                }else {
                    q.shadeHeight = q.height;
                }
            }
            if(decide) {
                // Entry 0 cancels: scene 3 is stored in flags[2] and applied by step 80 after the
                // fade.
                if(cellFlags[0] == 0) {
                    gameState.playCancelSound();
                    flags[2] = 3;
                    game.startFade(TITLE_MAIN, 16, Color.rgb(0, 0, 0));
                    flags[300] = 80;
                }
                // Entries 1 to 5 store the search type in flags[306] and the query fragment in
                // rowAreas. Entries 1 and 2 request at once (step 10); entries 3 to 5 first open
                // the text fields (step 20).
                if(cellFlags[0] == 1) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_ALL;
                    rowAreas = "&type=1";
                    flags[300] = 10;
                }
                if(cellFlags[0] == 2) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_OWN;
                    rowAreas = "&type=0";
                    flags[300] = 10;
                }
                if(cellFlags[0] == 3) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_USER;
                    rowAreas = "&user_id=";
                    showInputFields();
                    flags[300] = 20;
                }
                if(cellFlags[0] == 4) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_KEYWORD;
                    rowAreas = "&name=";
                    showInputFields();
                    flags[300] = 20;
                }
                if(cellFlags[0] == 5) {
                    gameState.playDecideSound();
                    flags[306] = TYPE_LEVEL;
                    rowAreas = "&lvl=";
                    showInputFields();
                    flags[300] = 20;
                }
                cellFlags[0] = -1;
            }
        }
        if(state == TITLE_INPUT) {
            // Waits until cellFlags[2] turns non-zero. A rejected entry goes to step 21, which
            // shows the message until it is dismissed and then returns to the menu.
            if(cellFlags[2] != CARD_INIT) {
                if(flags[306] == TYPE_USER) {
                    if(sceneManager.checkUserId(userIdText) != 0){
                        game.showMessage(game.titles[55], sceneManager.messages[69]);
                        ++flags[300];
                    }else{
                        // Appends the entered text to the fragment chosen in the menu. For
                        // example, "&lvl=" and "12" give "&lvl=12".
                        rowAreas = String.format("%s%s", rowAreas, userIdText);
                        flags[300] = 10;
                    }
                }
                if(flags[306] == TYPE_KEYWORD) {
                    if(game.checkText(nameText) == 0){
                        game.showMessage(game.titles[55], sceneManager.messages[63]);
                        ++flags[300];
                    }else{
                        rowAreas = String.format("%s%s", rowAreas, nameText);
                        flags[300] = 10;
                    }
                }
                if(flags[306] == TYPE_LEVEL) {
                    if(game.checkText(levelText) == 0){
                        game.showMessage(game.titles[55], labels[101]);
                        ++flags[300];
                    }else{
                        rowAreas = String.format("%s%s", rowAreas, levelText);
                        flags[300] = 10;
                    }
                }
            }
        }
        if(state == TITLE_INPUT + 1) {
            if(game.messageResult == 1) {
                flags[300] = TITLE_MAIN;
            }
        }
        if(state == RANK_LIST_RESULT) {
            // Results other than -2, 1 and -1 leave step 10, so the request call repeats next
            // frame.
            int result = sceneManager.requestCardList(rowAreas, RANK_CHECK);
            if(result == -2) {
                // The message index is 94 plus the search type, so TYPE_LEVEL (4) shows
                // labels[98].
                game.showMessage(null, labels[flags[306] + 94]);
                ++flags[300];
            } else if(result == RANK_CHECK) {
                flags[2] = 8;
                game.startFade(RANK_CHECK, 16, Color.rgb(0, 0, 0));
                flags[300] = 80;
            } else if(result == -1) {
                flags[305] = RANK_CHECK;
                game.startFade(RANK_CHECK, 16, Color.rgb(0, 0, 0));
                flags[300] = 80;
            }
        }
        if(state == RANK_LIST_RESULT + 1) {
            if(game.messageResult == RANK_CHECK) {
                flags[300] = TITLE_MAIN;
            }
        }
        if(state == 80) {
            if(game.fadeState == CARD_INIT) {
                releaseMenu2();
                hideInputFields();
                // Runs once fadeState reaches 0. flags[2] holds the scene chosen by the menu (3 on
                // cancel, 8 after a found list). A non-zero flags[305] marks a failed request and
                // also switches to gameState.returnScene. flags[300] stays at 80.
                flags[0] = flags[2];
                if(flags[305] != 0) {
                    gameState.scene = gameState.returnScene;
                }
            }
        }
        if(sprites != null) {
            game.drawSprite(sprites[0]);
            game.drawSprite(sprites[RANK_CHECK]);
            game.drawSprite(sprites[2]);
            game.drawSprite(sprites[3]);
            game.drawSprite(sprites[4]);
            game.drawSprite(sprites[5]);
            game.drawSprite(sprites[6]);
            game.drawSprite(sprites[7]);
            game.drawSprite(sprites[8]);
            game.drawSprite(sprites[9]);
            game.drawSprite(sprites[10]);
            game.drawSprite(sprites[11]);
            game.drawSprite(sprites[12]);
            game.drawSprite(sprites[13]);
            game.drawSprite(sprites[14]);
            game.drawSprite(sprites[15]);
            game.drawSprite(sprites[16]);
            drawLabels();
        }
    }

    public void showInputFields() {
		// Cleared before the read task is posted, so TITLE_INPUT waits until the flag is set
		// again.
		cellFlags[2] = CARD_INIT;
       	((Activity) game.owner.context).runOnUiThread(new ReadEditTextsTask(this));
    }

    /**
     * Builds and adds the three EditText views. Android allows views to be created and added only
     * on the UI thread, so this must run there.
     */
    public void createInputFields() {
        nameInput = new EditText(game.owner.context);
        nameInput.setMaxLines(RANK_CHECK);
        nameInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // Length limits are 14 characters for the userIdText field, 30 for the nameText field and
        // 6 for the levelText field.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        nameInput.setBackgroundColor(0);
        nameInput.setTextColor(Color.rgb(0, 0, 0));
        nameInput.setText(userIdText);
        nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setHint(sceneManager.messages[68]);
        nameInput.setHintTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Margins are in screen pixels: design coordinates times game.scale plus offsetX/offsetY.
        // With scale 1.5 and offsetX 0, the left margin is 300 and the text size is 40 * 1.5 = 60.
        llp.setMargins(game.offsetX + (int)(200.f * game.scale), game.offsetY + (int)(353.f * game.scale), game.offsetX + (int)(252.f * game.scale), game.offsetY + (int)(300.f * game.scale));
        gameState.view.frame.layout.addView(nameInput, llp);
        sceneManager.setTextSize(nameInput, (int)( 40 * game.scale ));
        dateInput = new EditText(game.owner.context);
        dateInput.setMaxLines(1);
        dateInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        dateInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        dateInput.setBackgroundColor(0);
        dateInput.setTextColor(Color.rgb(0, 0, 0));
        dateInput.setText(nameText);
        dateInput.setInputType(InputType.TYPE_CLASS_TEXT);
        dateInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        dateInput.setHint(sceneManager.messages[55]);
        dateInput.setHintTextColor(Color.rgb(128, 128, 128));
        dateInput.addTextChangedListener(new FilteringTextWatcher(this));
        RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        llp1.setMargins(game.offsetX + (int)(200.f * game.scale), game.offsetY + (int)(453.f * game.scale), game.offsetX + (int)(252.f * game.scale), game.offsetY + (int)(200.f * game.scale));
        gameState.view.frame.layout.addView(dateInput, llp1);
        sceneManager.setTextSize(dateInput, (int)( 40 * game.scale));
        levelInput = new EditText(game.owner.context);
        levelInput.setMaxLines(RANK_CHECK);
        levelInput.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        levelInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        levelInput.setBackgroundColor(0);
        levelInput.setTextColor(Color.rgb(0, 0, 0));
        levelInput.setText(levelText);
        levelInput.setInputType(InputType.TYPE_CLASS_PHONE);
        levelInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        levelInput.setHint(labels[100]);
        levelInput.setHintTextColor(Color.rgb(128, 128, 128));
        RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        llp2.setMargins(game.offsetX + (int)(570.f * game.scale), game.offsetY + (int)(553.f * game.scale), game.offsetX + (int)(252.f * game.scale), game.offsetY + (int)(100.f * game.scale));
        gameState.view.frame.layout.addView(levelInput, llp2);
        sceneManager.setTextSize(levelInput, (int)( 40 * game.scale ));
    }

    public void hideInputFields() {
		((Activity) game.owner.context).runOnUiThread(new RemoveEditViewsTask(this));
    }

    public void resetCardSelection() {
        // Registers one touch area per list button, using its position in listMenuIndices as the
        // id, so touch index i means sprite listMenuIndices[i].
        game.clearTouchAreas();
        for(int i = 0; i != listMenuIndices.length; ++i) {
            SpriteSlot q = sprites[listMenuIndices[i]];
            q.shadeHeight = q.height;
            game.addTouchArea(q.x, q.y, q.width, q.height, i);
        }
        cellFlags[CARD_UPDATE] = -1;
    }

    public void updateCardScene() {
        // Blocks test this copy, so a new step takes effect on the next call. Steps 111, 40, 50
        // and 51 return early while their poll gives 0, which also skips the drawing at the end of
        // this method for that frame.
        int state = flags[300];
        if(state == CARD_INIT) {
            // Only TYPE_OWN downloads card data into archive first; the other types go straight to
            // building the screen.
            if(flags[306] == TYPE_OWN) {
                clearSlot(requestId);
                ++flags[300];
            }else{
                flags[300] = CARD_INIT2;
            }
        }
        if(state == CARD_UPDATE) {
            int result = pollCardList();
            if(result == -1) {
                game.stopLoading();
                flags[305] = RANK_CHECK;
                flags[300] = 100;
            }
            if(result == RANK_CHECK) {
                archive = null;
                cardCount = sceneManager.resultCount;
                // Allocates one 2048-byte (32 * 64) buffer per card. entryIds, entryValues,
                // entryParams, rowSprites and listSprites need at least cardCount rows, since
                // steps 2 and 3 index them by loadCounter.
                archive = new byte[cardCount][32 * 64];
                loadCounter = CARD_INIT;
                ++flags[300];
            }
        }
        if(state == CARD_UPDATE_RESULT) {
            // Steps 2 and 3 alternate once per card: request, poll until 1, store the parsed
            // fields, then advance loadCounter. After the last card, loading stops and CARD_INIT2
            // builds the screen.
            requestCardData(archive[loadCounter], entryIds[loadCounter][0]);
            ++flags[300];
        }
        if(state == CARD_UPDATE_RESULT + 1) {
            int result = pollCardData();
            if(result == -1) {
                game.stopLoading();
                flags[305] = RANK_CHECK;
                flags[300] = 100;
            }
            if(result == RANK_CHECK) {
                parseCardData(archive[loadCounter]);
				entryValues[loadCounter][CARD_INIT] = parsedValue;
				entryParams[loadCounter][CARD_INIT] = parsedParam;
				rowSprites[loadCounter][CARD_INIT] = label;
				listSprites[loadCounter][CARD_INIT] = notes;
                ++loadCounter;
                if(loadCounter < cardCount) {
                    flags[300] = CARD_UPDATE_RESULT;
                }else{
                    flags[300] = CARD_INIT2;
                    game.stopLoading();
                }
            }
        }
        if(state == CARD_INIT2) {
            bitmapCount = 20;
            bitmaps = new Bitmap[bitmapCount];
            game.loadBitmap(bitmaps, CARD_INIT, 1042, RANK_CHECK);
            game.loadBitmap(bitmaps, RANK_CHECK, 1043, RANK_CHECK);
            game.loadBitmap(bitmaps, 2, 190, RANK_CHECK);
            game.loadBitmap(bitmaps, 3, 216, RANK_CHECK);
            game.loadBitmap(bitmaps, 4, 217, RANK_CHECK);
            game.loadBitmap(bitmaps, 5, 1051, RANK_CHECK);
            game.loadBitmap(bitmaps, 6, 226, RANK_CHECK);
            game.loadBitmap(bitmaps, 7, 1047, RANK_CHECK);
            game.loadBitmap(bitmaps, 8, 1048, RANK_CHECK);
            game.loadBitmap(bitmaps, 19, 1028, RANK_CHECK);
            game.loadBitmap(bitmaps, 9, 209, RANK_CHECK);
            game.loadBitmap(bitmaps, 10, 210, RANK_CHECK);
            game.loadBitmap(bitmaps, 11, 1113, RANK_CHECK);
            game.loadBitmap(bitmaps, 12, 1115, RANK_CHECK);
            game.loadBitmap(bitmaps, 13, 1114, RANK_CHECK);
            spriteCount = 60;
            sprites = new SpriteSlot[spriteCount];
            // Same row format as the title layout; the loaded bitmap slots here are 0–13 and 19.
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
            if(flags[306] == TYPE_OWN) {
                // TYPE_OWN moves sprite 6 up 70 and to x 420 and shifts the viewer by -60. Other
                // types use offset 0, and step 100 also resets it.
                sprites[6].y -= 70;
                sprites[6].x = 420;
                cachedMatches.offsetY = -60;
            }else{
                cachedMatches.offsetY = CARD_INIT;
            }
            // cellFlags is replaced here with 60 slots. [1] is the pressed button (-1 for none).
            // [3] indexes archive, saveEntries and cardTitles, with -1 disabling the row actions.
            // [11] holds the CARD_SEARCH result minus one.
            cellFlags = new int[60];
            bottomBitmapCount = CARD_INIT;
            cachedMatches.layoutMode = 2;
            cachedMatches.offsetX = -24;
            cachedMatches.open();
            initLabels();
            refreshLabels();
			initCardList();
            resetCardSelection();
            game.startFade(CARD_INIT, 16, Color.rgb(0, 0, 0));
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_MAIN) {
            boolean decide = false;
            if(game.touchEvent == RANK_CHECK) {
                cellFlags[CARD_UPDATE] = game.touchIndex;
            }else if(game.touchEvent == 2) {
                cellFlags[CARD_UPDATE] = -1;
            }else if(game.touchEvent == 3) {
                decide = true;
            }
            // With cellFlags[3] == -1, buttons 6 and 11–13 get tint 1, and the decide branches
            // below ignore them.
            if(cellFlags[3] == -1) {
                sprites[6].setTint(RANK_CHECK);
                sprites[11].setTint(RANK_CHECK);
                sprites[12].setTint(RANK_CHECK);
                sprites[13].setTint(RANK_CHECK);
            }else {
                sprites[6].setTint(CARD_INIT);
                sprites[11].setTint(CARD_INIT);
                sprites[12].setTint(CARD_INIT);
                sprites[13].setTint(CARD_INIT);
            }
            if(bottomBitmapCount == RANK_CHECK) {
                sprites[10].columns = Color.rgb(255, 255, 255);
                sprites[10].setTint(CARD_INIT);
                sprites[9].columns = Color.rgb(128, 128, 128);
                sprites[9].setTint(RANK_CHECK);
            }
            if(bottomBitmapCount == CARD_INIT) {
                sprites[10].columns = Color.rgb(128, 128, 128);
                sprites[10].setTint(RANK_CHECK);
                sprites[9].columns = Color.rgb(255, 255, 255);
                sprites[9].setTint(CARD_INIT);
            }
            for(int i = 0; i != listMenuIndices.length; ++i) {
                SpriteSlot q = sprites[listMenuIndices[i]];
                // Sprites carrying a colour filter never show the pressed shade.
                if(q.colorFilter != null) {
                    q.shadeHeight = q.height;
                }else if(i == cellFlags[CARD_UPDATE]) {
                    q.shadeHeight = CARD_INIT;
                }else {
                    q.shadeHeight = q.height;
                }
            }
            if(decide) {
                // Button 0 leaves the scene: flags[2] = 7 is copied to flags[0] by step 100 once
                // the fade ends.
                if(cellFlags[CARD_UPDATE] == CARD_INIT) {
                    gameState.playCancelSound();
                    flags[2] = 7;
                    game.startFade(RANK_CHECK, 16, Color.rgb(0, 0, 0));
                    flags[300] = 100;
                }
                if(cellFlags[CARD_UPDATE] == RANK_CHECK && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    buildUploadPayload();
                    // TYPE_USER, TYPE_KEYWORD and TYPE_LEVEL first fetch save data in
                    // CARD_SAVELOAD; TYPE_ALL and TYPE_OWN go straight to CARD_SEARCH.
                    if(flags[306] >= 2) {
                        flags[300] = CARD_SAVELOAD;
                    }else {
                        flags[300] = CARD_SEARCH;
                    }
                }
                // Touch index 2 or 3 maps to sprite 9 or 10 (index + 7, matching
                // listMenuIndices[2] and [3]). Only the one of those two sprites without a colour
                // filter toggles, and bottomBitmapCount flips between 0 and 1.
                if(cellFlags[3] != -1 && (cellFlags[CARD_UPDATE] == 2 || cellFlags[CARD_UPDATE] == 3) && flags[306] == RANK_CHECK && sprites[cellFlags[CARD_UPDATE] + 9-2].colorFilter == null) {
                    gameState.playDecideSound();
                    bottomBitmapCount ^= 1;
                    cachedMatches.showSide(archive[cellFlags[3]], bottomBitmapCount);
                }
                if(cellFlags[CARD_UPDATE] == 4 && flags[306] == RANK_CHECK && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    cachedMatches.mode = RANK_CHECK;
                    cachedMatches.processCard(10, archive[cellFlags[3]]);
                    flags[300] = 70;
                }
                if(cellFlags[CARD_UPDATE] == 5 && flags[306] == RANK_CHECK && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    cachedMatches.mode = RANK_CHECK;
                    cachedMatches.processCard(10, archive[cellFlags[3]]);
                    flags[300] = 80;
                }
                if(cellFlags[CARD_UPDATE] == 6 && flags[306] == RANK_CHECK && cellFlags[3] != -1) {
                    gameState.playDecideSound();
                    game.startFade(RANK_CHECK, 16, Color.rgb(0, 0, 0));
                    flags[300] = 110;
                }
                cellFlags[CARD_UPDATE] = -1;
            }else {
                updateCardList();
                if(cachedMatches.checkOpened() != 0) {
                    flags[300] = CARD_DIALOG;
                }
            }
        }
        if(state == CARD_DIALOG) {
            if(cachedMatches.checkClosed() != 0) {
                flags[300] = CARD_MAIN;
            }
        }
        // Waits for the fade started by button 6; step 111 then repeats processCard until it
        // returns non-zero.
        if(state == 110) {
            if(game.fadeState == CARD_INIT) {
                ++flags[300];
            }
        }
        if(state == 111) {
            cachedMatches.mode = CARD_INIT;
            int result = cachedMatches.processCard(10, archive[cellFlags[3]]);
            if(result == 0) {
                return;
            }
            sceneManager.finishInput(2);
            game.startFade(CARD_INIT, 16, Color.rgb(0, 0, 0));
            flags[300] = CARD_MAIN;
        }
        if(state == 70) {
            if(cachedMatches.pollAction() != 0) {
                flags[300] = CARD_MAIN;
            }
        }
        if(state == 80) {
            int linen = cachedMatches.readLines((String[]) null);
            // readLines is called twice: with null it returns the line count, then it fills an
            // array of that size. Lines "A", "B", "C" give the caption "A\nB\nC"; a single line
            // "A" gives "A\n".
            String temp[] = new String[linen];
            cachedMatches.readLines(temp);
            tempText = cardTitles[cellFlags[3]];
            dialogTitle = cachedMatches.texts[19] + " " + tempText;
            caption = temp[CARD_INIT] + "\n";
            for(int i = RANK_CHECK; i != linen; ++i) {
                caption = caption + temp[i];
                if(i + 1 != linen) {
                    caption = caption + "\n";
                }
            }
            for(int i = 0; i != linen; ++i) {
                temp[i] = null;
            }
            sceneManager.showTextDialog(dialogTitle, caption);
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_SAVELOAD) {
            SaveEntry se = sceneManager.saveEntries[cellFlags[3]];
            int result = sceneManager.requestSaveData(se.fileId, CARD_UPDATE);
            // -2 shows a message and waits in step 61 until it is dismissed. Other results not
            // handled here keep step 60 and repeat the request.
            if(result == -2) {
                game.showMessage(null, labels[99]);
                game.startFade(CARD_INIT, 16, Color.rgb(0, 0, 0));
                ++flags[300];
            }
            if(result == -1) {
                flags[305] = RANK_CHECK;
                flags[300] = 100;
            }
            if(result == RANK_CHECK) {
                flags[300] = CARD_SEARCH;
            }
        }
        if(state == CARD_SAVELOAD_RESUTL) {
            if(game.messageResult == RANK_CHECK) {
                flags[300] = CARD_MAIN;
            }
        }
        if(state == CARD_SEARCH) {
            cachedMatches.mode = CARD_INIT;
            int result = cachedMatches.processCard(10, payloadBytes);
            if(result == 0) {
                return;
            }
            sceneManager.finishInput(2);
            cellFlags[11] = result - RANK_CHECK;
            // result + 48 is the ASCII digit for result. For example, 3 gives '3' and sets
            // cellFlags[11] to 2. Only results 1 to 9 give a single digit.
            payloadBytes[CARD_INIT] = (byte)(result + 48);
            ++flags[300];
        }
        if(state == CARD_SEARCH_RESULT) {
            game.updateClock();
            SaveEntry se = sceneManager.saveEntries[cellFlags[3]];
            int currentYear = game.clock.year;
            int currentMonth = game.clock.month;
            int currentDay = game.clock.day;
            int currentHour = game.clock.hour;
            int currentMinute = game.clock.minute;
            String filename = String.format("%04d/%02d/%02d %02d:%02d %s", currentYear, currentMonth, currentDay, currentHour, currentMinute, se.title);
            // The title string is the clock as year/month/day hour:minute followed by the save
            // title, with the year padded to four digits and the other fields to two.
            sceneManager.uploadCard(cardIds[2], currentYear, currentMonth, currentDay, currentHour, currentMinute, filename, se.fileId, cellFlags[11], new String(payloadBytes), CARD_UPDATE);
            ++flags[300];
        }
        if(state == CARD_SEARCH_RESULT + 1) {
            // Repeated each frame until it returns 1, -1 or -2; 0 keeps this step. On 1, a
            // cellFlags[11] of 0 passes 10 to beginTransfer, and any other value passes 1.
            int result = sceneManager.uploadCard(CARD_INIT, CARD_INIT, CARD_INIT, CARD_INIT, CARD_INIT, CARD_INIT, null, null, CARD_INIT, null, CARD_UPDATE);
            if(result == -2) {
                game.showMessage(null, labels[99]);
                game.startFade(CARD_INIT, 16, Color.rgb(0, 0, 0));
                ++flags[300];
            }
            if(result == -1) {
                flags[305] = RANK_CHECK;
                flags[300] = 100;
            }
            if(result == RANK_CHECK) {
                if(cellFlags[11] == CARD_INIT) {
                    sceneManager.beginTransfer(-1, 10, 0, 0, -1);
                    flags[300] = CARD_NUM_CHECK;
                } else {
                    sceneManager.beginTransfer(-1, CARD_UPDATE, 0, 0, -1);
                    flags[300] = CARD_NUM_CHECK;
                }
            }
        }
        if(state == CARD_SEARCH_RESULT + 2 && game.messageResult == RANK_CHECK) {
            flags[300] = CARD_MAIN;
        }
        if(state == CARD_NUM_CHECK) {
            // 61 moves to the follow-up poll (step 51). -1 ends the transfer: TYPE_OWN reloads the
            // list in step 90, while other types rebuild the touch areas and fade back to
            // CARD_MAIN.
            int result = sceneManager.pollTransfer(cellFlags[11]);
            if(result == 0) {
                return;
            }
            if(result == 61) {
                ++flags[300];
            }
            if(result == -1) {
                if(flags[306] == 1) {
                    flags[300] = 90;
                }else {
                    resetCardSelection();
                    game.startFade(0, 16, Color.rgb(0, 0, 0));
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
                if(flags[306] == 1) {
                    flags[300] = 90;
                }else {
                    resetCardSelection();
                    game.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[300] = CARD_MAIN;
                }
            }
        }
        if(state == 100) {
            if(game.fadeState == CARD_INIT) {
                cachedMatches.close();
                releaseMenu2();
                releaseCardList();
                flags[0] = flags[2];
                cachedMatches.offsetY = CARD_INIT;
                if(flags[305] != 0) {
                    gameState.scene = gameState.returnScene;
                }
            }
        }
        if(state == 90) {
            // On success everything is released and the step returns to 0, which in this scene is
            // CARD_INIT, so TYPE_OWN downloads the card data again.
            int result = sceneManager.requestCardList(rowAreas, CARD_INIT);
            if(result == RANK_CHECK) {
                cachedMatches.close();
                releaseMenu2();
                releaseCardList();
                flags[300] = TITLE_INIT;
            }else if(result == -1 || result == -2) {
                flags[305] = RANK_CHECK;
                flags[300] = 100;
            }
        }
        if(sprites != null) {
            game.drawSprite(sprites[CARD_INIT]);
            game.drawSprite(sprites[RANK_CHECK]);
            game.drawSprite(sprites[2]);
            game.drawSprite(sprites[3]);
            game.drawSprite(sprites[4]);
            game.drawSprite(sprites[6]);
            game.drawSprite(sprites[5]);
            // Sprite 6 is drawn before 5, and the list sits between the labels and sprites 7–8.
            // The viewer is drawn last, above everything else.
            drawLabels();
            drawCardList();
            game.drawSprite(sprites[7]);
            game.drawSprite(sprites[8]);
            if(flags[306] == RANK_CHECK) {
                game.drawSprite(sprites[9]);
                game.drawSprite(sprites[10]);
                game.drawSprite(sprites[11]);
                game.drawSprite(sprites[12]);
                game.drawSprite(sprites[13]);
            }
            cachedMatches.draw();
        }
    }

    // Builds the newline-separated upload text and keeps its bytes in payloadBytes.
    public void buildUploadPayload() {
        // This leading "0" is the byte that step CARD_SEARCH overwrites with the chosen digit, so
        // it must stay the first character.
        tempText = String.format("%d\n", 0);
        // 64 non-negative random values, comma-separated on one line
        int tempKey[] = new int[64];
        for(int i = 0; i != 64; ++i) {
            // The unsigned shift clears the sign bit, so each value lies in 0..2147483647. For
            // example, nextInt() returning -5 gives 2147483645. random must be set before this
            // runs.
            tempKey[i] = random.nextInt() >>> 1;
        }
        int i = 0;
        for(; i != 63; ++i) {
            tempText += tempKey[i];
            tempText += ",";
        }
        tempText += tempKey[i];
        tempText += "\n";
        tempText += gameState.accountKey + "\n";
        tempText += clientInfo;
        tempText += "\n";
        SaveEntry se = sceneManager.saveEntries[cellFlags[3]];
        tempText += se.code;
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
        // The leading "0" is ASCII, so it stays a single byte at index 0 whatever the later lines
        // contain.
        payloadBytes = tempText.getBytes();
    }
}
