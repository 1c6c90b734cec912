package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.util.Calendar;

/**
 * Menu screen with the save-entry list, its row labels and the daily reward flow.
 */
public final class MenuScreen {

    /** Grade per save entry; index 0 selects the grade label. */
    public int[][] saveGrades;
    /** Card data per save entry, shown when grades are enabled. */
    public byte[][] frameData;
    /** Number of entries in each group. */
    public int[] groupSizes;
    public String[][] groupNames;
    public String[][] descriptions;
    public String[][] groupDetails;
    public int bottomBitmapCount;
    /** Label text table. */
    public String[] labels;
    /** Scratch text used while building row labels. */
    public String tempText;
    public String subtitle;
    public int animTimer;
    public ScrollBar archive;
    public int menuState;
    public SpriteSlot[] rowSprites;
    public SpriteSlot[] listSprites;
    public SpriteSlot[] roundResultViews;
    public SpriteSlot[] extraSprites;
    public SpriteSlot scrollUpper;
    public int pendingCheck;
    public int frameFlag;
    public String frameTitle;
    public String frameNote;
    /** Mode of the last save request. */
    public int currentSlot;
    public byte[] textBytes;
    public int[] resultValues;
    public String rankingTitle;
    public String summaryText;
    public String noteText;
    /** Values parsed from the selected card's header. */
    public int[] cellValues;
    public int animValue;
    /** Scroll state of the save-entry list. */
    public ScrollBar overlayHost;
    /** Number of row sprites kept for the list. */
    public int rowCount2;
    public SpriteSlot[] nameViews;
    public SpriteSlot[] dateViews;
    public SpriteSlot[] popupValues;
    public SpriteSlot[] homeViews;
    public int loadCounter;
    public DataRecord[] cardViews;
    public String lastSaveText;
    private SpriteSlot[] menuItems;
    private int lastTrackY;
    private Bitmap[] bitmapsC3;
    private SpriteSlot[] menuSprites3;
    /**
     * Layout and state of the save-entry list, indexed as set in initSpriteRows and layoutRows.
     */
    int[] cellFlags;
    /** General state flags; index 300 is the flow state. */
    public int[] flags;
    public int fixedCount;
    public int columnCount;
    public int innerInset;
    public int[] slotValues;
    public int[] slotExtras;
    public int[] cardIndices;
    public String[] cardNames;
    /** Start month per entry. */
    public int[] slotWins;
    /** Start day per entry. */
    public int[] itemIds;
    /** Start hour per entry. */
    public int[] itemValues;
    /** Start minute per entry. */
    public int[] counters;
    public int listY;
    public int countC3;
    public int currentLevel;
    public GameCanvas renderer;
    public GameState sceneManager;
    public DialogController dialog;
    public MatchCache cachedMatches;

    /**
     * Fills the eight text sprites of one grid row from the given entry.
     *
     * @param groupSlot entry index
     * @param cellSlot  row index
     */
    public void fillRowLabels(int groupSlot, int cellSlot) {
        tempText = null;

        for (int col = 0; col != 9; col++) {
            // Nine sprites per grid row. The ninth is never written here.
            SpriteSlot sprite = menuItems[cellSlot * 9 + col];

            if (col != 8) {
                if (col == 0) {
                    tempText = String.format("%s", cardNames[groupSlot]);
                }

                if (col == 1) {
                    tempText = String.format("%s", labels[cardIndices[groupSlot] + 27]);
                }

                if (col == 2) {
                    tempText = String.format("%s", labels[22]);
                }

                if (col == 3) {
                    int index = slotValues[groupSlot];

                    // Negative values show labels[23] with the absolute value, and positive ones
                    // show labels[24].
                    if (index == 0) {
                        tempText = String.format("%s%d", labels[23], 470);
                    } else if (index > 0) {
                        tempText = String.format("%s%d", labels[24], index);
                    } else {
                        tempText = String.format("%s%d", labels[23], -index);
                    }

                    int extra = slotExtras[groupSlot];
                    // A zero extra adds nothing. Positive extras use labels[26] and negative ones
                    // use labels[25].
                    if (extra != 0) {
                        if (extra > 0) {
                            subtitle = String.format(" %s%d", labels[26], extra);
                        } else {
                            subtitle = String.format(" %s%d", labels[25], -extra);
                        }

                        tempText += subtitle;
                    }
                }

                if (col == 4) {
                    tempText = String.format("%s", labels[29]);
                }

                if (col == 5) {
                    // Start time
                    int month = slotWins[groupSlot];
                    int day = itemIds[groupSlot];
                    int hour = itemValues[groupSlot];
                    int minute = counters[groupSlot];
                    tempText = String.format("%02d/%02d %02d:%02d", month, day, hour, minute);
                }

                if (col == 6) {
                    tempText = String.format("%s", labels[30]);
                }

                if (col == 7) {
                    // End time, thirty minutes after the start
                    int month = slotWins[groupSlot];
                    int day = itemIds[groupSlot];
                    int hour = itemValues[groupSlot];
                    int minute = counters[groupSlot] + 30;
                    // Assumes a start minute of 0 to 59. The carry goes into the hour only, so
                    // 10:45 gives 11:15 and the day stays as it is.
                    if (minute >= 60) {
                        minute -= 60;
                        hour++;
                    }
                    tempText = String.format("%02d/%02d %02d:%02d", month, day, hour, minute);
                }

                sprite.setName(tempText);
            }
        }
    }

