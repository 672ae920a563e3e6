/*
 * Stand-in for Google Play Billing's purchase flow parameters
 * (com.android.billingclient.api.BillingFlowParams): the stand-in's flow ends unpaid whatever the
 * product, so it keeps none.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
  private BillingFlowParams() {
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    public Builder setSkuDetails(SkuDetails skuDetails) {
      return this;
    }

    public BillingFlowParams build() {
      return new BillingFlowParams();
    }
  }
}
