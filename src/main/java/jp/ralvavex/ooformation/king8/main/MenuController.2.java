package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Drives several menu screens as per-frame state machines kept in flags[]. flags[300]/[301] hold
 * the current and post-fade state of the main menu, and flags[303]/[304] hold them for the ranking
 * list. flags[113] to flags[115] serve the difficulty sprites. flags[2] holds the chosen
 * destination, copied into flags[0] when a screen exits.
 */
public final class MenuController
{
    public GameActivity 
		renderer;
    public GameState 
		sceneManager;
    public SceneManager 
		dialog;
	public ResponseSink
		cachedMatches;

	public int currentSlot2;
	public int choice;
	public int[] flags;
	public String[] labels; //文字列
	public int[] slotValues;
	public int[] optionValues;
	public int[] paramValues;
	public String[] textLines;
	public int stateIndex;
	public SpriteSlot overlaySprite;
	public int rankingCount;
	public String summaryText;
	public int[] cellValues;
	public String headerText;
	public String footerText;
	public int selectedIndex;
	public Record[] records;
	
	private Bitmap[] bitmapsC2;
	private int countC5;
	private SpriteSlot[] difficultySprites;
	private int countC6;
	
	private Bitmap[] bitmapsC3;
	private int countC7;
	private SpriteSlot[] menuSprites3;
	private int countC8;
	private SpriteSlot[] labels2;
	private int countC9;
	public String lastSaveText;
	
	private Bitmap[] bitmapsC4;
	private int countC10;
	private SpriteSlot[] statusSprites;
	private int countC11;
	public SpriteSlot nameViews[];
	public SpriteSlot dateViews[];
	public SpriteSlot popupValues[];
	public SpriteSlot homeViews[];
	public SpriteSlot popupExtras[];
	public int rowCount2;
	/**
	 * Loaded by initSprites, one bitmap per entry. The length must be at least countC7, which is
	 * 13.
	 */
	private int[] menuIconIds = { 1042, 1043, 190, 213, 214, 215, 204, 227, 228, 229, 1051, 216, 217};
	/**
	 * Loaded by initRowSprites. The length must be at least countC10, which is 8.
	 */
	private int[] statusIconIds = { 1042, 1043, 1049, 1050, 1051, 211, 1028, 212};
	public int listTop;
	public int listBottom;
	public int listY;
	public int listLimit;
	public int rowHeight;
	public int visibleRows;
	public int scrollOffset;
	public int currentIndex;
	/**
	 * Sprite indices registered by drawTrack. The touch id is the position in this array (0 to 5),
	 * not the sprite index.
	 */
	public int[] titleMenuIndices = { 5,6,7,8,9,10 };
	public ScrollBar overlayHost;
	public SpriteSlot headerView;
	public SpriteSlot animStep;
	int[] cellFlags;

    public void releaseIcons()
    {
        if(bitmapsC2 != null)
        {
            for(int i = 0; i != countC5; i++)
            {
                if(bitmapsC2[i] != null)
                    renderer.releaseBitmap(bitmapsC2, i);
            }

            bitmapsC2 = null;
        }
        if(difficultySprites != null)
        {
            for(int i = 0; i != countC6; i++)
            {
                if(difficultySprites[i] != null)
                    difficultySprites[i] = null;
            }

            difficultySprites = null;
        }
    }
	