    /**
     * Joins the save values into the renderer's text buffer and sends the save request.
     */
    public void submitSave(int slot, int mode, int value, int[] ints, String first, String second) {
        // Field 108 always carries the current save stamp, whatever the caller put there.
        ints[108] = dialog.getSaveStamp();
        // Joins fields 0 to 112 with a comma between each pair: 113 values and 112 commas, none
        // trailing.
        for (int idx = 0; idx != 113; idx++) {
            if (idx == 0) {
                renderer.beginNumbers(ints[idx]);
            } else {
                renderer.appendNumber(ints[idx]);
            }

            if (idx != 112) {
                renderer.appendText(",");
            }
        }

        // The three texts are quoted and the numbers are not. The copy kept for slot 2 has no
        // quotes.
        String header = String.format("\"%s\",\"%s\",\"%s\",%s", dialog.userId, first, second, renderer.textBuffer);
        currentSlot = slot;

        dialog.requestSave(slot, mode, value, dialog.getSaveStamp(), header, 0);

        if (currentSlot == 2) {
            lastSaveText = String.format("%s,%s,%s,%s", dialog.userId, first, second, renderer.textBuffer);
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
        int rgb = Color.rgb(255, 255, 255);

        SaveEntry entry = dialog.saveEntries[index];

        nameSprite.setName(entry.name);

        int[] ints = new int[1];
        // The level is field 111 of the comma-separated data, so the data needs at least 112
        // fields.
        String[] parts = renderer.split(entry.data, 44, ints);
        levelSprite.setName(String.format("Lv.%6d", renderer.parseInt(parts[111])));
        renderer.releaseParts(parts, ints[0]);

        nameSprite.columns = rgb;
        levelSprite.columns = rgb;

        if (flags[306] == 1) {
            int grade = saveGrades[index][0];
            extraSprite.setName(labels[grade + 17]);

            // Grades other than 1 to 3 leave the grade color as it was before. Row sprites are
            // reused when the list scrolls.
            if (grade == 1) {
                extraSprite.columns = Color.rgb(128, 248, 128);
            }

            if (grade == 2) {
                extraSprite.columns = Color.rgb(248, 128, 64);
            }

            if (grade == 3) {
                extraSprite.columns = Color.rgb(128, 248, 248);
            }
        }
    }

    /**
     * Copies names, descriptions and details of a group from records of four fields.
     */
    public void fillGroupDetails(int group, String[] parts) {
        if (groupSizes[group] != 0) {
            // Each record takes four fields, and its third field is not copied. Three entries use
            // parts 0 to 11.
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
        String[] parts = renderer.split(text, 44, ints);

        // Older records carry fewer values
        n = 113;
        if (ints[0] < 116) {
            n = 109;
        }

        rankingTitle = parts[0];
        noteText = parts[1];
        summaryText = parts[2];

        cellValues = null;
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

        int[] ints = new int[1];
        String[] sa = renderer.split(text, 10, ints);
        pendingCheck = renderer.parseInt(sa[0]);

        int[] ints1 = new int[1];
        int[] ints2 = new int[1];
        String[] sa1 = renderer.split(sa[3], 44, ints1);
        String[] sa2 = renderer.split(sa[4], 44, ints2);

        // 1 when the record is too short to hold a date
        int n1 = 0, n2 = 0;

        if (ints1[0] < 116) {
            n1 = 1;
        }

        if (ints2[0] < 116) {
            n2 = 1;
        }

        frameTitle = sa1[0];
        frameNote = sa2[0];

        int[] ints3 = new int[1];
        String[] sa3 = renderer.split(dialog.dateText, 45, ints3);

        int lo1 = renderer.parseInt(sa3[0]);
        int lo2 = renderer.parseInt(sa3[1]);
        int lo3 = renderer.parseInt(sa3[2]);

        frameFlag = 0;

        if (n1 == 0) {
            int s1 = renderer.parseInt(sa1[113]);
            int s2 = renderer.parseInt(sa1[114]);
            int s3 = renderer.parseInt(sa1[115]);

            if (lo1 == s1 && lo2 == s2 && lo3 == s3) {
                frameFlag = 1;
            }
        }

        // Checked after the first record, so when both records match the second one wins.
        if (n2 == 0) {
            int s1 = renderer.parseInt(sa2[113]);
            int s2 = renderer.parseInt(sa2[114]);
            int s3 = renderer.parseInt(sa2[115]);

            if (lo1 == s1 && lo2 == s2 && lo3 == s3) {
                frameFlag = 2;
            }
        }

        // Swap the result when the match is in the second record
        if (frameFlag == 2) {
            // Values other than 1 and 2 are left as they are.
            if (pendingCheck == 1) {
                pendingCheck = 2;
            } else if (pendingCheck == 2) {
                pendingCheck = 1;
            }
        }

        renderer.releaseParts(sa3, ints3[0]);
        renderer.releaseParts(sa1, ints1[0]);
        renderer.releaseParts(sa2, ints2[0]);
        renderer.releaseParts(sa, ints[0]);
    }

    /**
     * Stores a data payload and starts the matching request.
     *
     * @param data raw bytes
     * @param slot request id
     */
    public void storeText(byte[] data, int slot) {
        textBytes = data;
        dialog.requestData(slot, 0);
    }

    /** Creates the row sprites of the save-entry list and lays them out. */
    public void initSpriteRows() {
        // Index 12 holds the visible rows and index 13 the row sprites kept. There are always four
        // more sprites than visible rows, which the recycling in scrollRows relies on.
        cellFlags[12] = 6;
        cellFlags[13] = 10;

        SpriteSlot first = menuSprites3[7];
        SpriteSlot second = menuSprites3[8];

        first.clipX = first.width;
        first.clipY = first.height;
        second.clipX = second.width;
        second.clipY = second.height;

        // With grades shown one row less fits
        if (flags[306] == 1) {
            cellFlags[12]--;
            cellFlags[13]--;

            first.sourceY = 4;
            second.sourceY = 4;

            first.clipY = first.height - 60;
            second.clipY = second.height - 60;
        }

        menuSprites3[41] = null;
        // These two sprites are drawn before and after the rows in drawRows. Sprite 42 gets no
        // position here.
        menuSprites3[41] = new SpriteSlot(0, 0, 0, 0, 1, 8);
        menuSprites3[42] = null;
        menuSprites3[42] = new SpriteSlot(0, 0, 0, 0, 1, 9);

        rowCount2 = cellFlags[13];

        nameViews = new SpriteSlot[rowCount2];
        dateViews = new SpriteSlot[rowCount2];
        popupValues = new SpriteSlot[rowCount2];
        homeViews = new SpriteSlot[rowCount2];

        for (int i = 0; i != rowCount2; i++) {
            // Row background
            SpriteSlot nameSprite = new SpriteSlot(
                    bitmapsC3[19], 109, 170, 0, 0, 862, 47,
                    862, 47, 1, 4);
            nameViews[i] = nameSprite;
            nameSprite.zoom = 0.0;
            nameSprite.angle = 0.2;

            SpriteSlot dateSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            dateViews[i] = dateSprite;
            dateSprite.sourceX = 1;
            dateSprite.mode = 18;
            dateSprite.zoom = 0.0;
            dateSprite.angle = 0.2;

            SpriteSlot popupSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            popupValues[i] = popupSprite;
            popupSprite.sourceX = 1;
            popupSprite.mode = 20;
            popupSprite.zoom = 0.0;
            popupSprite.angle = 0.2;

            SpriteSlot homeSprite = new SpriteSlot(
                    "", 0, 0, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 0);
            homeViews[i] = homeSprite;
            homeSprite.sourceX = 1;
            homeSprite.mode = 20;
            homeSprite.zoom = 0.0;
            homeSprite.angle = 0.2;
        }

        // Must run after the row arrays exist, since it reads nameViews[0].
        layoutRows();

        // Not scrolling, and no entry selected.
        cellFlags[2] = 0;
        cellFlags[3] = -1;
    }

    /** Releases the list views and its scroll state. */
    public void releaseOverlay() {
        releaseViews();
        overlayHost = null;
    }

    /** Places the row sprites, fills them and sets up the list scroll area. */
    public void layoutRows() {
        cellFlags[10] = dialog.entryCount;

        // Row pitch is 58: a 47-pixel row and an 11-pixel gap. tints[1] holds the entry index
        // shown by each row.
        int rowY = nameViews[0].y;
        for (int i = 0; i != rowCount2; i++) {
            SpriteSlot nameSprite = nameViews[i];
            SpriteSlot dateSprite = dateViews[i];
            SpriteSlot popupSprite = popupValues[i];
            SpriteSlot homeSprite = homeViews[i];

            if (i >= cellFlags[10]) {
                // No entry for this row
                nameSprite.zoom = 0.0;
                dateSprite.zoom = 0.0;
                popupSprite.zoom = 0.0;
                homeSprite.zoom = 0.0;
            } else {
                nameSprite.zoom = 1.0;
                nameSprite.sourceHeight = nameSprite.height;
                nameSprite.y = rowY;
                nameSprite.tints[1] = i;

                dateSprite.zoom = 1.0;
                dateSprite.x = nameSprite.x + 120 + 21;
                // Centers the text in the 47-pixel row. With fontHeight 27 and offset 0 it sits 10
                // pixels below the row top.
                dateSprite.y = nameSprite.y + (47 - renderer.fontHeight) / 2
                        - renderer.fontOffset;
                bindSaveEntry(i, dateSprite, popupSprite, homeSprite);

                popupSprite.zoom = 1.0;
                popupSprite.x = nameSprite.x + nameSprite.width - 30 - 21 - 144;
                popupSprite.y = dateSprite.y;

                if (flags[306] == 1) {
                    homeSprite.zoom = 1.0;
                    int nameX = nameSprite.x;
                    homeSprite.x = nameSprite.width + nameX - 30 - 21;
                    homeSprite.y = dateSprite.y;
                } else {
                    homeSprite.zoom = 0.0;
                }
            }

            rowY += 58;
        }

        int visible = cellFlags[12];
        if (visible > dialog.entryCount) {
            visible = dialog.entryCount;

            SpriteSlot first = menuSprites3[8];
            first.zoom = 0.0;
            first.angle = 0.0;

            SpriteSlot second = menuSprites3[7];
            second.zoom = 0.0;
            second.angle = 0.0;
        } else {
            SpriteSlot first = menuSprites3[8];
            first.zoom = 0.0;
            first.angle = 0.2;
            SpriteSlot second = menuSprites3[7];
            second.zoom = 0.0;
            second.angle = 0.2;
        }

        // List bounds and row pitch
        cellFlags[5] = nameViews[0].y;
        cellFlags[6] = nameViews[0].y + cellFlags[10] * 58;
        cellFlags[7] = nameViews[0].y;
        cellFlags[8] = visible * 58 + nameViews[0].y;
        cellFlags[9] = 58;
        overlayHost = null;
        overlayHost = new ScrollBar();

        // The scroll area is one row shorter than the visible rows, capped at the entry count.
        int mlt = cellFlags[12] - 1;
        int rows = mlt > dialog.entryCount ? dialog.entryCount : mlt;

        overlayHost.areaX = nameViews[0].x;
        overlayHost.areaY = cellFlags[5];
        overlayHost.areaWidth = nameViews[0].clipX;
        overlayHost.areaHeight = rows * 58;

        overlayHost.knobY = menuSprites3[8].y;
        overlayHost.knobHeight = menuSprites3[8].clipY;

        overlayHost.horizontal = false;

        overlayHost.rangeStart = cellFlags[5];
        overlayHost.rangeEnd = cellFlags[6];
        overlayHost.offset = 0;

        renderer.initScroll(overlayHost);

        SpriteSlot first = menuSprites3[8];
        first.y = overlayHost.knobY;
        first.clipX = first.width;
        first.clipY = overlayHost.knobLength + 2;
        first.sourceY = 4;

        SpriteSlot second = menuSprites3[41];
        second.x = overlayHost.areaX;
        second.y = overlayHost.areaY;
        second.width = overlayHost.areaWidth;
        second.height = overlayHost.areaHeight;
    }

    /** Draws the visible list rows; the selected row is drawn highlighted. */
    public void drawRows() {
        renderer.drawSprite(menuSprites3[41]);

        for (int i = 0; i != rowCount2; i++) {
            SpriteSlot nameSprite = nameViews[i];
            if (nameSprite.image != null && nameSprite.zoom != 0.0) {
                // The selected entry is drawn with source height 0, all other rows at full height.
                if (nameSprite.tints[1] == cellFlags[3]) {
                    nameSprite.sourceHeight = 0;
                } else {
                    nameSprite.sourceHeight = nameSprite.height;
                }

                renderer.drawSprite(nameSprite);

                SpriteSlot dateSprite = dateViews[i];
                renderer.drawSprite(dateSprite);

                SpriteSlot popupSprite = popupValues[i];
                renderer.drawSprite(popupSprite);

                SpriteSlot homeSprite = homeViews[i];

                if (homeSprite.name != null && homeSprite.zoom != 0.0) {
                    renderer.drawSprite(homeSprite);
                }
            }
        }

        renderer.drawSprite(menuSprites3[42]);
    }

    /**
     * Scrolls the list, recycling rows that leave the visible area, and
     * opens the entry whose row is tapped.
     */
    public void scrollRows() {
        SpriteSlot knob = menuSprites3[8];
        int delta;

        // Scrolls only while the knob sprite is shown.
        if (knob.zoom != 0.0) {
            delta = renderer.updateScroll(overlayHost, cellFlags[5], false);
        } else {
            delta = 0;
        }

        cellFlags[5] += delta;
        knob.y = overlayHost.knobPosition;

        if (delta != 0) {
            // Marks a scroll in progress, which blocks taps until release or until the scroll
            // finishes.
            cellFlags[2] = 1;

            for (int i = 0; i < rowCount2; i++) {
                SpriteSlot nameSprite = nameViews[i];
                SpriteSlot dateSprite = dateViews[i];
                SpriteSlot popupSprite = popupValues[i];
                SpriteSlot homeSprite = homeViews[i];

                nameSprite.y += delta;
                dateSprite.y += delta;
                popupSprite.y += delta;
                homeSprite.y += delta;

                if (delta < 0) {
                    // Row left at the top: move it below and show the next entry
                    if (nameSprite.y < cellFlags[7] - cellFlags[9] * 3) {
                        int index = nameSprite.tints[1] + rowCount2;

                        if (index < cellFlags[10]) {
                            // The jump equals the span of all row sprites: with 6 visible rows and
                            // 10 sprites it is 6*58 + 4*58 = 580 = 10*58, so a recycled row lands
                            // right after the last one and its entry index moves by rowCount2.
                            nameSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            dateSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            popupSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            homeSprite.y += cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            nameSprite.tints[1] = index;

                            bindSaveEntry(index, dateSprite, popupSprite, homeSprite);
                        }
                    }
                } else {
                    // Row left at the bottom: move it above and show the previous entry
                    if (nameSprite.y > cellFlags[8] + cellFlags[9] * 2) {
                        int index = nameSprite.tints[1] - rowCount2;

                        if (index >= 0) {
                            nameSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            dateSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            popupSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            homeSprite.y -= cellFlags[8] - cellFlags[7] + cellFlags[9] * 4;
                            nameSprite.tints[1] = index;

                            bindSaveEntry(index, dateSprite, popupSprite, homeSprite);
                        }
                    }
                }
            }

            // Any scroll clears the selected-row look.
            for (int i = 0; i != rowCount2; i++) {
                SpriteSlot nameSprite = nameViews[i];
                nameSprite.sourceHeight = nameSprite.height;
            }
        }

        if (cellFlags[2] == 0) {
            for (int i = 0; i != rowCount2; i++) {
                SpriteSlot nameSprite = nameViews[i];

                // A row takes a tap only when it is shown, its name text is not gray, and it lies
                // at least partly in the scroll area with an 8-pixel margin at the bottom. Only
                // the first hit row is handled.
                if (nameSprite.zoom != 0.0
                        && dateViews[i].columns != Color.rgb(128, 128, 128)
                        && nameSprite.y + nameSprite.height >= overlayHost.areaY
                        && nameSprite.y <= overlayHost.areaY + overlayHost.areaHeight - 8
                        && renderer.hitTest(4, nameSprite.x, nameSprite.y, nameSprite.width, nameSprite.height)
                        != 0) {
                    int row = nameSprite.tints[1];
                    cellFlags[3] = row;

                    sceneManager.openTitleMenu();

                    // Fills cellValues, which the detail without grades reads next.
                    parseCardHeader(dialog.saveEntries[row].data);

                    if (flags[306] == 1) {
                        cachedMatches.showGradedDetail(frameData[row], bottomBitmapCount);
                    } else {
                        cachedMatches.showDetail(cellValues);
                    }

                    nameSprite.sourceHeight = 0;
                    nameSprite.tints[0] = 0;
                    break;
                }
            }
        } else {
            // Scrolling ends on release
            if ((renderer.inputFlags & 4) != 0 || overlayHost.finished) {
                cellFlags[2] = 0;
            }
        }
    }

    /**
     * Runs the reward flow: loads both lists, hands out the rewards of
     * entries not yet handled and shows the totals.
     */
    public void updateFlow() {
        // Only the state read here runs in this call, so a state set below takes effect on the
        // next call.
        int state = flags[300];

        if (state == 0) {
            releaseGroups();
            renderer.setBackground(renderer.images[54], 0.0F, 0.0F, true);
            clearSlot(1);
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            flags[300]++;
        }

        if (state == 1) {
            int status = loadMatchList();

            if (status == 1) {
                // Both lists share cardViews: entries 0 to 19 come from the first load and 20 to
                // 39 from the second.
                cardViews = new DataRecord[40];
                for (int index = 0; index != 20; index++) {
                    copyDetail(index, index);
                }

                clearSlot(0);
                flags[300]++;
            } else if (status == -1) {
                flags[305] = 1;
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 100;
            }
        }

        if (state == 2) {
            int status = loadMatchList();

            if (status == 1) {
                renderer.resetInput();

                for (int index = 0; index != 20; index++) {
                    copyDetail(index + 20, index);
                }

                // Needs both lists loaded, because a stamp is kept only while an entry of its own
                // list still matches it.
                clearStaleDays();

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
            // An empty search resets flags[308] so state 30 can count its steps from 0.
            if (findPendingDay() == -1) {
                flags[308] = 0;
                flags[300] = 30;
            } else {
                flags[307] = 0;
                flags[300]++;
            }
        }

        // Show the next reward of the current entry that applies
        if (state == 11) {
            DataRecord entry = cardViews[flags[308]];

            while (true) {
                // level is the number of rewards of the entry. Reaching it moves on to the next
                // entry.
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

                int firstHalf = (flags[308] < 20 ? 1 : 0);

                int eligible = 0;

                // Second list: type 0 always applies, type 1 only at cost 0, and type 99 at any
                // other cost.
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

                // Rewards that do not apply are skipped in this same call, without a popup.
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

                String stageName = dialog.describeReward(grade, mult, amount);
                String title = null;
                String body = null;

                if (firstHalf == 0) {
                    // Type 99 is shown with the label of type 2 here and of type 9 in the first
                    // list.
                    if (attr == 99) {
                        attr = 2;
                    }

                    title = String.format("%s", entry.name, labels[attr + 112]);
                    body = String.format("%s\n%s", labels[entry.cost + 17 + 1], stageName);
                } else {
                    if (attr == 99) {
                        attr = 9;
                    }

                    title = String.format("%s", entry.name, labels[attr + 102]);
                    body = String.format("%s\n%s", labels[entry.cost + 2], stageName);
                }

                dialog.showRewardPopup(grade, mult, amount, title, body, 0);
                flags[300]++;
                break;
            }
        }

        // Popup closed: go on with the next reward
        if (state == 12 && dialog.pollRewardPopup() != 0) {
            flags[307]++;
            flags[300]--;
        }

        // Show the summed amounts of both lists
        if (state == 30) {
            // flags[308] is reused here as a step counter. Step 0 shows the first-list total, step
            // 1 the second-list total, and any later step leaves. A zero total is passed over on
            // the next call.
            if (flags[308] == 0) {
                if (flags[309] != 0) {
                    dialog.openGainDialog(-1, flags[309], 0, 0, -1);
                    flags[300] = 40;
                }
            } else if (flags[308] == 1) {
                if (flags[310] != 0) {
                    dialog.openGainDialog(-1, flags[310], 0, 0, -1);
                    flags[300] = 40;
                }
            } else {
                flags[2] = 0;
                flags[300] = 100;
            }

            // Advances even when a dialog was opened, so returning to state 30 shows the next
            // total.
            flags[308]++;
        }

        if (state == 40) {
            int pick = dialog.pollGainDialog(-1);

            if (pick == 0) {
                return;
            }

            // Result 61 waits for a second result in state 41. Result -1 goes on to the next
            // total.
            if (pick == 61) {
                flags[300]++;
            }

            if (pick == -1) {
                flags[300] = 30;
            }
        }

        if (state == 41) {
            int dialogResult = dialog.pollResult();

            if (dialogResult == 0) {
                return;
            }

            if (dialogResult == -1) {
                flags[300] = 30;
            }
        }

        // Leave once the fade is done
        if (state == 100 && renderer.fadeState == 0) {
            releaseMenu2();
            flags[0] = flags[2];
            if (flags[305] != 0) {
                // Set only after a failed load.
                sceneManager.nextState = sceneManager.counter;
            }
        }

        renderer.drawFlags |= 1;
        renderer.clearColor = Color.rgb(0, 0, 0);
    }

    /** Clears stored timestamps whose entry no longer exists in its list. */
    public void clearStaleDays() {
        if (cardViews != null) {
            for (int i = 0; i != 40; i++) {
                int stored = dialog.saveValues[i + 650];

                if (stored != 0) {
                    int limit, from;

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
                            // Seconds of the entry's start in the default time zone: year, 1-based
                            // month turned into Calendar's 0-based month, day, hour, minute and
                            // second 0. The milliseconds left from getInstance drop out in the
                            // division by 1000.
                            Calendar instance = Calendar.getInstance();
                            instance.set(
                                entry.baseCount,
                                entry.attack - 1,
                                entry.defense,
                                entry.rank,
                                entry.group,
                                0);

                            if (stored == (int) (instance.getTimeInMillis() / 1000L)) {
                                break;
                            }
                        }
                    }

                    // The loop ran to the end, so no entry in the same list has this stamp. The
                    // first list uses slots 650 to 669 and the second 670 to 689.
                    if (from == limit) {
                        dialog.saveValues[i + 650] = 0;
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
            if (entry != null && (i >= 20 || entry.cost > 0)) {
                Calendar instance = Calendar.getInstance();
                instance.set(
                    entry.baseCount,
                    entry.attack - 1,
                    entry.defense,
                    entry.rank,
                    entry.group,
                    0);

                int stamp = (int) (instance.getTimeInMillis() / 1000L);
                int free = -1;

                // Scans the slots of the entry's own list. It stops early when the stamp is
                // already stored, which means the entry was handled before. Meanwhile it remembers
                // the first empty slot.
                for (; from != limit && stamp != dialog.saveValues[from + 650]; from++) {
                    if (dialog.saveValues[from + 650] == 0 && free == -1) {
                        free = from;
                    }
                }

                // An entry is taken only when its stamp is new and a slot is free. With all slots
                // of its list in use, the entry is skipped without being stored.
                if (from == limit && free != -1) {
                    // The stamp is stored before the rewards are shown. flags[308] points the
                    // reward step at this entry, and that step moves it past the entry when done.
                    dialog.saveValues[free + 650] = stamp;
                    flags[308] = i;
                    return i;
                }
            }
        }

        return -1;
    }
}
