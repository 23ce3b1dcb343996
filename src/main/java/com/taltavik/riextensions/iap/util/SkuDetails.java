/*
 * Holds one store listing parsed from a JSON string. The constructor keeps the raw text in json
 * and copies six fields out with optString, so a missing key yields an empty string instead of an
 * exception, and only malformed JSON throws. The getters return those copies, and toString prints
 * the raw text.
 */
package com.taltavik.riextensions.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	public String itemType;

	public String productId;
	public String type;

	public String price;
	public String priceCurrencyCode;
	public String title;
	public String description;

	/**
	 * itemType comes from the caller, not from the JSON, so it can differ from type.
	 */
	public SkuDetails( final String itemType , final String jsonSkuDetails ) throws JSONException
	{
		this.itemType = itemType;
		this.json = jsonSkuDetails;
		final JSONObject o = new JSONObject( this.json );
		productId = o.optString( "productId" );
		type = o.optString( "type" );
		price = o.optString( "price" );
        priceCurrencyCode = o.optString( "price_currency_code" );
		title = o.optString( "title" );
		description = o.optString( "description" );
	}
	
	public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getProductId() {
		return productId;
	}

	

	public String getTitle() {
		return title;
	}

	

	public String getType() {
		return type;
	}

	public String json;

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
