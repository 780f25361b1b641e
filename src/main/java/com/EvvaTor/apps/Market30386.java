/*
 * Launches a store listing for the app whose link fragment is in a string resource, routing
 * through Amazon, an account link or Google Play depending on MarketIntents.
 */
package com.EvvaTor.apps;

import android.content.Context;
import android.widget.Toast;

public class Market30386 {
	public void runIntent(Context context) {
		Context appc = context.getApplicationContext();
		String sublink = appc.getResources().getString(R.string.Market30386_sublink);
		if (MarketIntents.isAmazonStore()) {
		    // A missing ASIN (empty result) ends with a short toast rather than a store launch.
		    String asin = MarketIntents.getAsin(sublink);
		    if (asin.length() > 0)
		        MarketIntents.openMarketLink(context, 
		        		"amzn://apps/" + asin,
		                "http://www.amazon.com/gp/mas/dl/" + asin);
		    else
		        Toast.makeText(context, R.string.unable_to_open_market_link,Toast.LENGTH_SHORT).show();
		} else {
		    // In account-link mode a null or empty link opens nothing, and the return stops the
		    // Play branch from running.
		    if (MarketIntents.usesAccountLink()) {
		    	String accountLink = MarketIntents.getAccountLink(context, sublink);
		        if (accountLink != null && !accountLink.equals("")) {
		            MarketIntents.openMarketLink(context, 
		            		accountLink, 
		            		accountLink);
		        }
		        return;
		    }
		    // Google Play: details/developer links live under the apps path
		    MarketIntents.openMarketLink(context,
		            "market://" + sublink,
		            (sublink.startsWith("details?") || sublink.startsWith("developer?")) ? ("http://play.google.com/store/apps/" + sublink) : ("http://play.google.com/store/" + sublink));
		}
	}
}