	public void drawSprites()
    {
        if(difficultySprites != null)
        {
            // Bit 1 and the black clear colour are set every frame this screen draws.
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);
            for(int i = 0; i != countC6; i++)
            {
                SpriteSlot sprite = difficultySprites[i];
                if(sprite != null && sprite.alpha != 0.0D)
                {
                    if(sprite.values[0] > 0 && --sprite.values[0] == 0)
                        sprite.srcY = sprite.height;
                    renderer.drawSprite(sprite);
                }
            }

        }
    }

    public void checkSpriteTouches()
    {
        for(int i = 3; i <= 10; i++)
        {
            SpriteSlot sprite = difficultySprites[i];
            // Touch handling for the difficulty sprites follows the same rules as handleRowTouch2,
            // but with flags[113] to flags[115]. Index 6 sets flags[113] = 60 without any fade.
            if(sprite.alpha != 0.0D && sprite.tint != Color.rgb(128, 128, 128) && renderer.hitTest(4, sprite.x - 8, sprite.y - 16, sprite.width + 16, sprite.height + 32) != 0)
            {
                sprite.srcY = 0;
                sprite.values[0] = 3;
                flags[115] = i;
                boolean flag = true;
                if(flags[115] == 10)
                {
                    flags[114] = 10;
                    flags[2] = 0;
                }
                if(flags[115] == 3)
                {
                    resetCursor();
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
                    flag = false;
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
                if(flag == true)
                {
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[113] = 30;
                }
            }
        }

    }
	
	public void updatePhase()
    {
        // The state is read once per call, so a state set here takes effect on the next frame.
        // State 30 waits for the fade, then jumps to flags[301].
        int i = flags[300];
        if(i == 0)
        {
            currentSlot2 = 2;
            initSprites();
            loadMenu();
            applyRow(2);
            renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            // Without slot 2 the menu is skipped and the dialog in state 70 is shown instead.
            if(findSlot(2) != -1)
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
            releaseMenu2();
            releaseMenu3();
            flags[300] = 0;
            clearData();
            // State 100 is the abort path: data is cleared and the scene manager's counter becomes
            // the next state.
            sceneManager.nextState = sceneManager.counter;
        } else
        {
            if(i == 10)
            {
                releaseMenu2();
                releaseMenu3();
                flags[300] = 0;
                // Hands the selected destination on. flags[300] is 0, so the next entry
                // reinitialises everything.
                flags[0] = flags[2];
            }
            if(i == 30 && renderer.isFadeDone() != 0)
                flags[300] = flags[301];
            if(i == 20)
                handleRowTouch2();
            if(i == 40)
            {
                // -2 leaves the screen through state 100, and 0 means still pending, so no frame
                // is drawn. -1 returns to the menu, and any other value is the loaded choice.
                int j = cachedMatches.pollLoad(2);
                if(j == -2)
                {
                    flags[300] = 100;
                    return;
                }
                // This returns before drawMenu2, so nothing is drawn while the load is pending.
                if(j == 0)
                    return;
                if(j == -1)
                    flags[301] = 20;
                else
                {
                    choice = j;
                    flags[301] = 50;
                    applyRow(2);
                }
                dialog.reload(2);
                refreshLabels();
                renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                flags[300] = 30;
            }
            // State 50 exists only to pass straight back into the menu after a successful load.
            if(i == 50)
                flags[300] = 20;
            if(i == 60 && runResults() != 0)
                flags[300] = 20;
            if(i == 70)
            {
                String s = String.format("%s\n\n%s\n%s", new Object[]{
                    labels[89], labels[90], labels[91]
                });
                renderer.showDialog("", s, labels[92], labels[93]);
                flags[300]++;
            }
            if(i == 71)
            {
                // Result 2 starts a load through state 40. Result 1 leaves the screen with
                // flags[2] = 0. Any other value keeps waiting in state 71.
                if(renderer.dialogResult == 2)
                {
                    resetCursor();
                    flags[301] = 40;
                    flags[300] = 30;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                }
                if(renderer.dialogResult == 1)
                {
                    flags[301] = 10;
                    flags[2] = 0;
                    flags[300] = 30;
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                }
            }
            drawMenu2();
        }
    }
	
	public void initSprites()
    {
        countC7 = 13;
        bitmapsC3 = new Bitmap[countC7];
        for(int i = 0; i != countC7; i++)
            renderer.loadBitmap(bitmapsC3, i, menuIconIds[i],1);

        countC8 = 13;
        menuSprites3 = new SpriteSlot[countC8];
        for(int j = 0; j != countC8; j++)
        {
            // Each layout row is read as x, y, srcX, srcY, width, height, drawWidth, drawHeight,
            // bitmap index, pressed flag, hidden flag.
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
            SpriteSlot sprite = menuSprites3[j];
            menuSprites3[j] = sprite = new SpriteSlot(bitmapsC3[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
            // A non-zero drawWidth switches the sprite to scaled drawing, mode 4.
            if(drawWidth != 0)
            {
                sprite.drawWidth = drawWidth;
                sprite.drawHeight = drawHeight;
                sprite.drawMode = 4;
            }
            // A non-zero pressed flag shows the second frame, whose source row starts at the
            // sprite's height.
            if(pressed != 0)
                sprite.srcY = sprite.height;
            if(hidden != 0)
                sprite.alpha = 0.0D;
        }

        // Entry 9 always starts greyed out, so its touch is ignored.
        SpriteSlot sprite = menuSprites3[9];
        sprite.tint = Color.rgb(128, 128, 128);
        sprite.setDimmed(1);
        initLabels();
        refreshLabels();
    }

    public void releaseMenu2()
    {
        if(bitmapsC3 != null)
        {
            for(int i = 0; i != countC7; i++)
            {
                if(bitmapsC3[i] != null)
                    renderer.releaseBitmap(bitmapsC3, i);
            }

            bitmapsC3 = null;
            countC7 = 0;
        }
        if(menuSprites3 != null)
        {
            for(int i = 0; i != countC8; i++)
                menuSprites3[i] = null;

            menuSprites3 = null;
            countC8 = 0;
        }
        if(labels2 != null)
        {
            for(int i = 0; i != countC9; i++)
                labels2 = null;

            labels2 = null;
            countC9 = 0;
        }
        cellFlags = null;
        // Resetting the state makes the next updatePhase call rebuild the menu from scratch.
        flags[300] = 0;
    }

    public void drawMenu2()
    {
        if(menuSprites3 != null)
        {
            renderer.drawFlags |= 1;
            renderer.clearColor = Color.rgb(0, 0, 0);
            for(int i = 0; i != countC8; i++)
            {
                SpriteSlot sprite = menuSprites3[i];
                if(sprite != null && sprite.alpha != 0.0D)
                {
                    if(sprite.values[0] > 0 && --sprite.values[0] == 0)
                        sprite.srcY = sprite.height;
                    renderer.drawSprite(sprite);
                }
            }

            drawLabels();
        }
    }

	public void handleRowTouch2()
    {
        // Buttons 3 and 5 need slot 2, so they are greyed out without it. The grey tint is what
        // makes the loop below ignore them.
        if(findSlot(2) == -1)
        {
            SpriteSlot sprite = menuSprites3[3];
            sprite.tint = Color.rgb(128, 128, 128);
            sprite.setDimmed(1);
            sprite = menuSprites3[5];
            sprite.tint = Color.rgb(128, 128, 128);
            sprite.setDimmed(1);
        } else
        {
            SpriteSlot sprite1 = menuSprites3[3];
            sprite1.tint = 0;
            sprite1.setDimmed(0);
            sprite1 = menuSprites3[5];
            sprite1.tint = 0;
            sprite1.setDimmed(0);
        }
        for(int i = 3; i <= 10; i++)
        {
            SpriteSlot sprite2 = menuSprites3[i];
            // The hit box is widened by 8 pixels on each side and 16 above and below, so a touch
            // slightly off the button still counts.
            if(sprite2.alpha != 0.0D && sprite2.tint != Color.rgb(128, 128, 128) && renderer.hitTest(4, sprite2.x - 8, sprite2.y - 16, sprite2.width + 16, sprite2.height + 32) != 0)
            {
                // Shows the pressed frame for three draws. drawMenu2 counts values[0] down and
                // then restores srcY to height.
                sprite2.srcY = 0;
                sprite2.values[0] = 3;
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
                    resetCursor();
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
                // Every accepted touch fades out and moves to state 30, which then jumps to the
                // flags[301] set above.
                renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                flags[300] = 30;
            }
        }

    }

    public void initLabels()
    {
        countC9 = 13;
        labels2 = new SpriteSlot[countC9];
        for(int i = 0; i != countC9; i++)
        {
            int layout[] = labelLayouts[i];
            // Every label is shifted 40 pixels left of its layout x.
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
            SpriteSlot sprite = labels2[i];
            sprite = new SpriteSlot((String)null, x, textY, Color.rgb(255, 255, 255), fontSize);
            labels2[i] = sprite;
            sprite.outline = 1;
            sprite.outlineColor = Color.rgb(0, 0, 0);
            sprite.alpha = 1.0D;
            sprite.gravity = 17;
            if(hidden != 0)
                sprite.alpha = 0.0D;
        }

    }

    public void drawLabels()
    {
        for(int i = 0; i != countC9; i++)
        {
            SpriteSlot sprite = labels2[i];
            if(sprite != null && sprite.text != null && sprite.alpha != 0.0D)
                renderer.drawSprite(sprite);
        }

    }

    public void refreshLabels()
    {
        if(findSlot(2) != -1)
        {
            setLastSaveText(lastSaveText);
            int stats[] = new int[12];
            int values[] = cellValues;
            // The twelve stats are stored in cellValues[148..159], so cellValues must hold at
            // least 160 entries.
            cachedMatches.computeStats(values, stats);
            for(int i = 0; i != 12; i++)
                values[i + 148] = stats[i];

            labels2[0].setText(summaryText);
            labels2[1].setText(String.format("%d", new Object[] { Integer.valueOf(values[148]) }));
            labels2[2].setText(String.format("%d", new Object[] { Integer.valueOf(values[149]) }));
            labels2[3].setText(String.format("%d", new Object[] { Integer.valueOf(values[150]) }));
            labels2[4].setText(String.format("%d", new Object[] { Integer.valueOf(values[151]) }));
            labels2[5].setText(String.format("%d", new Object[] { Integer.valueOf(values[152]) }));
            labels2[6].setText(String.format("%d", new Object[] { Integer.valueOf(values[153]) }));
            labels2[7].setText(String.format("%d", new Object[] { Integer.valueOf(values[154]) }));
            labels2[8].setText(String.format("%d", new Object[] { Integer.valueOf(values[155]) }));
            SpriteSlot sprite = labels2[9];
            // A zero value hides the label. A positive value uses texts[255], and a negative one
            // uses texts[256].
            if(values[156] == 0)
                sprite.alpha = 0.0D;
            else
            if(values[156] > 0)
                sprite.setText(cachedMatches.texts[255]);
            else
                sprite.setText(cachedMatches.texts[256]);
            SpriteSlot sprite1 = labels2[10];
            if(values[157] == 0)
                sprite1.alpha = 0.0D;
            else
            if(values[157] > 0)
                sprite1.setText(cachedMatches.texts[255]);
            else
                sprite1.setText(cachedMatches.texts[256]);
            SpriteSlot sprite2 = labels2[11];
            if(values[158] == 0)
                sprite2.alpha = 0.0D;
            else
            if(values[158] > 0)
                sprite2.setText(cachedMatches.texts[255]);
            else
                sprite2.setText(cachedMatches.texts[256]);
            SpriteSlot sprite3 = labels2[12];
            if(values[159] == 0)
                sprite3.alpha = 0.0D;
            else
            if(values[159] > 0)
                sprite3.setText(cachedMatches.texts[255]);
            else
                sprite3.setText(cachedMatches.texts[256]);
        }
    }

public void updateStatusPhase()
{
    int i = flags[303];
    if(i == 0)
    {
        // The loading indicator stays up until loadRanking returns -1 or 1. Any other result keeps
        // polling in state 40.
        initRowSprites();
        renderer.startFade(0, 16, Color.rgb(0, 0, 0));
        flags[303] = 30;
        flags[304] = 40;
        renderer.showLoading(renderer.messages[54], 0.0F, 0.0F,true);
        setCurrentSlot(currentSlot2);
    }
    if(i == 100)
    {
        releaseStatus();
        flags[303] = 0;
        clearData();
        sceneManager.nextState = sceneManager.counter;
    } else
    {
        if(i == 40)
        {
            int j = loadRanking();
            // Failure fades back in and then exits through state 100.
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
                initRows();
                flags[303] = 20;
            }
        }
        if(i == 10)
        {
            releaseStatus();
            flags[303] = 0;
            flags[0] = flags[2];
        }
        if(i == 30 && renderer.isFadeDone() != 0)
            flags[303] = flags[304];
        if(i == 20)
            scrollRows();
        drawRows2();
    }
}

public void initRowSprites()
{
    countC10 = 8;
    bitmapsC4 = new Bitmap[countC10];
    for(int i = 0; i != countC10; i++)
        renderer.loadBitmap(bitmapsC4, i, statusIconIds[i],1);

    countC11 = 7;
    statusSprites = new SpriteSlot[countC11];
    for(int j = 0; j != countC11; j++)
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
        SpriteSlot sprite = statusSprites[j];
        statusSprites[j] = sprite = new SpriteSlot(bitmapsC4[bitmapIndex], x, y, srcX, srcY, width, height, 0, 0);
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

    rowCount2 = 0;
    nameViews = null;
    dateViews = null;
    popupValues = null;
    homeViews = null;
    popupExtras = null;
    overlayHost = null;
    headerView = null;
    animStep = null;
}

public void releaseRows()
{
    if(nameViews != null)
    {
        if(overlayHost != null)
        {
            // The scroll bar must be unregistered from the renderer before the reference is
            // dropped.
            renderer.removeScrollBar(overlayHost);
            overlayHost = null;
        }
        if(headerView != null)
            headerView = null;
        if(animStep != null)
            animStep = null;
        if(nameViews != null)
        {
            for(int i = 0; i != rowCount2; i++)
                nameViews[i] = null;

            nameViews = null;
        }
        if(dateViews != null)
        {
            for(int i = 0; i != rowCount2; i++)
                dateViews[i] = null;

            dateViews = null;
        }
        if(popupValues != null)
        {
            for(int i = 0; i != rowCount2; i++)
                popupValues[i] = null;

            popupValues = null;
        }
        if(homeViews != null)
        {
            for(int i = 0; i != rowCount2; i++)
                homeViews[i] = null;

            homeViews = null;
        }
    }
}

public void releaseStatus()
{
    releaseRows();
    if(bitmapsC4 != null)
    {
        for(int i = 0; i != countC10; i++)
            if(bitmapsC4[i] != null)
                renderer.releaseBitmap(bitmapsC4, i);

        bitmapsC4 = null;
    }
    if(statusSprites != null)
    {
        for(int i = 0; i != countC11; i++)
            if(statusSprites[i] != null)
                statusSprites[i] = null;

        statusSprites = null;
    }
}

public void initRows()
{
    // Releasing first removes any scroll bar already registered with the renderer before a new one
    // is created.
    releaseRows();
    rowCount2 = 12;
    nameViews = new SpriteSlot[rowCount2];
    dateViews = new SpriteSlot[rowCount2];
    popupValues = new SpriteSlot[rowCount2];
    homeViews = new SpriteSlot[rowCount2];
    popupExtras = new SpriteSlot[rowCount2];
    visibleRows = rankingCount;
    // Slots start at y 128 and step 58. Text sits 32 below each slot's top.
    for(int i = 128, j = 0; j != rowCount2;)
    {
        nameViews[j] = new SpriteSlot(bitmapsC4[6], 109, i, 0, 47, 862, 47, 1, 4);
        nameViews[j].drawWidth = 862;
        nameViews[j].drawHeight = 47;
        nameViews[j].values[0] = j;
        // Slots beyond the ranking size stay hidden and unbound, so short lists show no empty
        // bars.
        if(j >= visibleRows)
            nameViews[j].alpha = 0.0D;
        dateViews[j] = new SpriteSlot((String)null, 112 + 92, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        dateViews[j].outline = 1;
        dateViews[j].outlineColor = Color.rgb(0, 0, 0);
        dateViews[j].alpha = 1.0D;
        dateViews[j].gravity = 18;
        popupValues[j] = new SpriteSlot((String)null, 112 + 295, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        popupValues[j].outline = 1;
        popupValues[j].outlineColor = Color.rgb(0, 0, 0);
        popupValues[j].alpha = 1.0D;
        popupValues[j].gravity = 17;
        homeViews[j] = new SpriteSlot((String)null, 112 + 525, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        homeViews[j].outline = 1;
        homeViews[j].outlineColor = Color.rgb(0, 0, 0);
        homeViews[j].alpha = 1.0D;
        homeViews[j].gravity = 17;
        popupExtras[j] = new SpriteSlot((String)null, 112 + 755, i + 14 + 18, Color.rgb(248, 248, 248), 8);
        popupExtras[j].outline = 1;
        popupExtras[j].outlineColor = Color.rgb(0, 0, 0);
        popupExtras[j].alpha = 1.0D;
        popupExtras[j].gravity = 20;
        if(j < visibleRows)
            bindStatRow(j, j);
        j++;
        i += 58;
    }

    SpriteSlot sprite = nameViews[0];
    listTop = sprite.y;
    // For example, 20 rows starting at y 128 give a bottom of 128 + 20 * 58 = 1288. The scroll bar
    // uses this as maxPos.
    listBottom = sprite.y + visibleRows * 58;
    listY = sprite.y;
    // The viewport is eight rows tall, 8 * 58 = 464, matching the scroll bar's viewHeight.
    listLimit = sprite.y + 464;
    rowHeight = 58;
    //8行を超える場合はスクロールバーを付ける
    if(visibleRows > 8)
    {
        overlayHost = new ScrollBar();
        overlayHost.viewX = sprite.x;
        overlayHost.viewY = listTop;
        overlayHost.viewWidth = sprite.drawWidth;
        overlayHost.viewHeight = rowHeight * 8;
        // statusSprites[4] is the thumb and statusSprites[3] its track. Both are visible only
        // while the list can scroll.
        overlayHost.thumbY = statusSprites[4].y;
        overlayHost.thumbHeight = statusSprites[4].height;
        overlayHost.horizontal = false;
        overlayHost.minPos = listTop;
        overlayHost.maxPos = listBottom;
        overlayHost.position = 0;
        renderer.addScrollBar(overlayHost);
        sprite = statusSprites[4];
        sprite.y = overlayHost.thumbY;
        sprite.drawWidth = sprite.width;
        sprite.drawHeight = overlayHost.thumbLength + 2;
        sprite.drawMode = 4;
        sprite.alpha = 1.0D;
        sprite = statusSprites[3];
        sprite.alpha = 1.0D;
        // headerView is drawn before the rows and animStep after them. Both exist only when
        // overlayHost is set.
        headerView = new SpriteSlot(0, 0, 0, 0, 1, 8);
        animStep = new SpriteSlot(0, 0, 0, 0, 1, 9);
        headerView.x = overlayHost.viewX;
        headerView.y = overlayHost.viewY;
        headerView.width = overlayHost.viewWidth;
        headerView.height = overlayHost.viewHeight;
    } else
    {
        sprite = statusSprites[4];
        sprite.alpha = 0.0D;
        sprite = statusSprites[3];
        sprite.alpha = 0.0D;
    }
    currentIndex = -1;
    scrollOffset = 0;
}

public void drawRows2()
{
    if(statusSprites != null)
    {
        renderer.drawFlags |= 1;
        renderer.clearColor = Color.rgb(0, 0, 0);
        for(int i = 0; i != countC11; i++)
        {
            SpriteSlot sprite = statusSprites[i];
            if(sprite != null && sprite.alpha != 0.0D)
            {
                if(sprite.values[0] > 0 && --sprite.values[0] == 0)
                    sprite.srcY = sprite.height;
                renderer.drawSprite(sprite);
            }
        }

        if(nameViews != null)
        {
            if(overlayHost != null)
                renderer.drawSprite(headerView);
            for(int j = 0; j != rowCount2; j++)
                if(nameViews[j].bitmap != null && nameViews[j].alpha != 0.0D)
                {
                    renderer.drawSprite(nameViews[j]);
                    if(dateViews[j].text != null && dateViews[j].alpha != 0.0D)
                    {
                        renderer.drawSprite(dateViews[j]);
                        if(popupExtras[j].text != null && popupExtras[j].alpha != 0.0D)
                            renderer.drawSprite(popupExtras[j]);
                    }
                }

            if(overlayHost != null)
                renderer.drawSprite(animStep);
        }
    }
}

public void scrollRows()
{
    // Only sprite 5, the exit button, is touchable on this screen. The loop form keeps the same
    // hit-box shape as the other menus.
    for(int i = 5; i <= 5; i++)
    {
        SpriteSlot sprite = statusSprites[i];
        if(sprite.alpha != 0.0D)
        {
            sprite.tint = Color.rgb(255, 255, 255);
            sprite.setDimmed(0);
            if(renderer.hitTest(4, sprite.x - 8, sprite.y - 16, sprite.width + 16, sprite.height + 32) != 0)
            {
                sprite.srcY = 0;
                sprite.values[0] = 3;
                if(i == 5)
                {
                    renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                    flags[303] = 30;
                    flags[304] = 10;
                    flags[2] = 3;
                }
                // A touch on the back button consumes the frame, so no scrolling happens on it.
                return;
            }
        }
    }

    int delta = 0;
    if(overlayHost != null)
    {
        // The renderer returns this frame's scroll distance. listTop and the thumb sprite must
        // both follow it, or the bar and rows drift apart.
        delta = renderer.scroll(overlayHost, listTop, false);
        listTop += delta;
        statusSprites[4].y = overlayHost.thumbPos;
    }
    if(delta != 0)
    {
        scrollOffset = 1;
        for(int j = 0; j < rowCount2; j++)
        {
            SpriteSlot sprite1 = nameViews[j];
            sprite1.y += delta;
            SpriteSlot sprite2 = dateViews[j];
            SpriteSlot sprite3 = popupValues[j];
            SpriteSlot sprite4 = homeViews[j];
            SpriteSlot sprite5 = popupExtras[j];
            sprite2.y += delta;
            sprite3.y += delta;
            sprite4.y += delta;
            sprite5.y += delta;
            //画面外に出た行を反対側へ回して再利用する
            if(delta < 0)
            {
                // A slot wraps only when it is more than three rows above the list origin and
                // another data row exists 12 places further on. Rows past visibleRows are never
                // bound.
                if(sprite1.y < listY - rowHeight * 3 && sprite1.values[0] + rowCount2 < visibleRows)
                {
                    // listLimit - listY is 464 (eight rows of 58), so the shift is 464 + 4 * 58 =
                    // 696 = 12 * 58, exactly one full cycle of the 12 row slots. The row keeps its
                    // place in the ring.
                    sprite1.y += listLimit - listY + rowHeight * 4;
                    sprite2.y += listLimit - listY + rowHeight * 4;
                    sprite3.y += listLimit - listY + rowHeight * 4;
                    sprite4.y += listLimit - listY + rowHeight * 4;
                    sprite5.y += listLimit - listY + rowHeight * 4;
                    // Only nameViews[j].values[0] records which data row the slot shows. The other
                    // four views in the row follow it through bindStatRow.
                    sprite1.values[0] += rowCount2;
                    bindStatRow(j, sprite1.values[0]);
                }
                continue;
            }
            // This is the mirror case for downward scrolling. It applies once the slot is more
            // than two rows below listLimit and an earlier data row exists. values[0] never goes
            // below zero.
            if(sprite1.y > listLimit + rowHeight * 2 && sprite1.values[0] - rowCount2 >= 0)
            {
                sprite1.y -= listLimit - listY + rowHeight * 4;
                sprite2.y -= listLimit - listY + rowHeight * 4;
                sprite3.y -= listLimit - listY + rowHeight * 4;
                sprite4.y -= listLimit - listY + rowHeight * 4;
                sprite5.y -= listLimit - listY + rowHeight * 4;
                sprite1.values[0] -= rowCount2;
                bindStatRow(j, sprite1.values[0]);
            }
        }

        // A scroll invalidates any current row selection.
        currentIndex = -1;
    }
}

public void drawTrack()
{
    renderer.clearTouchAreas();
    for(int i = 0; i != titleMenuIndices.length; i++)
    {
        SpriteSlot sprite = menuSprites3[titleMenuIndices[i]];
        sprite.srcY = sprite.height;
        renderer.addTouchArea(sprite.x, sprite.y, sprite.width, sprite.height, i);
    }

    // cellFlags must be allocated first, because releaseMenu2 sets it to null.
    cellFlags[0] = -1;
}
}
