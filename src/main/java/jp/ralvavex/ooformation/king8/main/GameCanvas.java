/*
 * Runs the frame pipeline. Sprites that scenes queue are sorted by layer, painted into an
 * off-screen bitmap, and that bitmap is copied to the surface. Touch events from the UI thread are
 * queued under a lock; updateInput turns them into per-frame flags that hitTest, touch areas and
 * scroll bars read. Fades count an overlay alpha down or up in endFrame and pass the view work to
 * UI-thread runnables. It also wraps dialogs, the loading spinner, text helpers, sound players and
 * images read from three pack files.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * The engine. Built and driven on the game loop thread (beginFrame, updateInput, scene update,
 * drawFrame, endFrame); touch and back-key input arrive on the UI thread, and every view or dialog
 * is posted to the UI thread. Scenes draw in a 1080x720 design space that is scaled by scale and
 * moved by offsetX/offsetY into the screen-sized backBuffer.
 */
public class GameCanvas {

    /**
     * Fixed design resolution: every coordinate the scenes use, and every touch after mapping, is
     * in this space.
     */
    static final int DESIGN_WIDTH = 1080;
    static final int DESIGN_HEIGHT = 720;
    /** Text size in design pixels for each font code. */
    static final int[] FONT_SIZES = {24, 16, 20, 22, 28, 32, 36, 20, 24};
    /** Ids per pack in resourcePaths. */
    static final int RESOURCE_COUNT = 4096;

    /**
     * Kinds stored in the first element of each queued touch event.
     */
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_MOVE = 2;
    private static final int TOUCH_UP = 3;
    private static final int TOUCH_CANCEL = 4;

    /** Paint order: by layer, call order kept within a layer (the sort is stable). */
    private static final Comparator<SpriteSlot> BY_LAYER = new Comparator<SpriteSlot>() {
        @Override
        public int compare(SpriteSlot a, SpriteSlot b) {
            return Integer.compare(a.layer, b.layer);
        }
    };

    /**
     * Width and height, plus the color that startFade last set.
     */
    public static final class Screen {
        public int width;
        public int height;
        public int fadeColor;
    }

    public static final class Clock {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
    }

    /**
     * suspended is volatile; updateInput checks it each frame and clears it after discarding the
     * queued touches.
     */
    public static final class SuspendState {
        public volatile int suspended;
    }

    public final GameSurfaceView view;
    /**
     * Taken from R.array.strings; index 57 labels the one-button dialog.
     */
    public String[] strings;

    /** Loop bits: 2 draw now, 8 hold frames, 0x80 gc, 0x200 suspended, 0x400 exit prompt wanted, 0x800 exit prompt open. */
    public volatile int flags;
    /** Bit 1: clear the frame with clearColor; cleared after each drawFrame. */
    public int drawFlags;
    public int clearColor;

    public int screenWidth;
    public int screenHeight;
    /**
     * Uniform scale that fits the design space into the screen; offsetX and offsetY centre the
     * result, leaving even bars on both sides.
     */
    public float scale;
    public int offsetX;
    public int offsetY;
    public final Screen screen = new Screen();
    /**
     * Screen-sized bitmap; each frame is painted here and then copied whole to the surface.
     */
    public final Bitmap backBuffer;
    private final Canvas backCanvas;
    private final Paint paint = new Paint();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    /**
     * Sprites queued this frame; beginFrame clears the list and drawFrame sorts it.
     */
    private final ArrayList<SpriteSlot> sprites = new ArrayList<SpriteSlot>();

    /**
     * Per font code: the line height (descent minus ascent) and the ascent, which is negative,
     * both measured at startup.
     */
    public final int[] fontHeights = new int[FONT_SIZES.length];
    public final int[] fontOffsets = new int[FONT_SIZES.length];
    public int fontHeight;
    public int fontOffset;

    /** 0 idle, 1 fading in, 2 fading out. */
    public int fadeState;
    /** Overlay alpha times 256. */
    public int fadeAlpha;
    /**
     * Alpha levels per frame, shifted by 8 to match the fixed-point fadeAlpha.
     */
    private int fadeSpeed;
    public ImageView overlayView;
    public Bitmap overlayBitmap;

