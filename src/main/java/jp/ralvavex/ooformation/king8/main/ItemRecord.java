/*
 * Holds one item's code, level, score, count, label and status. Level, count and status can be
 * changed after construction, while score is fixed once built. The five-argument constructor sets
 * status to 0, and the no-argument one leaves every number 0 and the label empty.
 */
package jp.ralvavex.ooformation.king8.main;

class ItemRecord {
    public int itemCode = 0;
    private int level = 0;
    private int score = 0;
    private int count = 0;
    public String label = "";
    private int status = 0;

    public ItemRecord() {
    }

    public ItemRecord(int aCode, int aLevel, int aScore, int aCount, int aStatus, String aLabel) {
        itemCode = aCode;
        level = aLevel;
        score = aScore;
        count = aCount;
        label = aLabel;
        status = aStatus;
    }

    public ItemRecord(int aCode, int aLevel, int aScore, int aCount, String aLabel) {
        itemCode = aCode;
        level = aLevel;
        score = aScore;
        count = aCount;
        label = aLabel;
        status = 0;
    }

    public int getItemCode() {
        return itemCode;
    }

    public void setLevel(int value) {
        level = value;
    }

    public int getLevel() {
        return level;
    }

    public void setCount(int aValue) {
        count = aValue;
    }

    public int getScore() {
        return score;
    }

    public void setStatus(int value) {
        status = value;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

}
