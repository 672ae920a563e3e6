/*
 * Stand-in for Google Play Billing's purchase (com.android.billingclient.api.Purchase): only a
 * test's own call to BillingClient.recordTestPurchase makes one.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
  public static class PurchaseState {
    public static final int PURCHASED = 1;
  }

  private final String _sku;
  private final String _purchaseToken;

  Purchase(String sku, String purchaseToken) {
    _sku = sku;
    _purchaseToken = purchaseToken;
  }

  /**
   * Every stub purchase reports PURCHASED, unlike Play Billing, whose state can also be pending.
   */
  public int getPurchaseState() {
    return PurchaseState.PURCHASED;
  }

  public String getSku() {
    return _sku;
  }

  public String getPurchaseToken() {
    return _purchaseToken;
  }

  public static class PurchasesResult {
    private final List<Purchase> _purchasesList;

    PurchasesResult(List<Purchase> purchasesList) {
      _purchasesList = purchasesList;
    }

    public List<Purchase> getPurchasesList() {
      return _purchasesList;
    }
  }
}
