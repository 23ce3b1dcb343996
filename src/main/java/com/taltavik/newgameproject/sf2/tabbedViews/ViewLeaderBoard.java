/*
 * Shows a scrollable list of leaderboard panels, one per level in LevelInfo.levelList, each a
 * Spine skeleton placed 180 units below the one before it. The constructor builds the panels and
 * calls loadScores. That call either reuses the static leaderBoardInfos cache or starts a
 * background thread that posts the player's top scores and receives the leaders; the reply is
 * stored in leaderBoardData and parsed into the panels on the main thread. onShow picks the
 * visible range and the tutorial target, and onEnter resets scrolling and jumps to the level just
 * played or to that target. The pointer handlers feed scrollVelocity, which updateScroll clamps
 * and damps, and a short release counts as a tap that can launch a challenge.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ViewLeaderBoard extends GameView implements Runnable {

	/**
	 * -999 means no pointer is held; onPointerPressed only takes a new pointer while it holds this
	 * value, and onPointerReleased puts it back.
	 */
	public int activePointerId = -999;
	public int lastTouchY;
	/**
	 * Sum of the absolute smoothed velocities since the press; a release above 10 counts as a
	 * scroll, not a tap.
	 */
	public int dragDistance;

	public float scrollVelocity = 0;
	public float scrollFriction = 0.1f;

	public SkeletonResources skeletonResources;
	public ArrayList<LeaderBoardPanel> panels;
	/**
	 * Top anchor for the first panel: 18% of screenWidth plus viewOffsetX. updateScroll and
	 * scrollToPanel also use it as the upper scroll limit.
	 */
	public float panelStartY;


	/**
	 * Inclusive range of panels that are drawn, scrolled and touched; -1 means none. Set by
	 * onShow.
	 */
	public int firstVisibleIndex = -1;
	public int lastVisibleIndex = -1;


	public boolean visible;
	public String submitData;

	/**
	 * Raw server reply, kept static so it outlives this view; parseResponse reads it.
	 */
	public static String leaderBoardData = "";
	/**
	 * Ranks per level, indexed by panel index in parseResponse; parseResponse appends to it, and
	 * each constructor replaces it.
	 */
	public static ArrayList<Integer> rankings;

	public static boolean forceReload = false;

	public TabbedViewBase tabbedView;

	/**
	 * Written by the network callback and by processResponse, read by onRender to choose between
	 * loading text, error text and the panels.
	 */
	public boolean loaded, loading, loadFailed;
	/**
	 * First visible panel that is not gold and whose level is reachable; set once in onShow. It is
	 * the tutorial target, and while a target is set it is the only panel that takes touches.
	 */
	public int unlockedIndex = -1;
	public Bitmap background;
	public GameFont whiteFont, yellowFont;
	/**
	 * Static cache keyed by 1-based level number, so a new view can skip the fetch in loadScores.
	 */
	public static  DictionaryKeyValue<Integer, LeaderBoardInfo> leaderBoardInfos;


	/**
	 * The panels must exist before loadScores, because a cache hit is parsed into them at once.
	 * Panel i starts at panelStartY + i * 180, so the third panel sits at panelStartY + 360. A
	 * font load failure is only printed and leaves that font null.
	 */
	public ViewLeaderBoard(TabbedViewBase v) {
		tabbedView = v;
		skeletonResources = new SkeletonResources("Images/GUI/TabbedView/leaderboard/", 0.9f);
		panels = new ArrayList<LeaderBoardPanel>();
		rankings = new ArrayList<Integer>();

		panelStartY = GameManager.screenWidth * 0.18f + GameManager.viewOffsetX;
		for (int i = 0; i < LevelInfo.levelList.size(); i++) {
			panels.add(new LeaderBoardPanel(i, getScaledTime() + (GameManager.screenWidth / 2.0f), panelStartY + i * 180));
		}
		// Created only once, so scores cached by an earlier instance are kept.
		if (leaderBoardInfos == null) {
			leaderBoardInfos = new DictionaryKeyValue<Integer, LeaderBoardInfo>();
		}
		background = new Bitmap("Images/GUI/TabbedView/bg1.png");
		loadScores();
		try{
			whiteFont = new GameFont("Images/GUI/TabbedView/leaderboard/leaderBoard_white/fonts");
			yellowFont = new GameFont("Images/GUI/TabbedView/leaderboard/leaderBoard_yellow/fonts");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onRender(PolygonSpriteBatch g) {
		// Drawn first, centred horizontally with the same getScaledTime() offset that the text and
		// panels use.
		Bitmap.drawBitmapTransform(g, background, getScaledTime() + GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f, GameManager.viewOffsetX,background.getWidth()/2.0f,0, 0, 1, 1);

		if (loading) {
			Game.yellowFont.drawText("Loading", g, (GameManager.screenWidth / 2.0f - Game.primaryFont.measureWidth("Loading") / 2.0f) + getScaledTime(), GameManager.screenWidth / 2 - Game.primaryFont.getLineHeight() / 2);
			return;
		}

		// Also reached when no panel has a leading positive score, because onShow then leaves both
		// indices at -1.
		if (loadFailed || (firstVisibleIndex == -1) && (lastVisibleIndex == -1)) {
			Game.yellowFont.drawText("Could not load scores", g, (GameManager.screenWidth / 2.0f - Game.yellowFont.measureWidth("Could not load scores") / 2.0f) + getScaledTime(), GameManager.screenWidth / 2);
			Game.yellowFont.drawText("Please Try Again later..", g, (GameManager.screenWidth / 2.0f - Game.yellowFont.measureWidth("Please Try Again later..") / 2.0f) + getScaledTime(), GameManager.screenWidth / 2 + Game.yellowFont.lineHeight);
			return;
		}

		if (loaded && (firstVisibleIndex > -1) && (lastVisibleIndex > -1)) {


			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				panels.get(i).render(g);
			}
		}

	}

	@Override
	public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {

	}

	@Override
	public void onRender3D(ModelBatch e) {

	}

	@Override
	public void onShow() {
		// Pending scroll momentum is applied before the range is worked out. The loop stops at the
		// first panel with score 0: scores 5, 3, 0, 7 give lastVisibleIndex 1, and panels after
		// the gap stay hidden.
		updateScroll();
		// Panels are shown up to the last one that holds a score
		for (int i = 0; i < panels.size() && panels.get(i).score > 0; i++) {
			lastVisibleIndex = i;
		}
		if (lastVisibleIndex >= 0) {
			firstVisibleIndex = 0;
		}
		if ((firstVisibleIndex > -1) && (lastVisibleIndex > -1)) {
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				// Positions the skeleton and refreshes its collision shape, so touches and
				// rendering match the current posY.
				panels.get(i).updateLayout();
				// The first reachable level without a gold entry becomes the tutorial target
				if (panels.get(i).panelType != 1 && unlockedIndex == -1) {
					Level level = LevelInfo.getLevelById(i);
					// Only a level whose index does not exceed getMaxLevelIndex() can become the
					// target.
					if (level != null && level.getLevelIndex() <= LevelInfo.getMaxLevelIndex()) {
						unlockedIndex = i;
					}
				}
			}
		}
	}

	@Override
	public void onExit() {
		super.onExit();
		// Clearing visible makes onPointerDragged ignore further drags.
		visible = false;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onEnter() {
		super.onEnter();

		ensureUuid();
		// Each panel first returns to its unscrolled spot, then posY is rebuilt from the current
		// viewOffsetX with the same 180 spacing the constructor uses.
		for (int i = 0; i < panels.size(); i++) {
			panels.get(i).undoScroll();
		}
		panelStartY = GameManager.screenWidth * 0.18f + GameManager.viewOffsetX;
		for (int i = 0; i < LevelInfo.levelList.size(); i++) {
			panels.get(i).posY =panelStartY + i * 180;
		}
		// After a match against a level's leader: if the player's top score beats the shown score,
		// the panel becomes the player's gold entry with its one-shot entry animation, and the
		// intro timer runs for 2 seconds. The list then jumps to that panel.
		if (ScreenLoading.getOpponentIndex() > -1) {
			int index = ScreenLoading.getOpponentIndex();
			int opponentIndex = ScreenLoading.getOpponentIndex();
			if (PlayerDataManager.getTopScore(opponentIndex) > panels.get(opponentIndex).score) {
				panels.get(opponentIndex).setEntry(PlayerDataManager.getPlayerName(), PlayerDataManager.getTopScore(opponentIndex), 1);
				tabbedView.introTimer.setDuration(2.0f);
				tabbedView.introTimer.start();
			}
			scrollToPanel(index);
		} else {
			// Otherwise, when there is a target: the first time, tutorial mode points at its
			// challenge bone; once the tutorial is marked shown, every panel whose score the
			// player has beaten becomes a looping gold panel, without the entry animation.
			if ((firstVisibleIndex > -1) && (lastVisibleIndex > -1) && unlockedIndex > -1) {

				if (!TutorialManager.getInstance().isChallengeTutShown()) {
					Bone bone = panels.get(unlockedIndex).challengeBone;
					TabbedViewBase.enableTutorialMode();
					TutorialManager.getInstance().setTutorialTarget(bone, TutorialManager.tutorialUpId);
					scrollToPanel(unlockedIndex);
				} else {
					for (int i = 0; i < panels.size(); i++) {
						if (PlayerDataManager.getTopScore(i) > panels.get(i).score) {
							panels.get(i).setScoreEntry(PlayerDataManager.getPlayerName(), PlayerDataManager.getTopScore(i), 1);
						}
					}
				}
			}
		}


		Debug.print("");
		visible = true;
	}

	@Override
	public void onPointerDragged(int id, int x, int y) {
		// Drags are ignored while a tutorial target is set and for any pointer other than the one
		// that was pressed.
		if (TutorialManager.getInstance().hasTutorialTarget())
			return;
		if (!visible || activePointerId != id)
			return;
		// Velocity is smoothed toward this move's vertical delta.
		scrollVelocity = Utility.lerp(scrollVelocity, (y - lastTouchY), 0.5f);
		lastTouchY = y;
		// A smoothed velocity above 100 is still kept, but it adds nothing to dragDistance and
		// does not set isOverlay.
		if(scrollVelocity > 100.f)
			return;
		dragDistance += Math.abs(scrollVelocity);
		isOverlay = true;
	}

	/**
	 * Needs lastVisibleIndex > 0, so a single visible panel never scrolls, though the velocity
	 * still decays. Moving down, overshoot past panelStartY is removed: posY 100, start 120 and
	 * velocity 30 reach 130, so the velocity becomes 20 and the panel lands on 120. Moving up, the
	 * last panel's bottom edge is held at getScrollMin() the same way.
	 */
	public final void updateScroll() {
		if ((firstVisibleIndex > -1) && (lastVisibleIndex > 0)) {
			LeaderBoardPanel p1 = panels.get(firstVisibleIndex);
			LeaderBoardPanel pd = panels.get(lastVisibleIndex);

			if (scrollVelocity > 0 && ((p1.getPosY() + scrollVelocity) > getPanelStartY())) {
				scrollVelocity -= Math.abs((p1.getPosY() + scrollVelocity) - getPanelStartY());
			} else if (scrollVelocity < 0 && ((pd.getPosY() + (pd.collision.getHeight() / 2.0f)) + scrollVelocity < getScrollMin())) {
				scrollVelocity += Math.abs(((pd.getPosY() + (pd.collision.getHeight() / 2.0f)) + scrollVelocity) - getScrollMin());
			}
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				panels.get(i).scrollBy(scrollVelocity);
			}
		}
		scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
	}

	/**
	 * The offset's sign moves the panel toward screenWidth / 2. It is clamped at both ends like
	 * updateScroll, so a panel near an end may stop short of the middle. The jump happens in one
	 * step.
	 */
	public final void scrollToPanel(int index) {
		float distance = Utility.magnitudeDifference(panels.get(index).getPosY(), GameManager.screenWidth / 2.0f);
		float offset = (panels.get(index).getPosY() < GameManager.screenWidth / 2.0f ? 1.0f : -1.0f) * distance;
		if ((firstVisibleIndex > -1) && (lastVisibleIndex > 0)) {
			LeaderBoardPanel p1 = panels.get(firstVisibleIndex);
			LeaderBoardPanel pd = panels.get(lastVisibleIndex);

			if (offset > 0 && ((p1.getPosY() + offset) > getPanelStartY())) {
				offset -= Math.abs((p1.getPosY() + offset) - getPanelStartY());
			} else if (offset < 0 && ((pd.getPosY() + (pd.collision.getHeight() / 2.0f)) + offset < getScrollMin())) {
				offset += Math.abs(((pd.getPosY() + (pd.collision.getHeight() / 2.0f)) + offset) - getScrollMin());
			}
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				panels.get(i).scrollBy(offset);
			}
		}
	}

	@Override
	public void onPointerPressed(int id, int x, int y) {
		// Only the first pointer is tracked; others are ignored until it is released.
		if (activePointerId != -999)
			return;
		activePointerId = id;
		lastTouchY = y;
		dragDistance = 0;
	}

	@Override
	public void onKeyPressed(int keyCode, int controllerId) {

	}

	@Override
	public void onTouchMoved(int x, int y) {

	}

	@Override
	public void onPointerReleased(int id, int x, int y) {
		// A drag longer than 10 returns before the code below, so scrollVelocity keeps its
		// momentum. A release by any other pointer still reaches the panels.
		if (activePointerId == id) {
			isOverlay = false;
			activePointerId = -999;
			// A longer drag scrolled the list and is not a tap
			if (dragDistance > 10)
				return;
		}
		if ((firstVisibleIndex > -1) && (lastVisibleIndex > -1)) {
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				panels.get(i).handleTouch(x, y);
			}
		}
		// A tap stops any leftover momentum.
		scrollVelocity = 0;
	}

	@Override
	public void onKeyUp(int keyCode, int param2) {

	}

	@Override
	public void onCommand(int command, int param, String[] info) {

	}

	@Override
	public void onTextMessage(int type, String message) {
	}

	@Override
	public void onReset() {

	}

	@Override
	public void onUpdate() {

	}

	@Override
	public void deallocate() {
		// panels is null afterwards, so the render, scroll and touch methods cannot run after
		// this.
		panels.clear();
		panels = null;
		tabbedView = null;
	}

	public final void ensureUuid() {
		// A stored UUID is reused; otherwise one is generated. postScores sends GameManager.uuid.
		if (Storage.get("UUID", null) != null) {
			GameManager.uuid = Storage.get("UUID", "");
		} else {
			GameManager.generateUuid();
		}
	}

	/**
	 * The flags are set before the thread starts, so onRender shows the loading text at once.
	 */
	public final void startLoading() {
		loadFailed = false;
		loading = true;
		loaded = false;
		startFetch();
	}

	public final void startFetch() {
		loadFailed = false;
		loaded = false;
		loading = true;
		new Thread(this).start();
	}



	/**
	 * Takes a 0-based level index and looks up key i + 1. A missing entry leaves info null, the
	 * dereference throws, and the catch returns null.
	 */
	public static ArrayList<LeaderBoardInfoScore> getScoresForLevel(int i){
		try {
			if (leaderBoardInfos == null)
				return  null;
			LeaderBoardInfo info = leaderBoardInfos.get(i + 1);
			return info.scores;
		}catch (Exception e){

		}
		return null;
	}

	@Override
	public void run() {
		postScores();
	}

	/**
	 * Body order: UUID and name, the result of buildRequestUrl, the version fields, then
	 * submitScore if any score is above zero. Top scores of 1200 on level 0 and 800 on level 2
	 * give submitScore=1|1200;3|800;.
	 */
	public final void postScores() {
		String postData;
		String name = PlayerDataManager.getPlayerName();
		postData = "&UUID=" + GameManager.uuid + "&fname=" + name;
		Debug.print("postData: " + postData);
		String versionData = "&packageName=com.example.skyforce1945two&responseEntriesCount=3&levelEntriesCount=" + LevelInfo.levelList.size();
		String submitData = buildSubmitScores() ;
		String subHeaderData = "";
		if (!submitData.equals("")) {
			subHeaderData = "&submitScore=" + submitData  ;
		}
		String requestData = buildRequestUrl(versionData) + versionData;
		String combinedData = postData + (!subHeaderData.equals("") ? requestData + subHeaderData : requestData);
		PlatformService.postStringToServerAsync(Game.serverUrl("https://scores.example/Leaderboards/skyforcetwo.php"), combinedData, new NetworkResponseListener() {
			@Override
			public void onResponse(String response) {
				Debug.print("response:" + response);
				try {
					// A reply sets the flags and hands off to processResponse, which checks which
					// thread it is on. A null reply or an exception marks the load as failed.
					if (response != null) {
						setLeaderBoardData(response);
						loadFailed = false;
						loaded = true;

						loading = false;
						processResponse();
					}else {
						loadFailed = true;
						loading = false;
						loaded = false;
						return;
					}
				}catch (Exception e) {
					loadFailed = true;
					loading = false;
					loaded = false;
					return;
				}
			}
		});
	}

	public final float getPanelStartY() {
		return this.panelStartY;
	}

	public String buildSubmitScores(){
		int maxIndex = LevelInfo.levelList.size();
		submitData= "";


		for (int i = 0; i < maxIndex; i++) {
			int hscore = PlayerDataManager.getTopScore(i);
			if(hscore > 0){
			String scoreEntry = (i + 1) + "|" + hscore;
				submitData += scoreEntry + ";";

			}
		}

		return  submitData;
	}

	/**
	 * While lastVisibleIndex is below 5, the limit is the last panel's own bottom edge, so the
	 * clamp in updateScroll cancels any upward velocity to exactly 0. Otherwise the limit is 90%
	 * of screenWidth.
	 */
	public final float getScrollMin() {
		if (lastVisibleIndex < 5) {
			return panels.get(lastVisibleIndex).posY + (panels.get(lastVisibleIndex).collision.getHeight() / 2.0f);
		}
		return GameManager.screenWidth * 0.9f;
	}

	public final void loadScores() {
		// On a cache hit the cached data is parsed at once, with no request.
		if (leaderBoardInfos.size() != 0 && !forceReload) {
			loaded = true;
			loading = false;
			loadFailed = false;
			processResponse();
			return;
		}
		leaderBoardInfos.clear();

		startLoading();
	}

	// The response holds the leader entries (four '|'-separated fields each), a '-', then the '|'-separated ranks
	public final void parseResponse() {
		// Each entry holds, in order: name, file name, level number and score. The reply
		// "A|f|1|500|B|g|2|300-4|7" gives level 1 leader A with 500, level 2 leader B with 300,
		// and appends ranks 4 and 7.
		String[] entryParts = leaderBoardData.split("-");
		String leadData = entryParts[0];
		String rankData = entryParts[1];
		String[] leadEntries = leadData.split("\\|");
		// Score lists are emptied, but their LeaderBoardInfo objects stay in the cache.
		if(leaderBoardInfos != null) {
			Object[] keys = leaderBoardInfos.getKeys();
			for (int i = 0; i < keys.length ; i++){
				LeaderBoardInfo info = leaderBoardInfos.get((Integer) keys[i]);
				info.scores.clear();
			}
		}
		for (int i = 0; i < leadEntries.length; i += 4) {
			String playerName = leadEntries[i + 0];
			int levelNum = Integer.parseInt(leadEntries[i + 2]);
			String fileName = leadEntries[i + 1];
			int playerScore = Integer.parseInt(leadEntries[i + 3]);
			LeaderBoardInfo info = leaderBoardInfos.get(levelNum);
			if (info != null) {
				info.addScore(new LeaderBoardInfoScore(fileName, playerName, playerScore));
			} else {
				info = new LeaderBoardInfo(levelNum);
				info.addScore(new LeaderBoardInfoScore(fileName, playerName, playerScore));
				leaderBoardInfos.put(levelNum,info);
			}

		}
		String[] ranks = rankData.split("\\|");
		for (int i = 0; i < ranks.length; i++) {
			rankings.add(Integer.valueOf(ranks[i]));
		}
		Object[] keys = leaderBoardInfos.getKeys();
		for (int g = 0; g < keys.length; g++) {
			int panelIndex  = ((Integer) keys[g]).intValue() - 1;
			LeaderBoardInfo info = leaderBoardInfos.get((Integer) keys[g]);
			LeaderBoardPanel panel = panels.get(panelIndex);
			// Each level's first score is shown. The rank at that panel's index becomes its
			// panelType, so rank 1 gets the golden panel.
			panel.setScoreEntry(info.scores.get(0).playerName, info.scores.get(0).score, rankings.get(panelIndex).intValue());
		}
	}

	public final void processResponse() {
		// Parsing changes panel skeletons. On the main thread it runs at once; otherwise it is
		// queued with postRunnable. A parse exception marks the load as failed.
		if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
			try {
				parseResponse();
			}catch (Exception e) {
				loading = false;
				loaded = false;
				loadFailed = true;
				return;
			}

		} else {
			// Parsing updates the panels, so it runs on the main thread
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						parseResponse();
					}catch (Exception e) {
						loading = false;
						loaded = false;
						loadFailed = true;
						return;
					}
				}
			});
		}

		Debug.print("");
	}

	public final String buildRequestUrl(String versionData) {
		String requestUrl;
		// Off desktop, the query string is built from device parameters. On desktop, fixed app
		// version, game code and device id fields are added to versionData, which is returned.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			requestUrl = com.taltavik.riextensions.utilities.Utility.toQueryString(com.taltavik.riextensions.utilities.Utility.getDeviceParams(true));
		} else {
			versionData += ("&appVersion=" + 150);
			versionData += ("&appName=" + AssetsBundleManager.gameCode);
			versionData += ("&deviceUID=" + "desktopID");
			requestUrl = versionData;
		}
		return requestUrl;
	}

	public static String setLeaderBoardData(String data){
		leaderBoardData = data;
		return data;
	}

	/**
	 * Empty; calling it has no effect.
	 */
	@Deprecated
	public static void ignoreVisibility(boolean force) {
	}

	/**
	 * One level's panel. posY is the current position, and scrollOffset adds up all scrolling so
	 * undoScroll can reverse it.
	 */
	private class LeaderBoardPanel implements AnimationEventListener {

		public float posX, posY;
		public SpineSkeleton skeleton;
		public CollisionSpine collision;
		public int index;
		public String playerName = "No Leader yet";
		public int score = 0;
		public float scrollOffset = 0;
		public int currentAnimation = 0;
		public Bone playerNameBone, youLabelBone,scoreBone,playerScoreBone,levelBone,missionBone, challengeBone;
		/**
		 * 1 picks the golden animations; any other value picks the normal panel.
		 */
		public int panelType;

		public final int normalPanelId = PlatformService.getAnimationId("normalPanel");
		public final int goldenPanelId = PlatformService.getAnimationId("goldenPanel");
		public final int goldenEntryId = PlatformService.getAnimationId("goldenPanel_entry");
		public final int panelId =  PlatformService.getAnimationId("panel");
		public final int challengeClickId =  PlatformService.getAnimationId("challengeClick");

		/**
		 * Starts by looping the plain panel animation. render treats it as neither gold nor
		 * normal, so only the mission label and number are drawn until an entry is set. The bones
		 * found by name are text anchors.
		 */
		public LeaderBoardPanel(int index, float startX, float startY) {
			this.index = index;
			skeleton = new SpineSkeleton(this, skeletonResources);
			collision = new CollisionSpine(skeleton.skeleton);
			currentAnimation = panelId;
			skeleton.setLooping(currentAnimation,true);
			posX = startX;
			posY = startY;
			playerNameBone = skeleton.skeleton.findBone("name1");
			youLabelBone = skeleton.skeleton.findBone("name2");
			scoreBone = skeleton.skeleton.findBone("score1");
			playerScoreBone = skeleton.skeleton.findBone("score2");
			levelBone = skeleton.skeleton.findBone("level");
			missionBone = skeleton.skeleton.findBone("mission");
			challengeBone = skeleton.skeleton.findBone("challenge");
		}

		public float getPosY() {
			return posY;
		}

		/**
		 * The golden entry animation plays once; onAnimationEnd then switches to the looping
		 * golden panel.
		 */
		public void setEntry(String playerName, int score, int panelType) {
			this.playerName=playerName;
			this.score = score;
			this.panelType = panelType;
			if(panelType== 1) {
				currentAnimation = goldenEntryId;
				skeleton.setLooping(currentAnimation,false);
			}
			else{
				currentAnimation = normalPanelId;
				skeleton.setLooping(currentAnimation,true);
			}
		}

		public void setScoreEntry(String playerName, int score, int panelType) {
			this.playerName = playerName;
			this.score = score;
			this.panelType = panelType;
			if (panelType == 1) {
				currentAnimation = goldenPanelId;
			} else {
				currentAnimation = normalPanelId;
			}
			skeleton.setLooping(currentAnimation, true);
		}

		public void undoScroll() {
			posY -= scrollOffset;
			scrollOffset = 0;
		}

		/**
		 * The challenge attachment shows only for levels up to getMaxLevelIndex(). The skeleton
		 * moves only here, not in scrollBy.
		 */
		public void updateLayout() {
			if (LevelInfo.getMaxLevelIndex() >= index) {
				skeleton.skeleton.setAttachment("challenge", "challenge");
			} else {
				skeleton.skeleton.setAttachment("challenge", (String) null);
			}
			skeleton.skeleton.setPosition(getScaledTime() + posX, posY);
			skeleton.update();
			collision.updateFromSprite();
		}

		public void render(PolygonSpriteBatch g) {
			SpineSkeleton.drawSkeleton(g, skeleton.skeleton);

			// Gold panels show the player's own name from PlayerDataManager, not the stored
			// playerName. Normal panels show the leader, plus the player's top score under "You".
			if(currentAnimation == goldenPanelId || currentAnimation == goldenEntryId ) {
				yellowFont.drawTextCentered(g, "" +PlayerDataManager.getPlayerName(), playerNameBone.getWorldX(), playerNameBone.getWorldY(), playerNameBone.getScaleX());
				yellowFont.drawTextCentered(g, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());
			} else if(currentAnimation == normalPanelId ){
				yellowFont.drawTextCentered(g, playerName + "", playerNameBone.getWorldX(), playerNameBone.getWorldY(), playerNameBone.getScaleX());
				yellowFont.drawTextCentered(g, score + "", scoreBone.getWorldX(), scoreBone.getWorldY(), scoreBone.getScaleX());
				whiteFont.drawTextCentered(g, "You", youLabelBone.getWorldX(), youLabelBone.getWorldY(), youLabelBone.getScaleX());
				whiteFont.drawTextCentered(g, PlayerDataManager.getTopScore(index ) + "", playerScoreBone.getWorldX(), playerScoreBone.getWorldY(), playerScoreBone.getScaleX());
			}
			Game.secondaryFont.drawTextCentered(g, "Mission", missionBone.getWorldX(), missionBone.getWorldY(), missionBone.getScaleX());
			Game.secondaryFont.drawTextCentered(g, (index + 1) + "", levelBone.getWorldX(), levelBone.getWorldY(), levelBone.getScaleX());
		}

		/**
		 * posY and scrollOffset change together, so undoScroll can return the panel exactly.
		 */
		public void scrollBy(float deltaY) {
			posY += deltaY;
			scrollOffset += deltaY;
		}

		public void handleTouch(int x, int y) {
			// While a tutorial target is set, only the unlockedIndex panel responds.
			if (TutorialManager.getInstance().hasTutorialTarget() && index != unlockedIndex) {
				return;
			}
			String boneName = collision.getAttachmentNameAt(x, y);
			// A tap on challengeBox for a reachable level plays challengeClick once, unless it is
			// already playing, and clears the tutorial. The level starts when the animation ends.
			if (boneName.equals("challengeBox") && skeleton.animation != challengeClickId && (index <= LevelInfo.getMaxLevelIndex())) {
				skeleton.setAnimation(challengeClickId, 1);
				TabbedViewBase.disableTutorialMode();
				TutorialManager.getInstance().setTutorialTarget(null, TutorialManager.tutorialUpId);
				TutorialManager.getInstance().markChallengeTutShown();
			}
		}

		@Override
		public void onAnimationLoop(int anim, int count) {}

		@Override
		public void onAnimationEnd(int anim) {

			// Selects the level, applies the abilities and records this panel as the opponent;
			// onEnter later reads it back through getOpponentIndex. Then it switches to gameplay
			// and restores the looping animation.
			if (anim == challengeClickId) {
				LevelInfo.selectLevelById(index);
				applyAbilities();
				ScreenLoading.setOpponent(playerName + "", index);
				Game.transitionToView(Constants.GAMEPLAY_VIEW);
				skeleton.setLooping(currentAnimation,true);
			} else if (anim == goldenEntryId) {
				currentAnimation = goldenPanelId;
				skeleton.setLooping(currentAnimation,true);
			}


		}

		/**
		 * For each ability button that holds info, the purchase is reset, the ability is queued
		 * and activated, and its id is stored under the 1-based rank key for that slot.
		 */
		public final void applyAbilities() {
			if (tabbedView != null) {
				for (int i = 0; i < tabbedView.abilityButtons.length; i++) {
					AbilityInfo a = tabbedView.abilityButtons[i].info;
					if (a != null) {
						a.resetPurchase();
						AbilityManager.addPending(a.id);
						AbilityManager.activate(a.id);
						LevelInfo.setRankKey(i + 1, a.id);
					}
				}
			}
		}

		@Override
		public void onAnimationEventData(int anim, float time, String data) {}
	}

}
