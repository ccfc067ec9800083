// Stand-in for Play Billing's ProductDetails: the product that a purchase flow buys.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
