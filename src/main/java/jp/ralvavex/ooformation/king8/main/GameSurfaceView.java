/*
 * Runs the game on its own thread, which starts when the surface is created and ends when it is
 * destroyed. Each pass of run waits for the next frame slot, about 50 ms, or goes at once when a
 * draw is requested, and blocks while paused. It then updates and draws through GameCanvas and
 * GameState under the view's lock, according to state. pauseGame and resumeGame, called from the
 * activity's lifecycle, toggle bit 0x200 of game.flags, and resumeGame wakes the waiting thread.
 * stopGame releases the game, scenes, sound and minute timer. Touch events go to the GameCanvas
 * and to a GestureDetector, which passes only long presses on.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * ゲームのメインスレッドを表すクラス 
 * </p>
 * 
 */
class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable, GestureDetector.OnGestureListener {

    /**
     * The Context given to the constructor; aman.disposeBilling casts it to Activity to reach
     * runOnUiThread.
     */
    public Context context;

    /**
     * Single-thread scheduler for the minute tick; stopGame shuts it down.
     */
    private ScheduledExecutorService timer;

    // 5:起動 2:ゲーム中 3:停止要求 4:終了 6:メッセージ表示中
    public int state, nextState;

    /**
     * Built on the game thread in the state 5 pass, together with game, and null until then.
     */
    public GameState gameState;

    /**
     * Null until the game thread's first pass; the touch, pause and resume paths check for that.
     */
    public GameCanvas game;

    /**
     * Volatile so the game loop sees the changes that surfaceCreated and surfaceDestroyed make on
     * the UI thread.
     */
    private volatile Thread gameThread;

    /**
     * Set by aman right after construction; the keyguard wait and state 4 both call into it.
     */
    public aman activity;

    /**
     * Written by aman.onActivityResult, together with activityData, for request code 1.
     */
    public int activityRequest, activityResult;

    public Intent activityData;

    private GestureDetector gestures;

    /**
     * Minutes since the epoch; for example 120000 ms gives 120 s, then 2.
     */
    public int minuteCount;

    /**
     * The game loop keeps these as milliseconds shifted left by 16, so 1 ms is 65536 units.
     */
    private long lastSecondFrameCount, frameCount, fpsSecondStart, frameStartTime, now;

    /**
     * 0 after resume, 1 once a draw request has been seen, 2 once the current sound has been
     * replayed.
     */
    public int loadState;

    /**
     * Created on the thread that builds the view, the UI thread in aman.onCreate, so posted tasks
     * run there.
     */
    Handler handler = new Handler();

