/*
 * Holds one scroll area's state as plain public fields with no behaviour of its own. The caller
 * and GameCanvas read and write the same instance across frames, so nothing is copied or checked
 * here.
 */
package jp.ralvavex.ooformation.king8.main;

/**
 * A vertical scroll area registered with GameCanvas.addScrollBar. The caller fills the view
 * rectangle, the knob travel (barY, barHeight) and the content range; the engine fills
 * knobLength, knobPosition, scrollPosition and settled. With showBar the engine draws the bar at
 * barX/barWidth itself.
 */
public class ScrollBar {

    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public boolean showBar;
    public int contentStart;
    public int contentEnd;
    public int scrollPosition;
    public int knobLength;
    public int knobPosition;
    public boolean settled;

    /** Drag movement not yet applied, and the pace kept after release (px per frame). */
    int dragDelta;
    /**
     * Both are package-private, so only code in this package can reach them, and both start at 0,
     * meaning no pending drag and no momentum.
     */
    float velocity;
}
