/*
 * Holds one set of player statistic values as public floats, plus an enabled flag that starts
 * true. Each new instance stores itself in the static instance field, and toString prints every
 * value with a label.
 */
package com.taltavik.riextensions.gpgs;

public class PlayerStatistics {
	public  boolean enabled = true;

	public float churnProbability;
	public float daysSinceLastPlayed;
	public float numberOfSessions;
	public float averageSessionLength;

	public float highSpenderProbability;
	public float numberOfPurchases;
	public float sessionPercentile;
	public float spendPercentile;
	public float totalSpendNext28Days;
	public float spendProbability;

	/**
	 * Set by the constructor, so it always points to the most recently constructed object, or null
	 * before any is built.
	 */
	public static PlayerStatistics instance;

	public PlayerStatistics(){
		instance = this;
	}

	@Override
	public String toString() {
		// Labels appear in the same order as the fields, churnProbability first and
		// spendProbability last; enabled is not printed.
		return " ChrunProbablity = " + churnProbability + " DaysSinceLastPlayed = " + daysSinceLastPlayed +" NumberOfSessions = " + numberOfSessions
		+" AverageSessionLength = " + averageSessionLength +" HighSpenderProbability = " + highSpenderProbability +" NumberOfPurchases = " + numberOfPurchases
		+" SessionPercentile = " + sessionPercentile +" SpendPercentile = " + spendPercentile +" TotalSpendNext28Days = " + totalSpendNext28Days 
		+" SpendProbability = " + spendProbability;  
	}

}
