/*
 * Stand-in for Google Play Billing's product details (com.android.billingclient.api.SkuDetails):
 * the product that was asked for.
 */
package com.android.billingclient.api;

public class SkuDetails {
  private final String _sku;

  SkuDetails(String sku) {
    _sku = sku;
  }

  public String getSku() {
    return _sku;
  }
}
