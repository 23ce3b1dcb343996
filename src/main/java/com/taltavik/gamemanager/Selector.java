/*
 * Holds a pulse delay and a screen-centre point, both set by initialize from GameManager's screen
 * size.
 */
package com.taltavik.gamemanager;

public class Selector {

	public boolean active =false;
	public static int pulseDelay;
	public static Point center ;
	public static boolean initialized =false;

	public static void initialize() {
		pulseDelay = 5;
		center = new Point(GameManager.screenWidth/2, GameManager.screenHeight/2);
	}
}
