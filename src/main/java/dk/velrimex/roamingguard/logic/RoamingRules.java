package dk.velrimex.roamingguard.logic;

/**
 * This class contains abstract methods for RoamingRulesOld and RoamingRulesNew classes.
 * 
 */
abstract public class RoamingRules {
	/**
	 * Status values come from NetworkAndData.getNetworkStatus(): 0 means no network, 1 means home
	 * network, 2 means roaming.
	 */
	public abstract void checkRoamingRules();
	public abstract void checkNoNetworkAvailable();
	public abstract void turnOffNetwork();
}
