/*
 * A plain holder for one stage definition, filled by a single constructor. The six slot arguments
 * are split around aColor: aSlot0 comes before it and aSlot1 to aSlot5 after, and they land in
 * slots[0] to slots[5]. cells keeps the caller's array itself, so later changes to either side are
 * shared.
 */
package jp.ralvavex.ooformation.king8.main;

class StageData {
    public int[] slots = new int[6];
    public int type;
    public int width;
    public int height;
    public String title;
    public int flags;
    public int color;
    public int rank;
    public int level;
    public int[] cells;
    public String caption;
    public String tag;

    public StageData(int aType, int aWidth, int aHeight, String aTitle, int aFlags, int aSlot0, int aColor, int aSlot1,
                     int aSlot2, int aSlot3, int aSlot4, int aSlot5, int aRank, int aLevel, int[] aCells, String aCaption, String aTag) {

        type = aType;
        width = aWidth;
        height = aHeight;
        title = aTitle;
        flags = aFlags;
        color = aColor;
        slots[0] = aSlot0;
        slots[1] = aSlot1;
        slots[2] = aSlot2;
        slots[3] = aSlot3;
        slots[4] = aSlot4;
        slots[5] = aSlot5;
        rank = aRank;
        level = aLevel;
        cells = aCells;
        caption = aCaption;
        tag = aTag;
    }
}
