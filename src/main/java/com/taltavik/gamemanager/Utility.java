package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.text.NumberFormat;

/**
 * Utility class which will hold all the utility functions required.
 * 
 * Class which will carry utility methods, which can be used throughout the
 * project. Bottom line is utility methods here are static
 */
public class Utility {
	
    /**
     * checks equality of given Strings, ignoring case
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
		// Both strings are upper-cased before comparing, so a null argument throws instead of
		// returning false.
		return str1.toUpperCase().equals(str2.toUpperCase());
	}
    
    /**
     * checks if String1 contains String2, ignoring case
     */
    public static boolean containsIgnoreCase(String str1, String str2) {
		return str1.toUpperCase().contains(str2.toUpperCase());
	}
	
    /**
     * Method to parse String[] containing each key value pairs, where delimiter is used to parse the pair.
     * 
     * @param data-> String[] containing key value pairs in a String
     * @param delimiter -> delimiter to use while parsing the key value pair
     * @return -> DictionaryKeyValue structure with "key" and "value"
     */
	public static DictionaryKeyValue<String, String> toDictionary(String[] data, String delimiter){
		// Entries that do not split into exactly two parts are dropped, so "a=b=c" and "flag" add
		// nothing; keys and values are trimmed.
		DictionaryKeyValue<String, String> map = new DictionaryKeyValue<String, String>();
		for (int i=0;i<data.length;i++){
			String[] keyValuePair = splitByDelimiter(data[i], delimiter);
			if (keyValuePair.length ==2){
				map.put(keyValuePair[0].trim(), keyValuePair[1].trim());
			}
		}
		return map;
	}
	
	/**
	 * method to get Sine value from given degrees
	 * 
	 * @param degrees: Degrees value 
	 * @return Sine of Degrees value given as input
	 */
	public static float sinDegrees (float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}
	
	/**
	 * Method to get Tan inverse of given value, in degrees
	 * 
	 * @param value: float value
	 * @return Tan inverse of given value, in Degrees
	 */
	public static float atanDegrees (float value) {
		return (float) Math.toDegrees(Math.atan(value));
	}
	
