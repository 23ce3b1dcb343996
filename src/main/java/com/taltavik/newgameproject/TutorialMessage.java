/*
 * Holds a tutorial message read from map attributes and, when a switch sets its activate variable,
 * hands it to the gameplay tutorial screen or clears it there. The text is split at bracketed
 * action names into text pieces and key images, once for controllers and once for keyboard, and
 * layoutUnits places the pieces side by side. Key images come from the current input bindings of
 * each action, and controller keys blink against a blank key image. It can also draw a row of
 * action keys at its own world position, picking controller or keyboard images by
 * GameGDX.userInputReceived.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Input;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenTutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputKeyImages;
import com.taltavik.platform.inputmapping.XboxConstants;
import com.taltavik.platform.inputmapping.XboxMapping;

import java.io.IOException;

/* Displays a tutorial message with key images when activated by a switch
*/

public class TutorialMessage extends GameObject {



    /**
     * One piece of a laid-out message: setPosition receives the piece's centre relative to the
     * message origin, and draw adds x and y to that centre.
     */
    public interface ITutorialMessageUnit{
        void setPosition(Point p);
        int getWidth();
        void update();
        void draw(PolygonSpriteBatch g, float x, float y);
    }

    /**
     * Actions listed in actionToForce, passed to the screen with the messages; null when the
     * attribute is absent.
     */
    public AG2Action[] forcedActions;

    public GameFont font;
    /**
     * Pieces of the keyboard text; controllerUnits holds the controller text, parsed from
     * controllerMessage or from message when that is absent.
     */
    public ArrayList<ITutorialMessageUnit> messageUnits;
    public ArrayList<ITutorialMessageUnit> controllerUnits;
    /**
     * true only while disposeFields runs its superclass call.
     */
    public boolean isRefreshing = false;
    /**
     * Second frame of every blinking controller key; loaded in the constructor before parsing
     * needs it.
     */
    public Bitmap blankKeyImage;
    /**
     * One animation per action in showActionsInWorld, in the same order; both arrays stay null
     * when that attribute is absent.
     */
    public FrameAnimation[] keyboardAnimations;
    public FrameAnimation[] controllerAnimations;




    public TutorialMessage(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        // Must be loaded before loadFromMapInfo, which passes it to the controller key animations.
        blankKeyImage = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");
        loadFromMapInfo(mapInfo);
    }

    /**
     * Lets the inner TutorialMessageString reach the enclosing message's font.
     */
    public static GameFont getFont(TutorialMessage message) {
        return message.font;
    }


