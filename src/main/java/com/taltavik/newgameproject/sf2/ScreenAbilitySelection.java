/*
 * Overlay screen drawn over the gameplay world that lets the player toggle abilities and restart
 * the level with the chosen set. The constructor builds one button per AbilityManager ability key
 * and restores the previous selection from Storage. pointerPressed toggles names in
 * selectedAbilities, and paintGUI highlights the selected ones in green. The restart button calls
 * reset, which clears active abilities, restarts the level, activates each selected name and saves
 * the list.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenAbilitySelection extends Screen {

	public GUIObject[] abilityButtons;
	public GUIObject restartButton;

	public ArrayList<String> selectedAbilities;

	public ScreenAbilitySelection(int id, GameView parent) {
		super(id, parent);
		Object[] abilities = AbilityManager.getAbilityMap().getAllKeys();
		abilityButtons = new GUIObject[abilities.length];
		restartButton = GUIObject.create(0, "Restart", (int) (GameManager.screenWidth * .85f), (int) (GameManager.screenHeight * .95f), 100, 50);
		selectedAbilities = new ArrayList<>();

		// The list is stored in its string form: brackets are stripped, then names are split on
		// commas, trimmed and added once each. An empty stored value leaves a single empty name,
		// which reset skips.
		String temp = Storage.get("selectedAbilities", "");
		temp = temp.replace("[", "");
		temp = temp.replace("]", "");
		String[] parts = temp.split(",");

		for(int i=0; i< parts.length; i++){
			if(!selectedAbilities.contains(parts[i].trim()))
				selectedAbilities.add((parts[i].trim()));
		}


		// Lays out two buttons per row, where k alternates 0 and 1 and row starts at 1. So button
		// 0 sits at (150, 200), button 1 at (450, 200) and button 2 at (150, 250).
		int k = 0;
		int row = 0;
		for (int i = 0; i < abilities.length; i++) {

			if(k%2 ==0){
				row++;
				k=0;
			}
			abilityButtons[i] = GUIObject.create(0, (abilities[i] + "").trim(), k * 300 + 150, row * 50 + 150, 300, 50);
			k++;
		}
		Debug.log("");
	}

	@Override
	public void start() {
	}

	@Override
	public void paintBackground(PolygonSpriteBatch g) {
		ViewGameplay.getInstance().drawWorld(g);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		// The dark overlay reaches past every screen edge and is drawn first, so highlights and
		// buttons sit on top of it.
		Bitmap.drawRegion(g, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
		for (int i = 0; i < abilityButtons.length; i++) {
			if (selectedAbilities.contains(abilityButtons[i].name)) {
				// Green box centred on the button, drawn before render so the button appears over
				// it.
				Bitmap.drawRegion(g, abilityButtons[i].getPosX() - abilityButtons[i].width / 2f, abilityButtons[i].getPosY() - abilityButtons[i].height / 2f,
						abilityButtons[i].width, abilityButtons[i].height, ColorRGBA.green);
			}
			abilityButtons[i].render(g);
		}

		restartButton.render(g);
	}

	@Override
	public void pause() {
	}

	@Override
	public void reset() {
		// Abilities are cleared and the level restarted before the selection is activated, so the
		// choices apply to the fresh level.
		AbilityManager.resetActiveAbilities();
		ViewGameplay.restartLevel(false);
		for (int i = 0; i < selectedAbilities.size(); i++) {
			if(!selectedAbilities.get(i).equals("")){
				AbilityManager.activate(selectedAbilities.get(i));
			}
		}
		Storage.save("selectedAbilities", selectedAbilities +"");
	}

	@Override
	public void resume() {
		ViewGameplay.setPendingScreen(null);
	}

	@Override
	public void update() {

	}

	@Override
	public void pointerDragged(int pointerId, int x, int y) {

	}

	@Override
	public void pointerPressed(int pointerId, int x, int y) {
		for (int i = 0; i < abilityButtons.length; i++) {
			if (abilityButtons[i].isHit(x, y)){
				// A press toggles the button's name in the selection; the change takes effect only
				// on restart.
				if(!selectedAbilities.contains(abilityButtons[i].name))
					selectedAbilities.add(abilityButtons[i].name);
				else
					selectedAbilities.remove(abilityButtons[i].name);

			}

		}


		if (restartButton.isHit(x, y)) {
			reset();
		}
	}

	@Override
	public void pointerReleased(int pointerId, int x, int y) {

	}

	@Override
	public void onDialogResult(int id, int value, String[] values) {

	}

	@Override
	public void onTextInput(String key) {

	}

	@Override
	public void onCommand(int commandId) {

	}

	@Override
	public void onCommandValue(int value) {

	}

	@Override
	public void deallocate() {

	}
}