    /** This frame: 1 pressed, 2 held, 4 released. */
    public int touchFlags;
    /** This frame's touch area event: 1 down on area touchIndex, 2 down elsewhere or cancelled, 3 released on area touchIndex. */
    public int touchEvent;
    public int touchIndex;
    /**
     * Events are {kind, x, y} in design pixels. The UI thread adds them and updateInput drains
     * them, both under this list's lock.
     */
    private final ArrayList<int[]> touchQueue = new ArrayList<int[]>();
    /**
     * Each area is {x, y, w, h, id}; the first one listed that contains the touch wins.
     */
    private final ArrayList<int[]> touchAreas = new ArrayList<int[]>();
    /**
     * Loop-side touch state: the current position, the press position used for release tests, and
     * the bar being dragged.
     */
    private boolean touching;
    private int touchX;
    private int touchY;
    private int downX;
    private int downY;
    private final ArrayList<ScrollBar> scrollBars = new ArrayList<ScrollBar>();
    private ScrollBar dragBar;

    /**
     * volatile because the loop polls these while the dialogs run on the UI thread.
     */
    public volatile int dialogResult;
    public volatile int dialogButton;
    public volatile String dialogText;
    public WebViewDialog webDialog;
    /**
     * loading is the wanted state; the UI task compares it with loadingDialog to decide whether to
     * show or dismiss.
     */
    private volatile boolean loading;
    private String loadingText;
    private ProgressDialog loadingDialog;

    /**
     * Outputs of decodeText, extractText and the text builder, read by the caller after each call.
     */
    public String decodedText;
    public String extractedText;
    public String textBuffer;

    public final Clock clock = new Clock();
    public final SuspendState suspendState = new SuspendState();
    /** Size of the last frame loaded by loadBitmap(Bitmap[], int, String, int). */
    public final Screen loadedFrameSize = new Screen();

    public MediaPlayer[] sound;
    /**
     * Number of valid entries in sound; indexes at or above it are ignored.
     */
    private int soundCount;
    /** The looping track that a resume restarts; -1 none. */
    public int currentSound = -1;

    public byte[] resourceData;
    public int resourceSize;
    /**
     * For each pack, one path per id; the constructor fills each with the id as decimal text.
     */
    public final String[][] resourcePaths = new String[3][RESOURCE_COUNT];
    public final PackFile[] packFiles = new PackFile[3];

    /**
     * Back-key state shared across threads; updateInput consumes backKeyPressed and turns it into
     * flag 0x400.
     */
    public volatile int backKeyDown;
    public volatile int backKeyHandled;
    public volatile int backKeyPressed;

    public GameCanvas(GameSurfaceView v) {
        view = v;
        strings = view.context.getResources().getStringArray(R.array.strings);

        // The view may still report size 0 before layout; the design size is used in that case.
        screenWidth = view.getWidth();
        screenHeight = view.getHeight();
        if (screenWidth <= 0 || screenHeight <= 0) {
            screenWidth = DESIGN_WIDTH;
            screenHeight = DESIGN_HEIGHT;
        }
        // Example: a 2160x1080 screen gives scale min(2.0, 1.5) = 1.5, a 1620x1080 drawn area,
        // offsetX (2160-1620)/2 = 270 and offsetY 0.
        scale = Math.min((float) screenWidth / DESIGN_WIDTH, (float) screenHeight / DESIGN_HEIGHT);
        offsetX = (int) ((screenWidth - DESIGN_WIDTH * scale) / 2);
        offsetY = (int) ((screenHeight - DESIGN_HEIGHT * scale) / 2);
        screen.width = screenWidth;
        screen.height = screenHeight;
        // Both bitmaps are fixed at the screen size measured here.
        backBuffer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas(backBuffer);
        overlayBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        // Measured at the design sizes, which matches drawSlot, since it draws text inside the
        // already scaled canvas.
        for (int i = 0; i != FONT_SIZES.length; i++) {
            paint.setTextSize(FONT_SIZES[i]);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            fontHeights[i] = fm.descent - fm.ascent;
            fontOffsets[i] = fm.ascent;
        }
        fontHeight = fontHeights[0];
        fontOffset = fontOffsets[0];

        // Default paths for every id in every pack; id 12, for example, maps to "12".
        for (int p = 0; p != packFiles.length; p++) {
            packFiles[p] = new PackFile(view.context);
            for (int i = 0; i != RESOURCE_COUNT; i++) {
                resourcePaths[p][i] = String.valueOf(i);
            }
        }
    }

