/*
 * Implements a two-state menu button whose on/off value starts from a GUIData condition and flips
 * on click, running one comma-separated action list when turning on and another when turning off.
 * init parses those lists and flags from the button's properties and map attributes. onTouchDown
 * records the state at press and, for shop items not yet available or count-limited buttons, flips
 * the value early. onClick then decides whether to toggle, start a purchase or show a message.
 * Only buttonType 1 swaps and draws a bitmap.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.AG2Action;

public class GUIButtonToggle extends GUIButtonAbstract
{
    /**
     * One Point is seen by every instance and by other code; after disposeSharedPoint it stays
     * null until initSharedPoint runs again.
     */
    public static Point sharedPoint = new Point();
    static public void initSharedPoint(){
        sharedPoint = new Point();
    }
    static public void disposeSharedPoint(){
        if(sharedPoint != null) sharedPoint.clear();
        sharedPoint = null;
    }
    public ButtonAction[] onActions;
    public ButtonAction[] offActions;
    public ButtonAction[] onCinematicActions;
    public ButtonAction[] offCinematicActions;
    public String onActionsKey;
    public String offActionsKey;

    public boolean isOn;
    public boolean restrictOff;
    /**
     * Set to !isOn at touch-down, before the disabled check; onClick's checkCount branch uses it
     * to tell a button that was on from one that was off.
     */
    public boolean wasOffOnPress;
    /**
     * When true, like restrictOff, refreshState re-reads isOn from conditionKey.
     */
    public boolean updateCheck;
    public boolean disposing = false;

    public GUIButtonToggle(EntityMapInfo mapInfo, int flag, int buttonType)
    {
        super(mapInfo, flag, buttonType);
        // conditionKey must be non-null here, since computeInitialState calls equals on it; an
        // empty key starts the button off.
        isOn = computeInitialState();
        updateBitmap(isOn);
        updateToggleState(isOn);
    }

    @Override
    public void reset(){
        isOn = false;
        updateToggleState(isOn);
        updateBitmap(isOn);
    }

    @Override
    public void toggle(){
        isOn = !isOn;
        updateBitmap(isOn);
        updateToggleState(isOn);
    }

    @Override
    public void refreshState(){
        if(restrictOff || updateCheck){
            isOn = GUIData.evaluate(this, conditionKey);
            updateBitmap(isOn);
            updateToggleState(isOn);
        }

        // The count check runs only with no current game mode or mode id 1001. Its key is
        // "checkCount|" plus the attribute, so attribute "3" gives "checkCount|3", and the result
        // shows or hides countImage.
        if(mapInfo.attributes.containsKey("checkCount") && (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.modeId == 1001)) {
            checkCount = GUIData.evaluate(this, "checkCount"+"|"+mapInfo.attributes.getString("checkCount"));
            if(countImage != null){
                countImage.setVisible(checkCount);
            }
        }

    }

    public boolean computeInitialState() {
        if(!conditionKey.equals("")) return GUIData.evaluate(this,conditionKey);
        else return false;
    }

    @Override
    public void onCinematicEvent(String event,String[] oArgs,Cinematic cinematic){
        if(isOn){
            performActions(onCinematicActions);
        }else{
            performActions(offCinematicActions);
        }
    }

    @Override
    public void init()
    {
        super.init();

        // Missing or empty keys give zero-length arrays, never null, so applyToggleActions loops
        // over them without a check.
        onActions = parseActions("actionsOn");
        offActions = parseActions("actionsOff");
        onActionsKey = properties.getString("actionsOn");
        offActionsKey = properties.getString("actionsOff");

        restrictOff = mapInfo.attributes.containsKey("restrictOff");
        updateCheck = mapInfo.attributes.containsKey("updateCheck");

        onCinematicActions = parseCinematicActions(properties.getString("cinematicEventOn"));
        offCinematicActions = parseCinematicActions(properties.getString("cinematicEventOff"));
    }

    /**
     * Format is "name>value" entries joined by commas: "sound>click,open>options" yields
     * create("sound","click",this) and create("open","options",this). Each entry needs a ">", or
     * nameValuePair[1] is out of range.
     */
    public ButtonAction[] parseActions(String key){
        String raw = properties.getString(key);

        if(raw != null && !raw.equals("")) {
            String[] flat = Utility.splitByRegex(raw,",");

            ButtonAction[] actions = new ButtonAction[flat.length];

            for(int i=0; i < actions.length; i++) {
                String[] nameValuePair = Utility.splitByRegex(flat[i],">");
                actions[i] = ButtonAction.create(nameValuePair[0], nameValuePair[1], this);
            }

            return actions;
        }

        return new ButtonAction[0];
    }

    @Override
    public void updateKeyLabel(int keyResId){
        super.updateKeyLabel(keyResId);
        // 8003 shows the main key of the mapped action, 8004 the alternate key
        if(keyResId == 8003 && keyLabel != null) {
            AG2Action action= AG2Action.fromString(conditionKey);
            // When conditionKey names no AG2Action, the label keeps what super.updateKeyLabel set.
            if(action != null){
                AG2Action actionVar = (action == null) ? AG2Action.LEFT : action;
                String keyActionName = GameGDX.inputMapper.getKeyName(actionVar);
                keyLabel.setText(keyActionName);
            }
        }else if(keyResId == 8004 && keyLabel != null){
            AG2Action action = AG2Action.fromString(conditionKey);
            if(action == null) return;
            String altKeyActionName = GameGDX.inputMapper.getAltKeyName(action);
            keyLabel.setText(altKeyActionName);
        }
    }

    public void applyToggleActions(boolean enabling){
        // An unavailable shop item on a button without checkCount starts a purchase instead of
        // running actions; purchaseKey remembers conditionKey and purchaseTimer is set to 100.
        if(shopItemName != null && !InformationCenter.isAvailable(shopItemName) && !checkCount){
            purchaseTimer = 100;
            purchaseKey = conditionKey;
            ShopManagerV2.startPurchase(shopItemName, this.name);
            return;
        }

        ButtonAction[] arr = enabling ? onActions : offActions;
        for(int i=0; i < arr.length; i++) {
            arr[i].execute(PolygonMap.getInstance(), this);
        }
    }

    public void updateBitmap(boolean state)
    {
        // Other button types keep their bitmap unchanged.
        if(buttonType == 1) {
            bitmap = state ? onBitmap : offBitmap;
        }
    }


    @Override
    public void draw(PolygonSpriteBatch g, Point cameraDelta)
    {

        if(buttonType==1) {
            // Draws centred on position: a 64x32 bitmap at (100, 50) with camera delta (0, 0) is
            // placed at (68, 34) with its transform pivot at (32, 16), then scaled by the entity
            // scale times drawScale.
            Bitmap.drawBitmapTransform(g, bitmap,  (position.x - cameraDelta.x)-(bitmap.getWidth()/2),  (position.y - cameraDelta.y)-(bitmap.getHeight()/2), (bitmap.getWidth()/2),(bitmap.getHeight()/2), positionZ, getScaleX()*drawScale, getScaleY()*drawScale);
            overlay.render(g, cameraDelta);
        }

    }

    @Override
    public void dispose()
    {
        if(disposing) return;
        disposing = true;

        onActions = null;
        offActions = null;
        onCinematicActions = null;
        offCinematicActions = null;

        super.dispose();

        disposing = false;
    }


    @Override
    public void onTouchDown(int x,int y,int pointerId)
    {
        wasOffOnPress=!isOn;

        if(disabled) return;

        // && binds tighter than ||, so the early flip happens for an unavailable shop item, or for
        // any checkCount button.
        if(shopItemName != null && !InformationCenter.isAvailable(shopItemName) || checkCount){
            isOn = !isOn;
            updateBitmap(isOn);
        }
    }

    @Override
    public void onTouchDrag(int x,int y,int pointerId)
    {
    }

    @Override
    public void onClick(int x,int y,int pointerId)
    {
        // For an unavailable shop item without checkCount, this flips isOn back, reversing the
        // flip made in onTouchDown; the click sound plays in both branches, even for a disabled
        // button.
        if(shopItemName != null && !InformationCenter.isAvailable(shopItemName) && !checkCount){//SHOP ITEM
            isOn = !isOn;
            updateBitmap(isOn);
            SoundManager.playSound(clickSoundId,false);
        }else{
            SoundManager.playSound(clickSoundId,false);
        }

        if(disabled) return;

        // With restrictOff, clicks are ignored while the button is on, so clicking cannot turn it
        // off.
        if(restrictOff) {
            if(isOn) return;
        }

        // When a condition exists, the toggle starts from the evaluated value rather than the
        // stored isOn.
        if (!conditionKey.equals("")) {
            isOn = GUIData.evaluate(this, conditionKey);
        }
        isOn = !isOn;

        // Actions run whenever checkCount is false; for an unavailable shop item,
        // applyToggleActions starts the purchase instead.
        if(!checkCount || (!checkCount && shopItemName != null && !InformationCenter.isAvailable(shopItemName))){
            applyToggleActions(isOn);
        }

        updateBitmap(isOn);
        updateToggleState(isOn);

        // Count-limited buttons: in the default mode with a checkCount attribute, a button that
        // was on at press is forced off and its off actions run with no message, while one that
        // was off shows the carry-limit message.
        if(checkCount){
            String message = noClickMessage;
            if((LevelInfo.currentGameMode == null || 1001 == LevelInfo.currentGameMode.modeId) && mapInfo.attributes.containsKey("checkCount")) {
                if(!wasOffOnPress){
                    isOn = false;
                    applyToggleActions(isOn);
                    updateBitmap(isOn);
                    updateToggleState(isOn);
                    return;
                }
                else{
                    noClickTitle="Sorry";
                    noClickMessage = "Max carry limit reached.";
                    message = noClickMessage;
                }
            }else {
                // In other modes noClickMessage is reloaded from the noClickMsg attribute. For
                // mode ids 1004, 1008 and 1009 the word "saviour" is replaced; for any other id,
                // message keeps the noClickMessage held before this reload.
                noClickTitle="Not Available";
                noClickMessage = mapInfo.attributes.getString("noClickMsg");
                if(noClickMessage != null && 1004 == LevelInfo.currentGameMode.modeId ){
                    message = noClickMessage.replace("saviour","mercenary");
                }else if(noClickMessage != null && 1008 == LevelInfo.currentGameMode.modeId ){
                    message = noClickMessage.replace("saviour","boss rush");
                }
                else if(noClickMessage != null && 1009 == LevelInfo.currentGameMode.modeId ) {
                    message = noClickMessage.replace("saviour", "time attack");
                }
            }

            // No message is shown when it is null; either way the click ends here after its
            // toggle.
            if(message !=null){
                PlatformService.showMessage(noClickTitle,message);
            }
            return;
        }
    }
}
