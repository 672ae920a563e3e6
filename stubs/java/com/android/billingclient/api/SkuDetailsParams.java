/*
 * Stand-in for Google Play Billing's product details query
 * (com.android.billingclient.api.SkuDetailsParams): the products asked for.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
  private final List<String> _skusList;

  private SkuDetailsParams(List<String> skusList) {
    _skusList = skusList;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public List<String> getSkusList() {
    return _skusList;
  }

  public static class Builder {
    private List<String> _skusList;

    public Builder setSkusList(List<String> skusList) {
      _skusList = skusList;
      return this;
    }

    /**
     * The stand-in's products are the same for every type.
     */
    public Builder setType(String type) {
      return this;
    }

    public SkuDetailsParams build() {
      return new SkuDetailsParams(_skusList);
    }
  }
}