    // ---------------------------------------------------------------- frame

    public void beginFrame() {
        // Sprites from the previous frame are dropped, so every scene must queue its sprites again
        // each frame.
        sprites.clear();
    }

    /** Turns the touches queued by the UI thread into this frame's edges; one press or release per frame. */
    public void updateInput() {
        touchFlags = 0;
        touchEvent = 0;
        boolean edge = false;
        // The lock stops the UI thread from adding events while they are being drained.
        synchronized (touchQueue) {
            // After a suspend, queued events and any touch in progress are discarded, so the
            // resumed scene never sees an old press.
            if (suspendState.suspended != 0) {
                suspendState.suspended = 0;
                touchQueue.clear();
                touching = false;
                dragBar = null;
            }
            // Draining stops before a second down, up or cancel once one edge has been taken,
            // leaving it for the next frame; moves keep draining. A queued down then up gives a
            // press this frame and a release the next.
            while (!touchQueue.isEmpty() && !(edge && touchQueue.get(0)[0] != TOUCH_MOVE)) {
                int[] ev = touchQueue.remove(0);
                if (ev[0] == TOUCH_DOWN) {
                    touching = true;
                    edge = true;
                    touchFlags |= 1;
                    downX = ev[1];
                    downY = ev[2];
                    dragBar = null;
                    // Bars are searched newest first, so where views overlap, the bar added last
                    // wins.
                    for (int i = scrollBars.size() - 1; i >= 0 && dragBar == null; i--) {
                        ScrollBar b = scrollBars.get(i);
                        if (inside(ev[1], ev[2], b.viewX, b.viewY, b.viewWidth, b.viewHeight)) {
                            dragBar = b;
                            b.velocity = 0;
                            b.dragDelta = 0;
                        }
                    }
                } else if (ev[0] == TOUCH_MOVE) {
                    if (touching && dragBar != null) {
                        // The drag delta adds up the vertical change from event to event over all
                        // the moves in this frame.
                        dragBar.dragDelta += ev[2] - touchY;
                    }
                } else if (touching) {
                    touching = false;
                    edge = true;
                    dragBar = null;
                    if (ev[0] == TOUCH_UP) {
                        touchFlags |= 4;
                    }
                }
                // Every event, moves included, updates the current position.
                touchX = ev[1];
                touchY = ev[2];
            }
        }
        if (touching) {
            touchFlags |= 2;
        }
        // Touch areas are tested while the finger is held and on the release frame.
        if (touching || (touchFlags & 4) != 0) {
            touchIndex = -1;
            for (int i = 0; i != touchAreas.size(); i++) {
                int[] a = touchAreas.get(i);
                if (inside(touchX, touchY, a[0], a[1], a[2], a[3])) {
                    touchIndex = a[4];
                    break;
                }
            }
            // Example: held over area 5 gives event 1 with index 5, releasing over it gives 3, and
            // any point outside every area gives 2.
            touchEvent = touchIndex < 0 ? 2 : touching ? 1 : 3;
        } else if (edge) {
            touchIndex = -1;
            touchEvent = 2;
        }

        // A back press that no screen claimed asks the loop for the exit prompt.
        if (backKeyPressed != 0) {
            backKeyPressed = 0;
            flags |= 0x400;
        }
    }

