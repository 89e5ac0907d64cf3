/*
 * Offers analytics calls for page views and events, but both methods are empty and do nothing.
 */
package com.DalbeVel.BraveJohn;

public class GoogleAnalyticsManager {
	public static void SendPage(final String yourActionID) {
	}
	
	public static void SendEvent(final String category, final String yourActionID, final String label, final Long any) {
	}
}