    /** コンストラクタ */
    public GameSurfaceView(Context context) {
        super(context);

        // サーフェスホルダーの取得
        SurfaceHolder holder = getHolder();

        // サーフェイスホルダーに対するコールバックメソッドの指定
        holder.addCallback(this);

        // サーフェスサイズの設定
        holder.setFixedSize(getWidth(), getHeight());

        // GestureDetectorの初期化
        gestures = new GestureDetector(context, this);

        // Makes the view focusable so it can receive key events.
        setFocusable(true);

        this.context = context;

        // 分単位のカウンタ(60秒ごとに加算)
        minuteCount = (int) ((System.currentTimeMillis() / 1000) / 60);
        // The timer thread only posts to the handler, so only the handler's thread changes
        // minuteCount. The first tick fires at once.
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new MinuteTimerRunnable(this), 0l, 60l,
                TimeUnit.SECONDS);
        // ゲームの状態を起動状態へ
        state = 5;
    }

    /**
     * ゲームの終了
     */
    public void stopGame() {
        // The timer and the handler are released even when no game was built yet.
        if (game != null) {
            // リソース解放
            game.destroy();

            // シーン管理クラスのリソース解放
            if (gameState != null) {
                // Scenes are released before the scene manager is stopped and released.
                gameState.release();
                // ステートマネージャの解放
                if (gameState.sceneManager != null) {
                    gameState.sceneManager.stop();
                    gameState.sceneManager.release();
                }
            }
            if (game.sound != null) {
                game.setSounds(null, 0);
            }
        }
        if (timer != null) {
            // shutdown cancels the periodic minute task, so no further ticks run.
            timer.shutdown();
        }
        if (handler != null) {
            handler = null;
        }
    }

    /*
     * サスペンド
     */
    public void pauseGame() {
        // The bit test means only the first call while running acts; onPause and onStop both call
        // this.
        if (game != null && (game.flags & 0x200) == 0) {
            game.flags |= 0x200;
            if (game.sound != null) {
                game.stopSound(-1);
            }
            // The game thread notices bit 0x200 at its next check and blocks in wait.
            game.suspendState.suspended = 1;
        }
    }

    /*
     * レジューム
     */
    public void resumeGame() {
        if (game != null) {
            // Only a paused game is resumed, so the later calls after the first one do nothing.
            if ((game.flags & 0x200) != 0) {
                loadState = 0;

                // Bit 2 makes the loop draw at once instead of waiting for the 50 ms slot, and
                // loadState 0 lets the sound be replayed.
                game.flags |= 2;
                now = System.currentTimeMillis();
                fpsSecondStart = frameStartTime = now;

                // notify()
                try {
                    // This lock is the one run waits on, so the clear and the notifyAll cannot
                    // fall between its check and its wait.
                    synchronized (this) {
                        game.flags &= ~0x200;
                        notifyAll();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * サーフェイスが変更された場合のイベントメソッド
     * 
     * @param holder サーフェイスホルダ
     * @param format サーフェイスフォーマット
     * @param width サーフェイス幅
     * @param height サーフェイス高さ
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    /**
     * サーフェイスが破棄された場合のイベントメソッド
     * 
     * @param holder サーフェイスホルダ
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The game loop checks this field and ends at its next check; a thread that is no longer
        // the one held here ends too.
        gameThread = null;
    }

    /**
     * サーフェイスが作成された場合のイベントメソッド
     * 
     * @param holder サーフェイスホルダ
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made for each surface; any earlier thread stops because gameThread no
        // longer holds it.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * デフォルト
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * デフォルト
     */
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX,
            float velocityY) {
        return false;
    }

    /**
     * キーダウン
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * キーアップ
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    /**
     * ロングプレス
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // The only gesture passed on; the other gesture callbacks return false or do nothing.
        if (game != null)
            game.touchLongPress(e);
    }

    /**
     * デフォルト
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
            float distanceY) {
        return false;
    }

    /**
     * デフォルト
     */
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * デフォルト
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * タッチイベントの取得
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (game != null) {
            // getAction isn't masked, so down and up events of secondary pointers, which carry a
            // pointer index, fall to default.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down event is passed on only when a single finger touches the screen.
                    if (motionEvent.getPointerCount() == 1) {
                        game.touchDown(motionEvent);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    game.touchUp(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    game.touchMove(motionEvent);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    game.touchCancel(motionEvent);
                    break;
                default:
                    break;
            }
        }

        // Returning true keeps the whole gesture coming to this view, whatever the detector
        // returns.
        gestures.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * ゲームループ
     */
    @Override
    public void run() {
        // Ends once surfaceDestroyed or a newer surfaceCreated changes gameThread.
        while (gameThread == Thread.currentThread()) {
            if (state == 5) {
                // Built here, not in the constructor, so the GameCanvas and GameState are created
                // on the game thread.
                game = new GameCanvas(this);
                gameState = new GameState(game);
                // ゲームの状態をメイン画面へ遷移
                state = 2;
            }

            // 前のフレームから50ms以上経たないと描画しない(20FPS制限)
            while (true) {
                // After at least 5 ms since the frame began it yields; before that it sleeps (now
                // - frameStartTime) >> 16 ms, so a 3 ms gap gives 3 ms.
                if ((now - frameStartTime) >= 5 << 16) {
                    Thread.yield();
                } else {
                    try {
                        Thread.sleep((now - frameStartTime) >> 16);
                    } catch (Exception ex) {
                    }
                }

                // サスペンド中は再開まで待機
                if ((game.flags & 0x200) != 0) {
                    // Blocks until resumeGame clears the bit and calls notifyAll, both under this
                    // lock, so the bit is checked again here before waiting. The continue re-checks
                    // it, so a wakeup while still suspended waits again.
                    synchronized (this) {
                        try {
                            if ((game.flags & 0x200) != 0)
                                wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }

                // 描画要求があれば画面ロック解除を待ってすぐに描画
                if ((game.flags & 2) != 0) {
                    // While the keyguard restricts input, checks again every second; activity must
                    // already be set.
                    while (((KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE))
                            .inKeyguardRestrictedInputMode()) {
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                    }
                    // Only the first draw request after a resume moves loadState to 1.
                    if (loadState == 0) {
                        loadState = 1;
                    }
                    break;
                }
                // At this scale 50 ms is 50 << 16 = 3276800 units.
                now = System.currentTimeMillis() << 16;

                // Once a second, the count of frames from the last second is kept in lastSecondFrameCount.
                if (now - fpsSecondStart >= 1000 << 16) {
                    fpsSecondStart = now;
                    // For example, 20 frames in the past second leave lastSecondFrameCount at 20
                    // and restart frameCount at 0.
                    lastSecondFrameCount = frameCount;
                    frameCount = 0;
                }

                // A frame starts only once 50 ms have passed and bit 8 is clear; while bit 8 is
                // set, the loop keeps waiting.
                if (now - frameStartTime >= 50 << 16
                        && (game.flags & 8) == 0) {
                    frameStartTime = now;
                    ++frameCount;
                    break;
                }
            }

            // The surface may have been destroyed, or created again, while this thread was waiting.
            if (gameThread != Thread.currentThread()) {
                return;
            }

            // Held for the whole frame, so resumeGame cannot change the pause bit in the middle of
            // one.
            synchronized (this) {
                // Moving to 2 keeps later frames from replaying the sound until resumeGame resets
                // loadState to 0.
                if (loadState == 1) {
                    loadState = 2;
                    if (game.sound != null) {
                        game.playSound(game.currentSound);
                    }
                }

                // beginFrame and endFrame bracket every frame, whatever the state.
                game.beginFrame();
                if (this.state == 2) {
                    game.updateInput();
                    this.gameState.update();
                    game.drawFrame();
                } else if (this.state == 3) {
                    game.updateInput();
                } else if (this.state == 4) {
                    // finish is called again on each pass while the state stays 4 and the loop
                    // still runs.
                    activity.finish();
                } else if (this.state == 6) {
                    // Waits for the quit dialog: button 2 leads to state 4, button 1 returns to
                    // the saved state, and 0 keeps waiting.
                    if (game.dialogButton == 2) {
                        this.state = 4;
                    } else if (game.dialogButton == 1) {
                        // Clearing 0x800 allows a later quit request to open the dialog again.
                        game.flags &= ~0x800;
                        this.state = this.nextState;
                    }
                }
                game.endFrame();
            }

            // Bit 0x80 asks for one garbage collection, and clearing it first means one run per
            // request.
            if ((game.flags & 0x80) != 0) {
                game.flags &= ~0x80;
                System.gc();
            }

            // 終了確認メッセージの表示要求
            if ((game.flags & 0x400) != 0) {
                game.flags &= ~0x400;
                // Bit 0x800 marks the quit dialog as open, so further 0x400 requests are dropped
                // until button 1 clears it.
                if ((game.flags & 0x800) == 0) {
                    game.flags |= 0x800;
                    // Saves the current state so that answering 1 returns to it.
                    this.nextState = state;
                    state = 6;
                    game.showDialog(game.strings[44], 6);
                }
            }

        }

    }

}
