/*
 * Shows one in-app-purchase entry in the horizontally scrolling shop list, and handles taps on it.
 * The fonts and the "popular" badge image are static and shared by all instances: the first
 * constructor loads them, and disposeSharedResources releases them together. setItem fills the
 * per-button texts and item image and builds the single purchase action. paint then places the
 * text each frame on the skeleton's "bone" and "button" bones. handleClick sends the two ad items
 * to a rewarded ad; any other item runs the purchase action after an ownership check and, in promo
 * builds, an affordability check.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class IAPGUIButtonScrollable extends GUIButtonScrollable {
    /**
     * Shared by every instance and loaded once; paint draws it only for highlighted items of type
     * 2 or 3.
     */
    public static Bitmap popularImage;

    /**
     * iapFont draws the item name and the total line, and priceFont draws the price; in promo
     * builds both fields refer to the same GameFont object.
     */
    public static GameFont iapFont = null, priceFont = null;
    public String totalPrefix;
    public boolean highlighted;
    public Bitmap itemImage;
    public String itemTitle;
    public String priceText;
    public float popularScale = 0.8f;
    /**
     * Re-entry guard that is true only while dispose runs; it is cleared again at the end of
     * dispose.
     */
    public boolean disposing = false;

    /**
     * Applied to the item name and the total line, but not to the price text.
     */
    public float textScale = 0.9f;
    public SpineSkeleton starsSkeleton;
    public Bitmap adBitmap;
    /**
     * The three bones are looked up once in the constructor and nulled in dispose; paint
     * dereferences them without checks, so it must not run on a disposed button.
     */
    public Bone buttonBone;
    public Bone nameBone;
    public Bone mainBone;
    public String itemName;

    /**
     * Every getPrice call in this class uses the priceLevel and priceIndex fixed here. The
     * one-slot action array is filled later by setItem.
     */
    public IAPGUIButtonScrollable(SkeletonResources skeletonAnimation, EntityMapInfo entityMapInfo, int renderPass, int buttonType) {
        super(skeletonAnimation, entityMapInfo, renderPass, buttonType);

        // IAP items always use price level 100 and price index 0
        priceLevel = 100;
        priceIndex = 0;
        buttonActions = new ButtonAction[1];

        PolygonMap.entitiesByName.put(this.name, this);
        initialized = false;

        // The shared resources load lazily, so the next constructor after resetFonts or
        // disposeSharedResources loads them again.
        if (popularImage == null) {
            popularImage = new Bitmap("Images/GUI/popular");
        }

        if (iapFont == null) {
            try {
                iapFont = new GameFont("fonts/IAPPrice/font");
                priceFont = new GameFont("fonts/IAPPrice/priceFont");

                if (Game.isPromoBuild) {
                    priceFont = iapFont;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (starsSkeleton == null) {
            starsSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f));
        }
        // The looping "stars" animation is advanced in updateSkeleton and drawn in paint.
        starsSkeleton.setLoopingByName("stars", true);
        this.entity.setScaleXY(0.85f, 0.85f);

        buttonBone = entity.animation.skeleton.skeleton.findBone("button");
        nameBone = entity.animation.skeleton.skeleton.findBone("bone");
        mainBone = entity.animation.skeleton.skeleton.findBone("main");
        // Shares the cacher's bitmap rather than owning a copy, which is why dispose skips it.
        adBitmap = BitmapCacher.noAdsBitmap;

    }

    /**
     * Only drops the references, without calling dispose; the next constructor then creates fresh
     * fonts.
     */
    public static void resetFonts() {
        iapFont = null;
        priceFont = null;
    }

    /**
     * Must only run when no instance will paint again, because paint uses iapFont, priceFont and
     * popularImage without null checks.
     */
    public static void disposeSharedResources() {
        if (iapFont != null) {
            iapFont.dispose();
        }
        iapFont = null;

        if (priceFont != null) {
            priceFont.dispose();
        }
        priceFont = null;

        if (popularImage != null) {
            popularImage.dispose();
        }
        popularImage = null;
    }


    @Override
    public void updateBounds() {
        // Bounds are centred on position. For example, an animation 200 wide at scale 0.85 gives
        // bounds 85 to each side of position.x.
        boundLeft = this.position.x - this.entity.animation.getWidth() * this.getScaleX() / 2;
        boundRight = this.position.x + this.entity.animation.getWidth() * this.getScaleX() / 2;
        boundTop = this.position.y - this.entity.animation.getHeight() * this.getScaleY() / 2;
        boundBottom = this.position.y + this.entity.animation.getHeight() * this.getScaleY() / 2;
    }

    @Override
    public void updateSkeleton() {
        super.updateSkeleton();
        // The touch handler is synced after the skeleton update, so the attachment lookup in
        // isTouched sees the current pose.
        this.entity.touchHandler.updateFromSprite();
        starsSkeleton.skeleton.setPosition(entity.position.x, entity.position.y);
        starsSkeleton.update();
    }


    @Override
    public void setItem(String module_Id, int width, JsonValue skiaFile) {
        // Touch on the entity is turned off right after the base setup; taps are decided by
        // isTouched instead.
        super.setItem(module_Id, width, skiaFile);
        this.entity.touchEnabled = false;
        itemId = module_Id;
        itemImage = GUIData.getItemImage(itemId);
        itemTitle = InformationCenter.getSubtitle(itemId);
        // Strips the currency word from the subtitle and swaps "Gold" for the separator glyph, so
        // "500 Gold" becomes "500 " followed by the separator.
        itemTitle = itemTitle.replace("Cash", "");
        itemTitle = itemTitle.replace("cash", "");
        itemTitle = itemTitle.replace("Gold", GameFont.separator);
        InformationCenter.getCurrencySymbol(itemId);
        String separator = GameFont.separator;
        if (Game.isPromoBuild) {
            // In promo builds the cast truncates the price, so 99.9 is shown as 99.
            priceText = separator + " " + (int) InformationCenter.getPrice(itemId, priceLevel, priceIndex);

        } else {
            priceText = separator + " " + InformationCenter.getPrice(itemId, priceLevel, priceIndex);
        }
        // Any price text containing "-1" is shown as "Free".
        if (priceText.contains("-1")) {
            priceText = "Free";
        }

        // Runs after the "Free" check, so an owned item always shows "Purchased".
        if (InformationCenter.isAvailable(itemId)) {
            priceText = "Purchased";
        }
        this.itemName = InformationCenter.getDisplayName(module_Id);

        // The fields of the dialog string are separated by "^". The title and cost are captured
        // now, so a later change to priceText (for example in refreshPurchaseState) does not alter
        // this dialog.
        this.buttonActions[0] = ButtonAction.create("askUser", "2005^Purchase itemName?^" + itemTitle + "\n\n" +
                "Do you wish to purchase itemName?\nCost: " + priceText + ".^purchase>normalPurchase", this);

        // Only CashPack5 is marked highlighted, which makes paint draw the popular badge for it.
        if (itemId.equals("CashPack5") || itemId.equals("CashPack5")) {
            highlighted = true;
        }

    }

    @Override
    public void onEvent(int keyCode) {
        super.onEvent(keyCode);
    }


    @Override
    public boolean isTouched(float pointerX, float pointerY) {
        // A tap counts only when the attachment under the pointer is named "boundingBox", compared
        // case-insensitively.
        if (this.entity.touchHandler.getAttachmentNameAt(pointerX, pointerY).equalsIgnoreCase("boundingBox")) {
            return true;
        }
        return false;
    }

    @Override
    public void refreshPurchaseState(int priceTypeID) {
        super.refreshPurchaseState(priceTypeID);
        if (InformationCenter.isAvailable(this.itemId)) {
            priceText = "Purchased";
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        // Draw order is body, stars, name, price, item image, then the badge and total line, so
        // later draws overlap earlier ones. itemScale is recomputed every frame from mainBone's X
        // scale.
        super.entity.renderSelf(g, cameraPosition);
        this.itemScale = mainBone.getScaleX() * 0.85f;
        SpineSkeleton.render(g, starsSkeleton.skeleton, cameraPosition);
        // Centres the name on nameBone, then shifts it right by one space width. With a name 120
        // wide and a space 10 wide, the left edge lands at boneX - 60 + 10.
        iapFont.drawStringScaled(g, itemName, nameBone.getWorldX() - cameraPosition.x - iapFont.measureWidth(itemName) / 2 + iapFont.measureWidth(" "),
                nameBone.getWorldY() - cameraPosition.y - iapFont.getLineHeight() / 2 * textScale, textScale);

        priceFont.drawText(priceText, g, buttonBone.getWorldX() - cameraPosition.x - iapFont.measureWidth(priceText) / 2,
                buttonBone.getWorldY() - cameraPosition.y - iapFont.getLineHeight() / 2);

        // The two ad items show adBitmap in place of their item image when no video is available.
        if (itemId != null && (itemId.equals("WatchAdCash") || itemId.equals("WatchAdGold")) && !Game.isVideoAvailable()) {
            // The image is offset 0.4 of its scaled width to the left, so it sits slightly right
            // of centre horizontally and is centred vertically.
            Bitmap.drawBitmapWithAlpha(g, adBitmap, position.x - cameraPosition.x - adBitmap.getWidth() * this.itemScale * 0.4f,
                    position.y - cameraPosition.y - adBitmap.getHeight() * this.itemScale / 2, 0, 0, 0, itemScale, itemScale, 255);
        } else {
            Bitmap.drawBitmapWithAlpha(g, itemImage, position.x - cameraPosition.x - itemImage.getWidth() * this.itemScale * 0.4f,
                    position.y - cameraPosition.y - itemImage.getHeight() * this.itemScale / 2, 0, 0, 0, itemScale, itemScale, 255);
        }
        // A total line is drawn only for types 2 and 3: type 3 has no prefix, while type 2 is
        // prefixed with the separator glyph.
        if (itemId != null && (InformationCenter.getType(itemId) == 3 || InformationCenter.getType(itemId) == 2)) {
            if (InformationCenter.getType(itemId) == 3) {
                totalPrefix = "";
            } else {
                totalPrefix = GameFont.separator;
            }
            if (highlighted) {
                // The badge is placed 1.5 scaled widths to the left of position and one scaled
                // height up from it.
                Bitmap.drawBitmapTransform(g, popularImage, this.position.x - cameraPosition.x - popularScale * popularImage.getWidth() * 1.5f, this.position.y - cameraPosition.y - popularScale * popularImage.getHeight(), 0, 0, 0, popularScale, popularScale);
            }
            // Integer.parseInt throws NumberFormatException unless the formatted value is a plain
            // integer string.
            String iapTypeString = "Total = " + totalPrefix + " " + Utility.formatCompactInt(Integer.parseInt(InformationCenter.getFormattedValue(0, itemId)));
            iapFont.drawStringScaled(g, iapTypeString, buttonBone.getWorldX() - iapFont.measureWidth(iapTypeString) / 2 * textScale - cameraPosition.x, nameBone.getWorldY() + entity.animation.getHeight() * 0.65f - cameraPosition.y - iapFont.getLineHeight() / 2 * textScale, textScale);
        }
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        // Own resources are released first, and super.dispose runs last.
        disposing = true;
        if (starsSkeleton != null) {
            starsSkeleton.dispose();
        }
        starsSkeleton = null;

        // adBitmap is taken from the shared BitmapCacher.noAdsBitmap, which stays owned by the
        // cacher and is only released here if it is not that shared bitmap.
        if (adBitmap != null && adBitmap != BitmapCacher.noAdsBitmap) {
            adBitmap.dispose();
        }
        adBitmap = null;

        if (itemImage != null) {
            itemImage.dispose();
        }
        itemImage = null;

        buttonBone = null;
        mainBone = null;
        nameBone = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void handleClick(ButtonAction[] buttonAction) {
        // A null action array is ignored.
        if (buttonAction == null) {
            return;
        }
        // The ad items never open the purchase dialog: they play sound 157 and request a rewarded
        // ad tagged with the matching currency.
        if (itemId.equals("WatchAdCash")) {
            SoundManager.playSound(157, false);
            Game.showRewardedAd(itemId, "CashBuy");
            return;
        } else if (itemId.equals("WatchAdGold")) {
            SoundManager.playSound(157, false);
            Game.showRewardedAd(itemId, "GoldBuy");
            return;
        }

        // Arrays use reference equality, so this branch runs only when the caller passes this
        // button's own buttonActions array.
        if (buttonAction.equals(buttonActions)) {
            if (!InformationCenter.isAvailable(itemId)) {
                // Affordability is checked only in promo builds; otherwise the confirmation action
                // runs directly.
                if (Game.isPromoBuild && !PlayerWallet.canAfford(InformationCenter.getPrice(itemId, priceLevel, priceIndex), priceIndex)) {
                    PlatformService.showMessage("Insufficient Currency", "You don't have sufficient currency to purchase this product");
                } else {
                    this.buttonActions[0].execute(PolygonMap.getInstance(), this);
                }
            } else {
                PlatformService.showMessage("Already Purchased", "You have already purchased this product");
            }
        }
    }
}
