package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Record list screen for entry editorHead, plus a sub screen run by updateSubMenu. Both are state
 * machines kept in the shared flags array. flags[105] holds the list state and flags[106] the
 * state to enter after a fade. flags[107] and flags[108] play the same roles for the sub screen.
 */
public final class MenuScreen {
    public int[] gradeWidths;
    public int[] gradeHeights;
    public int[] days;
    public int[] hours;
    public int[] minutes;
    public int[] resultKinds;
    public String[][] entryNames;
    public String[][] opponentNames;
    public int[][] recordIds;
    public int[][] frameIds;
    public byte[][] cachedMatches;
    public int pendingCodes;
    public int[][] frameData;
    public String[][] playerNames;
    public String[][] playerKanas;
    public int bottomBitmapCount;
    public String[] chatList;
    public String tempText;
    public int selectedIndex;
    public ScrollBar groupList;
    public int rowCount;
    public SpriteSlot[] rowSprites;
    public SpriteSlot[] nameViews;
    public SpriteSlot[] dateViews;
    public SpriteSlot[] homeViews;
    public SpriteSlot pageSlot;
    public SpriteSlot manageSlot;
    public int pendingCheck;
    public int frameFlag;
    public String frameTitle;
    public String frameNote;
    public String title;
    public String subtitle;
    public int editorHead;
    public ScrollBar pageList;
    public int choice;
    public SpriteSlot[] subRowSprites;
    public SpriteSlot[] subNameViews;
    public SpriteSlot[] subDateViews;
    public SpriteSlot[] subHomeViews;
    public SpriteSlot[] subExtraViews;
    public SpriteSlot menuHost;
    public SpriteSlot menuHost2;
    public int animTimer;
    public int animFrame;
    public int pendingNext;
    public int inputEvent;
    public int scrollLimit;
    public int lastMode;
    public int loadStep;
    private SpriteSlot[] baseSprites;
    private SpriteSlot[] overlaySprites;
    private int currentSlot;
    private Bitmap[] cachedPixels;
    private int currentBitmap;
    private SpriteSlot[] menuSprites;
    private int currentSprite;
    private SpriteSlot[] labelSprites;
    private int labelCount;
    private Bitmap[] subBitmaps;
    private int subBitmapCount;
    private SpriteSlot[] extraSprites;
    private int extraCount;
    public Entry[] entries;
    public int[] flags;
    public int mainMode;
    public int mode;
    public int[] values;
    public int[] counts;
    public String[] texts;
    public int stageRead;
    public String[] cardTitles;
    private int[] cardImages = {1047, 1048, 1051, 1028, 1114, 1113, 1115, 197, 209, 210, 208};
    private int[] subImageIds = {1042, 1043, 1049, 1050, 1051, 196, 1028, 201, 202, 203, 192, 194};
    public GameActivity renderer;
    public GameState sceneManager;
    public MessageDialog dialog;
    public CardEditor editor;

