/*
 * Shows a server-configured offer panel driven by a DynamicIAPProduct. The constructor records the
 * new object as the static instance and posts setup to the render thread. setup loads the atlas
 * and the Spine skeleton (from JSON if that file exists, otherwise from binary), finds the price
 * and timer bones, builds collision, formats the price, and loads the font and the minimized icon;
 * the state then becomes SHOWING. While the state is SHOWING, update eases the root bone's scale
 * toward targetY and paint draws a dark backdrop, the skeleton, the price and the countdown. While
 * MINIMIZED, paint draws only the icon. onTouch moves the product between SHOWING, SHOWN and
 * MINIMIZED.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

public class DynamicIAPClient implements AnimationEventListener
{
    public DynamicIAPProduct product;

    public CollisionSpine collision;
    public SpineSkeleton skeleton;

    public String timeText;
    public String priceText;
    public Bone priceBone;
    public Bone rewardBone;

    public GUIObject closeButton;
    public GameFont font;

    public float textSize;
    public float textScale;
    public boolean isUnlimited;
    /**
     * targetY is the wanted root-bone scale: product.scale while the panel is open and 0 once it
     * is minimized. currentY eases toward it in update.
     */
    public float targetY, currentY;

    public static DynamicIAPClient instance = null;
    /**
     * Static flags shared by all instances: isPanelActive is true while the full panel is being
     * painted, and readyToShow is set again when the panel is hidden or reopened.
     */
    public static boolean readyToShow = true, isPanelActive = false;

    public static void onClose()
    {

    }

    /**
     * Handles a touch on the offer panel or its button.
     *
     * @param x          the  touch's x position in screen coordinates
     * @param y          the  touch's y position in screen coordinates
     * @return true if the touch was handled, false otherwise
     */
    public boolean onTouch(int x, int y)
    {

        {
            // A tap on the skeleton while SHOWING is checked first, so it never falls through to
            // the close branch below. In debug mode the rewards are granted locally and the panel
            // is minimized; otherwise the click is passed to the product.
            if (collision != null)
            {
                if (collision.containsPoint(x, y) && product.state == DynamicIAPProduct.State.SHOWING)
                {
                    product.setState(DynamicIAPProduct.State.SHOWN);
                    if(Debug.debugMode)
                    {
                        giveRewards();
                        product.state = DynamicIAPProduct.State.MINIMIZED;
                    }else
                    {
                        product.onClick(true);
                    }
                    return true;
                }
            }
        }

        if (closeButton != null)
        {
            // Tapping the icon while MINIMIZED reopens the panel: targetY returns to
            // product.scale, so update grows the skeleton back from its current scale.
            if (closeButton.isHit(x,y) && product.state == DynamicIAPProduct.State.MINIMIZED)
            {
                onHide();
                readyToShow =true;
                targetY = product.scale;
                product.state = DynamicIAPProduct.State.SHOWING;
                isPanelActive = true;
                return true;
            }
        }

        // Any other touch while the panel is open (targetY nonzero) and SHOWING marks it SHOWN,
        // then minimize leaves it MINIMIZED.
        if (targetY!=0)
        {
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                product.setState(DynamicIAPProduct.State.SHOWN);
                minimize();
                onClose();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAnimationEvent(int i) {

    }

    @Override
    public void onAnimationEventData(int i, float v, String s) {

    }

    @Override
    public void onAnimationStateChanged(int i, int p1) {

    }

    public void onHide()
    {
    }

    public DynamicIAPClient(DynamicIAPProduct product)
    {
        this.instance = this;

        isPanelActive = false;

        this.product = product;

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                try {
                    // setup runs on the render thread because it creates textures. The state
                    // becomes SHOWING only after setup and the first skeleton update succeed; an
                    // exception is printed and leaves the state unchanged.
                    initialize(DynamicIAPClient.this);
                    skeleton.update();
                    product.state = DynamicIAPProduct.State.SHOWING;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Gdx.app.postRunnable(runner);
    }




    public static void initialize(DynamicIAPClient manager)
    {
        manager.setup();
    }


    public DynamicIAPProduct getCurrentProduct(boolean addIfNull) { return product;}
    public DynamicIAPProduct getProduct(){ return product;}


    public final void setup()
    {

        // Legacy dispose-list tracking is turned off while panel assets are created and set back
        // to its previous value at the end of setup.
        boolean enableOldLatest = ListsToDisposeLists.isEnabled();
        ListsToDisposeLists.setEnabledLegacy(false);


        Point position = new Point();
        Point buttonPosition = new Point();
        position.x = product.positionX;
        position.y = product.positionY;
        buttonPosition.x = product.iconX;
        buttonPosition.y = product.iconY;
        targetY = product.scale;
        textScale = product.timeFontScale;
        textSize = product.priceFontScale;


        TextureAtlas atlas = new TextureAtlas(new FileHandle(product.atlasFile));

        // JSON is used when that file exists. Otherwise the binary skeleton is read, and a failure
        // there is only printed, leaving skeleton unset.
        if (product.jsonFile != null && product.jsonFile.exists())
        {

            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(product.importScale);

            SkeletonData skeletonData = json.readSkeletonData(new FileHandle(product.jsonFile));

            skeleton = new SpineSkeleton(this, atlas, skeletonData);
        } else {

            try
            {
                SkeletonBinary binary = new SkeletonBinary(atlas);
                binary.setScale(product.importScale);
                SkeletonData skeletonData = binary.readSkeletonData(new FileHandle(product.skelFile));
                skeleton = new SpineSkeleton(this, atlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skeleton.attachListener(this);
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.setLoopingByName(product.animation, true);

        priceBone = skeleton.skeleton.findBone(product.priceBone);
        rewardBone = skeleton.skeleton.findBone(product.timeBone);

        collision = new CollisionSpine(skeleton.skeleton);


        // Drops any leading non-digit characters from the price: "$4.99" gives scan 1 and becomes
        // "4.99". A price with no digit stays as it is, because scan stays 0.
        int scan=0;
        for (int k = 0; k < product.price.length(); k++) {
            if (Character.isDigit(product.price.charAt(k))) {
                scan = k;
                break;
            }
        }
        product.price = product.price.substring(scan, product.price.length());

        // A currency that is a single space becomes "USD", so the displayed text reads like
        // "USD:4.99".
        if (product.currency.equalsIgnoreCase(" "))
            product.currency = "USD";

        priceText = product.currency.trim()+":"+product.price.trim();

        timeText = formatTime(product.getRemainingTime());

        try
        {
            font = new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Bitmap temp = new Bitmap();
            temp.texture = new Texture(new FileHandle(product.iconFile));
            temp.sprite =  new Sprite(temp.texture,0,0,temp.texture.getWidth(),temp.texture.getHeight());
            // The icon sprite covers the whole texture and is flipped vertically before it is
            // wrapped into the GUI object.
            temp.sprite.flip(false,true);

            // Despite its name, closeButton is the minimized icon: onTouch uses it to reopen the
            // panel, and paint draws it only in the MINIMIZED state.
            closeButton = GUIObject.createFromBitmap(1,(int)buttonPosition.x,(int)buttonPosition.y,temp);
            closeButton.setScaleX(product.iconScale);
            closeButton.setPosition(buttonPosition.x,buttonPosition.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListsToDisposeLists.setEnabledLegacy(enableOldLatest);
    }

    public final void minimize()
    {
        targetY = 0;
        product.state = DynamicIAPProduct.State.MINIMIZED;
    }
    public void update()
    {
        if (product.state == DynamicIAPProduct.State.SHOWING) {
            // Moves 10% of the remaining gap on each update; from 0 toward 1 the scale goes 0.1,
            // 0.19, 0.271. The scale only changes while the state is SHOWING.
            currentY = Utility.lerp(currentY, targetY, 0.1f);
            skeleton.skeleton.getRootBone().setScale(currentY);
            skeleton.update();
            collision.updateFromSprite();
        }
    }
    public void paint(PolygonSpriteBatch g)
    {
        try
        {
            if (product.state == DynamicIAPProduct.State.SHOWING)
            {
                isPanelActive = true;

                // A dark translucent region larger than the screen is drawn before the skeleton,
                // so it sits behind the panel.
                Bitmap.drawRegion(g,-0.2f*GameManager.screenHeight,-0.2f*GameManager.screenWidth,1.4f* GameManager.screenHeight,1.4f*GameManager.screenWidth,0,0,0,200);
                SpineSkeleton.render(g, skeleton.skeleton);

                // The price is centred on its bone and rotated by the negated world rotation of
                // that bone.
                font.drawTextCenteredRotated(g,priceText,priceBone.getWorldX(),priceBone.getWorldY(),textSize,-priceBone.getWorldRotationX());

                if (rewardBone!=null)
                {
                    // The countdown text is rebuilt every frame. formatTime also updates
                    // isUnlimited, which decides whether the text is drawn.
                    timeText = formatTime(product.getRemainingTime());

                    // The text is centred on the timer bone, offset by the panel position, by
                    // subtracting half the scaled text width and half the scaled line height.
                    if (!isUnlimited)
                        font.drawStringScaled(g, timeText, rewardBone.getWorldX()+product.positionX-(textScale*font.measureWidth(timeText)/2), rewardBone.getWorldY()+product.positionY-(textScale*font.getLineHeight()/2), textScale);
                }
            }else if (product.state == DynamicIAPProduct.State.MINIMIZED && product.isAvailable())
            {
                // The icon is drawn only while the product is still available; otherwise the else
                // branch runs and sets readyToShow.
                isPanelActive = false;
                closeButton.render(g);
            }else
            {
                readyToShow =true;
                isPanelActive = false;
            }
        }
        catch (Exception e)
        {
            // Any exception during painting is printed and marks the panel inactive instead of
            // propagating to the caller.
            isPanelActive = false;
            System.out.println("IAP paint exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void giveRewards()
    {
        try
        {
            // Rewards count as paid only for the IAP product type and are processed with slot 0.
            // The default thank-you text is replaced by fulfillMessage when that message is
            // non-empty.
            boolean paid = product.type== DynamicIAPProduct.Type.IAP;
            DynamicConfigClient.processRewards(product.outputIds,paid,0);
            String message = "Your have received the rewards.";
            if (product!=null&&product.fulfillMessage!=null&& !product.fulfillMessage.isEmpty())
                message = product.fulfillMessage;

            PlatformService.showDialog(
                    10022,
                    "Thank You",
                    message,
                    new String[]{"OK"}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String formatTime (long time)
    {
        // With a launch count below 5, the remaining chances are shown instead of a time, for
        // example 3 gives "Chances left : 2", and isUnlimited is left unchanged. A count of 1000
        // or more sets isUnlimited, which hides the timer in paint.
        if (product.launchCount <5)
        {
            return "Chances left : "+(product.launchCount-1);
        }else if (product.launchCount>=1000)
        {
            isUnlimited = true;
        }else
        {
            isUnlimited = false;
        }

        // Example: 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, so the text is
        // "1h:2m". A time with no whole seconds left gives "Last Chance".
        int duration_in_sec = (int) (time / 1000);
        int hours = duration_in_sec / 3600;
        int minutes = (duration_in_sec - hours * 3600) / 60;
        int seconds = duration_in_sec - (hours * 3600 + minutes * 60);
        int days = hours / 24;

        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    if (seconds > 0) {
                        return seconds + "s";
                    }
                    return "Last Chance";
                }
                return minutes + "m:" + seconds + "s";
            }
            return hours + "h:" + minutes + "m";
        }
        return days + "D:" + hours + "H";
    }
}
