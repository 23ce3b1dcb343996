/*
 * Draws a map-placed image whose depth value sets a parallax shift, so the image and its bounds
 * move by a fraction of the camera's distance from the entity. The constructor and onCreated build
 * an axis-aligned box from the scaled image, its rotated corners and a depth-based widening. The
 * getBound methods, isOnScreen and isVisibleIn add the current parallax shift to that box for
 * culling. Drawing needs both decorationVisible (set by setVisible or a "visible" switch message)
 * and a false hidden (recomputed each update from hideConditions).
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.platform.Bitmap;

public class DecorationImage extends Entity{
	/** The image  */
	public Bitmap image;
	/** Width and height of the image in pixels */
	public float width,height;
	/**
	 * World-space edges of the rotated box; unlike boundLeft and the rest, the constructor does
	 * not widen them by depth.
	 */
	public float left,right,top,bottom;
	/**
	 * Equals -z/1000 when |z| exceeds 20, otherwise 0; for example z = 200 gives -0.2.
	 */
	public float parallaxFactor;
	/**
	 * When set, the horizontal or vertical parallax shift is zero; both are forced true for GUI
	 * entities.
	 */
	public final boolean lockX,lockY;

	/**
	 * Distances of the rotated edges from position, taken before widening, so isVisibleIn can
	 * rebuild the box around the current position.
	 */
	public float leftOffset,rightOffset,topOffset,bottomOffset;

	/**
	 * If the image is visible or not
	 */
	public boolean decorationVisible;
	/** Pivot of the image - [pivotX,pivotY] */
	public Point origin;

	/**
	 * Parts of the "hideCondition" attribute split on '|', filled in loadTutorialEntities.
	 */
	public String[] hideConditions;
	public DecorationImage(EntityMapInfo mapInfo) {
		super(mapInfo);

		image = mapInfo.textures[0];
		Entity.drawStatic(image);
		width = image.getWidth();
		height = image.getHeight();
		// Unrotated box centred on the map position; half-sizes use the absolute scale so a
		// negative (mirroring) scale does not swap edges.
		boundLeft = left = mapInfo.position[0] - width/2 * Math.abs(getScaleX());
		boundRight = right = mapInfo.position[0] + width/2 * Math.abs(getScaleX());
		boundTop = top = mapInfo.position[1] - height/2 * Math.abs(getScaleY());
		boundBottom = bottom = mapInfo.position[1] + height/2 * Math.abs(getScaleY());
		if(mapInfo.attributes.containsKey("moveWithPlayer")) {
			// moveWithPlayer overrides the depth and is written back into mapInfo.position[2], so
			// the parallax, widening and later onCreated calls all read the overridden value.
			mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
			position.z = mapInfo.position[2];
		}
		//Set parallax
		if(Math.abs(mapInfo.position[2]) > 20F){
			parallaxFactor = -mapInfo.position[2]/1000;
		}else{
			parallaxFactor = 0;
		}
		//Set parallax lock
		lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true") || isGUI;
		lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true") || isGUI;

		//Find new bounds
		float rotationZ = -Math.abs(positionZ);
		Point boundingTopRight = new Point(boundRight,boundTop);
		Point boundingBottomLeft = new Point(boundLeft,boundBottom);
		Point boundingBottomRight = new Point(boundRight,boundBottom);
		Point boundingTopLeft = new Point(boundLeft,boundTop),res=new Point();
		res.x = Utility.rotatedX(mapInfo.position[0], mapInfo.position[1], boundingTopRight.x, boundingTopRight.y, rotationZ);
		res.y = Utility.rotatedY(mapInfo.position[0], mapInfo.position[1], boundingTopRight.x, boundingTopRight.y, rotationZ);
		boundingTopRight.x=(res.x);
		boundingTopRight.y=(res.y);
		res.x = Utility.rotatedX(mapInfo.position[0], mapInfo.position[1], boundingBottomLeft.x, boundingBottomLeft.y, rotationZ);
		res.y = Utility.rotatedY(mapInfo.position[0], mapInfo.position[1], boundingBottomLeft.x, boundingBottomLeft.y, rotationZ);
		boundingBottomLeft.x=(res.x);
		boundingBottomLeft.y=(res.y);
		res.x = Utility.rotatedX(mapInfo.position[0], mapInfo.position[1], boundingTopLeft.x, boundingTopLeft.y, rotationZ);
		res.y = Utility.rotatedY(mapInfo.position[0], mapInfo.position[1], boundingTopLeft.x, boundingTopLeft.y, rotationZ);
		boundingTopLeft.x=(res.x);
		boundingTopLeft.y=(res.y);
		res.x = Utility.rotatedX(mapInfo.position[0], mapInfo.position[1], boundingBottomRight.x, boundingBottomRight.y, rotationZ);
		res.y = Utility.rotatedY(mapInfo.position[0], mapInfo.position[1], boundingBottomRight.x, boundingBottomRight.y, rotationZ);
		boundingBottomRight.x=(res.x);
		boundingBottomRight.y=(res.y);
		// computeBounds fills min x, max x, min y, max y; y grows downward here. A 100x50 image at
		// (0,0), scale 1, no rotation gives {-50, 50, -25, 25}.
		float[] bounds = {-1,-1,-1,-1};
		computeBounds(bounds, new Point[]{boundingTopRight,boundingBottomLeft,boundingTopLeft,boundingBottomRight});
		boundRight = bounds[1];
		boundLeft = bounds[0];
		boundBottom = bounds[3];
		boundTop = bounds[2];

		left = boundLeft;
		right = boundRight;
		bottom = boundBottom;
		top = boundTop;
		leftOffset = left - position.x;
		rightOffset = right - position.x;
		bottomOffset = bottom - position.y;
		topOffset = top - position.y;
		//Apply scaling
		if(Math.abs(mapInfo.position[2]) <= 1000){
			if(!lockX){
				boundLeft -= Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (width+2.8875F * GameManager.screenHeight)/2;
				boundRight += Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (width+2.8875F * GameManager.screenHeight)/2;
			}
			if(!lockY){
				boundTop -= Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (height + 2.8875F * GameManager.screenWidth)/2;
				boundBottom += Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (height + 2.8875F * GameManager.screenWidth)/2;
			}
		}
		decorationVisible = true;
		// In promo builds stamina images get both decorationVisible false and hidden set, so renderSelf skips
		// them either way.
		if (Game.isPromoBuild && (name.contains("stamina") || name.contains("Stamina"))) {
			decorationVisible = false;
			hidden = true;
		}
		// Pivot at the image centre, passed to drawBitmap so rotation and scale happen about the
		// middle.
		origin = new Point(width/2,height/2);
	}

	/**
	 * Strict comparisons against the stored, widened bounds, with no parallax shift applied.
	 */
	public boolean containsPoint(float x,float y){
		return x > boundLeft && x < boundRight && y > boundTop && y < boundBottom;
	}

	@Override
	public void loadTutorialEntities() {
		super.loadTutorialEntities();
		// Without the attribute, hideConditions keeps its previous value.
		String hide = mapInfo.attributes.get("hideCondition");
		if(hide != null){
		hideConditions = Utility.splitByRegex(hide, "\\|");
		}
	}

	@Override
	public void updateMovement(){
		// hidden becomes true as soon as any condition holds. If all fail it ends false, and with
		// no conditions it keeps its current value.
		if (hideConditions != null){
			for (int i = 0; i < hideConditions.length; i++) {
				// Each condition is checked with a null first argument.
				hidden = GUIData.checkCondition(null,hideConditions[i]);
				if(hidden)
					break;//If any condition is true
			}
		}
	}

	public float getParallaxFactor(){
		return parallaxFactor;
	}
	
	@Override
	public float getBoundLeft(){
		// Shift is (camera centre x - position x) × parallaxFactor; with factor -0.2 and the
		// camera 300 to the right, the edge moves by -60.
		float move = 0;
		if (lockX)
			move = (CameraController.getCenterX() - position.x) * 0;
		else 
			move = (CameraController.getCenterX() - position.x) * parallaxFactor;
		return boundLeft + move;
	}
	@Override
	public void updateLogic() {
		
	}
	
	@Override
	public float getBoundRight(){
		// Same shift as getBoundLeft, so both edges move together and the width stays fixed.
		float move = 0;
		if (lockX)
			move = (CameraController.getCenterX() - position.x) * 0;
		else
			move = (CameraController.getCenterX() - position.x) * parallaxFactor;
		return boundRight + move;
	}

	@Override
	public float getBoundBottom(){
		// Vertical counterpart, using the camera's centre y and lockY.
		float move = 0;
		if(lockY)
			move = (CameraController.getCenterY() - position.y) * 0;
		else
			move = (CameraController.getCenterY() - position.y) * parallaxFactor;
		return boundBottom + move;
	}

	@Override
	public float getBoundTop(){
		float move = 0;
		if(lockY)
			move = (CameraController.getCenterY() - position.y) * 0;
		else
			move = (CameraController.getCenterY() - position.y) * parallaxFactor;
		return boundTop + move;
	}
	
	public boolean isVisible(){
		return decorationVisible;
	}
	
	public boolean isLockX() {
		return lockX;
	}
	
	public boolean isLockY() {
		return lockY;
	}
	
	//Logic is pretty simple...Find the min x and keep changing it's value as we loop through polygon
	//Similarly for min y,max x and max y
	public final void computeBounds(float[] bounds,Point[] polygon){
		// Seeding with the first corner keeps the -1 initial values from ever counting as a bound.
		bounds[0] = polygon[0].x;
		bounds[1] = polygon[0].x;
		bounds[2] = polygon[0].y;
		bounds[3] = polygon[0].y;
		
		for(int i = 0;i < polygon.length;i++){
			if(polygon[i].x < bounds[0])//min x
				bounds[0] = polygon[i].x;
			if(polygon[i].x > bounds[1]) //max x
				bounds[1] = polygon[i].x;
			if(polygon[i].y < bounds[2])//min y
				bounds[2] = polygon[i].y;
			if(polygon[i].y > bounds[3]) //max y
				bounds[3] = polygon[i].y;
		}
	}
	@Override
	public void onCreated(){		
		super.onCreated();
		// Rebuilds the box from the current position with no rotation, and widens both axes
		// whatever lockX and lockY are; the offsets stay as set in the constructor.
		boundLeft = left = position.x - width/2 * Math.abs(getScaleX());
		boundRight = right = position.x + width/2 * Math.abs(getScaleX());
		boundTop = top = position.y - height/2 * Math.abs(getScaleY());
		boundBottom = bottom = position.y + height/2 * Math.abs(getScaleY());
		
		//Apply scaling
		if(Math.abs(mapInfo.position[2]) <= 1000){
			boundLeft -= Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (width+2.8875f* GameManager.screenHeight)/2;
			boundRight += Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (width+2.8875f* GameManager.screenHeight)/2;
			boundTop -= Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (height + 2.8875f* GameManager.screenWidth)/2;
			boundBottom += Math.abs(mapInfo.position[2])/(1000-Math.abs(mapInfo.position[2])) * (height+ 2.8875f* GameManager.screenWidth)/2;
		}
	}
	
	@Override
	public void onChildEvent(int event,Entity Child){

	}

	@Override
	public void onCinematicUpdated(){
	    // Reruns onCreated so the bounds follow a position changed during a cinematic.
	    onCreated();
    }

	@Override
	public boolean isOnScreen(Rect rect) {
		// Returns true when the shifted bounds overlap the rectangle, and
		// isVisibleIn relies on that.
		float xPos1 = (rect.centerX() - position.x) * (lockX ? 0 : parallaxFactor);
		float yPos1 = (rect.centerY() - position.y) * (lockY ? 0F : parallaxFactor);
		return (boundLeft + xPos1 < rect.right
				&& boundRight + xPos1 > rect.left
				&& boundTop + yPos1 < rect.bottom
				&& boundBottom + yPos1 > rect.top);
	}

	public void setVisible(boolean value){
		decorationVisible = value;
	}

	@Override
	public void updatePhysics() {

	}

	@Override
	public boolean isVisibleIn(Rect rect) {
		// For a rect with id 1001 the box is rebuilt from position plus stored offsets and shifted
		// by the camera centre; other rects go through isOnScreen.
		if (rect.id == 1001) {
			float xPos1 = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
			float yPos1 = (CameraController.getCenterY() - position.y) * (lockY ? 0F : parallaxFactor);
			float left = position.x + xPos1 + leftOffset;
			float right = position.x + xPos1 + rightOffset;
			float top = position.y + yPos1 + topOffset;
			float bottom = position.y + yPos1 + bottomOffset;
			return (left < rect.right
					&& right > rect.left
					&& top < rect.bottom
					&& bottom > rect.top);
		} else {
			return isOnScreen(rect);
		}
	}

	@Override
	public void handleIntEvent(int integerValue) {

	}

	@Override
	public void handleAnimationEventData(int frameId, float frameTime, String data) {

	}
	
	@Override
	public void onSwitchMessageString(Switch_v2 o,String name,String value){
		//All boolean values must be sent as "true" and "false" respectively
		if(name.equalsIgnoreCase("visible")){
			decorationVisible = value.equalsIgnoreCase("true");
		}
	}

	public boolean disposed = false;
	@Override
	public void disposeFields() {
		// A call made while disposal is in progress returns at once; the flag is cleared at the
		// end, so a later call disposes again.
		if(disposed)
			return;

		disposed = true;
		hideConditions =null;
		if(image!=null)
			image.dispose();
		image = null;
		if(origin!=null)
			origin.dispose();
		origin=null;
		super.disposeFields();

		disposed = false;
	}
	@Override
	public void renderSelf(PolygonSpriteBatch g,Point cameraPoint){
		// A global switch suppresses drawing of every decoration image.
		if(ViewOptimization.stopDecoImage)
			return;

		if (!decorationVisible || hidden)
			return;

			// Same parallax shift as the bounds, so the drawn image stays inside its culling box.
			float xPos = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
			float yPos = (CameraController.getCenterY() - position.y) * (lockY ? 0F : parallaxFactor);
			int alpha;
			// Debug mode draws with a fixed alpha of 100 out of 255 instead of the tint's alpha.
			if (Debug.debugMode) {
				alpha = 100;
			} else {
				alpha = (int) (colorTint.a * 255);
			}
			// Top-left is position minus half the unscaled image size, moved into camera space and
			// shifted by the parallax offset; rotation and scale are applied about origin.
			Bitmap.drawBitmap(g, image, position.x - width / 2 - cameraPoint.x + xPos, position.y - height / 2 - cameraPoint.y + yPos, -1, -1, -1, -1, (int) (colorTint.r * 255), (int) (colorTint.g * 255), (int) (colorTint.b * 255), alpha, origin.x, origin.y, positionZ, getScaleX(), getScaleY());
			// Bounds are drawn after the image, so they appear on top of it.
			renderBounds(g, cameraPoint);
	}

}