    /**
     * Runs one frame of the list screen. Returns 0 while it stays open, 1 after the exit button
     * (state 10) and -1 after a load error (state 100). The state is read once on entry, so a
     * transition made here only takes effect on the next call.
     */
    public int update() {
        int status, j, k, loadResult;
        int state = flags[105]; // List screen state, kept in the shared flags

        status = 0;

        if (state == 0) {
            // stageRead must be set before initMenu, which uses it as the record count for hiding
            // slots and sizing the scroll range.
            stageRead = getEntryValue(editorHead);
            bottomBitmapCount = 0;
            initMenu();
            editor.panelType = 2;
            editor.panelOffset = -24;
            editor.open();

            cachedMatches = null;
            flags[105] = 70;
            renderer.playAnimation(renderer.animations[54], 0.0F, 0.0F, true);
            // One 1024-byte buffer per record, indexed by record number and filled in order by the
            // 70/71 loop.
            cachedMatches = new byte[stageRead][1024];
            pendingCodes = 0;
        }

        if (state == 100) {
            editor.close();
            releaseMenu();
            flags[105] = 0;
            status = -1;
        } else {
            // Load loop. State 70 requests record pendingCodes into its buffer, and state 71 polls
            // until the loader reports 1 (done) or -1 (error). Records load one at a time, in
            // index order.
            if (state == 70) {
                requestRecord(cachedMatches[pendingCodes], recordIds[editorHead][pendingCodes]);
                flags[105] = 71;
            }

            if (state == 71) {
                loadResult = loadText();
                if (loadResult == -1) { // Error
                    // On error the screen fades. State 30 then moves to 100, which releases the
                    // menu and returns -1.
                    renderer.stopAnimation();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[105] = 30;
                    flags[106] = 100;
                }
                if (loadResult == 1) {
                    parseRecord(cachedMatches[pendingCodes]);
                    // Parsed fields are kept per entry and record, so a recycled row slot can be
                    // refilled later without parsing again.
                    frameIds[editorHead][pendingCodes] = pendingCheck;
                    frameData[editorHead][pendingCodes] = frameFlag;
                    playerNames[editorHead][pendingCodes] = frameTitle;
                    playerKanas[editorHead][pendingCodes] = frameNote;
                    if (pendingCodes < stageRead) {
                        // Only the first rowCount records go straight into a slot. Later ones
                        // appear when scrolling recycles a slot onto them.
                        if (pendingCodes < rowCount) {
                            setRow(pendingCodes, pendingCodes);
                        }
                    }
                    pendingCodes++;
                    if (pendingCodes < stageRead) {
                        flags[105] = 70;
                    } else {
                        flags[105] = 20;
                        renderer.stopAnimation();
                    }
                }
            }

            if (state == 10) {
                editor.close();
                releaseMenu();
                flags[105] = 0;
                status = 1;
            }

            // State 30 hands control to the state stored in flags[106] once the fade ends.
            if (state == 30 && renderer.isFadeDone() != 0) {
                flags[105] = flags[106];
            }

            if (state == 20) {
                handleTouch();
                // handleTouch may already have switched state. The detail poll only runs if it did
                // not.
                if (flags[105] == 20) {
                    if (editor.pollDetailOpen() != 0) {
                        flags[105] = 80;
                    }
                }
            }

            if (state == 80) {
                if (editor.pollDetailClose() != 0) {
                    flags[105] = 20;
                }
            }

            if (state == 40) {
                editor.readOnly = 1;
                editor.openRecord(10, cachedMatches[selectedIndex]);
                flags[105] = 41;
            }
            if (state == 41) {
                if (editor.pollRecord() != 0) {
                    flags[105] = 20;
                }
            }

            if (state == 50) {
                editor.readOnly = 0;
                // A result of 0 means the record is not open yet. The method returns early,
                // skipping drawing, and retries on the next frame.
                if (editor.openRecord(10, cachedMatches[selectedIndex]) == 0) {
                    return 0;
                }
                dialog.setState(2);
                // Button 2 faded out before this state. The editable open ends with a fade back
                // in, then returns to idle state 20 through state 30.
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                flags[105] = 30;
                flags[106] = 20;
            }

            if (state == 60) {
                editor.readOnly = 1;
                editor.openRecord(10, cachedMatches[selectedIndex]);
                flags[105] = 61;
            }

            if (state == 61) {
                // getLines is called twice. With null it only returns the line count, then it
                // fills an array of that size.
                j = editor.getLines(null);
                String[] matchInfo = new String[j];
                editor.getLines(matchInfo);
                // Caption is chatList[12], the selected record index, chatList[13], then " VS "
                // and the opponent name.
                tempText = String.format("%s%d%s VS %s", chatList[12], selectedIndex, chatList[13], opponentNames[editorHead][selectedIndex]);
                title = editor.captions[19] + " " + tempText;
                // Lines are joined with newlines and the first always gets one. Lines A, B, C give
                // "A\nB\nC", and a single line A gives "A\n". matchInfo[0] is read, so at least
                // one line is expected.
                subtitle = matchInfo[0] + "\n";
                k = 1;
                while (k != j) {
                    subtitle += matchInfo[k];
                    if (k + 1 == j) break;
                    subtitle += "\n";
                    k++;
                }
                for (k = 0; k != j; k++) {
                    matchInfo[k] = null;
                }
                dialog.show(title, subtitle);
                flags[105] = 20;
            }

            // This also runs on the frame state 10 releases the menu. drawMenu then draws nothing
            // because menuSprites is null.
            drawMenu();
            editor.draw();
        }
        return status;
    }