	/**
	 * Method to get the value of atan2 of X and Y (float)
	 * 
	 * @param x: Float value of X
	 * @param y: Float Value of Y
	 * @return Angle of the vector (x, y), in Degrees
	 */
	public static float atan2Degrees (float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y, x));
	}
	
	

	/**
	 * Method to get the value of Cos (float)
	 * 
	 * @param degrees: Value in Degrees
	 * @return Value of Cos (Degrees)
	 */
	public static float cosDegrees (float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}
	
	/**
	 * Method to return radians value of given degree 
	 * 
	 * @param degrees -> degree value to be converted to radians 
	 * @return radian value of the degree
	 */
	public static float toRadians(float degrees)
	{
		return (float) (degrees*Math.PI/180);
	}
	
	/**
	 * Method which will return nearest value from given value/float[], in the Array values
	 * 
	 * @param values -> Array of float values
	 * @param value -> desired value
	 * @return Value off the array values which nearest to the given value/float[]
	 */
	public static float nearestValue(float[] values, float value) {
		int nearestIndex = 0;
	    // An empty array throws here; on ties the earliest index wins because only a strictly
	    // smaller difference replaces it.
	    float smallestDiff = Math.abs(value - values[0]);

	    // Iterate through all options to find smallest difference
	    for (int i = 1; i < values.length; i++) {
	        float potentialDiff = Math.abs(value - values[i]);
	        if (potentialDiff < smallestDiff) {
	        	nearestIndex = i;
	            smallestDiff = potentialDiff;
	        }
	    }

	    return values[nearestIndex];
	}
	

	/**
	 * Method which will return nearest index from given value/float[], in the Array values
	 * 
	 * @param values -> Array of float values
	 * @param value -> desired value
	 * @return index of the value off the array values which nearest to the given value/float[]
	 */
	public static int nearestIndex(float[] values, float value) {
		int nearestIndex = 0;
	    float smallestDiff = Math.abs(value - values[0]);

	    // Iterate through all options to find smallest difference
	    for (int i = 1; i < values.length; i++) {
	        float potentialDiff = Math.abs(value - values[i]);
	        if (potentialDiff < smallestDiff) {
	        	nearestIndex = i;
	            smallestDiff = potentialDiff;
	        }
	    }

	    return nearestIndex;
	}
	
	/**
	 * Method which will return nearest even index from given value/float[], in the Array values
	 * 
	 * @param values -> Array of float values
	 * @param value -> desired value
	 * @return even index of the value off the array values which nearest to the given value/float[]
	 */
	public static int nearestEvenIndex(float[] values, float value) {
		int nearestIndex = 0;
	    // Only even indices are compared (0, 2, 4, ...), for arrays that hold pairs such as x,y;
	    // odd entries are never candidates.
	    float smallestDiff = Math.abs(value - values[0]);

	    // Iterate through all options to find smallest difference
	    for (int i = 2; i < values.length; i +=2) {
	        float potentialDiff = Math.abs(value - values[i]);
	        if (potentialDiff < smallestDiff) {
	        	nearestIndex = i;
	            smallestDiff = potentialDiff;
	        }
	    }

	    return nearestIndex;
	}
	
	/**
	 * Method which will round the given float value to the given number of places 
	 * 
	 * @param value -> value to be rounded off
	 * @param places -> decimal places to round the value to
	 * @return rounded off value
	 */
	public static float roundToPlaces(float value, int places) {
	    // The scale starts at 10 and the loop only raises it for places above 1, so places 0 and 1
	    // both give one decimal place.
	    int tenToPower = 10;
	    for(int i = 1; i<places; i++){
	    	tenToPower *= 10;    
	    }
		// For 1.236 with places 2 this gives 123.6; the fraction 0.6 rounds up to 124, and the
		// result is 1.24.
		float tmp = value * tenToPower;
	    // For negative input the fraction is negative, so it never reaches 0.5 and the cast
	    // truncates toward zero: -1.236 gives -1.23.
	    float tmpSub = (tmp-(int) tmp);
	    tmp = (tmpSub >= 0.5F) ?  tmp  + 1: tmp ;
	    value = ((int) tmp) / (float)tenToPower;
	    return value;
	}

	
	/**
	 * Method which take an array of Strings, and return a float array
	 * 
	 * @param s: Input String[] - which will have only Floats
	 * @return Float[] which holds the float values of the Strings in the given input
	 */
    public static float[] parseFloatArray(String[] s) {
    	float[] sets = new float[s.length];
    	for (int i=0;i < sets.length;i++) {
    		sets[i] = Float.parseFloat(s[i]);
    	}
        return sets;
    }
    
	public static String[] splitIntoList(String text, String delimiter, ArrayList<String> container){
		String tmp;
		// Every piece before a delimiter is added, and the remainder is always added last, so
		// "a,b," gives "a", "b" and "".
		while((tmp = text).indexOf(delimiter) != -1){
			container.add(text.substring(0, text.indexOf(delimiter)));

			text = text.substring(text.indexOf(delimiter) + delimiter.length(), tmp.length());
		}
		container.add(text);
		// The result holds everything in the container, including entries it had before this call.
		String[] split=new String[container.size()];
		for(int i=0; i<split.length; i++){
			split[i]=container.get(i);
		}
		return split;
	}

	
	public static String[] splitByDelimiter(String text, String delimiter){
		// A null text is treated as empty and yields one empty element.
		if(text == null){
			text = "";
		}
		return splitIntoList(text, delimiter, new ArrayList<String>());
	}
	
	public static String[] splitByRegex(String text, String regex){
		return text.split(regex);
	}
	
	public static Entity[] extendEntityArray(Entity[] array, int by){
		// New slots after the copied part are left null, or 0 for int arrays.
		Entity[] extendedList = new Entity[array.length+by];
		System.arraycopy(array, 0, extendedList, 0, array.length);
		return extendedList;
	}
	
	public static Object[] extendObjectArray(Object[] array, int by){
		Object[] extendedList = new Object[array.length+by];
		System.arraycopy(array, 0, extendedList, 0, array.length);
		return extendedList;
	}
	
	public static SpriteFrame[][] extendFrameMatrix(SpriteFrame[][] array, int by){
		SpriteFrame[][] extendedList = new SpriteFrame[array.length+by][];
		System.arraycopy(array, 0, extendedList, 0, array.length);
		return extendedList;
	}
	
	
	public static float worldToScreenX(float x){
		// The world point is taken relative to the camera centre, scaled by zoom, then placed
		// relative to the screen centre.
		float result = (x-(CameraController.getLeft() + (CameraController.getWidth()/2f)))*GameManager.camera.getZoom();
		return (GameManager.screenWidth /2)+result;
	}
	
	public static float screenToWorldX(float x){
		float zoom = 1/GameManager.camera.getZoom();
		// This is the inverse of worldToScreenX: a zero-angle scale by 1/zoom around the screen
		// centre, then the map offset is added.
		return scaledRotatedX(GameManager.screenWidth /2, GameManager.screenHeight /2, x, (float)0, (float)0, zoom, zoom)+PolygonMap.getInstance().cameraPosition.x;
	}
	
	public static float rotatedX(float cx, float cy, float x, float y, float angle){
		return cx+(x-cx)*cosDegrees(angle)+(y-cy)*sinDegrees(angle);
	}
	
	public static float rotatedY(float cx, float cy, float x, float y, float angle){
		return cy-(x-cx)*sinDegrees(angle)+(y-cy)*cosDegrees(angle);
	}
	
	public static float scaledRotatedX(float cx, float cy, float x, float y, float angle, float scaleX, float scaleY){
		return cx+(x-cx)*scaleX*cosDegrees(angle)+(y-cy)*scaleY*sinDegrees(angle);
	}
	
	public static float scaledRotatedY(float cx, float cy, float x, float y, float angle, float scaleX, float scaleY){
		return cy-(x-cx)*scaleX*sinDegrees(angle)+(y-cy)*scaleY*cosDegrees(angle);
	}
	
	public static float worldToScreenY(float y){
		float result = (y-(CameraController.getTop() + (CameraController.getHeight()/2f)))*GameManager.camera.getZoom();
		return (GameManager.screenHeight /2)+result;
	}
	
	public static float screenToWorldY(float y){
		float zoom = 1/GameManager.camera.getZoom();
		return scaledRotatedY(GameManager.screenWidth /2, GameManager.screenHeight /2, (float)0, y, (float)0, zoom, zoom)+PolygonMap.getInstance().cameraPosition.y;
	}
	
	public static String stripTrailingPointZero(String number){
		// The float format always has a decimal part, so 5 becomes "5.0" and the ".0" is removed
		// to give "5".
		number = formatCompactFloat(number);
		if (number.contains(".0")){
			return number.replaceAll("\\.0(?!\\d)", "");
		}
		return number;
	}
	
	
	public static String formatWithGrouping(int number){
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setGroupingUsed(true);
		return formatter.format(number);
	}
	
	public static String formatCompactInt(int number){
		// Values below 10000 are shown in full; above that the division truncates, so 12345 shows
		// as "12K" and 2500000 as "2M".
		if(number < 10000){
			return ""+number;
		}
		else if(number < 1000000){
			return ""+(number/1000)+"K";
		}
		else if(number < 1000000000){
			return ""+(number/1000000)+"M";
		}
		else return ""+(number/1000000000)+"B";
	}
	
	public static String formatCompactFloat(String number){
		float numf = Float.parseFloat(number);
		// Unlike the int version this keeps the fraction, so "12345" becomes "12.345K".
		if(numf < 10000){
			return ""+numf;
		}
		else if(numf < 1000000){
			return ""+(numf/1000)+"K";
		}
		else if(numf < 1000000000){
			return ""+(numf/1000000)+"M";
		}
		else return ""+(numf/1000000000)+"B";
	}
	
	/**
	 * Converts backslashes to slashes and makes sure the path starts and ends with a slash
	 */
	public static String normalizePath(String path){
		// "a\\b" becomes "/a/b/", and an empty path becomes "/".
		String normalized = path.replace("\\", "/");
		if(!normalized.endsWith("/")){
			normalized = normalized + "/";
		}
		return !normalized.startsWith("/") ? "/" + normalized : normalized;
	}
	
	/**
	 * The bounds come first and the value last.
	 */
	public static float clamp(float lowerBound, float upperBound, float value){
		if(value < lowerBound) return lowerBound;
		if(value > upperBound) return upperBound;
		return value;
	}
	
	public static float angularDistance(float a, float b){
		// The gap is folded to 0..180: angles 350 and 10 give 340, which becomes 20.
		float dif = Math.abs(b-a);
		dif = dif%360;
		if(dif > 180){
			return 360-dif;
		}
		else return dif;
	}
	
	public static Point cameraViewCenter(){
		int x = (int) average(CameraController.getLeft(), CameraController.getRight());
		int y = (int) average(CameraController.getTop(), CameraController.getBottom());
		return new Point(x,y);
	}
	
	public static float lerp(float from, float to, float by){
		return from+ (to-from)*by;
	}
	
	/**
	 * Lerps the value towards zero and snaps it to zero once it gets small enough
	 */
	public static float applyDeadZone(float value, float by){
		float result = lerp(value, 0, by);
		// The result snaps to zero once it is under 0.3 in size, so repeated calls end instead of
		// shrinking forever; 1.0 by 0.5 gives 0.5, 0.25, then 0.
		return Math.abs(result) < 0.3f ? 0 : result;
	}
	
	public static float lerpAngle(float from, float to, float by){
		// Interpolates along the shorter arc and wraps into 0..360: from 350 to 10 by 0.5 gives a
		// signed gap of 20, a step of 10, and a result of 0.
		return (from + ((to - from + 360 + 180) % 360 - 180)*by + 360) % 360;
	}
	
	public static float angleDifference(float a, float b){
		// Signed shortest difference in -180..180 for angles within 0..360: a 350, b 10 gives
		// (−340 + 540) % 360 − 180 = 20.
		return (((( (b - a) % 360) + 540) % 360) - 180);
	}
	
	public static float normalizeAngle(float angle){
		// Angles of 360 or more drop whole turns; negative angles gain enough turns to become
		// non-negative.
		if(angle >= 360) angle -= (int)(angle/360f) * 360;
		if(angle < 0){
			// For -30 one turn is added to give 330; for -360 two turns give 360, which the next
			// line maps to 0.
			angle += (int)(-angle/360f + 1) * 360;
			if(angle==360) angle = 0;
		}
		return angle;
	}
	
	public static float addAngles(float a, float b){
        // Adding 360 first keeps the result non-negative only while a + b is above -360.
        return (a + b + 360) % 360;
	}
	
	public static float average(float a, float b){
		return (a+b)/2f;
	}
	
	public static double angleBetweenCoords(float p1x, float p1y, float p2x, float p2y){
		// The angle is negated, so its sign is the reverse of the atan2 angle of p1 to p2.
		return -atan2Degrees(p2x-p1x, p2y-p1y);
	}
	
	public static double angleBetween(Point p1, Point p2){
		return -atan2Degrees(p2.x-p1.x, p2.y-p1.y);
	}
	
	public static Point normalizedDirection(Point p1, Point p2){
		Point direction = new Point();
		direction.x = p2.x-p1.x;
		direction.y = p2.y-p1.y;
		// Coincident points give length 0, and the division then leaves NaN components.
		float length = (float) Math.sqrt(direction.x*direction.x + direction.y*direction.y);
		direction.x /= length;
		direction.y /= length;
		return direction;
	}
	
	public static Point normalizedDirectionCoords(float x1, float y1, float x2, float y2){
		Point direction = new Point();
		direction.x = x2-x1;
		direction.y = y2-y1;
		float length = (float) Math.sqrt(direction.x*direction.x + direction.y*direction.y);
		direction.x /= length;
		direction.y /= length;
		return direction;
	}
	
	public static float squaredDistance(float x1, float y1, float x2, float y2){
		return (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
	}
	
	public static float minOfArray(float[] arr) {
        float min = arr[0]; 
        for(int i = 1; i < arr.length;i++){
            min = Math.min(min,arr[i]);
        }
        return min;
    }
	
	public static float minOf(float ... array){
		// An empty argument list returns Float.MAX_VALUE here, and -Float.MAX_VALUE from maxOf.
		float min = Float.MAX_VALUE;
		for(float f : array){
			if(f <= min) min = f;
		}
		return min;
	}
	
	public static float maxOf(float ... array){
		float max = -Float.MAX_VALUE;
		for(float f : array){
			if(f >= max) max = f;
		}
		return max;
	}
	
	public static float magnitudeDifference(float a, float b){
		// Same sign gives the difference of magnitudes; opposite signs or a zero give the sum, so
		// 5 and -3 give 8.
		if(a > 0 && b > 0 || a < 0 && b < 0){
			if(Math.abs(a) > Math.abs(b)) return Math.abs(a) - Math.abs(b);
			return Math.abs(b) - Math.abs(a);
		}
		else {
			return Math.abs(a) + Math.abs(b);
		}
	}
	
	public static float distance(float x1, float y1, float x2, float y2){
		float dx = x1-x2;
		float dy = y1-y2;
		return (float) Math.sqrt(dx*dx + dy*dy);
	}
	
	public static float smootherStep(float edge0, float edge1, float x) {
		// x is mapped to 0..1 across the edges before the 6x^5 - 15x^4 + 10x^3 curve, so values
		// outside the edges give exactly 0 or 1.
		x = clamp(0, 1, (x - edge0) / (edge1 - edge0));
		return x*x*x*(x*(x*6 - 15) + 10);
	}
	
	public static int[] toIntArray(String[] s) {
		int[] sets = new int[s.length];
		for (int i=0;i < sets.length;i++) {
			sets[i] = Integer.parseInt(s[i]);
		}
		return sets;
	}
	
	public static int[] extendIntArray(int[] array, int by){
		int[] extendedList = new int[array.length+by];
		System.arraycopy(array, 0, extendedList, 0, array.length);
		return extendedList;
	}
	
	public static int[][] extendIntMatrix(int[][] array, int by){
		int[][] extendedList = new int[array.length+by][];
		System.arraycopy(array, 0, extendedList, 0, array.length);
		return extendedList;
	}

	public static float[][] parseFloatMatrix(String[] s) {
		float[][] sets = new float[s.length][];
		for (int i=0 ; i < sets.length ; i++) {
			sets[i] = parseFloatList(s[i]);
		}
		return sets;
	}
	
	public static int pairIndex(int i, int j){
		// The larger index becomes n, so the pair is order-independent: (2,5) and (5,2) both give
		// triangularIndex(5,2).
		int n = i > j ? i: j;
		int k = n==i? j:i;
		return triangularIndex(n,k);
	}
	
	public static DictionaryKeyValue<Object, Object> buildIndexedMesh(float[][] _vtxs, float[][] _edgs){
		int[] _indis = new int[_vtxs.length];
		float[][] vtxs = new float[_vtxs.length][2];
		float[][] edgsCopy = new float[_edgs.length][2];
		// This copies row references only, so marking used rows with -99 below also writes into
		// the caller's edge rows.
		System.arraycopy(_edgs, 0, edgsCopy, 0, _edgs.length);
		int[] endpoints = findEndpoints(edgsCopy);
		int currentVtx = endpoints[1];
		// The walk starts at whichever endpoint has the smaller x.
		if(_vtxs[endpoints[0]][0] < _vtxs[endpoints[1]][0]) currentVtx = endpoints[0];
		for(int vtxC = 0; vtxC < _vtxs.length; vtxC++){
			// Each entry shares the caller's vertex array, and the matching original index is
			// recorded alongside it.
			vtxs[vtxC] = _vtxs[currentVtx];
			_indis[vtxC] = currentVtx;
			
			// get next row
			float[] row = findRowWithValue(edgsCopy, currentVtx);
			if(row == null) break; // Last node - stop
			currentVtx = (int) (row[0] == currentVtx ? row[1] : row[0]);
			// The used edge is marked so findRowWithValue skips it and the walk keeps moving
			// forward.
			row[0] = -99f;
		}
		DictionaryKeyValue<Object, Object> vtxsAndIndis = new DictionaryKeyValue<Object, Object>();
		vtxsAndIndis.put("verts", vtxs);
		vtxsAndIndis.put("indices", _indis);
		return vtxsAndIndis;
	}
	
	/** 
	 * method used to build chain of verts corresponding to given list of vertices and edges
	 * @param _vtxs - float[][] 
	 * @param _edgs - float[][] 
	 * @return chain of vertices
	 */
	public static float[][] combineVerticesWithEdges(float[][] _vtxs, float[][] _edgs){
		float[][] vtxs = new float[_vtxs.length][2];
		float[][] edgsCopy = new float[_edgs.length][2];
		// Row references are shared, so the -99 marks below change the caller's edge data.
		System.arraycopy(_edgs, 0, edgsCopy, 0, _edgs.length);
		int[] endpoints = findEndpoints(edgsCopy);
		int currentVtx = endpoints[1];
		if(_vtxs[endpoints[0]][0] < _vtxs[endpoints[1]][0]) currentVtx = endpoints[0];
		for(int vtxC = 0; vtxC < _vtxs.length; vtxC++){
			vtxs[vtxC] = _vtxs[currentVtx];
			
			// get next row
			float[] row = findRowWithValue(edgsCopy, currentVtx);
			if(row == null) break; // Last node - stop
			currentVtx = (int) (row[0] == currentVtx ? row[1] : row[0]);
			row[0] = -99f;
		}

		return vtxs;
	}
	
	public static int[] findEndpoints(float[][] edgs){

		int[] endpoints = new int[2];
		int endpointsCount = 0;
		int index = 0;
		while (true) {
			// Vertex indices 0 through edgs.length are tested; one with exactly one incident edge
			// is an endpoint.
			if(index > edgs.length) break;
			int count = 0;
			for (int j=0; j<edgs.length; j++){
				if(edgs[j][0] == index || edgs[j][1] == index) {
					count++;
					if(count > 1) break;
				}
			}
			// If fewer than two endpoints are found, the unfilled slots stay 0.
			if(count == 1){
				endpoints[endpointsCount] = index;
				endpointsCount += 1;
				if(endpointsCount == 2) break;
			}
			index++;
		}
		return endpoints;
	}
	
	public static float[] findRowWithValue(float[][] edgesValues, int value){
		for (int i=0;i<edgesValues.length;i++){
			// Rows whose first value is -99 have already been walked and are ignored.
			if ((edgesValues[i][0] == value||edgesValues[i][1] == value)&&edgesValues[i][0]!=-99){
				return edgesValues[i];
			}
		}
		return null;
	}
	
	public static int windingOrder(float[][] polygon)
	{
		int windingOrder = 0;
		int count = polygon.length;
		if (count < 3) return 0;
		for(int i=0;i<count;i++) {
			int nextIndex = (i + 1) % count;
			int nextNextIndex = (i + 2) % count;
			// Z of the cross product of two consecutive edges; its sign tells the turn direction
			// at each vertex.
			double crossProductZ = (polygon[nextIndex][0] - polygon[i][0]) * (polygon[nextNextIndex][1] - polygon[nextIndex][1]);
			crossProductZ -= (polygon[nextIndex][1] - polygon[i][1]) * (polygon[nextNextIndex][0] - polygon[nextIndex][0]);
			if (crossProductZ < 0) windingOrder--;
			else if (crossProductZ > 0) windingOrder++;
		}
		// A positive turn total maps to -1 and a negative one to 1; an even split or fewer than
		// three points gives 0.
		return windingOrder > 0 ? -1 : (windingOrder < 0 ? 1 : 0);
	}
	
	public static int triangularIndex(int n, int k){
		// pairIndex(2,5) arrives here as n 5, k 2: n becomes 7, and 7 * 8 / 2 + 2 gives 30.
		n += k;
		return n * (n + 1) / 2 + k;
	}
	
	public static Point midpoint(Point[] pair){
		return new Point(average(pair[0].x, pair[1].x),
				average(pair[0].y, pair[1].y));
	}

	public static float[] parseFloatList(String s){

		s= s.replace("(","");
	    s= s.replace(")", "");
	    s= s.replace("[","");
	    s= s.replace("]", "");
	    String[] sets=Utility.splitByDelimiter(s,",");

		float[] number = new float[sets.length];
		for (int i = 0; i < number.length; i++) {
			// Blank entries are left as 0, so "(1, 2,,3)" gives 1, 2, 0, 3.
			if(!sets[i].trim().equalsIgnoreCase("")) {
				number[i] = Float.parseFloat(sets[i].trim());
			}
		}
		return number;
	}

	public static Point segmentIntersectionPoint(Point p1, Point p2, Point p3, Point p4){
		return segmentIntersection(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
	}
	
	public static float squaredPointDistance(Point p1, Point p2){
		return squaredDistance(p1.x, p1.y, p2.x, p2.y);
	}
	
	public static float pointDistance(Point p1, Point p2){
		return distance(p1.x, p1.y, p2.x, p2.y);
	}
	
	public static int nearestPointIndex(float[][] points, Point position){
		int minI = 0;
		// Only a strictly nearer point replaces the current one, so ties keep the earlier index.
		for(int i=0; i<points.length; i++){
			if(squaredPointDistance(position, new Point(points[i][0], points[i][1])) <
					squaredPointDistance(position, new Point(points[minI][0], points[minI][1])))
				minI = i;
		}
		return minI;
	}
	
	public static boolean isEntityCoveringPoint(Entity e, float x, float y) {
		return e.boundLeft < x && e.boundRight > x && e.boundTop < y && e.boundBottom > y;
	}

	public static boolean isEntityInRect(Entity e, Rect rect) {
		// Overlap uses strict comparisons, so touching edges do not count; alwaysInView makes the
		// result true regardless of bounds.
		return e.boundLeft < rect.right && e.boundRight > rect.left
				&& e.boundTop < rect.bottom && e.boundBottom > rect.top
				|| e.alwaysInView;
	}
	
	public static boolean isPointInPolygon(float x, float y, Point[] vertices, float offX, float offY){
		int count = 0;
		int vertexCount = vertices.length;
		int j = vertexCount-1;
		for(int i=0; i<vertexCount; i++){
			float ix = vertices[i].x + offX;
			float iy = vertices[i].y + offY;
			float jx = vertices[j].x + offX;
			float jy = vertices[j].y + offY;
			// The half-open test (lower <= y < upper) keeps a vertex from being counted by both
			// edges that meet at it.
			if(((iy <= y && y<jy) || (jy <= y && y<iy)) &&
				(x < (jx-ix) * (y - iy) / (jy - iy) + ix)) {
				// The count toggles between 0 and -1, giving even-odd parity; an odd number of
				// crossings means inside.
				count = ~count;
			}
			j = i;
		}
		return count != 0;
	}
	
	public static float combineX(float cx, float cy, float ax, float ay, float bx, float by){
		return cx + (ax-cx)*by + (ay-cy)*bx;
	}
	
	public static float combineY(float cx, float cy, float ax, float ay, float bx, float by){
		return cy - (ax-cx)*bx + (ay-cy)*by;
	}
	
	public static float blendX(float cx, float cy, float ax, float ay, float bx, float by, float sax, float say){
		return cx + (ax-cx)*sax*by + (ay-cy)*say*bx;
	}
	
	public static float blendXWeighted(float cx, float cy, float ax, float ay, float bx, float by, float sax, float say){
		return cx + (ax-cx)*sax*by + (ay-cy)*say*bx;
	}
	
	public static float blendY(float cx, float cy, float ax, float ay, float bx, float by, float say, float sby){
		return cy - (ax-cx)*say*bx + (ay-cy)*sby*by;
	}
	
	public static float blendYWeighted(float cx, float cy, float ax, float ay, float bx, float by, float say, float sby){
		return cy - (ax-cx)*say*bx + (ay-cy)*sby*by;
	}
	
	public static float add(float a, float b){
		return a+b;
	}

	public static int sign(float input){
		if(input < 0){
			return -1;
		}
		else if(input > 0){
			return 1;
		}
		else{
			return 0;
		}
	}
	
	public static int signNonZero(float input){
		if(input < 0){
			return -1;
		}
		return 1;
	}

	public static boolean segmentsIntersect(Point p1, Point p2, Point q1, Point q2)
	{
		// Find the four orientations needed for general and
		// special cases
		int o[] = {
				orientation(p1, p2, q1),
				orientation(p1, p2, q2),
				orientation(q1, q2, p1),
				orientation(q1, q2, p2)
		};

		// General case
		if (o[0] != o[1] && o[2] != o[3])
			return true;

		// Special Cases
		// p1, p2 and q1 are colinear and q1 lies on segment p1p2
		if (o[0]==0 && onSegment(p1, p2, q1)) return true;

		// p1, p2 and q2 are colinear and q2 lies on segment p1p2
		if (o[1]==0 && onSegment(p1, p2, q2)) return true;

		// q1, q2 and p1 are colinear and p1 lies on segment q1q2
		if (o[2]==0 && onSegment(q1, q2, p1)) return true;

		// q1, q2 and p2 are colinear and p2 lies on segment q1q2
		if (o[3]==0 && onSegment(q1, q2, p2)) return true;

		return false; // Doesn't fall in any of the above cases
	}

	public static int orientation(Point p1, Point p2, Point p3){
		float val = (p2.y - p1.y) * (p3.x - p2.x) -
				(p2.x - p1.x) * (p3.y - p2.y);

		if (val == 0) return 0; // colinear

		// 1 and 2 only tell the two turn directions apart; 0 means the three points lie on one
		// line.
		return (val > 0)? 1: 2; // clock or counterclock wise
	}

	public static boolean onSegment(Point p1, Point p2, Point p){
		return p.x <= Math.max(p1.x, p2.x) && p.x >= Math.min(p1.x, p2.x) &&
				p.y <= Math.max(p1.y, p2.y) && p.y >= Math.min(p1.y, p2.y);
	}

	public static Point segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4){
		// parallel lines have no intersection
		double denominator = (y4-y3)*(x2-x1) - (x4-x3)*(y2-y1);
		// A zero denominator means the lines are parallel or coincident, and null is returned.
		if(denominator == 0)
			return null;

		double s = ((x4-x3)*(y1-y3) - (y4-y3)*(x1-x3)) / denominator;
		double t = ((y1-y3)*(x2-x1) - (x1-x3)*(y2-y1)) / denominator;

		// s and t are positions along each segment; both must lie in 0..1, ends included, for the
		// segments to meet.
		if (s<0 || s>1 || t<0 || t>1)
			return null;
		// else lines cross
		return new Point((float)(x1+(x2-x1)*s),(float)(y1+s*(y2-y1)));
	}

	/**
	 *
	 * @param entity - polygon to check
	 * @param npoints - # of sample lines to check between the polygon bounds, on each axis
	 * @return - false if any sample line crosses more than 4 edges, else true
	 */
	public static boolean isSimplePolygon(CollisionPoly entity, int npoints){
		float xdiff = (entity.maxX - entity.minX);
		float ydiff = (entity.maxY - entity.minY);
		float xpoints = xdiff/npoints;
		float ypoints = ydiff/npoints;

		// npoints + 1 sample lines run on each axis, both bounds included.
		for(int i=0; i<=npoints; i++){
			if(countCrossingsX(entity, entity.minX+xpoints*i)>4) return false;
			if(countCrossingsY(entity, entity.minY+ypoints*i)>4) return false;
		}
		return true;
	}

	public static int countCrossingsX(CollisionPoly entity, float x){
		int count = 0;
		for(int i=0; i<entity.vertices.length; i++){
			Point p1 = entity.vertices[i];
			Point p2 = entity.vertices[(i+1)%entity.vertices.length];
			// Only strict crossings count, so a vertex lying exactly on the sample line is not
			// counted.
			if(p1.x+entity.offset[0] < x && p2.x+entity.offset[0] > x ||
					p1.x+entity.offset[0] > x && p2.x+entity.offset[0] < x ){
				count++;
			}
		}
		return count;
	}

	public static int countCrossingsY(CollisionPoly entity, float y){
		int count = 0;
		for(int i=0; i<entity.vertices.length; i++){
			Point p1 = entity.vertices[i];
			Point p2 = entity.vertices[(i+1)%entity.vertices.length];
			if(p1.y+entity.offset[1] < y && p2.y+entity.offset[1] > y ||
					p1.y+entity.offset[1] > y && p2.y+entity.offset[1] < y ){
				count++;
			}
		}
		return count;
	}
	
	public static void rotatePointsAroundOrigin(Point[] points, float angle, Point[] out){
		rotatePointsAround(Point.ZERO, points, angle, out);
	}

	public static void rotatePointsAround(Point pivot, Point[] points, float angle, Point[] out){
		// The rotated unit axes are computed once and reused for every point.
		float ux = rotatedX(0, 0, 1, 0, angle);
		float uy = rotatedY(0, 0, 1, 0, angle);
		float vx = rotatedX(0, 0, 0, 1, angle);
		float vy = rotatedY(0, 0, 0, 1, angle);

		for(int i = 0; i < points.length; i++){
			float dx = points[i].x - pivot.x;
			float dy = points[i].y - pivot.y;
			// Each point's coordinates are read before its output is written, so out may be the
			// same array as points.
			float rx = dx*ux + dy*vx + pivot.x;
			float ry = dx*uy + dy*vy + pivot.y;
			out[i].x = rx;
			out[i].y = ry;
		}
	}

	public static float placeholderValue(float[] vtxs, int vtxsOffset, short[] indis, int indisOffset){
		return 0;
	}
	
	public static void runOnMainThread(final Runnable action){
		// On the main thread the action runs at once; from any other thread it is handed off and
		// runs later.
		if(Thread.currentThread().getId() == GameGDX.mainThreadId){
			action.run();
		}
		else{
			Gdx.app.postRunnable(action);
		}
	}
	
	public static void setBitmapRegion(Slot bone, Bitmap region){
		RegionAttachment attachment = (RegionAttachment) bone.getAttachment();
		TextureRegion reg = attachment.getRegion();
		reg.setTexture(region.texture);
		// Unpacked bitmaps use the whole texture from 0,0; packed ones reuse their own region.
		if(region.packing == Bitmap.Packing.NONE)
			reg.setRegion(0, 0, region.getWidth(), region.getHeight());
		else {
			region.sprite.setFlip(false, false);
			reg.setRegion(region.sprite);
		}

		attachment.setRegion(reg);
	}

	public static ButtonAction[] parseButtonActions(String actionsData, GUIButtonAbstract parentButton){
		ButtonAction[] actions;
		if(actionsData == null || actionsData.equals("")){
			actions = new ButtonAction[0];
		}
		else{
			// Entries look like "type>data" joined by commas; an entry without ">" throws when
			// actionData[1] is read.
			String[] allActions = splitByRegex(actionsData, ",");
			actions = new ButtonAction[allActions.length];
			for (int i=0;i<actions.length;i++){
				String[] actionData = splitByRegex(allActions[i],">");
				actions[i] = ButtonAction.create(actionData[0], actionData[1], parentButton);
			}
		}
		return actions;
	}

    public static String[] concatArrays(String[]...arrays){
        String[] out;
        int length = 0;
        for(String[] arr : arrays){
            length += arr.length;
        }
        out = new String[length];
        int i = 0;
        // Arrays are copied in argument order, one after another.
        for(String[] arr : arrays){
            System.arraycopy(arr, 0, out, i, arr.length);
            i += arr.length;
        }
        return out;
    }
	
	public static float moveTowards(float from, float to, float speed){
		if(from == to) return from;
		// speed is treated as a step size; the direction comes from the sign of to - from.
		int sign = to<from? -1 : 1;
		float result = from+speed*sign;
		// A step that reaches or passes the target returns the target exactly, so repeated calls
		// settle instead of overshooting.
		if((sign == 1 && result >= to) ||
				(sign == -1 && result <= to)){
			return to;
		}
		return result;
	}

	public static float sin(float degrees) { return sinDegrees(degrees); }

	public static float cos(float degrees) { return cosDegrees(degrees); }

	/**
	 * split, splitString and tokenize cut at the literal delimiter (map data uses "),(" and "],["),
	 * unlike splitByRegex.
	 */
	public static String[] split(String text, String delimiter) { return splitByDelimiter(text, delimiter); }

	public static String[] splitString(String text, String delimiter) { return splitByDelimiter(text, delimiter); }

	public static String[] splitString(String text, String delimiter, ArrayList<String> container) { return splitIntoList(text, delimiter, container); }

	public static String[] tokenize(String text, String delimiter) { return splitByDelimiter(text, delimiter); }

	/**
	 * Reads a map value such as "(1.5, 2, 0)" into floats.
	 */
	public static float[] parseFloatArray(String s) { return parseFloatList(s); }

	public static float[][] parseFloatArrays(String[] s) { return parseFloatMatrix(s); }

	public static float toWorldX(float x) { return screenToWorldX(x); }

	public static float toWorldY(float y) { return screenToWorldY(y); }

	public static float distanceSquared(Point p1, Point p2) { return squaredPointDistance(p1, p2); }

	public static boolean isOnScreen(Entity e, Rect rect) { return isEntityInRect(e, rect); }

	public static boolean isInside(Entity e, Rect rect) { return isEntityInRect(e, rect); }

	public static boolean isInsideRect(Entity e, Rect rect) { return isEntityInRect(e, rect); }

	public static double angleBetween(float p1x, float p1y, float p2x, float p2y) { return angleBetweenCoords(p1x, p1y, p2x, p2y); }

	public static double angleBetweenPoints(Point p1, Point p2) { return angleBetween(p1, p2); }

	public static float rotatePointX(float cx, float cy, float x, float y, float angle) { return rotatedX(cx, cy, x, y, angle); }

	public static float rotatePointY(float cx, float cy, float x, float y, float angle) { return rotatedY(cx, cy, x, y, angle); }

	public static Entity[] extendArray(Entity[] array, int by) { return extendEntityArray(array, by); }

	public static boolean linesIntersect(Point p1, Point p2, Point q1, Point q2) { return segmentsIntersect(p1, p2, q1, q2); }

	public static float interpolate(float from, float to, float by) { return lerp(from, to, by); }

}
