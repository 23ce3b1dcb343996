/*
 * Receives DynamicConfigManager callbacks and turns them into game effects. Notification rewards
 * are granted on a new worker thread through RewardPurchaseRunnable. Rewards from bought or
 * restored packs are granted on the game thread through Gdx.app.postRunnable. A product update can
 * create the single DynamicIAPClient panel, and the static paint and pointerPressed hooks forward
 * drawing and touches to it while DynamicIAPClient.instance is set. processRewards is the shared
 * step that sorts each reward id into currency, catalogue items or profile rewards.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The game's side of the remote offers: it grants the rewards that notifications and dynamic
 * offers carry, shows their messages, and draws and touches the offer panel over every view.
 */
public class DynamicConfigClient implements DynamicConfigManager.DynamicConfigListener {

    public static void initialize() {
        // DynamicConfigInitRunnable is only queued for a later frame on the game thread, so the
        // manager below starts before that runnable has run.
        Gdx.app.postRunnable(new DynamicConfigInitRunnable());
        DynamicConfigManager.initialize();
    }

    /**
     * Rewards as id to amount: "PC"/"gold" and "RC"/"cash" are currency, a catalogue id is given
     * that many times, anything else is kept as a profile reward. Paid rewards also remove ads.
     */
    public static void processRewards(DictionaryKeyValue rewards, boolean paid, int slot) {
        Iterator keys = rewards.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Concatenation turns the stored value into text, whatever its type. For currency and
            // catalogue keys the text must parse as an integer; otherwise parseInt throws
            // NumberFormatException and the remaining keys are not processed.
            String amount = "" + rewards.get(key);
            // Matching ignores case, so "Gold" or "pc" also add currency 0.
            if (key.equalsIgnoreCase("PC") || key.equalsIgnoreCase("gold")) {
                PlayerWallet.addCurrency(Integer.parseInt(amount), 0);
            } else if (key.equalsIgnoreCase("RC") || key.equalsIgnoreCase("cash")) {
                PlayerWallet.addCurrency(Integer.parseInt(amount), 1);
            } else if (InformationCenter.containsItem(key)) {
                // The amount is parsed again on each pass. For example, "3" calls giveItem three
                // times, while 0 or a negative amount gives nothing.
                for (int i = 0; i < Integer.parseInt(amount); i++) {
                    InformationCenter.giveItem(key, 100);
                }
            } else {
                PlayerProfile.addReward(key, amount);
            }
        }
        // This runs only after every key has been handled. Any positive slot removes ads even when
        // paid is false.
        if (paid || slot > 0) {
            Game.removeAds();
        }
    }

    /** Shows a message once the splash has gone, after the given seconds. */
    public static void showMessage(String title, String message, int delaySeconds) {
        // Each message gets its own thread. Seconds become milliseconds for
        // DelayedMessageRunnable, so 5 becomes 5000.
        new Thread(new DelayedMessageRunnable(delaySeconds * 1000, title, message)).start();
    }

    public static void paint(PolygonSpriteBatch g) {
        // The panel is advanced in the same call that draws it, and update runs first so the frame
        // drawn is the current one.
        if (DynamicIAPClient.instance != null) {
            DynamicIAPClient.instance.update();
            DynamicIAPClient.instance.paint(g);
        }
    }

    public static boolean pointerPressed(int x, int y) {
        // Gives false when there is no panel, so the touch is reported as not handled.
        return DynamicIAPClient.instance != null && DynamicIAPClient.instance.onTouch(x, y);
    }

    @Override
    public void onDataReceived(DictionaryKeyValue data) {
    }

    /** Notification rewards are free; they are announced when the payload was valid. */
    @Override
    public void onRewardsReceived(String[] data, boolean wasAppBrought, boolean isValidPayloadData) {
        // Notification rewards are handed off to a new thread instead of the game thread. isPaid
        // false keeps them from counting as a purchase.
        RewardPurchaseRunnable runnable = new RewardPurchaseRunnable();
        runnable.entries = data;
        runnable.isPaid = false;
        runnable.showRewards = isValidPayloadData;
        new Thread(runnable).start();
    }

    /**
     * An offer the manager has let show (priced by the store or not) is shown, one panel at a
     * time.
     */
    @Override
    public void onProductUpdated(DynamicIAPProduct product, boolean hasProductInfo) {
        // readyToShow acts as a one-panel latch. It is cleared before the panel is built, so later
        // updates are ignored until something sets it again.
        if (product.isAvailable() && DynamicIAPClient.readyToShow) {
            DynamicIAPClient.readyToShow = false;
            // The new object is not kept here. Drawing, touch and purchase handling all go through
            // DynamicIAPClient.instance.
            new DynamicIAPClient(product);
        }
    }

    @Override
    public void onProductMessage(DynamicIAPProduct product, String message) {
        showMessage("", message, 0);
    }

    /**
     * A pack bought from its panel gives the panel's rewards, on the game thread (the purchase
     * reports back on a worker thread).
     */
    @Override
    public void onProductPurchased(final DynamicIAPProduct product, String productId) {
        final DynamicIAPClient client = DynamicIAPClient.instance;
        // This is an identity check: a purchase of any product other than the one on the panel
        // grants nothing here.
        if (client != null && client.product == product) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    client.giveRewards();
                }
            });
        }
    }

    /**
     * Packs still owned in the store (product id to its output ids) give their rewards again, as
     * paid, but only on the first sync of this install: DynamicIAPCloudSync saves its flag after
     * this call.
     */
    @Override
    public void onPurchasesRestored(final DictionaryKeyValue outputIdsByProduct) {
        // Any stored value other than "true", including no value at all, lets the restore go
        // ahead.
        if ("true".equals(Utility.getPreference("DynamicIAPCloudSync", null))) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Iterator keys = outputIdsByProduct.keys();
                while (keys.hasNext()) {
                    // Each product's entry is cast to a reward dictionary and granted as paid,
                    // which also removes ads.
                    processRewards((DictionaryKeyValue) outputIdsByProduct.get(keys.next()), true, 0);
                }
            }
        });
    }
}