    /**
     * Builds the list screen sprites. stageRead, editorHead and mainMode must be set first. Leaves
     * nothing selected.
     */
    public void initMenu() {
        int i, k;
        int x, y, w, h, ox, oy, clipW, clipH, bitmapIndex, flag1, flag2;

        // One bitmap per cardImages entry, so this count must match that array's length.
        currentBitmap = 11;
        cachedPixels = new Bitmap[currentBitmap];
        for (i = 0; i != currentBitmap; i++) {
            renderer.loadBitmap(cachedPixels, i, cardImages[i], 1);
        }

        // Create elements
        currentSprite = 9;
        menuSprites = new SpriteSlot[currentSprite];
        for (i = 0; i != currentSprite; i++) {
            // Each rowLayouts row holds 11 values: position, size, source offset, clip size (0
            // means no clip), bitmap index, a flag to start on the unpressed frame and a flag to
            // start hidden.
            x = rowLayouts[i][0];
            y = rowLayouts[i][1];
            w = rowLayouts[i][2];
            h = rowLayouts[i][3];
            ox = rowLayouts[i][4];
            oy = rowLayouts[i][5];
            clipW = rowLayouts[i][6];
            clipH = rowLayouts[i][7];
            bitmapIndex = rowLayouts[i][8];
            flag1 = rowLayouts[i][9];
            flag2 = rowLayouts[i][10];
            menuSprites[i] = new SpriteSlot(cachedPixels[bitmapIndex], x, y, w, h, ox, oy, 0, 0);
            if (clipW != 0) {
                menuSprites[i].drawWidth = clipW;
                menuSprites[i].drawHeight = clipH;
                menuSprites[i].drawMode = 4;
            }
            if (flag1 != 0) menuSprites[i].frameY = menuSprites[i].height;
            if (flag2 != 0) menuSprites[i].alpha = 0.0;
            // Buttons 2 to 4 act on a selected row, and nothing is selected yet.
            if (i == 2 || i == 3 || i == 4) {
                menuSprites[i].color = Color.rgb(128, 128, 128);
                menuSprites[i].setDimmed(1);
            }
            if (i == 5 || i == 6) {
                // Dim the toggle button of the current mode
                if (i == 5 && bottomBitmapCount == 1) {
                    menuSprites[i].color = Color.rgb(128, 128, 128);
                    menuSprites[i].setDimmed(1);
                }
                if (i == 6 && bottomBitmapCount == 0) {
                    menuSprites[i].color = Color.rgb(128, 128, 128);
                    menuSprites[i].setDimmed(1);
                }
            }
        }

        // Rows
        rowCount = 10;
        rowSprites = new SpriteSlot[rowCount];
        nameViews = new SpriteSlot[rowCount];
        dateViews = new SpriteSlot[rowCount];
        homeViews = new SpriteSlot[rowCount];
        // lastMode is the record count. Slots at or beyond it stay hidden.
        lastMode = stageRead;
        y = 222;
        for (i = 0; i != rowCount; i++) {
            // Slot i starts at y = 222 + 58 * i, so the tenth slot sits at 744.
            rowSprites[i] = new SpriteSlot(cachedPixels[3], 109, y, 0, 47, 862, 47, 1, 4);
            rowSprites[i].drawWidth = 862;
            rowSprites[i].drawHeight = 47;
            // For row slots counters[0] holds the record index shown, not a press timer.
            rowSprites[i].counters[0] = i;
            if (i >= lastMode) rowSprites[i].alpha = 0.0; // Hidden
            nameViews[i] = new SpriteSlot(null, 120 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            nameViews[i].outline = 1;
            nameViews[i].outlineColor = Color.rgb(0, 0, 0);
            nameViews[i].alpha = 1.0;
            nameViews[i].align = 18;
            dateViews[i] = new SpriteSlot(null, 500 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            dateViews[i].outline = 1;
            dateViews[i].outlineColor = Color.rgb(0, 0, 0);
            dateViews[i].alpha = 1.0;
            dateViews[i].align = 17;
            homeViews[i] = new SpriteSlot(null, 840 + 60, y + 14 + 18, Color.rgb(248, 248, 248), 8);
            homeViews[i].outline = 1;
            homeViews[i].outlineColor = Color.rgb(0, 0, 0);
            // The third column is only shown when mainMode is 0.
            if (mainMode == 0) {
                homeViews[i].alpha = 1.0;
            } else {
                homeViews[i].alpha = 0.0;
            }
            homeViews[i].align = 20;
            if (i < lastMode) setRow(i, i);
            y += 58;
        }

        // Labels
        labelCount = 3;
        labelSprites = new SpriteSlot[labelCount];
        y = menuSprites[8].posY + 32;
        for (i = 0; i != labelCount; i++) {
            labelSprites[i] = new SpriteSlot(null, 0, y, Color.rgb(255, 255, 255), 8);
            labelSprites[i].outline = 1;
            labelSprites[i].outlineColor = Color.rgb(0, 0, 0);
            labelSprites[i].alpha = 1.0;
            if (i == 0) {
                tempText = String.format("%s", cardTitles[editorHead]);
                labelSprites[i].setText(tempText);
                labelSprites[i].posX = menuSprites[8].posX + 40;
                labelSprites[i].align = 18;
            }
            if (i == 1) {
                // Date
                tempText = String.format("%d/%02d/%02d %02d:%02d",
                        gradeWidths[editorHead], gradeHeights[editorHead], days[editorHead], hours[editorHead], minutes[editorHead]);
                // The first field is unpadded and the rest are zero-padded to two digits. For
                // example 7, 3, 5, 9, 4 gives "7/03/05 09:04".
                labelSprites[i].setText(tempText);
                labelSprites[i].posX = menuSprites[8].posX + 420;
                labelSprites[i].align = 17;
            }
            if (i == 2) {
                k = resultKinds[editorHead];
                // In mode 0 the text is chatList[17 + k], with colours for k 0 to 3. A k above 3
                // keeps the label's initial white. Other modes read chatList[2 + k], with colours
                // grouped as 1 to 3, 4 to 6 and 7 up.
                if (mainMode == 0) {
                    tempText = String.format("%s", chatList[k + 17]);
                    labelSprites[i].setText(tempText);

                    if (k == 0) labelSprites[i].color = Color.rgb(248, 248, 248);
                    if (k == 1) labelSprites[i].color = Color.rgb(128, 248, 128);
                    if (k == 2) labelSprites[i].color = Color.rgb(248, 128, 64);
                    if (k == 3) labelSprites[i].color = Color.rgb(128, 248, 248);
                } else {
                    tempText = String.format("%s", chatList[k + 2]);
                    labelSprites[i].setText(tempText);

                    if (k == 0) labelSprites[i].color = Color.rgb(248, 248, 248);
                    if (k >= 1 && k <= 3) labelSprites[i].color = Color.rgb(128, 248, 128);
                    if (k >= 4 && k <= 6) labelSprites[i].color = Color.rgb(128, 248, 248);
                    if (k >= 7) labelSprites[i].color = Color.rgb(248, 128, 64);
                }
                labelSprites[i].posX = menuSprites[8].posX + 760;
                labelSprites[i].align = 20;
            }
        }

        // Scroll range of the rows
        animTimer = rowSprites[0].posY; // Scroll start
        // With 12 records the content runs from 222 to 222 + 12 * 58 = 918. The visible window is
        // four rows, 222 to 454.
        animFrame = rowSprites[0].posY + lastMode * 58; // Scroll end
        inputEvent = rowSprites[0].posY;
        scrollLimit = rowSprites[0].posY + 232;
        pendingNext = 58; // Row height

        groupList = null;
        pageSlot = null;
        manageSlot = null;

        // Scroll bar
        if (lastMode > 4) {
            // The view fits four rows, so the scroll bar and its two touch layers only exist for
            // five or more records.
            groupList = new ScrollBar();
            groupList.viewX = rowSprites[0].posX;
            groupList.viewY = animTimer;
            groupList.viewWidth = rowSprites[0].drawWidth;
            groupList.viewHeight = pendingNext * 4;

            groupList.barStart = menuSprites[1].posY;
            groupList.barLength = menuSprites[1].height;
            groupList.horizontal = false;
            groupList.contentStart = animTimer;
            groupList.contentEnd = animFrame;
            groupList.scrollMode = 0;
            renderer.addScrollBar(groupList);

            // Scroll bar knob
            menuSprites[1].posY = groupList.barStart;
            menuSprites[1].drawWidth = menuSprites[1].width;
            menuSprites[1].drawHeight = groupList.knobSize + 2;
            menuSprites[1].drawMode = 4;

            pageSlot = new SpriteSlot(0, 0, 0, 0, 1, 8);
            manageSlot = new SpriteSlot(0, 0, 0, 0, 1, 9);
            pageSlot.posX = groupList.viewX; // Same area as the scroll bar view
            pageSlot.posY = groupList.viewY;
            pageSlot.width = groupList.viewWidth;
            pageSlot.height = groupList.viewHeight;
        } else {
            // Scroll bar disabled
            menuSprites[1].alpha = 0.0;
            menuSprites[0].alpha = 0.0;
        }

        selectedIndex = -1; // No selection
        loadStep = 0;

        return;
    }

    /**
     * Drops everything initMenu built. Each block checks for null, so a second call does nothing.
     */
    public void releaseMenu() {
        int i;

        if (groupList != null) {
            // The scroll bar is unregistered from the renderer before the reference is dropped.
            renderer.removeScrollBar(groupList);
            groupList = null;
        }
        if (pageSlot != null) {
            pageSlot = null;
        }
        if (manageSlot != null) {
            manageSlot = null;
        }

        // Rows
        if (rowSprites != null) {
            for (i = 0; i != rowCount; i++) {
                rowSprites[i] = null;
            }
            rowSprites = null;
        }
        if (nameViews != null) {
            for (i = 0; i != rowCount; i++) {
                nameViews[i] = null;
            }
            nameViews = null;
        }
        if (dateViews != null) {
            for (i = 0; i != rowCount; i++) {
                dateViews[i] = null;
            }
            dateViews = null;
        }
        if (homeViews != null) {
            for (i = 0; i != rowCount; i++) {
                homeViews[i] = null;
            }
            homeViews = null;
        }

        // Bitmaps
        if (cachedPixels != null) {
            for (i = 0; i != currentBitmap; i++) {
                if (cachedPixels[i] != null) {
                    renderer.releaseBitmap(cachedPixels, i);
                }
            }
            cachedPixels = null;
        }
        if (menuSprites != null) {
            for (i = 0; i != currentSprite; i++) {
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
     * manageSlot above the rows. baseSprites needs at least eight entries.
     */
    public void drawMenu() {
        int i;

        // Draws nothing after releaseMenu.
        if (menuSprites != null) {
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);

            // Background
            renderer.draw(baseSprites[0]);
            renderer.draw(baseSprites[1]);
            renderer.draw(baseSprites[2]);
            renderer.draw(baseSprites[7]);

            // Overlay sprites
            for (i = 0; i != currentSlot; i++) {
                if (overlaySprites[i] == null) continue;
                if (overlaySprites[i].alpha == 0.0) continue;
                renderer.draw(overlaySprites[i]);
            }

            // UI elements
            for (i = 0; i != currentSprite; i++) {
                // Only menuSprites use counters[0] as a press timer counted down per drawn frame.
                // Row slots use it for the record index and are not counted here.
                if (menuSprites[i] == null) continue;
                if (menuSprites[i].alpha == 0.0) continue;
                // Restore a pressed button when its counter runs out
                if (menuSprites[i].counters[0] > 0) {
                    menuSprites[i].counters[0]--;
                    if (menuSprites[i].counters[0] == 0) menuSprites[i].frameY = menuSprites[i].height;
                }
                renderer.draw(menuSprites[i]);
            }

            // Labels
            for (i = 0; i != labelCount; i++) {
                if (labelSprites[i] == null) continue;
                if (labelSprites[i].alpha == 0.0) continue;
                renderer.draw(labelSprites[i]);
            }

            if (groupList != null) {
                renderer.draw(pageSlot);
            }

            // Rows
            for (i = 0; i != rowCount; i++) {
                if (rowSprites[i].bitmap == null) continue;
                if (rowSprites[i].alpha == 0.0) continue;
                renderer.draw(rowSprites[i]);
                // A row's text views are drawn in order and stop at the first one that is empty or
                // hidden.
                if (nameViews[i].text == null) continue;
                if (nameViews[i].alpha == 0.0) continue;
                renderer.draw(nameViews[i]);
                if (dateViews[i].text == null) continue;
                if (dateViews[i].alpha == 0.0) continue;
                renderer.draw(dateViews[i]);
                if (homeViews[i].text == null) continue;
                if (homeViews[i].alpha == 0.0) continue;
                renderer.draw(homeViews[i]);
            }

            if (groupList != null) {
                renderer.draw(manageSlot);
            }
        }
    }

    public void handleTouch() {
        SpriteSlot sprite;
        int i, scroll, k;
        boolean flag;

        // Check for touches in the UI sprites
        for (i = 2; i <= 7; i++) {
            // Buttons 2 to 7 are tested in order. The first hit changes state and returns, so
            // scrolling and row taps are skipped that frame. Hit boxes reach 8 px past each side
            // and 16 px above and below the sprite.
            sprite = menuSprites[i];
            if (sprite.alpha == 0.0) continue; // Ignore invisible sprites

            sprite.color = Color.rgb(255, 255, 255); // Reset color
            sprite.setDimmed(0);

            // Disable options that require a selection
            if (i == 2 || i == 3 || i == 4) {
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
                if (i == 5 && bottomBitmapCount == 1) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
                if (i == 6 && bottomBitmapCount == 0) {
                    sprite.color = Color.rgb(128, 128, 128);
                    sprite.setDimmed(1);
                }
            }

            // Toggle buttons react when dimmed, the others when not
            if (i == 5 || i == 6) flag = (sprite.color != Color.rgb(255, 255, 255));
            else flag = (sprite.color != Color.rgb(128, 128, 128));
            if (!flag) continue;

            // Detect touches
            if (renderer.checkTouch(4, sprite.posX - 8, sprite.posY - 16, sprite.width + 16, sprite.height + 32) != 0) {
                sprite.frameY = 0; // Show pressed sprite
                sprite.counters[0] = 3; // Restore button after 3 frames

                if (i == 7) {
                    flags[105] = 10;
                }

                if (i == 2) {
                    // Fades out first. State 50 opens the record for editing after the fade.
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[105] = 30;
                    flags[106] = 50;
                }

                if (i == 3) {
                    flags[105] = 40;
                }

                if (i == 4) {
                    flags[105] = 60;
                }

                if (i == 5 || i == 6) {
                    // Flips bottomBitmapCount between 0 and 1 and reloads the selected record with
                    // the new value.
                    bottomBitmapCount ^= 1;
                    editor.setRecord(cachedMatches[selectedIndex], bottomBitmapCount);
                }

                return;
            }
        }

        // Scroll bar
        if (groupList != null) {
            // updateScrollBar returns how far the content moved this frame. animTimer keeps the
            // running position passed back next frame.
            scroll = renderer.updateScrollBar(groupList, animTimer, false);
            animTimer += scroll;

            // Update scroll bar position
            menuSprites[1].posY = groupList.knobPosition;
        } else {
            scroll = 0;
        }

        if (scroll != 0) {
            loadStep = 1; // Row touches are ignored while scrolling

            // Scroll sprites
            for (k = 0; k < rowCount; k++) {
                sprite = rowSprites[k];
                sprite.posY += scroll;
                nameViews[k].posY += scroll;
                dateViews[k].posY += scroll;
                homeViews[k].posY += scroll;

                if (scroll < 0) {
                    // A slot scrolled above 222 - 5 * 58 = -68 jumps down by 454 - 222 + 6 * 58 =
                    // 580, exactly ten rows of 58. This keeps the ring of slots contiguous, and
                    // the slot's record index grows by rowCount. Past the last record the slot
                    // stays put.
                    if (sprite.posY < inputEvent - pendingNext * 5) {
                        // Move the row to the bottom
                        i = sprite.counters[0] + rowCount;
                        if (i < lastMode) {
                            sprite.posY += scrollLimit - inputEvent + pendingNext * 6;
                            nameViews[k].posY += scrollLimit - inputEvent + pendingNext * 6;
                            dateViews[k].posY += scrollLimit - inputEvent + pendingNext * 6;
                            homeViews[k].posY += scrollLimit - inputEvent + pendingNext * 6;
                            sprite.counters[0] = i;

                            setRow(k, i);
                        }
                    }
                } else {
                    // Mirror case: a slot beyond 454 + 4 * 58 = 686 jumps up 580 and its index
                    // drops by rowCount, never below 0.
                    if (sprite.posY > scrollLimit + pendingNext * 4) {
                        // Move the row to the top
                        i = sprite.counters[0] - rowCount;
                        if (i >= 0) {
                            sprite.posY -= scrollLimit - inputEvent + pendingNext * 6;
                            nameViews[k].posY -= scrollLimit - inputEvent + pendingNext * 6;
                            dateViews[k].posY -= scrollLimit - inputEvent + pendingNext * 6;
                            homeViews[k].posY -= scrollLimit - inputEvent + pendingNext * 6;
                            sprite.counters[0] = i;

                            setRow(k, i);
                        }
                    }
                }
            }

            selectedIndex = -1; // No selections

            // Update UI
            for (k = 0; k != rowCount; k++) {
                sprite = rowSprites[k];
                sprite.frameY = sprite.height;
            }

            // Scrolling clears the selection, shows every slot unpressed and empties the editor.
            editor.setRecord(null, 0);
        }

        // If there is no scroll
        if (loadStep == 0) {
            for (k = 0; k != rowCount; k++) {
                sprite = rowSprites[k];
                if (sprite.alpha == 0.0) continue;

                // Skip rows outside the scroll area
                flag = false;
                // A row is not tappable if its bottom is above the view, or its top is within 8 px
                // of the view's bottom or below it. Without a scroll bar every visible row is
                // tappable.
                if (groupList != null) flag = (sprite.posY + sprite.height < groupList.viewY) || (sprite.posY > groupList.viewY + groupList.viewHeight - 8);
                if (flag) continue;

                // Check for touches
                if (renderer.checkTouch(4, sprite.posX, sprite.posY, sprite.drawWidth, sprite.drawHeight) != 0) {
                    // Only one row shows the pressed frame at a time.
                    for (i = 0; i != rowCount; i++) {
                        rowSprites[i].frameY = sprite.height;
                    }
                    sprite.frameY = 0;
                    // The selection is the record index, not the slot number.
                    selectedIndex = sprite.counters[0];

                    editor.setRecord(cachedMatches[selectedIndex], bottomBitmapCount);

                    sceneManager.openTitleMenu();
                    frameFlag = frameData[editorHead][selectedIndex];
                    break;
                }
            }
        } else {
            if (groupList != null) {
                // Row taps resume once touch flag 4 is seen or the scroll bar has stopped.
                if ((renderer.touchFlags & 4) != 0 || groupList.stopped) {
                    loadStep = 0;
                }
            }
        }

        return;
    }

    /**
     * One frame of the sub screen. Setup fades in while state 40 polls the group table. Success
     * goes to idle state 20. Failure fades, then state 100 clears data and gives sceneManager its
     * counter as the next state. Exit state 10 copies flags[2] into flags[0]. The state is read
     * once per call.
     */
    public void updateSubMenu() {
        int loadResult;
        int state = flags[107]; // Sub screen state, kept in the shared flags

        if (state == 0) {
            initSubMenu();
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[107] = 30;
            flags[108] = 40;
            renderer.playAnimation(renderer.animations[54], 0.0F, 0.0F, true);
            initRound(mainMode);
        }

        if (state == 100) {
            closeSubMenu();
            flags[107] = 0;
            clearData();
            sceneManager.nextState = sceneManager.counter;
        } else {
            if (state == 40) {
                loadResult = loadGroupTable();
                if (loadResult == -1) {
                    renderer.stopAnimation();
                    renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    flags[107] = 30;
                    flags[108] = 100;
                }
                if (loadResult == 1) {
                    renderer.stopAnimation();
                    setupRows();
                    flags[107] = 20;
                }
            }

            if (state == 10) {
                closeSubMenu();
                flags[107] = 0;
                flags[0] = flags[2];
            }

            if (state == 30 && renderer.isFadeDone() != 0) {
                flags[107] = flags[108];
            }

            if (state == 20) {
                handleRowTouch();
            }

            // Update rows
            drawRows();
        }
        return;
    }

    /**
     * Loads one bitmap per subImageIds entry and builds ten sprites from scrollLayouts, laid out
     * like rowLayouts. Rows stay empty, with choice 0, until setupRows runs.
     */
    public void initSubMenu() {
        int i;
        int x, y, w, h, ox, oy, clipW, clipH, bitmapIndex, flag1, flag2;

        // Load bitmaps
        subBitmapCount = 12;
        subBitmaps = new Bitmap[subBitmapCount];
        for (i = 0; i != subBitmapCount; i++) {
            renderer.loadBitmap(subBitmaps, i, subImageIds[i], 1);
        }

        extraCount = 10;
        extraSprites = new SpriteSlot[extraCount];
        for (i = 0; i != extraCount; i++) {
            x = scrollLayouts[i][0];
            y = scrollLayouts[i][1];
            w = scrollLayouts[i][2];
            h = scrollLayouts[i][3];
            ox = scrollLayouts[i][4];
            oy = scrollLayouts[i][5];
            clipW = scrollLayouts[i][6];
            clipH = scrollLayouts[i][7];
            bitmapIndex = scrollLayouts[i][8];
            flag1 = scrollLayouts[i][9];
            flag2 = scrollLayouts[i][10];
            extraSprites[i] = new SpriteSlot(subBitmaps[bitmapIndex], x, y, w, h, ox, oy, 0, 0);
            if (clipW != 0) {
                extraSprites[i].drawWidth = clipW;
                extraSprites[i].drawHeight = clipH;
                extraSprites[i].drawMode = 4;
            }
            if (flag1 != 0) {
                extraSprites[i].frameY = extraSprites[i].height;
            }
            if (flag2 != 0) {
                extraSprites[i].alpha = 0.0;
            }
            if (i == 5 || i == 6 || i == 7) {
                extraSprites[i].color = Color.rgb(128, 128, 128);
                extraSprites[i].setDimmed(1);
            }

            // Uses bitmap 10 or 11, so mainMode must be 0 or 1.
            if (i == 2) {
                // Bitmap depends on the main mode
                extraSprites[i].bitmap = subBitmaps[mainMode + 10];
            }
        }

        choice = 0;
        subRowSprites = null;
        subNameViews = null;
        subDateViews = null;
        subHomeViews = null;
        subExtraViews = null;
        pageList = null; // Scroll bar
        menuHost = null;
        menuHost2 = null;

        return;
    }

    /**
     * Only acts once rows exist. The loops cover the choice rows that were built.
     */
    public void releaseSubMenu() {
        int i;

        if (subRowSprites != null) {
            // Scroll bar (optional)
            if (pageList != null) {
                renderer.removeScrollBar(pageList);
                pageList = null;
            }

            if (menuHost != null) {
                menuHost = null;
            }
            if (menuHost2 != null) {
                menuHost2 = null;
            }

            // Rows
            if (subRowSprites != null) {
                for (i = 0; i != choice; i++) {
                    subRowSprites[i] = null;
                }
                subRowSprites = null;
            }
            if (subNameViews != null) {
                for (i = 0; i != choice; i++) {
                    subNameViews[i] = null;
                }
                subNameViews = null;
            }
            if (subDateViews != null) {
                for (i = 0; i != choice; i++) {
                    subDateViews[i] = null;
                }
                subDateViews = null;
            }
            if (subHomeViews != null) {
                for (i = 0; i != choice; i++) {
                    subHomeViews[i] = null;
                }
                subHomeViews = null;
            }
        }

    }
}
