package jp.ralvavex.ooformation.king8.main;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class MenuScreen {

    /** The renderer instance.  */
    public GameActivity renderer;

    /** The scene manager.  */
    public GameState sceneManager;

    /** The dialog.  */
    public SceneManager dialog;

    /** The cached matches.  */
    public CardEditor cachedMatches;

    /** The current slot.  */
    public int currentSlot2;

    public int[] days;

    public int[] gradeWidths;

    public int[] gradeHeights;

    /** The max level.  */
    public int maxLevel;

    /** The mode.  */
    public int mode;

    public int counter;

    /** Number of rows shown in the list.  */
    public int loadCounter;

    public int flag;

    /** The card ids.  */
    public int[] cardIds;

    public DataRecord[] cardViews;

    /** The text labels.  */
    public String[] labels;

    public int[] counters;

    public int[] slotWins;

    /** The cleared flags.  */
    public int[] clearedFlags;

    /** The slot extras.  */
    public int[] slotExtras;

    /** The card indices.  */
    public int[] cardIndices;

    /** The selected slot.  */
    public int selectedSlot;

    public String[] cardTitles;

    /** The card names.  */
    public String[] cardNames;

    /** The captions.  */
    public String[] captions;

    /** The dialog title.  */
    public String dialogTitle;

    /** The dialog caption.  */
    public String caption;

    /** Scratch text for labels.  */
    public String tempText;

    public int countA2;

    public int countB;

    public int countC;

    public int countD;

    public int countE;

    /** Scroll bar track of the list.  */
    public SpriteSlot headerView;

    /** Scroll bar thumb of the list.  */
    public SpriteSlot animStep;

    public int animTimer;

    /** Scroll bar of the list.  */
    public ScrollBar overlayHost;

    /** State values of the state machines.  */
    public int[] stateFlags;

    /** The list geometry and selection.  */
    public int listTop, visibleRows, listLimit, listBottom, listY, rowHeight, currentIndex, scrollOffset;

    public int[] itemIds;

    /** The row count.  */
    public int rowCount2;

    /** The list rows.  */
    public SpriteSlot[] nameViews, dateViews, popupValues, homeViews;

    public int[] itemValues;

    /** The menu bitmap ids.  */
    private int[] menuBitmapIds2 = { 1054};

    /** The menu button rects.  */
    private int[][] menuButtonRects = { { 300, 106, 0, 0, 544, 243, 480, 180, 0, 0, 0}, { 300, 366, 0, 0, 544, 243, 480, 180, 0, 0, 1}};

    /** The title.  */
    private SpriteSlot titleSprite;

    private SpriteSlot listScrollThumb, listScrollTrack, overlayBackground, listLabels[], menuButtons[], menuItems[], dialogButtons[];

    /** Scroll bar of the result text.  */
    private ScrollBar innerArchive;

    private Bitmap bitmapsB1[], bitmapsC1[], dialogBitmaps[];

    /** The dialog bitmap ids.  */
    private int[] dialogBitmapIds = { 1054, 1147};

    /** The dialog button rects.  */
    private int[][] dialogButtonRects = { { 180, 186, 0, 0, 544, 243, 720, 348, 0, 0, 0}, { 0, 0, 0, 0, 74, 74, 0, 0, 1, 1, 0}};

    /** The list label count.  */
    private int listLabelCount;

    /** The cursor bitmap ids.  */
    private int[] cursorBitmapIds = { 1042, 1043, 1049, 1050, 1156, 1051, 195, 1028, 191, 193};

    /** The cursor sprites.  */
    private SpriteSlot cursorSprites[], overlaySprites[];

    private int countB1, countB2, dialogBitmapCount, dialogButtonCount, countC1, countC2, countC3, cursorSpriteCount;

    /**
     * Runs the name entry state machine.
     * 
     * Returns 0 while it is running, 1 once the entry has been registered,
     * -1 after an error message was closed and -2 when the sync step
     * returned -1.
     */
    public int runNameEntry() {
        int dbflg;

        // The state is read once per call, so a state set below takes effect on the next call and
        // never runs the matching block in the same frame. Only the sync step reassigns it, to
        // compare the sync result instead.
        dbflg = stateFlags[4];

        int[] dp;
        int mn, mx;

        // The selected index is 1-based, so it must be at least 1 before this machine runs.
        dp = cachedMatches.records[cachedMatches.selectedIndex - 1];

        // 0: Level check
        if (dbflg == 0x00) {
            stateFlags[4] = 0x01;

            // Level
            mx = cardIndices[currentSlot2];
            // A zero entry caps the level at 470 with no minimum. A negative entry caps it at its
            // magnitude. A positive entry becomes the minimum, with 9999 as the cap.
            if (mx == 0) {
                mn = 470;
                mx = 0;
            } else if (mx < 0) {
                mn = -mx;
                mx = 0;
            } else
                mn = 9999;

            if (dp[148] > mn) {
                stateFlags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s%d%s", labels[0x24], labels[0x20], mn, labels[0x1f]);
            }
            // When both checks fail, this one runs last and its caption replaces the first.
            if (dp[148] < mx) {
                stateFlags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s%d%s", labels[0x25], labels[0x21], mn, labels[0x1f]);
            }
        }

        // 1: Limit check
        if (dbflg == 0x01) {
            stateFlags[4] = 0x32;

            mx = slotExtras[currentSlot2];
            if (mx != 0) {
                if (mx < 0)
                    mn = -mx;
                else
                    mn = 9999;

                if (10 > mn) {
                    stateFlags[4] = 0x0a;
                    dialogTitle = null;
                    caption = String.format("%s\n%s%d%s", labels[0x26], labels[0x22], mn, labels[0x1f]);
                }

                if (10 < mn) {
                    stateFlags[4] = 0x0a;
                    dialogTitle = null;
                    caption = String.format("%s\n%s%d%s", labels[0x27], labels[0x23], mn, labels[0x1f]);
                }
            }
        }

        if (dbflg == 0x0a) {
            // Display message
            renderer.showMessage(dialogTitle, caption);

            stateFlags[4] = 0x0b;
        }

        // Waits on later calls until the message is closed with result 1.
        if (dbflg == 0x0b && renderer.dialogResult == 0x01) {
            stateFlags[4] = 0;
            return -1;
        }

        if (dbflg == 0x32) {
            // Saving...
            renderer.showProgress(renderer.texts[0x36], 0.0f, 0.0f, true);

            // + level, + 1 loaded
            if (currentSlot2 == 0)
                mx = maxLevel;
            else
                mx = 1;

            // Comment lines
            int[] len;
            String texts[];

            len = new int[1];
            // Comments are split at 45 characters per line. The first three lines are stored as
            // codes in record fields 110 to 112, so at least three entries are read.
            texts = renderer.splitLines(dialog.commentText, 45, len);
            int t1 = renderer.toCode(texts[0]);
            int t2 = renderer.toCode(texts[1]);
            int t3 = renderer.toCode(texts[2]);
            dp[110] = t1;
            dp[111] = t2;
            dp[112] = t3;

            bindCardEntry(currentSlot2, cardIds[currentSlot2], mx, dp, "kan name", cachedMatches.names[cachedMatches.selectedIndex - 1]);

            // Pairs with splitLines above and uses the same count.
            renderer.releaseLines(texts, len[0]);

            stateFlags[4] = 0x33;
        }

        if (dbflg == 0x33) {
            // Run the sync step
            dbflg = runSync();

            // A sync result of -1 aborts at once, without showing a message.
            if (dbflg == -1) {
                renderer.hideProgress();
                stateFlags[4] = 0;
                return -2;
            }

            // Exit after completion
            if (dbflg == 1) {
                renderer.hideProgress();
                stateFlags[4] = 0x3c;
            }

            // Error
            if (dbflg == -2) {
                // Progress stays on screen here while the error message is shown.
                stateFlags[4] = 0x0a;
                dialogTitle = null;
                caption = String.format("%s\n%s", labels[0x57], labels[0x58]);
            }
        }

        if (dbflg == 0x3c) {
            // Title cleared
            dialogTitle = null;
            clearedFlags[currentSlot2] = 1;
            markCleared();

            // Slots 0, 1 and 2 set bits 0x08, 0x10 and 0x20 of field 143. Other slots set no bit.
            if (currentSlot2 == 0)
                dp[143] |= 0x08;
            if (currentSlot2 == 1)
                dp[143] |= 0x10;
            if (currentSlot2 == 2)
                dp[143] |= 0x20;

            // Commits after the cleared bit is set, so the bit is saved with the record.
            cachedMatches.commit();

            // Display message
            if (currentSlot2 == 0) {
                // With the max level
                caption = String.format("%s%s\n%d%s%s", cardNames[currentSlot2], labels[0x0f], maxLevel, labels[0x0e], labels[0x28]);
            } else {
                caption = String.format("%s%s\n%s", cardNames[currentSlot2], labels[0x0f], labels[0x28]);
            }

            renderer.showMessage(dialogTitle, caption);

            stateFlags[4] = 0x3d;
        }

        // Reports completion only after the closing message is dismissed.
        if (dbflg == 0x3d && renderer.dialogResult == 0x01) {
            stateFlags[4] = 0;
            return 1;
        }

        return 0;
    }

    /** Load the menu screen resources. */
    public void loadMenu() {
        int n;

        // Bitmap C1
        int bitmapIds[] = menuBitmapIds2;

        countC1 = 1;
        bitmapsC1 = new Bitmap[countC1];

        for (n = 0; n != countC1; ++n)
            renderer.loadBitmap(bitmapsC1, n, bitmapIds[n], 1);

        // Button C2
        int buttonRects[][] = menuButtonRects;
        SpriteSlot s, p;
        int rect[];
        int cx, cy, w, h, w0, h0, cx0, cy0, ix, ia, ib;

        countC2 = 2;
        menuButtons = new SpriteSlot[countC2];

        for (n = 0; n != countC2; ++n) {
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            w = rect[2];
            h = rect[3];
            cx0 = rect[4];
            cy0 = rect[5];
            w0 = rect[6];
            h0 = rect[7];
            ix = rect[8];
            ia = rect[9];
            ib = rect[10];

            // default
            menuButtons[n] = s = new SpriteSlot(bitmapsC1[ix], cx, cy, w, h, cx0, cy0, 1, 0);

            // partial window
            if (w0 != 0) {
                s.clipX = w0;
                s.clipY = h0;
                s.sourceY = 4;
            }

            if (ia != 0)
                s.sourceHeight = s.height;

            if (ib != 0)
                s.zoom = 0;
        }

        // Items C3
        final int ROWS = 2, COLS = 9, ROWCOLS = 9;
        int itemRects[][] = menuItemRects;
        int ix2, iy2, iw2, ih2, align;

        countC3 = ROWS * ROWCOLS;
        menuItems = new SpriteSlot[countC3];
        p = menuButtons[0];

        // Builds 2 × 9 = 18 items. n / COLS picks the button and n % COLS picks the offset rect,
        // so item 13 sits on button 1 with rect 4.
        for (n = 0; n != menuItems.length; ++n) {
            s = menuButtons[n / COLS + 0];
            rect = itemRects[n % COLS];

            // Offset from the button
            ix2 = rect[0];
            iy2 = rect[1];
            // The item rects hold height before width, unlike the button rects.
            ih2 = rect[2];
            iw2 = rect[3];
            align = rect[4];

            cx = ix2 + s.x;
            cy = iy2 + s.y;
            w = iw2;
            h = ih2;

            menuItems[n] = s = new SpriteSlot((String) null, cx, cy, w, h);
            s.sourceX = 1;
            s.zoom = 1;
            s.mode = align;

            // Last item of each column gets its label
            if (n % COLS == COLS - 1) {
                tempText = String.format("%s", labels[21]);
                s.setName(tempText);
            }
        }
    }

    /** Release the menu screen resources. */
    public void releaseMenu3() {
        int n;

        // Bitmap C1
        if (bitmapsC1 != null) {
            // The null checks let release run more than once, or before a load.
            for (n = 0; n != countC1; ++n) {
                if (bitmapsC1[n] != null) {
                    renderer.releaseBitmap(bitmapsC1, n);
                }
            }
            bitmapsC1 = null;
        }

        // Button C2
        if (menuButtons != null) {
            for (n = 0; n != countC2; ++n) {
                if (menuButtons[n] != null)
                    menuButtons[n] = null;
            }
            menuButtons = null;
        }

        // Items C3
        if (menuItems != null) {
            for (n = 0; n != countC3; ++n) {
                if (menuItems[n] != null)
                    menuItems[n] = null;
            }
            menuItems = null;
        }
    }

    /** Draw the menu screen. */
    public void drawMenu3() {
        SpriteSlot s;

        // Button C2/Item C3 is drawn
        if (menuButtons != null) {
            // Button C2
            for (int i = 0; i != countC2; ++i) {
                s = menuButtons[i];

                if (s != null && s.zoom != 0) {
                    renderer.drawSprite(s);
                }
            }

            // Items C3
            for (int i = 0; i != countC3; ++i) {
                s = menuItems[i];

                if (s != null && s.zoom != 0 && s.name != null) {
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
        int dbflg;

        dbflg = stateFlags[109];

        // 0: Start
        if (dbflg == 0x00) {
            // Create view
            buildResultView();

            // Building and the first draw happen in the same call, since the draw at the end
            // always runs.
            stateFlags[109] = 20;
        }

        // Screen update
        if (dbflg == 20) {
            // Check input
            checkDialogTouch();
        }

        // Releases and returns before drawResultView, so a released view is never drawn.
        if (dbflg == 10) {
            // Release view
            releaseResultView();

            stateFlags[109] = 0;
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
        overlayBackground.zoom = 1;
        overlayBackground.sourceX = 3;

        listScrollTrack = new SpriteSlot(0, 0, 0, 0, 3, 8);
        listScrollThumb = new SpriteSlot(0, 0, 0, 0, 3, 9);

        // Bitmap
        int bitmapIds[] = dialogBitmapIds;

        dialogBitmapCount = 2;
        dialogBitmaps = new Bitmap[dialogBitmapCount];

        for (n = 0; n != dialogBitmapCount; ++n)
            renderer.loadBitmap(dialogBitmaps, n, bitmapIds[n], 1);

        // Button A2
        int buttonRects[][] = dialogButtonRects, rect[];
        SpriteSlot s;
        int cx, cy, w, h, w0, h0, cx0, cy0, ix, ia, ib;

        dialogButtonCount = 2;
        dialogButtons = new SpriteSlot[dialogButtonCount];

        for (n = 0; n != dialogButtonCount; ++n) {
            // Rectangle
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            w = rect[2];
            h = rect[3];
            cx0 = rect[4];
            cy0 = rect[5];
            w0 = rect[6];
            h0 = rect[7];
            ix = rect[8];
            ia = rect[9];
            ib = rect[10];

            // Default
            dialogButtons[n] = s = new SpriteSlot(dialogBitmaps[ix], cx, cy, w, h, cx0, cy0, 3, 0);

            // Partial window
            if (w0 != 0) {
                s.clipX = w0;
                s.clipY = h0;
                s.sourceY = 4;
            }

            if (ia != 0)
                s.sourceHeight = s.height;

            if (ib != 0)
                s.zoom = 0;
        }

        // Exit button at the top right of the panel
        SpriteSlot s0 = dialogButtons[0], s1;

        s1 = dialogButtons[1];
        // Puts the exit button 20 px inside the panel's right edge. With the panel at 180, width
        // 720 and button width 74, x = 180 + 720 - 74 - 20 = 806 and y = 186 + 16 = 202.
        s1.x = s0.x + s0.clipX - s1.width - 20;
        s1.y = s0.y + 16;

        int lines[], cmp_x;
        String texts[];

        texts = renderer.splitLines(captions[currentSlot2], 10, lines = new int[1]);

        // Title
        cy = s0.y + 16 + 20;
        dialogTitle = String.format("%s %s", cardNames[currentSlot2], labels[0x29]);

        titleSprite = new SpriteSlot(dialogTitle, 538, cy, Color.rgb(128, 248, 128), Color.rgb(0, 0, 0), 3);
        titleSprite.sourceX = 3;
        titleSprite.mode = 17;
        titleSprite.zoom = 1;

        // Message label (centered)
        listLabelCount = lines[0];
        listLabels = new SpriteSlot[listLabelCount];

        // Single line size
        final int SIZE = 24;
        // Full height
        final int LINES = 12;
        // Text block height is 24 px per line less 4. Twelve lines give 284 and fit in 288.
        // Thirteen give 308 and need scrolling.
        h0 = lines[0] * SIZE - 1 * 4;

        if (h0 <= (LINES * SIZE)) {
            // If all lines fit, center them
            cy0 = s0.y + 20 + 20;
            // Centres a short block. Five lines give h0 = 116 and cy = 226 + (288 - 116) / 2 =
            // 312, which becomes 332 after the extra 20.
            cy = cy0 + ((LINES * SIZE) - h0) / 2;
        } else {
            // Otherwise start at the top
            cy0 = s0.y + 20 + 20;
            cy = cy0;
        }

        // Message label
        cy += 20;

        cmp_x = 538;

        for (n = 0; n != listLabels.length; ++n) {
            listLabels[n] = s = new SpriteSlot(texts[n], cmp_x, cy, Color.rgb(0xff, 0xff, 0xff), Color.rgb(0, 0, 0), 3);
            s.sourceX = 3;
            s.mode = 17;
            s.zoom = 1;
            cy += SIZE;
        }

        SpriteSlot s2;

        // Message scrolling
        innerArchive = null;

        // If all lines do not fit, scroll
        if (h0 > LINES * SIZE) {
            ScrollBar scrollBar = new ScrollBar();

            scrollBar.viewX = s0.x;
            scrollBar.barY = cy0;
            scrollBar.viewY = cy0 + 20;
            scrollBar.viewWidth = s0.clipX;
            scrollBar.viewHeight = LINES * SIZE;
            scrollBar.barHeight = scrollBar.viewHeight;
            scrollBar.barX = s0.x + s0.clipX - 8 - 8;
            scrollBar.barWidth = 8;
            scrollBar.showBar = true;
            scrollBar.contentStart = cy0 + 20;
            // Content ends at cy after the loop, just below the last line.
            scrollBar.contentEnd = cy;
            scrollBar.scrollPosition = 0;
            innerArchive = scrollBar;

            renderer.addScrollBar(innerArchive);

            // Scroll bar
            s2 = listScrollTrack;
            s2.x = innerArchive.viewX;
            s2.y = innerArchive.viewY - 20;
            s2.width = innerArchive.viewWidth;
            s2.height = innerArchive.viewHeight;
        }

        renderer.releaseLines(texts, lines[0]);
    }

    /** Release the result view. */
    public void releaseResultView() {
        int n;

        // Background
        if (overlayBackground != null) {
            overlayBackground = null;
        }
        if (listScrollTrack != null) {
            listScrollTrack = null;
        }
        if (listScrollThumb != null) {
            listScrollThumb = null;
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
        if (innerArchive != null) {
            // The text scroll bar exists only for long results. It is unregistered before being
            // dropped.
            renderer.removeScrollBar(innerArchive);
            innerArchive = null;
        }
    }

    /** Draw the result view. */
    public void drawResultView() {
        SpriteSlot s;
        int i, ha;

        // Button are displayed
        if (dialogButtons != null) {
            // Scroll offset of the text
            ha = 0;

            if (innerArchive != null) {
                // The value returned is added to every label's y on each frame, so it acts as a
                // per-frame shift. A scroll bar exists only with more than 12 lines, so label 0 is
                // present.
                ha = renderer.updateScroll(innerArchive, listLabels[0].y, false);
            }

            // Background
            renderer.drawSprite(overlayBackground);

            // Button
            for (i = 0; i != dialogButtons.length; ++i) {
                s = dialogButtons[i];

                if (s != null && s.zoom != 0) {
                    renderer.drawSprite(s);
                }
            }

            // Title
            renderer.drawSprite(titleSprite);

            // Scroll bar track below the text
            if (innerArchive != null) {
                renderer.drawSprite(listScrollTrack);
            }

            // Text
            for (i = 0; i != listLabels.length; ++i) {
                s = listLabels[i];

                if (s != null && s.zoom != 0) {
                    s.y += ha;

                    renderer.drawSprite(s);
                }
            }

            if (innerArchive != null) {
                renderer.drawSprite(listScrollThumb);
            }
        }
    }

    /** Check for dialog button presses, adjust the button state, and advance scene flow on valid presses. */
    public void checkDialogTouch() {
        SpriteSlot s;
        int i;

        // Only button 1, the exit button, is tested. Button 0 is the panel itself.
        for (i = 1; i <= 1; ++i) {
            s = dialogButtons[i];

            // A gray column colour marks the button as disabled.
            if (s.zoom == 0 || s.columns == Color.rgb(128, 128, 128))
                continue;

            // The hit area extends 8 px on each side and 16 px above and below the sprite.
            if (renderer.checkTouch(0x04, s.x - 8, s.y - 16, s.width + 16, s.height + 32) != 0) {
                s.sourceHeight = 0;
                s.tints[0] = 3;

                if (i == 1) {
                    stateFlags[109] = 10;
                }
                break;
            }
        }
    }

    /** Runs the slot list state machine. */
    public void runStateMachine() {
        int s;
        int dbflg;

        s = stateFlags[103];

        if (s == 0) {
            // Build view
            buildCursorView();

            // Fade
            renderer.startFade(0x00, 0x10, Color.rgb(0x00, 0x00, 0x00));

            // Wait for the fade, then load
            stateFlags[103] = 0x1e;
            // Queued behind the fade: loading starts only once the fade reports done.
            stateFlags[104] = 0x32;
            renderer.showProgress(renderer.texts[0x36], 0.0f, 0.0f, true);

            // Display the selected slot.
            setCurrentSlot(currentSlot2);
        }

        if (s == 100) {
            // Release view
            releaseCursorView();

            // Release
            stateFlags[103] = 0;
            clearData();

            // State change
            sceneManager.nextState = sceneManager.counter;

            // Returns before refreshView, because the view has just been released.
            return;
        }

        if (s == 50) {
            // Load ranking
            dbflg = loadRanking();
            if (dbflg == -1) {
                // Error
                renderer.hideProgress();
                renderer.startFade(0, 16, Color.rgb(0x00, 0x00, 0x00));

                stateFlags[103] = 0x1e;
                stateFlags[104] = 100;
            }
            if (dbflg == 1) {
                // The slot is cleared only after the ranking loads, and before the match list is
                // read.
                clearSlot(currentSlot2);
                stateFlags[103] = 51;
            }
        }

        if (s == 51) {
            // Load match list
            dbflg = loadMatchList();
            if (dbflg == -1) {
                renderer.startFade(0, 16, Color.rgb(0x00, 0x00, 0x00));

                stateFlags[103] = 0x1e;
                stateFlags[104] = 100;
            }
            if (dbflg == 1) {
                // Progress is hidden only when the last load succeeds. On error it stays until the
                // fade.
                renderer.hideProgress();
                buildValueLabels();

                stateFlags[103] = 20;
            }
        }

        if (s == 10) {
            // Release view
            releaseCursorView();

            // Return to original process
            stateFlags[103] = 0;
            // Resumes whichever state was saved in stateFlags[2] before this list was opened.
            stateFlags[0] = stateFlags[2];
        }

        // Fade wait
        if (s == 0x1e) {
            // State 0x68 is 104, so after the fade the machine moves to the state queued in
            // stateFlags[104]. That is 50 after the first fade, or 100 after a load error.
            if (renderer.fadeState() != 0)
                stateFlags[103] = stateFlags[0x68];
        }

        // List scene
        if (s == 20) {
            updateListScene();
        }

        // Update processing
        if (s == 40) {
            if ((dbflg = update()) == -1) {
                stateFlags[103] = 100;
                return;
            } else if (dbflg != 0) {
                // Update finished
                stateFlags[103] = 20;

                // Restores button 5's source and tint after the update.
                cursorSprites[5].sourceHeight = cursorSprites[5].height;
                cursorSprites[5].tints[0] = 0;
            } else {
                // Still running
                return;
            }
        }

        refreshView();
    }

    /** Builds the cursor view. */
    public void buildCursorView() {
        int n;

        // Bitmaps
        int bitmapIds[] = cursorBitmapIds;

        countB1 = 10;
        bitmapsB1 = new Bitmap[countB1];

        for (n = 0; n != countB1; ++n)
            renderer.loadBitmap(bitmapsB1, n, bitmapIds[n], 1);

        // Button
        int buttonRects[][] = cursorButtonRects;

        SpriteSlot s, p;
        int rect[];

        int cx, cy, w, h, w0, h0, cx0, cy0, ix, ia, ib;

        cursorSpriteCount = 8;
        cursorSprites = new SpriteSlot[cursorSpriteCount];

        for (n = 0; n != cursorSpriteCount; ++n) {
            rect = buttonRects[n];

            cx = rect[0];
            cy = rect[1];
            w = rect[2];
            h = rect[3];
            cx0 = rect[4];
            cy0 = rect[5];
            w0 = rect[6];
            h0 = rect[7];
            ix = rect[8];
            ia = rect[9];
            ib = rect[10];

            // Default
            cursorSprites[n] = s = new SpriteSlot(bitmapsB1[ix], cx, cy, w, h, cx0, cy0, 0, 0);

            // Partial window
            if (w0 != 0) {
                s.clipX = w0;
                s.clipY = h0;
                s.sourceY = 4;
            }

            if (ia != 0)
                s.sourceHeight = s.height;

            if (ib != 0)
                s.zoom = 0;

            // Button 5 starts disabled (gray)
            if (n == 5) {
                s.columns = Color.rgb(128, 128, 128);
                s.setTint(0x01);
            }

            // Icon of the current slot
            if (n == 2) {
                // The icon index is 8 plus the slot. Slots 0 and 1 map to the last two loaded
                // bitmaps.
                s.image = bitmapsB1[0x08 + currentSlot2];
            }
        }

        int l;
        SpriteSlot s2;

        // Value labels
        p = cursorSprites[7];
        l = 6;
        // Value labels sit 56 px below sprite 7. Their x is set once the counts are known.
        cy = p.y + 56;
        countB2 = l;
        overlaySprites = new SpriteSlot[countB2];

        for (n = 0; n != countB2; ++n) {
            // Default
            overlaySprites[n] = s2 = new SpriteSlot((String) null, 0, cy, Color.rgb(0xff, 0xff, 0xff), 3);
            s2.sourceX = 1;
            s2.cellIndex = Color.rgb(0x00, 0x00, 0x00);
            s2.zoom = 1;
            s2.mode = 17;
        }

        // The list is built once the data is loaded
        nameViews = null;
        dateViews = null;
        popupValues = null;
        homeViews = null;

        overlayHost = null;

        headerView = null;

        animStep = null;
    }

    /** Build the value labels. */
    public void buildValueLabels() {
        int n;
        int cx, cy;
        SpriteSlot s, s2, p;

        // Value labels
        s = cursorSprites[7];

        for (n = 0; n != countB2; ++n) {
            s2 = overlaySprites[n];

            if (n == 0) {
                tempText = String.format("%d", countA2);
                s2.setName(tempText);
                s2.x = s.x + 129;
            }
            if (n == 1) {
                tempText = String.format("%d", countB);
                s2.setName(tempText);
                s2.x = s.x + 266;
            }
            if (n == 2) {
                tempText = String.format("%d", countC);
                s2.setName(tempText);
                s2.x = s.x + 402;
            }
            if (n == 3) {
                tempText = String.format("%d", countD);
                s2.setName(tempText);
                s2.x = s.x + 540;
            }
            if (n == 4) {
                cx = 0;
                // Ratio kept in hundredths with truncation. countB = 7 and countA2 = 4 give 175,
                // shown as "1.75". A zero countA2 shows "0.00".
                if (countA2 > 0)
                    cx = (100 * countB) / countA2;

                tempText = String.format("%d.%02d", cx / 100, cx % 100);
                s2.setName(tempText);

                s2.x = s.x + 670;
            }
            if (n == 5) {
                tempText = String.format("%d", countE);
                s2.setName(tempText);
                s2.x = s.x + 810;
            }
        }

        // Rows
        rowCount2 = 12;
        nameViews = new SpriteSlot[rowCount2];
        dateViews = new SpriteSlot[rowCount2];
        popupValues = new SpriteSlot[rowCount2];
        homeViews = new SpriteSlot[rowCount2];
        // The number of rows to show comes from loadCounter.
        visibleRows = loadCounter;

        for (n = 0; n != rowCount2; ++n) {
            cx = 109;
            // Rows are 58 px apart from y = 164, so row 3 sits at 338. Its text goes 32 px lower.
            cy = 0xa4 + (58 * n);

            nameViews[n] = s = new SpriteSlot(bitmapsB1[0x07], cx, cy, 0, 47, 862, 47, 1, 0x04);
            s.clipX = 862;
            s.clipY = 47;
            s.tints[0] = n;

            // Rows past the loaded count are hidden and left unbound.
            if (n >= visibleRows)
                s.zoom = 0;

            // Row texts
            cx = 136 + 44;
            cy += 14 + 18;
            dateViews[n] = s2 = new SpriteSlot((String) null, cx, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            s2.sourceX = 1;
            s2.cellIndex = Color.rgb(0x00, 0x00, 0x00);
            s2.zoom = 1;
            s2.mode = 18;
            
            popupValues[n] = s2 = new SpriteSlot((String) null, 560, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            s2.sourceX = 1;
            s2.cellIndex = Color.rgb(0x00, 0x00, 0x00);
            s2.zoom = 1;
            s2.mode = 17;

            homeViews[n] = s2 = new SpriteSlot((String) null, 900, cy, Color.rgb(0xf8, 0xf8, 0xf8), 8);
            s2.sourceX = 1;
            s2.cellIndex = Color.rgb(0x00, 0x00, 0x00);
            s2.zoom = 1;
            s2.mode = 20;
            
            if (n < visibleRows) {
                bindRow(n, n);
            }
        }

        // List
        p = nameViews[0];

        listTop = p.y;
        // The list bottom covers every loaded row, not only the eight visible ones.
        listBottom = p.y + visibleRows * 58;

        listY = p.y;
        // Eight rows (464 px) are visible at once. Longer lists get the scroll bar below.
        listLimit = p.y + 58 * 8;
        rowHeight = 58;

        // List scroll bar when more than 8 rows
        if (visibleRows > 8) {
            overlayHost = new ScrollBar();
            overlayHost.viewX = p.x;
            overlayHost.viewY = listTop;
            overlayHost.viewWidth = p.clipX;
            overlayHost.viewHeight = rowHeight * 8;
            overlayHost.barY = cursorSprites[4].y;
            overlayHost.barHeight = cursorSprites[4].height;
            overlayHost.showBar = false;
            overlayHost.contentStart = listTop;
            overlayHost.contentEnd = listBottom;
            overlayHost.scrollPosition = 0;

            // Scroll
            renderer.addScrollBar(overlayHost);

            s = cursorSprites[4];
            s.y = overlayHost.barY;
            s.clipX = s.width;
            // The thumb sprite's height is the knob height plus 2.
            s.clipY = overlayHost.knobHeight + 2;
            s.sourceY = 4;

            // Scroll Bar
            headerView = new SpriteSlot(0, 0, 0, 0, 1, 8);
            animStep = new SpriteSlot(0, 0, 0, 0, 1, 9);
            headerView.x = overlayHost.viewX;
            headerView.y = overlayHost.viewY;
            headerView.width = overlayHost.viewWidth;
            headerView.height = overlayHost.viewHeight;
        } else {
            // With eight rows or fewer, the scroll bar sprites are hidden instead.
            cursorSprites[4].zoom = 0;
            cursorSprites[3].zoom = 0;
        }

        // Initialize list selection
        currentIndex = -1;
        scrollOffset = 0;
    }

    /** Release the cursor view. */
    public void releaseCursorView() {
        int n;

        // List scroll bar
        if (overlayHost != null) {
            // Unregisters the list bar from the renderer before the reference is dropped.
            renderer.removeScrollBar(overlayHost);
            overlayHost = null;
        }
        if (headerView != null) {
            headerView = null;
        }
        if (animStep != null) {
            animStep = null;
        }

        // Rows
        if (nameViews != null) {
            for (n = 0; n != rowCount2; n++) {
                nameViews[n] = null;
            }
            nameViews = null;
        }
        if (dateViews != null) {
            for (n = 0; n != rowCount2; n++) {
                dateViews[n] = null;
            }
            dateViews = null;
        }
        if (popupValues != null) {
            for (n = 0; n != rowCount2; n++) {
                popupValues[n] = null;
            }
            popupValues = null;
        }
        if (homeViews != null) {
            for (n = 0; n != rowCount2; n++) {
                homeViews[n] = null;
            }
            homeViews = null;
        }

        // Bitmap
        if (bitmapsB1 != null) {
            for (n = 0; n != countB1; n++) {
                if (bitmapsB1[n] != null)
                    renderer.releaseBitmap(bitmapsB1, n);
            }
            bitmapsB1 = null;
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
            for (n = 0; n != countB2; n++) {
                if (overlaySprites[n] != null)
                    overlaySprites[n] = null;
            }
            overlaySprites = null;
        }
    }
}