    /** Paints the queued sprites into the back buffer and shows it on the surface when one is available. */
    public void drawFrame() {
        Canvas c = backCanvas;
        // Without bit 1 the buffer keeps the last frame under the new sprites.
        if ((drawFlags & 1) != 0) {
            c.drawColor(clearColor);
        }
        // base undoes the design transform at the end; level marks the canvas depth that clips
        // start from.
        int base = c.save();
        c.translate(offsetX, offsetY);
        c.scale(scale, scale);
        int level = c.save();
        // The sort is stable, so later-queued sprites in the same layer paint on top.
        Collections.sort(sprites, BY_LAYER);
        for (int i = 0; i != sprites.size(); i++) {
            SpriteSlot s = sprites.get(i);
            // Mode 8 opens a clip rectangle and mode 9 closes the newest one. The level + 1 check
            // ignores a 9 with no open clip, and restoreToCount(level) ends any clips still open.
            if (s.drawMode == 8) {
                c.save();
                c.clipRect(s.x, s.y, s.x + s.width, s.y + s.height);
            } else if (s.drawMode == 9) {
                if (c.getSaveCount() > level + 1) {
                    c.restore();
                }
            } else {
                drawSlot(c, s);
            }
        }
        c.restoreToCount(level);
        // Scroll bars paint last, above every sprite, as a translucent track with a solid knob.
        for (int i = 0; i != scrollBars.size(); i++) {
            ScrollBar b = scrollBars.get(i);
            if (b.showBar) {
                paint.reset();
                paint.setColor(Color.argb(96, 255, 255, 255));
                c.drawRect(b.barX, b.barY, b.barX + b.barWidth, b.barY + b.barHeight, paint);
                paint.setColor(Color.rgb(248, 248, 248));
                c.drawRect(b.barX, b.knobPosition, b.barX + b.barWidth, b.knobPosition + b.knobLength, paint);
            }
        }
        c.restoreToCount(base);
        // Bit 1 lasts one frame, so a scene must ask for the clear on every frame.
        drawFlags &= ~1;

        SurfaceHolder holder = view.getHolder();
        // lockCanvas can return null when there is no surface; the frame then stays only in
        // backBuffer.
        Canvas surface = holder.lockCanvas();
        if (surface != null) {
            surface.drawBitmap(backBuffer, 0, 0, null);
            holder.unlockCanvasAndPost(surface);
        }
    }

