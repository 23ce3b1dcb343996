package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Static holder that picks a respawn position in priority order: a visible and unblocked
 * SafePoint, then ground under the player, then points scanned from on-screen colliders, then the
 * stored SafePoint, and last the camera centre. All state is static, so initialize() must run
 * before findRespawnInfo() or the lists and screenRect are null.
 */
public class Respawner {

    //TODO : Rewrite code for better flow, replace ArrayList with DictionaryKeyValue and make it readable

    //todo ability to find respawn locations independent of player !?
    //todo store list of disabled enemies that may be moved to spawnPoints[] anytime
    //todo Spawn enemies on ground



    public static SafePoint safePoint; //last SafePoint location
    public static Entity dummyEntity; //only used for to send onChildEvent msgs



    //list of respawn locations [maintain a single list and reuse it] [reset everytime, populate it]
    public static ArrayList<String> dontSpawnColliders = null;
    public static ArrayList<String> processedColliders = null;
    public static ArrayList<GameObject> gameObjects = null;
    public static ArrayList<Point> spawnPoints = null;
    public static Point respawnPoint = null;
    public static SpawnPointInfo spawnPointInfo = null;
    public static Rect screenRect = null;
    public static DictionaryKeyValue<Point, Boolean> pointSafety = null;

    /**
     * Disposes every pooled object and nulls all fields. After this call only initialize() makes
     * the class usable again, because findRespawnInfo() dereferences screenRect and the lists.
     */
    public static void reset(){
        if (dummyEntity != null) {
            dummyEntity.disposeFields();
        }
        dummyEntity = null;
        if (dontSpawnColliders != null) {
            dontSpawnColliders.clear();
        }
        dontSpawnColliders = null;
        if (processedColliders != null) {
            processedColliders.clear();
        }
        processedColliders = null;
        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) {
                    gameObjects.get(i).disposeFields();
                }

            }
            gameObjects.clear();
        }
        gameObjects = null;
        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    spawnPoints.get(i).dispose();
                }

            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        if (safePoint != null) {
            safePoint.disposeFields();
        }
        safePoint = null;
        if (respawnPoint != null) {
            respawnPoint.dispose();
        }
        respawnPoint = null;
        spawnPointInfo = null;
        if (screenRect != null) {
            screenRect.dispose();
        }
        screenRect = null;
        pointSafety = null;
    }

    /**
     * Creates fresh lists and a no-op Entity that exists only as the sender argument for
     * onChildEvent. hasCameraRect is cleared, so a respawn-area rect set before this call is
     * dropped.
     */
    public static void initialize() {
        dummyEntity = new Entity() {
            @Override
            public void handleIntEvent(int eventID) {
            }

            @Override
            public void handleAnimationEventData(int eventID, float frameNumber, String eventName) {
            }

            @Override
            public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
            }

            @Override
            public void updateMovement() {

            }

            @Override
            public void updateLogic() {

            }

            @Override
            public void updatePhysics() {

            }
        };
        dummyEntity.typeId = 959;

        hasCameraRect = false;
        dontSpawnColliders = new ArrayList<>();
        processedColliders = new ArrayList<>();
        gameObjects = new ArrayList<>();
        spawnPoints = new ArrayList<>();
        safePoint = null;
        respawnPoint = null;
        spawnPointInfo = new SpawnPointInfo();
        screenRect = new Rect();
        pointSafety = new DictionaryKeyValue<>();
    }

    public static void reinitialize(){
        initialize();
    }

    public static DictionaryKeyValue getPointSafety(){
        return pointSafety;
    }

    /**
     * A zero-width rect means the camera copy produced nothing. PolygonMap.paintRect is then
     * shared by reference, not copied, and later copyViewRectTo calls write into paintRect itself.
     */
    public static void updateScreenRect(){
        if(screenRect.getWidth()==0){ //if the rect is empty, assign paintRect now.
            screenRect = PolygonMap.paintRect;
        }
    }

    /**
     * On first use a copy of the player's position is stored in savedRespawnPoint. Every call
     * returns a copy, and callers may change it freely.
     */
    public static Point getPlayerRespawnPoint(Player player){
        if(player.savedRespawnPoint == null){
            player.savedRespawnPoint = new Point(player.position);
        }
        return new Point(player.savedRespawnPoint);
    }

    /**
     * Returns the same shared SpawnPointInfo instance on every call, so a caller that keeps it
     * across calls sees it overwritten. spawnType is 3 for a SafePoint or the camera centre, 1 for
     * ground under the player, and 2 for a scanned collider point.
     */
    public static SpawnPointInfo findRespawnInfo(Player player){

        long start = startTimer();

        int spawnType;

        if(!hasCameraRect)
            CameraController.copyViewRectTo(screenRect);
        updateScreenRect(); //to ensure the rect is !null

        // Must run before any search, because the point lists and pointSafety would otherwise
        // carry entries from an earlier call into findNearestIndex and setSpawn.
        clearLists(player); //reset the fuc*king lists

        //PRIORITY 1 - SafePoint nearby
        if(safePoint != null && Utility.isEntityInRect(safePoint, PolygonMap.paintRect) && isValidSpawnPoint(safePoint.position, false)) {
            respawnPoint = safePoint.position;
            spawnType = 3;
            spawnPointInfo.setSpawn(respawnPoint, spawnType);
            // Overrides the isSafe value that setSpawn computed from pointSafety. It is based
            // only on the parent type of the SafePoint and the boss-scene flag.
            spawnPointInfo.isSafe = safePoint.parent.typeId == 9999 || safePoint.parent.typeId == 301 ||
                    safePoint.parent.typeId == 9991 || safePoint.parent.typeId == 9001
                    || safePoint.bossSceneVfx;
            return spawnPointInfo;
        }
        spawnType = 1;
        //TODO: this is checking ground directly below player

        //PRIORITY 2 - Ground right wherever Player's standing
        respawnPoint = findGroundPoint(player);
        // With a fixed respawn-area rect the ground point is found, then discarded, and the
        // collider scan runs anyway.
        if(respawnPoint == null || hasCameraRect){ //camera rect might change between frames; no point in caching spawn points; reset list next frame

            //cache frame processing and collision defaultInfo
            spawnPoints = collectSpawnPoints(player);
        } else{
            logElapsedTime(start);
            spawnPointInfo.setSpawn(respawnPoint, spawnType);
            return spawnPointInfo;
        }


        //PRIORITY 3 - Respawn Points
        if(spawnPoints.size() == 0){
            spawnType = 3;
            log("Will spawn at last known SAFEPOINT");
            if(safePoint == null){
                //PRIORITY 4 - Center of screen
                respawnPoint = new Point(CameraController.getCenterX(), CameraController.getCenterY());
                spawnPointInfo.setSpawn(respawnPoint, spawnType);
            } else{
                respawnPoint = safePoint.position;
                isValidSpawnPoint(respawnPoint, true); //notifies whatever blocks the safe point
                if(safePoint.parent.typeId == 9001){
                    spawnPointInfo.setSpawnWithEntity(respawnPoint, spawnType, safePoint);
                }else{
                    spawnPointInfo.setSpawn(respawnPoint, spawnType);
                }
                // This set of parent type ids differs from the Priority 1 check: 9999 and
                // bossSceneVfx do not count here.
                spawnPointInfo.isSafe = safePoint.parent.typeId == 301
                        || safePoint.parent.typeId == 9991 || safePoint.parent.typeId == 9001;
            }
        } else{
            spawnType = 2;
            //need to know location of player - spawnPoints[] doesnt store it right now
            respawnPoint = spawnPoints.get(findNearestIndex(player, spawnPoints));
            spawnPointInfo.setSpawn(respawnPoint, spawnType);
        }

        log("Respawn pos = " + respawnPoint.toString());

        logElapsedTime(start);

        return spawnPointInfo;
    }

    public static void resetSafePoint(Player player){
        clearLists(player);
        safePoint = null;
    }

    /**
     * While respawnState is 2 or 3 the saved player point is returned without any validity check.
     * Otherwise the point probed is 2 px below the collision bottom, for example y=100 with height
     * 40 gives y=122.
     */
    public static Point findGroundPoint(Player player){

        //TODO: improve checks, use events to find ground

        if(player.respawnState == 3 || player.respawnState == 2){
            return getPlayerRespawnPoint(player);

        } else if(Utility.isEntityInRect(player, PolygonMap.paintRect) ){
            Point groundPoint = new Point(player.position.x, player.position.y + player.collision.getHeight()/2f  + 2); //drop few pixels extra
            CollisionPoly atPlayer = PolygonMap.getInstance().getCollisionPolyAt(groundPoint.x, groundPoint.y);
            if(atPlayer != null && !atPlayer.dontSpawn && !atPlayer.deathCollider && !atPlayer.hurtNoCollision && !atPlayer.shock) {
                if (isValidSpawnPoint(groundPoint, false)) {
                    player.respawnPoints.add(groundPoint);
                    recordPointSafety(atPlayer, groundPoint);
                    return groundPoint;
                }
            } else if(player.isInAir()){
                if (isValidSpawnPoint(groundPoint, false)) {
                    player.respawnPoints.add(groundPoint);
                    recordPointSafety(atPlayer, groundPoint);
                    return groundPoint;
                }
            }
        }
        return null;
    }

    public static ArrayList<Point> collectSpawnPoints(Player player){

        //all these methods rely on player reference - not too optimum

        if(hasCameraRect) { //force reset when cam is tracking
            player.respawnPoints.clear();

        }

        scanCollisionCells(player);

        return player.respawnPoints;
    }



    /**
     * Visits each collider in the on-screen grid cells once per search, tracked by name in
     * processedColliders. Colliders that are dontSpawn or hazardous are skipped, and up to three
     * points on each remaining top edge (minY) are offered.
     */
    public static void scanCollisionCells(Player player){

        int[] cells = PolygonMap.getInstance().grid.getActiveCells();

        DictionaryKeyValue<Integer, CollisionPoly>[] collisionPolysList = new DictionaryKeyValue[cells.length];

        for(int i=0; i<cells.length; i++){
            // A bad cell id leaves a null slot in the array, and the second loop skips it.
            try{ //try-catch because cells[] might return rubbish values
                collisionPolysList[i] = PolygonMap.getInstance().grid.getCell(cells[i]).getCollisionPolys();
            } catch (ArrayIndexOutOfBoundsException aioobe){
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + cells[i]);
            log("Collision Poly in screen  = " + collisionPolysList[i]);
        }


        for(int i=0; i<collisionPolysList.length; i++) {
            if (collisionPolysList[i] == null) {
                continue; //cell was out of bounds
            }

            Object[] keys = collisionPolysList[i].getAllKeys();
            for (int j = 0; j < keys.length; j++) {
                CollisionPoly collisionPoly = collisionPolysList[i].get((Integer) keys[j]);

                // A dontSpawn collider is not added to processedColliders, so a copy of it in
                // another cell takes this branch again. That only re-adds its name.
                if(collisionPoly.dontSpawn){
                    log("Collider is dontSpawn !!" + collisionPoly.name);
                    dontSpawnColliders.add(collisionPoly.name);
                } else if(dontSpawnColliders.contains(collisionPoly.name)){
                    log("Collider will be ignored since its dontSpawn");
                } else if(processedColliders.contains(collisionPoly.name) || collisionPoly.shock || collisionPoly.deathCollider || collisionPoly.hurtNoCollision || collisionPoly.hurtCollider){
                    log("Collider already Processed !!" + collisionPoly.name);
                } else{

                    // Marked before the screen overlap test, so a collider found off-rect in one
                    // cell is not retested from another cell.
                    processedColliders.add(collisionPoly.name);
                    if (collisionPoly.overlapsRect(screenRect)) {

                        log("Processing Collision ==> " + collisionPolysList[i].get((Integer) keys[j]));

                        Point spawnPoint1 = null;
                        Point spawnPoint2 = null;
                        Point spawnPoint3 = null;

                        float spawnX;
                        float farLeftX = 0f;
                        float farRightX = 0f;
                        // The collider spans the whole view. hiddenX is |width - offscreen left -
                        // offscreen right|, which is the on-screen width. For example, width 3000,
                        // view 800, gaps 1000 and 1200 give 800, so the middle is left+400 and the
                        // side points sit 160 px in from each edge.
                        if (collisionPoly.minX < CameraController.getLeft() && collisionPoly.maxX > CameraController.getRightEdge()) { //TODO: Improve placing logic; collider has both left and right edge off screen

                            float gapFarRight = collisionPoly.maxX - CameraController.getRightEdge();
                            float gapFarLeft = CameraController.getLeft() - collisionPoly.minX;
                            float hiddenX = Math.abs(collisionPoly.getWidth() - gapFarLeft - gapFarRight);
                            float middleGroundX = CameraController.getLeft()+ (hiddenX /2f);

                            farLeftX = CameraController.getLeft() + hiddenX /5f;
                            farRightX = CameraController.getRightEdge() - hiddenX /5f;

                            spawnX = middleGroundX;


                        } else if (collisionPoly.minX < CameraController.getRightEdge()  && collisionPoly.minX > CameraController.getLeft()
                                && collisionPoly.maxX > CameraController.getRightEdge()) { // left edge onscreen; right edge offScreen extending beyond right edge
                            spawnX = collisionPoly.minX + ((CameraController.getRightEdge() - collisionPoly.minX) / 2f);
                        } else if (collisionPoly.maxX > CameraController.getLeft() && collisionPoly.maxX < CameraController.getRightEdge() &&
                         collisionPoly.minX < CameraController.getLeft()) { //left edge is offscreen, right edge onscreen;
                            spawnX = collisionPoly.maxX - ((collisionPoly.maxX - CameraController.getLeft()) / 2f);
                        } else{
                            // The collider fits inside the view, or no branch above matched, so
                            // offset[0] is used as the x position.
                            spawnX = collisionPoly.offset[0];
                        }

                        //Left and right point of the collision //avoid as much as possible so one object doesnt block

                        //TODO: these points should be placed evenly
                        if(collisionPoly.minY > CameraController.getTopEdge()+ 200 && collisionPoly.minY < CameraController.getBottom()){
                            spawnPoint1 = new Point(spawnX, collisionPoly.minY);

                            if (isValidSpawnPoint(spawnPoint1, false)) {
                                trySpawnAt(player, collisionPoly, spawnPoint1);
                            }

                            // Both side points exist only in the full-span branch. A computed x of
                            // exactly 0 would also skip them.
                            if(farLeftX != 0 && farRightX != 0){
                                spawnPoint2 = new Point((farLeftX), collisionPoly.minY);
                                spawnPoint3 = new Point((farRightX), collisionPoly.minY);

                                if (isValidSpawnPoint(spawnPoint2, false)) {
                                    trySpawnAt(player,collisionPoly, spawnPoint2);
                                }

                                if (isValidSpawnPoint(spawnPoint3, false)) {
                                    trySpawnAt(player,collisionPoly, spawnPoint3);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static long nanoTime() {
        return System.nanoTime();
    }

    public static void releaseResources(Player player){

        //free up all resources
        clearLists(player);
        if (dummyEntity != null) {
            dummyEntity.deallocate();
        }
        dummyEntity = null;
        safePoint = null;
        respawnPoint = null;
    }

    public static boolean hasCameraRect = false;

    public static void setCameraRect(Rect screenRect){
        hasCameraRect = true;
        Respawner.screenRect = screenRect;
    }

    /**
     * Sub-type ids 2 and 3, or a poly found 10 px below the point, add the point as it is.
     * Otherwise the point is snapped to the collider's y extent first, and added only if it passes
     * validity again.
     */
    public static void trySpawnAt(Player player, CollisionPoly collisionPoly, Point spawnAt){
        final CollisionPoly collisionPolyAt = getPolyAt(spawnAt);
        if(player.subTypeId != 3 && player.subTypeId != 2 && collisionPolyAt == null){
            adjustAndAddSpawn(player, spawnAt, collisionPoly );
        } else{
            player.respawnPoints.add(spawnAt);
            if(collisionPoly != null)
            recordPointSafety(collisionPoly, spawnAt);
        }
    }

    public static long startTimer() {
        long begin = nanoTime();
        log("Start Time = " + begin);
        log("Start Time in millis = " + begin / 1000000);

        return begin;
    }

    /**
     * true means "safe" here: there is no poly under the point, or the poly is part of a moving
     * decoration. setSpawn reads this value into isSafe.
     */
    public static void recordPointSafety(CollisionPoly atPlayer, Point groundPoint) {
        pointSafety.put(groundPoint, atPlayer == null || atPlayer.movingDecoration!=null);
    }

    public static CollisionPoly getPolyAt(Point spawnPoint) {

        final CollisionPoly collisionPolyAt = PolygonMap.getInstance().getCollisionPolyAt(spawnPoint.x, spawnPoint.y + 10);

        if(collisionPolyAt == null){
            return null;
        }
        return collisionPolyAt;
    }

    /**
     * Changes spawnPoint.y in place, so the caller's Point is altered even if the point is then
     * rejected.
     */
    public static void adjustAndAddSpawn(Player player, Point spawnPoint, CollisionPoly collisionPoly){

        //TODO: think about this more
        spawnPoint.y = Utility.nearestValue(collisionPoly.getYExtent(spawnPoint.x), spawnPoint.y);
        if (isValidSpawnPoint(spawnPoint, false)) {
            player.respawnPoints.add(spawnPoint);
            recordPointSafety(collisionPoly, spawnPoint);
        }
    }

    /**
     * Returns 0 for an empty list as well. The caller checks size() first.
     */
    public static int findNearestIndex(Player player, ArrayList<Point> list){
        float minDx = Float.MAX_VALUE;
        int nearestIndex = 0;
        for(int i=0; i<list.size(); i++){
            if(list.get(i) != null) {
                float dx = Utility.pointDistance(player.position, list.get(i));
                if (dx < minDx) {
                    minDx = dx;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Rejects a point that has a GameObject within 160 px, any poly 75 or 25 px above it, or a
     * hazardous poly 10 px below it. When the flag is set, only the blocking poly is messaged; an
     * object found nearby sends nothing.
     */
    public static boolean isValidSpawnPoint(Point point, boolean shouldSendResetMsg){
        //TODO: SpawnPoint nearby - SpawnPoint should add circles covering its location & area
        //GP spawnPoints not to be considered??!

        final GameObject go = PolygonMap.getInstance().findGameObjectNear(point, 160f, null);
        log("Go = " + go);
        if(go != null){
            return false;
        }
        //graffiti, floating platforms, triggers, timed collisions etc
        //checks slightly above the player's spawnPoint
        CollisionPoly topPoly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y - 75f);
        if(topPoly == null){
            topPoly = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y - 25f);
        }
        if(topPoly != null){
            if(shouldSendResetMsg)
                sendBlockMessage(topPoly);
            return false;
        }
        //checks directly under the player's spawnPoint
        final CollisionPoly collisionPolyAt = PolygonMap.getInstance().getCollisionPolyAt(point.x, point.y + 10);
        if(collisionPolyAt != null){
            if(collisionPolyAt.deathCollider || collisionPolyAt.hurtNoCollision || collisionPolyAt.shock || collisionPolyAt.hurtCollider){ //polys with these properties are not valid spawnpoints
                if(shouldSendResetMsg)
                    sendBlockMessage(collisionPolyAt);
                return false;
            }
        }
        return true;
    }



    /**
     * Sends event 10, with dummyEntity as sender, only to a type-4003 parent of a death collider's
     * moving decoration. Any other blocker gets no message.
     */
    public static void sendBlockMessage(CollisionPoly topPoly){
        if(topPoly.deathCollider && topPoly.movingDecoration != null && topPoly.movingDecoration.parent != null && topPoly.movingDecoration.parent.typeId == 4003){
            topPoly.movingDecoration.parent.onChildEvent(10, dummyEntity);
        }
    }

    /**
     * Also clears player.respawnPoints, which collectSpawnPoints returns and which spawnPoints may
     * refer to as the same list.
     */
    public static void clearLists(Player player) {
        if(player != null && player.respawnPoints != null)
            player.respawnPoints.clear();
        if(dontSpawnColliders != null)
            dontSpawnColliders.clear();
        if(processedColliders != null)
            processedColliders.clear();
        if(gameObjects != null)
            gameObjects.clear();
        if(spawnPoints != null)
            spawnPoints.clear();
        if(pointSafety != null)
            pointSafety.clear();
    }

    public static void logElapsedTime(long start) {
        long finish = nanoTime();
        long timeElapsed = finish - start;
        log("End Time = " + timeElapsed);
        log("End Time in millis = " + timeElapsed / 1000000);

        //conversion to double for divisions
        log("Total execution time in millis : "+ ((double)timeElapsed) / 1000000);
    }

    public static void log(String text){
    }


    public static class SpawnPointInfo {

        public Point point = new Point();
        public int spawnType;
        public Entity entity;
        public boolean isSafe;

        public void setSpawn(Point respawnPoint, int spawnType) {
            clear();
            this.point.set(respawnPoint);
            this.spawnType = spawnType;
            // The point is looked up by key in pointSafety, so a copy that is not the stored
            // Point instance may miss it, depending on Point's equals. A nonzero horizontal speed of
            // the active SimpleObject forces isSafe to true.
            isSafe = Respawner.getPointSafety().get(respawnPoint) != null ? (boolean) Respawner.getPointSafety().get(respawnPoint) : false;
            if(SimpleObject.getInstance()!=  null && SimpleObject.getInstance().offset.x != 0){
                isSafe = true;
            }
        }

        /**
         * The entity field is left unchanged by clear() and setSpawn, so a later setSpawn keeps
         * the previous entity.
         */
        public void setSpawnWithEntity(Point respawnPoint, int spawnType, Entity parentEntity) {
            clear();
            setSpawn(respawnPoint, spawnType);
            this.entity = parentEntity;
        }

        public void clear() {
            point.x = 0;
            point.y = 0;
            spawnType = 0;
            isSafe = false;
        }
    }

}
