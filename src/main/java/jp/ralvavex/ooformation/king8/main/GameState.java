/*
 * Drives the scenes one frame at a time. update first applies any change asked for through
 * nextScene, resetting the title's sub-state and dropping the menu, then runs the current scene.
 * The title runs a FileDownloadTask for the packs and polls its errorCode each frame; on success
 * it opens the pack files and moves to the menu, and on failure it shows a message and waits for
 * OK to try again. The menu scene builds its MenuScreen on its first frame. release cancels a
 * download that is still running.
 */
package jp.ralvavex.ooformation.king8.main;

import android.media.MediaPlayer;

/**
 * Owns the scenes: the title (data packs from the game server), the menu and the game, which
 * ends the activity.
 */
public final class GameState {

    // scene ids for nextScene: 1 title, 2 menu, 3 game
    public final int titleScene = 1;
    public final int gameScene = 3;
    private final int menuScene = 2;

    /**
     * The order matters: after a successful download, name i is opened into game.packFiles[i].
     */
    private final String[] packNames = {"pack0.zip", "pack1.zip", "pack2.zip"};

    /**
     * Non-zero asks for a scene change on the next update, and 0 keeps the current scene;
     * updateTitle sets it itself to reach the menu.
     */
    public int nextScene;
    public int[] params = new int[2];
    public String accountKey;

    public SceneManager sceneManager;
    public CardEditor cardEditor;
    public GameSurfaceView host;

    private GameCanvas game;
    MenuScreen menu;
    private FileDownloadTask download;
    private int scene;
    // title: 0 start the download, 1 wait for it, 2 wait for the error message to close
    private int state;

    public GameState(GameCanvas game) {
        this.game = game;
        host = game.view;
        sceneManager = new SceneManager(game, this);
        cardEditor = new CardEditor(game, this);

        MediaPlayer[] players = new MediaPlayer[3];
        players[0] = MediaPlayer.create(host.context, R.raw.decide);
        players[1] = MediaPlayer.create(host.context, R.raw.cancel);
        players[2] = MediaPlayer.create(host.context, R.raw.select);
        // The index of each player is what playSound takes: 0 decide, 1 cancel, 2 select, matching
        // the play methods below.
        game.setSounds(players, 3);

        // The first update therefore enters the title with state 0, which starts the download.
        nextScene = titleScene;
    }

    /**
     * Called once a frame. A scene change asked for through nextScene takes effect here.
     */
    public void update() {
        if (nextScene != 0) {
            scene = nextScene;
            nextScene = 0;
            state = 0;
            // Dropping the menu makes the menu branch build a fresh MenuScreen, so entering the
            // menu again starts it over.
            menu = null;
        }
        if (scene == titleScene) {
            updateTitle();
        } else if (scene == menuScene) {
            if (menu == null) {
                accountKey = sceneManager.userId;
                menu = new MenuScreen(game, this);
                // the reward flow is the menu's entry; it ends on the top menu
                menu.flags[0] = 9;
            }
            menu.update();
        } else if (scene == gameScene) {
            // the game proper is not part of this program: state 4 finishes the activity
            host.state = 4;
        }
    }

    private void updateTitle() {
        if (state == 0) {
            game.showLoading(game.strings[54], 0.0F, 0.0F, true);
            // complete files are kept, partial ones resumed
            download = new FileDownloadTask(packNames, host.context.getFilesDir().getPath(),
                    host.context.getString(R.string.server_url));
            download.execute(new Integer[0]);
            state = 1;
        } else if (state == 1) {
            // 1 is success and 0 means still running; any other value is treated as a failure.
            if (download.errorCode == 1) {
                game.hideLoading();
                download = null;
                for (int i = 0; i != packNames.length; ++i) {
                    game.packFiles[i].open(1, packNames[i]);
                }
                nextScene = menuScene;
            } else if (download.errorCode != 0) {
                game.hideLoading();
                download = null;
                game.showMessage(game.strings[55], game.strings[56]);
                state = 2;
            }
        } else if (state == 2) {
            // OK retries
            if (game.dialogResult == 1) {
                // Going back to state 0 makes the next frame start a new download task.
                state = 0;
            }
        }
    }

    public void playDecideSound() {
        game.playSound(0);
    }

    public void playCancelSound() {
        game.playSound(1);
    }

    public void playSelectSound() {
        game.playSound(2);
    }

    /**
     * Frees the scene: a download still running is cancelled.
     */
    public void release() {
        // The field is read once, so the null check and the cancel act on the same task.
        FileDownloadTask task = download;
        if (task != null) {
            task.cancel(true);
        }
    }
}
