/*
 * Opens a store page for the app named by a string resource, choosing Amazon, an account link or
 * Google Play according to MarketIntents checks; each branch passes openMarketLink a store URI and
 * a web URL.
 */
package com.EvvaTor.apps;

import android.content.Context;
import android.widget.Toast;

public class Market26910 {
	public void runIntent(Context context) {
		Context appc = context.getApplicationContext();
		String sublink = appc.getResources().getString(R.string.Market26910_sublink);
		if (MarketIntents.isAmazonStore()) {
		    // An empty ASIN shows a short toast instead of opening anything.
		    String asin = MarketIntents.getAsin(sublink);
		    if (asin.length() > 0)
		        MarketIntents.openMarketLink(context, 
		        		"amzn://apps/" + asin,
		                "http://www.amazon.com/gp/mas/dl/" + asin);
		    else
		        Toast.makeText(context, R.string.unable_to_open_market_link,Toast.LENGTH_SHORT).show();
		} else {
		    if (MarketIntents.usesAccountLink()) {
		    	String accountLink = MarketIntents.getAccountLink(context, sublink);
		        if (accountLink != null && !accountLink.equals("")) {
		            MarketIntents.openMarketLink(context, 
		            		accountLink, 
		            		accountLink);
		        }
		        // Returning here keeps account-link mode from falling through to the Play links,
		        // even when no link was found.
		        return;
		    }
		    // Google Play: details/developer links live under the apps path
		    MarketIntents.openMarketLink(context,
		            "market://" + sublink,
		            (sublink.startsWith("details?") || sublink.startsWith("developer?")) ? ("http://play.google.com/store/apps/" + sublink) : ("http://play.google.com/store/" + sublink));
		}
	}
}
