/*
 * Plain holder that SceneManager.fetchRanking fills from one comma-separated line, with the fields
 * in declaration order.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * One ranking row of a slot.
 */
class RankRecord {
    public int slot;
    public String name;
    public int games;
    public int wins;
    public int draws;
    public int losses;
    public int score;
}
