/*
 * Holds one store product's display fields, its item type and at most one owned purchase, as
 * filled in by IAP.getProductsById. getKey joins the display fields into one string, and toString
 * lists them together with the purchase.
 */
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String name;
    public String productId;
    public String description;
    public String price;
    public String currencyCode;
    /**
     * Holds a single IAPPurchase despite the plural name, and is null when the inventory has no
     * purchase for this product.
     */
    public IAPPurchase purchases;
    public String itemType;

    public IAPProduct(String name, String productId, String description, String price, String currencyCode, IAPPurchase purchases, String itemType) {
        this.name = name;
        this.productId = productId;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.purchases = purchases;
        this.itemType = itemType;
    }

    public String getKey() {
        return name + "@" + productId + "@" + description + "@" + price + "@" + currencyCode;
    }

    @Override
    public String toString() {
        return "IAPProduct [name=" + name + ", productId=" + productId + ", description=" + description + ", price=" + price + ", currencyCode=" + currencyCode + ", purchases=" + purchases + "]";
    }

}
