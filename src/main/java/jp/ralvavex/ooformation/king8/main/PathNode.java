/*
 * A mutable node in a singly linked chain through next, holding size, position, cost, score and
 * flag fields. All start at zero, with next null.
 */
package jp.ralvavex.ooformation.king8.main;

class PathNode {
    public int height;
    public int width;
    public int y;
    public int x;
    public int cost;
    public int score;
    public int flags;
    public PathNode next;

    public PathNode() {
        height = 0;
        width = 0;
        y = 0;
        x = 0;
        cost = 0;
        score = 0;
        flags = 0;
        next = null;
    }
}
