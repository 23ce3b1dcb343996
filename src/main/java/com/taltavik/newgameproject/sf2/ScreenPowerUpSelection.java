/*
 * Overlay screen for choosing one bullet power-up variant from BulletSpawnerPowerUpVariants. It
 * shows a button per variant namespace over the dimmed gameplay world, highlights the one at
 * selectedIndex and updates that index on press. reset applies the chosen variant's spawners to
 * the player and saves the index. The back button only calls resume, which clears the pending
 * screen without applying anything.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenPowerUpSelection extends Screen {

	public GUIObject[] powerUpButtons;
	public GUIObject backButton;
	/**
	 * selectedIndex starts at the first button; start copies it into savedIndex whenever the
	 * screen opens.
	 */
	public int selectedIndex = 0, savedIndex;

	public ScreenPowerUpSelection(int id, GameView parent) {
		super(id, parent);
		Object[] powerUps = BulletSpawnerPowerUpVariants.getNamespaces();
		powerUpButtons = new GUIObject[powerUps.length];
		backButton = GUIObject.create(0, "Back", (int) (GameManager.screenWidth * .85f), (int) (GameManager.screenHeight * .95f), 150, 50);
		// Five buttons per row, starting at row 1, so button i goes to column i mod 5. Button 4
		// lands at (650, 200) and button 5 at (50, 250).
		int k = 0;
		int row = 0;
		for (int i = 0; i < powerUps.length; i++) {
			if(k%5 ==0){
				row++;
				k=0;
			}
			powerUpButtons[i] = GUIObject.create(0, powerUps[i] + "", k * 150 + 50, row * 50 + 150, 150, 50);
			k++;
		}
		Debug.log("");
	}

	@Override
	public void start() {
		savedIndex = selectedIndex;
	}

	@Override
	public void paintBackground(PolygonSpriteBatch g) {
		ViewGameplay.getInstance().drawWorld(g);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		Bitmap.drawRegion(g, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
		for (int i = 0; i < powerUpButtons.length; i++) {
			if (selectedIndex == i) {
				Bitmap.drawRegion(g, powerUpButtons[i].getPosX() - powerUpButtons[i].width / 2f, powerUpButtons[i].getPosY() - powerUpButtons[i].height / 2f,
						powerUpButtons[i].width, powerUpButtons[i].height, ColorRGBA.green);
			}
			powerUpButtons[i].render(g);
		}
		backButton.render(g);
	}

	@Override
	public void pause() {
	}

	@Override
	public void reset() {
		Player player = ViewGameplay.playerQuery.getPlayer();
		// The button name is the variant namespace. If it has no spawners, the player keeps its
		// current ones, but the index is saved either way.
		ArrayList<BulletSpawner> spawners = BulletSpawnerPowerUpVariants.getSpawners(powerUpButtons[selectedIndex].name + "");
		if (spawners != null) {
			player.setPowerUpSpawners(spawners);
		}
		Storage.save("powerUpIndex", selectedIndex +"");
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
		// The hit button becomes the selection, which is shown at once but not applied until
		// reset.
		for (int i = 0; i < powerUpButtons.length; i++) {
			if (powerUpButtons[i].isHit(x, y))
				selectedIndex = i;

		}


		if (backButton.isHit(x, y)) {
			resume();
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
