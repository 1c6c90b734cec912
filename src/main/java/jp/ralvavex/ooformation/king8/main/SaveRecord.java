/*
 * SceneManager.fetchSaveData fills this from one line split into at most ten fields, so saveText
 * keeps any commas of its own. A line with only nine fields leaves saveText empty.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * The event of a slot: its name, caption and id, the start (month, day, hour, minute), the level
 * and limit rules, and the player's registered record (empty when not registered).
 */
class SaveRecord {
    public String name;
    public String caption;
    public int cardId;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int levelRule;
    public int limitRule;
    public String saveText;
}