    private void drawSlot(Canvas c, SpriteSlot s) {
        // Alpha is clamped to 1, and sprites at 0 or below are skipped.
        float a = s.alpha > 1.0 ? 1.0f : (float) s.alpha;
        if (a <= 0) {
            return;
        }
        paint.reset();
        if (s.drawMode == 1) {
            if (s.text == null) {
                return;
            }
            paint.setAntiAlias(true);
            paint.setTextSize(FONT_SIZES[s.font]);
            // Align bit 1 centres and bit 4 right-aligns, otherwise the text is left-aligned; x is
            // the anchor and y the baseline.
            if ((s.align & 1) != 0) {
                paint.setTextAlign(Paint.Align.CENTER);
            } else if ((s.align & 4) != 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
            }
            // An outline is drawn only when its color has non-zero alpha: a 4 px round-joined
            // stroke under the fill.
            if ((s.outlineColor >>> 24) != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setStrokeJoin(Paint.Join.ROUND);
                setPaintColor(s.outlineColor, a);
                c.drawText(s.text, s.x, s.y, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            setPaintColor(s.color, a);
            c.drawText(s.text, s.x, s.y, paint);
        } else if (s.drawMode == 2) {
            setPaintColor(s.color, a);
            c.drawRect(s.x, s.y, s.x + s.width, s.y + s.height, paint);
        } else if (s.image != null && !s.image.isRecycled()) {
            paint.setFilterBitmap(true);
            paint.setAlpha((int) (a * 255));
            paint.setColorFilter(s.colorFilter);
            srcRect.set(s.srcX, s.srcY, s.srcX + s.width, s.srcY + s.height);
            // Mode 6 moves the pivot to (x, y), then rotates and scales the image around it.
            if (s.drawMode == 6) {
                c.save();
                c.translate(s.x, s.y);
                c.rotate((float) s.angle);
                c.scale(s.scaleX, s.scaleY);
                c.translate(-s.pivotX, -s.pivotY);
                dstRect.set(0, 0, s.width, s.height);
                c.drawBitmap(s.image, srcRect, dstRect, paint);
                c.restore();
            } else {
                // Mode 4 stretches the source rectangle to drawWidth x drawHeight; other image
                // modes draw it at its own size.
                if (s.drawMode == 4) {
                    dstRect.set(s.x, s.y, s.x + s.drawWidth, s.y + s.drawHeight);
                } else {
                    dstRect.set(s.x, s.y, s.x + s.width, s.y + s.height);
                }
                c.drawBitmap(s.image, srcRect, dstRect, paint);
            }
        }
    }

    private void setPaintColor(int color, float a) {
        paint.setColor(color);
        // Multiplies the color's own alpha by the sprite's alpha: 192 at a = 0.5 gives 96.
        paint.setAlpha((int) (Color.alpha(color) * a));
    }

    /** Steps the fade and drops the one-shot draw request. */
    public void endFrame() {
        if (fadeState != 0) {
            if (fadeState == 1) {
                // fadeAlpha is alpha times 256, so speed 16 moves it by 16 << 8 = 4096 per frame,
                // and a full fade from 0xFF00 takes 16 frames.
                fadeAlpha -= fadeSpeed << 8;
                if (fadeAlpha <= 0) {
                    fadeAlpha = 0;
                    fadeState = 0;
                }
            } else {
                fadeAlpha += fadeSpeed << 8;
                if (fadeAlpha >= 0xFF00) {
                    fadeAlpha = 0xFF00;
                    fadeState = 0;
                }
            }
            // Each fade frame posts the new alpha to the UI thread; once a fade-in reaches 0, the
            // overlay view is removed as well.
            post(new AlphaUpdateRunnable(this));
            if (fadeState == 0 && fadeAlpha == 0) {
                post(new RemoveViewRunnable(this));
            }
        }
        if ((flags & 2) != 0) {
            flags &= ~2;
        }
    }

    /** Runs on the UI thread when the activity is destroyed. */
    public void destroy() {
        if (overlayView != null) {
            view.activity.rootLayout.removeView(overlayView);
            overlayView = null;
        }
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
        // Clearing loading before the dismiss means a loading task still queued will not show a
        // new spinner.
        loading = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        for (int p = 0; p != packFiles.length; p++) {
            packFiles[p].close();
        }
    }

    /**
     * runOnUiThread runs r at once when called on the UI thread and posts it otherwise.
     */
    private void post(Runnable r) {
        ((Activity) view.context).runOnUiThread(r);
    }

    // ---------------------------------------------------------------- drawing

    /** Queues s for this frame; null is ignored. */
    public void drawSprite(SpriteSlot s) {
        if (s != null) {
            sprites.add(s);
        }
    }

    // ---------------------------------------------------------------- fades

    /** dir 0 fades in from color, 1 fades out to it; speed is alpha levels per frame. */
    public void startFade(int dir, int speed, int color) {
        fadeState = dir == 0 ? 1 : 2;
        fadeSpeed = speed;
        // A fade-in starts fully covered (0xFF00) and counts down; a fade-out starts clear and
        // counts up.
        fadeAlpha = dir == 0 ? 0xFF00 : 0;
        screen.fadeColor = color;
        // Posted before endFrame posts any alpha update, so the UI thread handles it first.
        post(new SnapshotViewRunnable(this));
    }

    public int isFadeDone() {
        return fadeState == 0 ? 1 : 0;
    }

    // ---------------------------------------------------------------- touch

    public void touchDown(MotionEvent e) {
        queueTouch(TOUCH_DOWN, e);
    }

    public void touchMove(MotionEvent e) {
        queueTouch(TOUCH_MOVE, e);
    }

    public void touchUp(MotionEvent e) {
        queueTouch(TOUCH_UP, e);
    }

    public void touchCancel(MotionEvent e) {
        queueTouch(TOUCH_CANCEL, e);
    }

    /** Long presses carry no meaning of their own; the down and up around them still count. */
    public void touchLongPress(MotionEvent e) {
    }

    private void queueTouch(int kind, MotionEvent e) {
        // Screen pixels become design pixels: with scale 1.5 and offsetX 270, x 1080 maps to
        // (1080-270)/1.5 = 540.
        int[] ev = {kind, (int) ((e.getX() - offsetX) / scale), (int) ((e.getY() - offsetY) / scale)};
        synchronized (touchQueue) {
            touchQueue.add(ev);
        }
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        // The range is half-open: x itself is inside and x + w is not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** Nonzero when a touch bit in mask happened this frame inside the rectangle; a release (4) also needs its press inside. */
    public int hitTest(int mask, int x, int y, int w, int h) {
        // Example: with a press at (10, 10) and a release at (50, 50), a box at (0, 0, 40, 40) is
        // hit with mask 1 on the press frame but not with mask 4, because the release lies outside
        // it.
        if ((touchFlags & mask) == 0 || !inside(touchX, touchY, x, y, w, h)) {
            return 0;
        }
        if ((mask & 4) != 0 && !inside(downX, downY, x, y, w, h)) {
            return 0;
        }
        return 1;
    }

    public void addTouchArea(int x, int y, int w, int h, int id) {
        // Areas stay across frames until clearTouchAreas; adding the same id twice keeps both.
        touchAreas.add(new int[] {x, y, w, h, id});
    }

    public void clearTouchAreas() {
        touchAreas.clear();
    }

    // ---------------------------------------------------------------- scroll bars

    /** Registers bar (once) and sets its knob from the content range. */
    public void addScrollBar(ScrollBar bar) {
        if (!scrollBars.contains(bar)) {
            scrollBars.add(bar);
        }
        // The knob length is proportional to the visible fraction, with a minimum of 16 px:
        // content 1000, view 250 and bar 200 give 200*250/1000 = 50.
        int len = bar.contentEnd - bar.contentStart;
        int max = Math.max(0, len - bar.viewHeight);
        // When the content fits the view there is nothing to scroll, and the knob fills the bar.
        if (max == 0) {
            bar.knobLength = bar.barHeight;
        } else {
            bar.knobLength = Math.max(16, Math.min(bar.barHeight, bar.barHeight * bar.viewHeight / len));
        }
        bar.dragDelta = 0;
        bar.velocity = 0;
        bar.settled = true;
        // Uses scrollPosition as it stands; it is not reset here.
        placeKnob(bar, max);
    }

    public void removeScrollBar(ScrollBar bar) {
        scrollBars.remove(bar);
        if (dragBar == bar) {
            dragBar = null;
        }
    }

    /**
     * This frame's scroll in pixels for content whose top is now at contentTop: the finger's
     * movement while it drags inside the view, then a slowing glide; kept within the content.
     */
    public int updateScroll(ScrollBar bar, int contentTop, boolean unused) {
        // max is how far the content can move, and 0 when it fits.
        int max = Math.max(0, bar.contentEnd - bar.contentStart - bar.viewHeight);
        int move = bar.dragDelta;
        bar.dragDelta = 0;
        // While the bar is being dragged, or when a move arrived, the drag sets the glide speed;
        // after that the speed falls by 0.9 each frame and stops below 1 px.
        if (bar == dragBar || move != 0) {
            bar.velocity = move;
        } else {
            // Example: a velocity of 10 moves 10, then 9, then round(8.1) = 8.
            move = Math.round(bar.velocity);
            bar.velocity *= 0.9f;
            if (Math.abs(bar.velocity) < 1) {
                bar.velocity = 0;
            }
        }
        // top stays between contentStart - max and contentStart; with start 100 and max 300 it
        // stays within -200..100.
        int top = Math.max(bar.contentStart - max, Math.min(bar.contentStart, contentTop + move));
        // Reaching either end stops the glide.
        if (top != contentTop + move) {
            bar.velocity = 0;
        }
        bar.scrollPosition = bar.contentStart - top;
        placeKnob(bar, max);
        bar.settled = bar != dragBar && bar.velocity == 0;
        // Returns the clamped move, which can be smaller than the drag.
        return top - contentTop;
    }

    private void placeKnob(ScrollBar bar, int max) {
        if (max == 0) {
            bar.knobPosition = bar.barY;
        } else {
            // Example: bar 200, knob 50 and a scroll of 150 out of a max of 300 put the knob
            // (200-50)*150/300 = 75 px down.
            bar.knobPosition = bar.barY + (bar.barHeight - bar.knobLength) * bar.scrollPosition / max;
        }
    }

    // ---------------------------------------------------------------- dialogs

    /** One-button message; dialogResult turns 1 when it closes. */
    public void showMessage(String title, String text) {
        // Reset before posting, so the loop never reads the previous answer.
        dialogResult = 0;
        post(new ShowConfirmRunnable(this, this, title, text, strings[57]));
    }

    /** Two buttons; dialogResult turns 1 (label1 or closed) or 2 (label2). */
    public void showDialog(String title, String text, String label2, String label1) {
        dialogResult = 0;
        post(new ShowMessageRunnable(this, this, title, text, label2, label1));
    }

    /** The exit prompt; dialogButton turns 1 (stay) or 2 (quit). maxLength limits its input line. */
    public void showDialog(String text, int maxLength) {
        dialogButton = 0;
        // Kind 1 builds the text input dialog on the UI thread.
        post(new UiTask(1, text, maxLength));
    }

    /** Busy indicator with text; nothing happens when it is already shown. */
    public void showLoading(String text, float x, float y, boolean spin) {
        // The UI task reads loading only when it runs, so a show followed by a hide before it runs
        // ends with no dialog.
        if (!loading) {
            loading = true;
            loadingText = text;
            post(new UiTask(0, null, 0));
        }
    }

    public void hideLoading() {
        if (loading) {
            loading = false;
            post(new UiTask(0, null, 0));
        }
    }

    private final class UiTask implements Runnable {
        final int kind;
        final String text;
        final int value;

        UiTask(int kind, String text, int value) {
            this.kind = kind;
            this.text = text;
            this.value = value;
        }

        @Override
        public void run() {
            // Kind 0 acts on the current value of loading, not on the value at the time it was
            // posted.
            if (kind == 1) {
                new TextInputDialog(GameCanvas.this, "", text, "", value).show();
            } else if (loading && loadingDialog == null) {
                loadingDialog = new ProgressDialog(view.context);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setMessage(loadingText);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            } else if (!loading && loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    // ---------------------------------------------------------------- text

    /** Splits s at the character sep, keeping empty fields; count[0] gets the number of parts. */
    public String[] split(String s, int sep, int[] count) {
        // sep is a char code, such as 10 for newline or 44 for comma. "a,,b" gives 3 parts with an
        // empty middle, and an empty string gives a single empty part.
        ArrayList<String> parts = new ArrayList<String>();
        int from = 0;
        int at;
        while ((at = s.indexOf(sep, from)) >= 0) {
            parts.add(s.substring(from, at));
            from = at + 1;
        }
        parts.add(s.substring(from));
        count[0] = parts.size();
        return parts.toArray(new String[parts.size()]);
    }

    public void releaseParts(String[] parts, int count) {
        // Sets the first count slots to null so the array no longer holds the strings.
        for (int i = 0; i < count; i++) {
            parts[i] = null;
        }
    }

    /** Decimal value of s, 0 when s is no number. */
    public int parseInt(String s) {
        try {
            // Spaces around the number are trimmed; null, empty, non-numeric or out-of-range text
            // gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 when there is no text to use. */
    public int checkText(String s) {
        return s == null || s.length() == 0 ? 0 : 1;
    }

    /** Nonzero when a filter changed the text. */
    public int validate(String original, String filtered) {
        return original.equals(filtered) ? 0 : 1;
    }

    /** decodedText = the UTF-8 string in buf from off up to its first 0 byte. */
    public void decodeText(byte[] buf, int off) {
        int end = off;
        // When there is no 0 byte, the string runs to the end of buf.
        while (end < buf.length && buf[end] != 0) {
            end++;
        }
        decodedText = new String(buf, off, end - off, StandardCharsets.UTF_8);
    }

    public int findText(String s, String sub, int from) {
        // Returns -1 when sub does not occur at or after from.
        return s.indexOf(sub, from);
    }

    public void extractText(String s, int begin, int end) {
        // begin is inclusive and end is exclusive.
        extractedText = s.substring(begin, end);
    }

    public void beginNumbers(int n) {
        // Starts textBuffer; appendNumber adds digits with no separator, so 12 followed by 3 gives
        // "123".
        textBuffer = String.valueOf(n);
    }

    public void appendNumber(int n) {
        textBuffer = textBuffer + n;
    }

    public void appendText(String s) {
        textBuffer = textBuffer + s;
    }

    public void updateClock() {
        Calendar now = Calendar.getInstance();
        clock.year = now.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added.
        clock.month = now.get(Calendar.MONTH) + 1;
        clock.day = now.get(Calendar.DAY_OF_MONTH);
        clock.hour = now.get(Calendar.HOUR_OF_DAY);
        clock.minute = now.get(Calendar.MINUTE);
    }

    // ---------------------------------------------------------------- sound

    /** Replaces the players, releasing the old ones; (null, 0) only releases. */
    public void setSounds(MediaPlayer[] players, int count) {
        // Only the first soundCount old players are released.
        for (int i = 0; i < soundCount; i++) {
            if (sound[i] != null) {
                sound[i].release();
            }
        }
        sound = players;
        soundCount = count;
        // currentSound is reset because its index referred to the old players.
        currentSound = -1;
    }

    public void playSound(int i) {
        if (i < 0 || i >= soundCount || sound[i] == null) {
            return;
        }
        // Each call restarts from the beginning, and a looping track becomes currentSound; a
        // player in a bad state throws IllegalStateException, which is ignored.
        try {
            sound[i].seekTo(0);
            sound[i].start();
            if (sound[i].isLooping()) {
                currentSound = i;
            }
        } catch (IllegalStateException e) {
        }
    }

    /** Stops track i, or every track for -1. */
    public void stopSound(int i) {
        for (int j = 0; j < soundCount; j++) {
            if ((i < 0 || i == j) && sound[j] != null) {
                try {
                    if (sound[j].isPlaying()) {
                        // Uses pause rather than stop, so playSound's seekTo and start can play
                        // the track again.
                        sound[j].pause();
                    }
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- resources

    /** Image id of pack (entry "<id>.png") into dst[slot]. */
    public void loadBitmap(Bitmap[] dst, int slot, int id, int pack) {
        // When the entry is missing, dst[slot] ends up null, because decodeBitmap releases the old
        // bitmap first.
        decodeBitmap(dst, slot, packFiles[pack].readEntry(id + ".png"));
    }

    /** The same image scaled to w x h. */
    public void loadBitmap(Bitmap[] dst, int slot, int id, int pack, int w, int h) {
        loadBitmap(dst, slot, id, pack);
        // Scales only when the size differs, and recycles the unscaled bitmap afterwards.
        if (dst[slot] != null && (dst[slot].getWidth() != w || dst[slot].getHeight() != h)) {
            Bitmap scaled = Bitmap.createScaledBitmap(dst[slot], w, h, true);
            dst[slot].recycle();
            dst[slot] = scaled;
        }
    }

    /** Frame entry of the named sequence (pack 0, "<name>/<entry>.png"); 0 when loaded, loadedFrameSize gets its size. */
    public int loadBitmap(Bitmap[] dst, int slot, String name, int entry) {
        decodeBitmap(dst, slot, packFiles[0].readEntry(name + "/" + entry + ".png"));
        // Returns 1 when the frame is missing or cannot be decoded, and leaves loadedFrameSize
        // unchanged in that case.
        if (dst[slot] == null) {
            return 1;
        }
        loadedFrameSize.width = dst[slot].getWidth();
        loadedFrameSize.height = dst[slot].getHeight();
        return 0;
    }

    /** 120 when the named sequence has no such frame, so it is not loaded. */
    public int getLoadStatus(String name, int entry) {
        // Reads the whole entry just to test whether it exists.
        return packFiles[0].readEntry(name + "/" + entry + ".png") == null ? 120 : 0;
    }

    /** Raw bytes of entry "<name>/<entry>.png" in pack 0 (the sequence's frame string); empty when missing. */
    public byte[] readData(String name, int entry) {
        byte[] data = packFiles[0].readEntry(name + "/" + entry + ".png");
        // A missing entry comes back as an empty array, never null.
        return data != null ? data : new byte[0];
    }

    /** Part of a data resource (entry "<path>_<part>") into resourceData/resourceSize. */
    public void loadResource(String path, int part, int pack) {
        resourceData = packFiles[pack].readEntry(path + "_" + part);
        // resourceSize is 0 when the entry does not exist.
        resourceSize = resourceData != null ? resourceData.length : 0;
    }

    public void allocateBitmaps(Bitmap[] a, int n) {
        // Releases slots 0 to n-1, leaving each one null.
        for (int i = 0; i < n; i++) {
            releaseBitmap(a, i);
        }
    }

    public void decodeBitmap(Bitmap[] a, int i, byte[] bytes) {
        // The old bitmap is recycled even when bytes is null, so the slot ends up empty in that
        // case.
        releaseBitmap(a, i);
        if (bytes != null) {
            a[i] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public void releaseBitmap(Bitmap[] a, int i) {
        if (a[i] != null) {
            // recycle frees the pixels right away; drawSlot skips any sprite that still points to
            // a recycled bitmap.
            a[i].recycle();
            a[i] = null;
        }
    }
}
