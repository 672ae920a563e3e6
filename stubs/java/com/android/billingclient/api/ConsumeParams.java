/*
 * Stand-in for Google Play Billing's consume parameters
 * (com.android.billingclient.api.ConsumeParams): the purchase to consume.
 */
package com.android.billingclient.api;

public class ConsumeParams {
  private final String _purchaseToken;

  private ConsumeParams(String purchaseToken) {
    _purchaseToken = purchaseToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getPurchaseToken() {
    return _purchaseToken;
  }

  public static class Builder {
    private String _purchaseToken;

    public Builder setPurchaseToken(String purchaseToken) {
      _purchaseToken = purchaseToken;
      return this;
    }

    public ConsumeParams build() {
      // Builds even without a token, unlike Play Billing's builder, which throws
      // IllegalArgumentException.
      return new ConsumeParams(_purchaseToken);
    }
  }
}