    @Override
    public void updateMovement() {

        // Only controller animations advance, since each keyboard animation holds a single frame.
        if(controllerAnimations != null){
            for(int i = 0; i < controllerAnimations.length; i++){
                controllerAnimations[i].update();
            }
        }
        // When bound to a bone the message follows its world position and takes its x scale, which
        // drawAnimations uses for image size and padding.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX());
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onCreated() {
        // Sets a box reaching 100 units on each side of the spawn position, 200 by 200 in all.
        boundLeft = position.x - 100;
        boundTop = position.y - 100;
        boundBottom = position.y + 100;
        boundRight = position.x + 100;


    }


    /**
     * Passes both unit lists, this entity's id and the forced actions to the tutorial screen;
     * tutorialScreen must be a ScreenTutorialMessage or the cast throws.
     */
    public void showMessages(){ ((ScreenTutorialMessage)ViewGameplay.tutorialScreen).setMessages(controllerUnits, messageUnits, entityId, forcedActions); }

    /**
     * Clears the screen's message, with -1 in place of an entity id.
     */
    public void hideMessages(){ ((ScreenTutorialMessage)ViewGameplay.tutorialScreen).setMessages(null, null, -1, null); }


    /**
     * Places units left to right so each edge meets the next: the running centre grows by half the
     * previous width plus half the current one. Widths 40, 20 and 60 give centres 20, 50 and 90,
     * with the row starting at 0 and every y at 0.
     */
    public final void layoutUnits(ArrayList<ITutorialMessageUnit> units){
        float currentOffset = 0;
        float previousWidth = 0;
        for(int i = 0; i < units.size(); i ++){
            ITutorialMessageUnit unit = units.get(i);

            currentOffset += previousWidth/2 + unit.getWidth()/2f;
            unit.setPosition(new Point(currentOffset, 0));

                previousWidth = unit.getWidth();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleIntEvent(int a) {

    }

    @Override
    public void handleAnimationEventData(int id, float t, String s) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g, Point cameraPoint) {

    }

    /**
     * Takes the first binding's name, tries it as an axis input and then as a button, and maps the
     * code to an image; returns null when no image is registered for that code.
     */
    public final Bitmap getControllerKeyImage(AG2Action action){
        String modKeyName = GameGDX.inputMapper.getControllerKeyName(action);

        // A name with commas lists several bindings and only the first is shown, so "A,B" becomes
        // "A"; the length check keeps a lone "," as a key name.
        if(modKeyName.length() > 1 && modKeyName.contains(",")){
            String[] keys = Utility.splitString(modKeyName, ",");
            modKeyName = keys[0];
        }

        int key = XboxMapping.AxisInput.getKeyCode(modKeyName);
        if(key == -1) {
            key = XboxConstants.getKeyCode(modKeyName);
            if(key == -1)
                Debug.log("COULD NOT FIND XBOX KEY: " + modKeyName);
        }

        return InputKeyImages.controllerKeyImages.getOrDefault(key, null);

    }

    public final Bitmap getKeyboardKeyImage(AG2Action action){

        String modKeyName = GameGDX.inputMapper.getKeyboardKeyName(action);

        if(modKeyName.length() > 1 && modKeyName.contains(",")){
            String[] keys = Utility.splitString(modKeyName, ",");
            modKeyName = keys[0];
        }

        // Input.Keys.valueOf gives -1 for an unknown name, which finds no image unless one is
        // registered under -1.
        int key = Input.Keys.valueOf(modKeyName);

        return InputKeyImages.keyboardKeyImages.getOrDefault(key, null);

    }


    /* This function parses the text from map info and separates it in units each of which is rendered by itself. Message between []
 * are replaced by images */
    public final ArrayList<ITutorialMessageUnit> parseUnits(String unparsed, GameFont textFont, boolean forXbox){
        ArrayList<ITutorialMessageUnit> units = new ArrayList<>();
        int currentIndex = 0;

        int startIndex = unparsed.indexOf("[", currentIndex);
        // Text with no [ becomes a single string unit and the loop below does not run.
        if (startIndex == -1)
            units.add(new TutorialMessageString(unparsed, textFont));

        String messageString;
        // br true means the text up to the next [ is added and the ] is sought next; br false
        // means the text between brackets is an action name, turned into a key image, and the next
        // [ is sought. "Hit [K] now" gives "Hit ", the image for K, then " now".
        boolean br = true;
        while(startIndex != -1 || startIndex > units.getCount()-1){

            // add the current substring and then find the closing bracket
            if(br) {
                // A leading [ gives an empty first string unit, and text ending in ] gives an
                // empty last one.
                messageString = unparsed.substring(currentIndex, startIndex);
                units.add(new TutorialMessageString(messageString, textFont));
                currentIndex = startIndex + 1;
                // If no ] follows, startIndex becomes -1 and the loop ends, so text after an
                // unclosed [ is dropped.
                startIndex = unparsed.indexOf("]", currentIndex);
                br = false;
            }
            else {
                //Add the value inside the brackets as a bitmap and then find the next start index
                AG2Action action = AG2Action.fromName(unparsed.substring(currentIndex, startIndex));
                    Bitmap keyImage;
                    // Controller keys become blinking two-frame units; keyboard keys become static
                    // images.
                    if (forXbox) {
                        keyImage = getControllerKeyImage(action);
                        units.add(new TutorialMessageFrameAnim(keyImage, blankKeyImage));

                    }
                    else {
                        keyImage = getKeyboardKeyImage(action);
                        units.add(new TutorialMessageBitmap(keyImage));
                    }

                currentIndex = startIndex + 1;
                startIndex = unparsed.indexOf("[", currentIndex);
                if (startIndex != -1)
                    br = true;
                else {
                    // After the last ] the rest of the string becomes the final text unit, and the
                    // loop ends because startIndex is -1.
                    messageString = unparsed.substring(currentIndex, unparsed.length());
                    units.add(new TutorialMessageString(messageString, textFont));
                }
            }

        }
        return units;
    }

    public final void loadFromMapInfo(EntityMapInfo mapInfo) {


        String unparsedString = mapInfo.attributes.get("message");
        String unparsedStringXbox = mapInfo.attributes.get("controllerMessage");
        // Without a controller-specific text both lists are parsed from the same message.
        if(unparsedStringXbox == null)
            unparsedStringXbox = unparsedString;

        String forcedActionsString = mapInfo.attributes.get("actionToForce");

        // A comma list, one action per entry, in the listed order.
        if(forcedActionsString != null) {
            String[] forcedActionStrings = Utility.splitString(forcedActionsString, ",");
            forcedActions = new AG2Action[forcedActionStrings.length];
            for(int i = 0; i < forcedActions.length; i++){
                forcedActions[i] = AG2Action.fromName(forcedActionStrings[i]);
            }
        }

        //Create a new font and set it as font
        try {
            // A failed load is only printed, not rethrown; font then stays null when passed to the
            // parse calls below.
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parsing must come before layout, since layoutUnits reads each unit's measured width.
        controllerUnits = parseUnits(unparsedStringXbox, font, true);
        messageUnits = parseUnits(unparsedString, font, false);
        layoutUnits(controllerUnits);
        layoutUnits(messageUnits);

        // Absent means no in-world key images, and renderSelf then draws nothing.
        String actionsShowing = mapInfo.attributes.getOrDefault("showActionsInWorld", null);

        if(actionsShowing != null){
            String[] actions = Utility.splitString(actionsShowing, ",");


            controllerAnimations = new FrameAnimation[actions.length];
            keyboardAnimations = new FrameAnimation[actions.length];
            for(int i = 0; i < actions.length; i++){

                AG2Action action = AG2Action.fromName(actions[i]);
                Bitmap xboxKey = getControllerKeyImage(action);
                controllerAnimations[i] = new FrameAnimation(null);
                // The controller key alternates with the blank image, each frame given 500, so it
                // blinks.
                controllerAnimations[i].addBitmapFrames(new Bitmap[]{xboxKey, blankKeyImage}, 500);
                controllerAnimations[i].play(0, true, -1);

                Bitmap keyboardKey = getKeyboardKeyImage(action);
                keyboardAnimations[i] = new FrameAnimation(null);
                // The keyboard key is a single frame, so it stays steady.
                keyboardAnimations[i].addBitmapFrames(new Bitmap[]{keyboardKey}, 500);
                keyboardAnimations[i].play(0, true, -1);
            }

        }

    }


    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void disposeFields() {

        // Guards against disposeFields being reentered while the superclass disposes this object.
        if(!isRefreshing) {

            isRefreshing = true;

            super.disposeFields();


            // Cleared afterwards so a later call runs the superclass disposal again.
            isRefreshing = false;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        // Both arrays are built together, so a null keyboard array means no in-world actions.
        if(keyboardAnimations == null)
            return;
        // Controller images are drawn while GameGDX.userInputReceived is false, keyboard images
        // once it is true.
        FrameAnimation[] animations = !GameGDX.userInputReceived ? controllerAnimations : keyboardAnimations;

        // Subtracting the camera point turns the world position into a screen position.
        drawAnimations(g, position.x - cameraPoint.x, position.y - cameraPoint.y, animations);

    }

    /**
     * Centres a row on (x, y): total width is the sum of scaled widths plus 25*s padding between
     * neighbours, and image i starts at x - total/2 + i*(padding + its scaled width). With s = 1
     * and two 50-wide images the total is 125, so they start at x - 62.5 and x + 12.5.
     */
    public final void drawAnimations(PolygonSpriteBatch g, float x, float y, FrameAnimation[] animations) {
        float s = getScaleX();
        float padding = 25 * s;

        float totalWidth = 0f;
        for(int i = 0; i < animations.length; i++){
            totalWidth += animations[i].getAnimationWidth() * s;
        }
        totalWidth += padding * (animations.length - 1);

        for(int i = 0; i < animations.length; i++) {
            // Subtracting half the scaled height centres each image vertically on y.
            Bitmap.drawBitmapUniform(g, animations[i].frames[animations[i].currentAnimationId][animations[i].currentIndex].image, (padding + animations[i].getAnimationWidth() * s) * i + x - totalWidth / 2f, y - animations[i].getAnimationHeight() * s / 2f, s);
        }

    }




    /**
     * Text piece whose width is measured once, with the given font, when it is built.
     */
    public class TutorialMessageString implements ITutorialMessageUnit{

        public int width;
        public String text;
        public Point position;
        public GameFont font;

        public TutorialMessageString(String s, GameFont font){
            text = s;
            this.font = font;
            width = font.measureWidth(s);
        }

        public void setPosition(Point position){
            this.position = position;
        }

        public int getWidth(){
            return width;
        }

        public int getHeight(){
            return font.lineHeight;
        }

        public void update(){}
        public void draw(PolygonSpriteBatch g, float x, float y){
            // Draws with the enclosing message's font at scale 1, centred on the laid-out
            // position; loadFromMapInfo passes that same font in, so width and drawing use one
            // font.
            getFont(TutorialMessage.this).drawStringScaled(g, text, position.x + x - getWidth()/2, position.y + y - getHeight()/2, 1);
        }

    }

    /**
     * Static key image centred on its laid-out position; setPosition must run before draw, as
     * layoutUnits does for every unit.
     */
    class TutorialMessageBitmap implements ITutorialMessageUnit{

        public Point p;
        public final Bitmap image;

        public TutorialMessageBitmap(Bitmap image){
            this.image = image;
        }

        public void setPosition(Point position) {
            this.p = position;
        }

        public int getWidth() {
            return image.getWidth();
        }

        public int getHeight(){return image.getHeight();}
        public void update() {

        }

        public void draw(PolygonSpriteBatch g, float x, float y) {
            Bitmap.drawBitmapAt(g, image, p.x + x - getWidth()/2, p.y + y - getHeight() / 2);
        }
    }


    /**
     * Blinking controller key: passes null to the base and overrides size, position and drawing to
     * use its own two-frame animation instead of image and p.
     */
    class TutorialMessageFrameAnim extends  TutorialMessageBitmap{
        public FrameAnimation animation;
        public Point framePosition;

        public TutorialMessageFrameAnim(Bitmap xboxKey, Bitmap blankKey){
            super(null);
            animation = new FrameAnimation(null);
            animation.addBitmapFrames(new Bitmap[]{xboxKey, blankKey}, 500);
            animation.play(0, true, -1);
        }

        public void setPosition(Point position){
            framePosition = position;
        }

        public int getWidth(){
            return animation.getAnimationWidth();
        }
        public int getHeight(){return animation.getAnimationHeight();}

        @Override
        public void update() {
            // Advances the blink; this class itself never calls update on message units.
            animation.update();
        }

        @Override
        public void draw(PolygonSpriteBatch g, float x, float y){
            Bitmap.drawBitmapAt(g, animation.frames[animation.currentAnimationId][animation.currentIndex].image, framePosition.x + x - getWidth()/2, framePosition.y + y - getHeight()/2 );
        }



    }

    /**
     * Reacts only to the activate variable: exactly 1 shows the messages, any other value hides
     * them.
     */
    @Override
    public void onSwitchFloatEvent(Switch_v2 sender, String var, float value){
        if(var.equals("activate")){
	    if(value == 1f)
                showMessages();
            else {
                hideMessages();
            }
        }
    }
}
