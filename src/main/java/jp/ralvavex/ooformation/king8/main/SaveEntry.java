/*
 * Filled by SceneManager.requestCardList; data keeps everything after the second comma, commas
 * included.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * One row of the card search: the server id of the entry, its name and its record (3 texts and 113
 * numbers, comma-separated).
 */
class SaveEntry {
    public String fileId;
    public String name;
    public String data;
}
