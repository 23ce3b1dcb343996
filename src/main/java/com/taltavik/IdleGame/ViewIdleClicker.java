/*
 * Runs a small idle clicker in which players buy animal generators whose combined output is added
 * to currency on every onShow call. The game counts as won once total collected output reaches
 * 690. Each Generator owns a button, a price that grows geometrically with its count, and a
 * per-unit output. The view sums those outputs each tick, routes pointer presses to each
 * generator's button, and draws the running totals plus each generator's panel. Currency, the win
 * flag and the tick counter are static, and the nested Generator reads and writes currency through
 * the static accessors.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ViewIdleClicker extends GameView {

    /**
     * Total output earned since the last reset. Spending never lowers it, so the 690 win threshold
     * measures lifetime production rather than the current balance.
     */
    public float collected = 1;
    /**
     * Starts at 1, so the first Chicken, priced at 1, can be bought immediately.
     */
    public static float currency = 1;
    public static float productionRate = 0;
    public static boolean gameWon = false;
    public static long tickCount = 0;

    /**
     * The list sets the order for ticking, drawing and hit-testing, while the dictionary keys the
     * same Generator objects by name. resetGame rebuilds the list from the dictionary.
     */
    public ArrayList<Generator> generators;
    public DictionaryKeyValue<String, Generator> generatorsByName;
    private static class Generator
    {
        public int count = 0;
        public float baseCost = 0;
        public float production = 0;
        public float costGrowth = 0;
        public float multiplier = 1;
        public GUIObject button;

        public Generator(int id, String name, float baseCost, float production, float costGrowth) {
            this.baseCost = baseCost;
            this.production = production;
            this.costGrowth = costGrowth;
            button = GUIObject.createScaled(id, name, 0, 0, 200, 100, 1.0f);
        }

        public int getCount() {
            return count;
        }

        public float getProduction() {
            // Example: three Chickens give 0.1 * 3 * 1 = 0.3 per tick, and with none owned the
            // result is 0.
            return (production * count * multiplier);
        }

        public float getCost() {
            // The price rises geometrically with ownership: the second Goat costs 100 * 1.09^1 =
            // 109, and the third costs 100 * 1.09^2 = 118.81.
            return (float) (baseCost * Math.pow(costGrowth, count));
        }

        public void buy()
        {
            // When the price exceeds the balance, this only logs a message and leaves count and
            // currency unchanged. A price exactly equal to the balance is accepted.
            if(getCost()>getCurrency())
            {
                PlatformService.log("Andha","Paise kam hai bahi thodi der ruk");
            }
            else
            {
                setCurrency(getCurrency()-getCost());
                count++;
            }
        }

        /**
         * Also moves the button to (x, y) on each call, which is where pointer hits are tested.
         * The owned count and current price are printed one and two button heights below y.
         */
        public void draw(PolygonSpriteBatch g, float x, float y) {
            if(getCount() >0)
                Bitmap.drawRegion(g, button.getPosX()-button.width/2.0f, button.getPosY()-button.height/2.0f, button.width, button.height,0,255,0,255);
            else
                Bitmap.drawRegion(g, button.getPosX()-button.width/2.0f, button.getPosY()-button.height/2.0f, button.width, button.height,255,255,0,255);

            button.setPosition(x, y);
            button.render(g);
            Bitmap.drawText(g, "Active "+getCount(), x-button.width/2.0f, y+1*button.height);
            Bitmap.drawText(g, ""+getCost(), x-button.width/2.0f, y+2*button.height);
        }

        public void onClick(int x, int y) {
            if(button.isHit(x, y))
            {
                // Purchases are blocked after the win, so the final totals stay fixed.
                if(!isGameWon())
                    buy();
            }
        }
    }

    /**
     * resetGame fills both containers, so they must be created before it runs.
     */
    public ViewIdleClicker() {
        generators = new ArrayList<>();
        generatorsByName  = new DictionaryKeyValue<>();
        resetGame();
    }

    public static float getCurrency() {
        return currency;
    }
    public static boolean isGameWon() {
        return gameWon;
    }

    public static float setCurrency(float value)
    {
        currency = value;
        return currency;
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onShow() {
        // Serves as the per-tick step. While collected is below 690, it recomputes the total rate
        // from every generator and adds it to both collected and currency. Once collected reaches
        // 690, the next call only sets gameWon, so the reported tickCount does not include that
        // call.
        if(collected < 690)
        {
            tickCount++;
            productionRate = 0;
            for(int i=0;i<generators.size(); i++)
            {
                productionRate += generators.get(i).getProduction();
            }
            collected += productionRate;
            currency += productionRate;
        }
        else
            gameWon = true;
    }

    /**
     * Final because the constructor calls it. It puts newly built generators, each with count
     * zero, under their names. It then refills the list from the dictionary's keys so both
     * containers hold the same objects, and resets the shared counters.
     */
    public final void resetGame() {
        generatorsByName.put("Chicken", new Generator(0, "Chicken", 1, 0.1f, 1.07f));
        generatorsByName.put("Goat", new Generator(1, "Goat", 100, 10f, 1.09f));
        generatorsByName.put("Cow", new Generator(2, "Cow", 1000, 100f, 1.1f));

        generators.clear();
        collected  = 1;

        currency = 1;
        productionRate = 0;
        gameWon = false;
        tickCount = 0;

        Object keys[] = generatorsByName.getKeys();
        for(int i=0;i<keys.length;i++)
        {
            generators.add(generatorsByName.get((String) keys[i]));
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        if(gameWon)
            Bitmap.drawText(g,"You have won the game in "+tickCount+" Ticks", GameManager.screenHeight*0.15f, GameManager.screenWidth*0.15f);
        Bitmap.drawText(g, "IDLE GAME 690", GameManager.screenHeight*0.25f, GameManager.screenWidth*0.1f);

        Bitmap.drawText(g, "Collected Till now "+collected, GameManager.screenHeight*0.25f, GameManager.screenWidth*0.25f);
        Bitmap.drawText(g, "Current Currency "+currency, GameManager.screenHeight*0.25f, GameManager.screenWidth*0.28f);
        Bitmap.drawText(g, "Current Production Rate "+productionRate, GameManager.screenHeight*0.25f, GameManager.screenWidth*0.31f);

        // Panels are laid out left to right from x 150, 210 units apart, which leaves a gap of 10
        // between the 200-wide buttons.
        for(int i=0;i<generators.size();i++)
        {
            generators.get(i).draw(g,150+i*210,650);
        }
    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerPressed(int id, int x, int y) {

        // Each generator hit-tests the press against its own button independently.
        for(int i=0;i<generators.size();i++)
        {
            generators.get(i).onClick(x,y);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

        // Key code 172 restarts the game from its initial state.
        if(keyCode == 172)
        {
            resetGame();
        }
    }

    @Override
    public void onTouchMoved(int id, int pointerTag) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyUp(int type, int keyCode) {

    }

    @Override
    public void onCommand(int sender, int command, String args[]) {

    }

    @Override
    public void onTextMessage(int sender, String message) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }
}
