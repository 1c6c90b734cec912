/*
 * Hosts the game. onCreate builds a black full-screen RelativeLayout holding a GameSurfaceView,
 * and the lifecycle callbacks forward to it: pause and stop suspend the game, resume, restart and
 * window focus resume it, and destroy stops it and disposes billing. A connectivity receiver is
 * registered in onResume and unregistered in onPause or onDestroy, with receiverRegistered
 * tracking it. Back-key presses become flags on the GameCanvas. Billing calls are run on the UI
 * thread through runnables, and a purchase result arriving in onActivityResult is turned into a
 * query string kept in purchaseData.
 */
package jp.ralvavex.ooformation.king8.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class aman extends Activity {

	/** game-view */
	GameSurfaceView gameView;

	/** root-layout */
	public RelativeLayout rootLayout;

    /**
     * receiverRegistered is nonzero while this receiver is registered; pause and destroy unregister
     * it and reset receiverRegistered to 0.
     */
    NetworkChangeReceiver shutdownReceiver = new NetworkChangeReceiver(this);
    public int receiverRegistered;

	/** Billing */
	com.billing.util.BillingHelper billingHelper;
	/**
	 * Set to null by clearInventory before a new inventory query is posted.
	 */
	com.billing.util.Inventory inventory;
    /**
     * previousState and pendingSku are set by startPurchase before the purchase flow is posted.
     */
    public int previousState;
    public String pendingSku;
    /**
     * Reset to 0 by resetState and clearInventory before their work is posted.
     */
    public int purchaseResultCode;
    // サーバチェックの為に送信するレシート内容
    public String purchaseData;

    /**
     * Each listener is built with this activity, so its callbacks can reach these fields.
     */
    com.billing.util.InventoryListener inventoryCallback = new InventoryFinishedListener(this);
    com.billing.util.PurchaseListener purchaseCallback = new PurchaseFinishedListener(this);
    com.billing.util.ConsumeListener consumeCallback = new ConsumeFinishedListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature has to come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // HTTPヘッダにKeepAliveを追加しないようにする
        System.setProperty("http.keepAlive", "false");
        System.setProperty("https.keepAlive", "false");
        // NetworkThread StrictMode対応(Android3.0以上)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // permitAll lifts StrictMode's thread checks, so network calls on the UI thread raise
            // no errors.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build());
        }

        receiverRegistered = 0;

        // サーフェイスビュの作成
        gameView = new GameSurfaceView(this);
        // Needed before the game loop handles a draw request or state 4; the surface, and so the
        // game thread, exists only once the view is attached below.
        gameView.activity = this;

        // レイアウトの作成
        rootLayout = new RelativeLayout(this);
        // Black shows behind and around the game view.
        rootLayout.setBackgroundColor(Color.rgb(0, 0, 0));

        // レイアウトのセット
        setContentView(rootLayout);

        // Surfaceの追加
        rootLayout.addView(gameView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void onPause(){
		super.onPause();

        if (gameView != null) {
            // This call and onStop's share bit 0x200, so whichever comes second does nothing.
            gameView.pauseGame();
        }

        // Unregistering a receiver that isn't registered throws IllegalArgumentException, so the
        // flag guards the call.
        if (receiverRegistered != 0) {
            unregisterReceiver(shutdownReceiver);
            receiverRegistered = 0;
        }

	}

	@Override
	protected void onResume(){
		super.onResume();
        if (gameView != null) {
            // resumeGame acts only while bit 0x200 is set, so of the calls in this method only the
            // first after a pause does anything.
            gameView.resumeGame();
        }

        // resumed from powerlock
        if (((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode()) {
            if (gameView != null) {
                gameView.resumeGame();
            }
        } else {
            // レジューム
            if (gameView != null) {
                gameView.resumeGame();
            }
        }

        // Registered on every resume and unregistered in onPause, so the two stay paired.
        registerReceiver(shutdownReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = 1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (gameView != null) {
			gameView.resumeGame();
		}
	}

	/**
     * ストップ
     */
    @Override
    protected void onStop() {
        super.onStop();
        // If onPause has already paused the game, this call finds the bit set and does nothing.
        if (gameView != null) {
            gameView.pauseGame();
        }
    }

    /**
     * デストロイ時
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameView != null) {
            // Nulling gameView after stopGame makes the other callbacks skip the view from then
            // on.
            gameView.stopGame();
            gameView = null;
        }

        if (receiverRegistered != 0) {
            unregisterReceiver(shutdownReceiver);
            receiverRegistered = 0;
        }

        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;

    }

    /**
     * Resume(WindowFocusのため一応入れとく)
     */
    @Override
    public void onWindowFocusChanged(boolean windowFocus) {
        super.onWindowFocusChanged(windowFocus);
        // Regaining window focus resumes a paused game.
        if (windowFocus) {
            // Resume 遷移
            if (gameView != null) {
                gameView.resumeGame();
            }
        }
    }

	/**
     * LifeCycle "onActivityResult"
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {

        // Request code 1 results are handed to the game view for the game to read; other codes go
        // to the billing helper first, and to super when the helper doesn't take them.
        if (requestCode == 1) {
            if (gameView != null) {
                gameView.activityRequest = requestCode;
                gameView.activityResult = resultCode;
                gameView.activityData = data;
            }
        } else {

            if (billingHelper != null
                    && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d("horizon", "onActivityResult handled by IABUtil.");
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

            // Request code 10001 carries the purchase data and signature extras, and only a
            // RESULT_OK result is parsed.
            if (requestCode == 10001) {
                data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    // 購入データの確認
                    parsePurchaseData(purchaseData, dataSignature);
                }
            }
        }

    }


    /**
	 * キーイベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Back-key events are consumed here and turned into flags while a game exists; every other
		// event takes the normal path.
		boolean handled = true;

		if((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& gameView != null && gameView.game != null) {

			gameView.game.backKeyDown = 1;

		} else if (keyEvent.getAction() == KeyEvent.ACTION_UP
				&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& gameView != null && gameView.game != null) {

			// A release sets backKeyPressed only when backKeyHandled is 0; both backKeyHandled and
			// backKeyDown are then reset for the next press.
			if (gameView.game.backKeyHandled == 0) {
				gameView.game.backKeyPressed = 1;
			}
            gameView.game.backKeyHandled = 0;
            gameView.game.backKeyDown = 0;
		} else {
			handled = super.dispatchKeyEvent(keyEvent);
		}
		return handled;
	}

    public void consumePurchase(com.billing.util.Purchase purchase) {
        // runOnUiThread runs the task at once when called on the UI thread, and otherwise posts it
        // there.
        runOnUiThread(new PurchaseRunnable(this, purchase));
    }

    /**
     * Clears purchaseResultCode, then has BillingSetupStarter run on the UI thread.
     */
    public void resetState() {
        purchaseResultCode = 0;

        runOnUiThread(new BillingSetupStarter(this));
    }

    public void startPurchase(String sku) {

        // Allocate information about the purchase
        previousState = 0;
        pendingSku = sku;

        runOnUiThread(new PurchaseLauncher(this, sku));
    }

    /**
     * Builds purchaseData only for a receipt whose packageName matches this app; any other package
     * sets it to null.
     */
    public void parsePurchaseData(String dataStr, String signStr) {

        try {
            JSONObject jo = new JSONObject(dataStr);
            // PackageName check
            if (getPackageName().equals(jo.getString("packageName"))) {
                String orderId = "";
                // A receipt with a null orderId gets "test" followed by the current time in
                // milliseconds.
                if (jo.isNull("orderId")){
                    orderId = "test"+String.format("%d", System.currentTimeMillis());
                }else{
                    orderId = jo.getString("orderId");
                }
                // The result reads
                // &orderId=…&packageName=…&purchaseTime=…&purchaseState=0&purchaseToken=…,
                // followed by &signature= and &receipt= holding the raw JSON.
                purchaseData = "&orderId=" + orderId
                        + "&packageName=" + jo.getString("packageName")
                        + "&purchaseTime=" + jo.getString("purchaseTime")
                        + "&purchaseState=0"
                        + "&purchaseToken=" + jo.getString("purchaseToken")
                        ;

                purchaseData += "&signature=" + signStr;
                purchaseData += "&receipt=" + dataStr;

            } else {
                purchaseData = null;
            }
        } catch (JSONException e) {
            // A JSON error, such as a missing purchaseToken, is thrown before purchaseData is
            // assigned, so its previous value stays.
            e.printStackTrace();
        }

    }

    public void clearInventory() {
        inventory = null;

        purchaseResultCode = 0;
        // Runs InventoryQueryTask on the UI thread after the inventory and result code are
        // cleared.
        runOnUiThread(new InventoryQueryTask(this));
    }

    /**
     * Reaches runOnUiThread through gameView.context, which onCreate set to this activity;
     * gameView must still be set, so this cannot run after onDestroy.
     */
    public void disposeBilling() {
        ((Activity)gameView.context).runOnUiThread(new BillingDisposer(this));
    }
}
