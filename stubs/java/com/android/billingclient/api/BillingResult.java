/*
 * Stand-in for Google Play Billing's result (com.android.billingclient.api.BillingResult).
 */
package com.android.billingclient.api;

public class BillingResult {
  private final int _responseCode;

  BillingResult(int responseCode) {
    _responseCode = responseCode;
  }

  public int getResponseCode() {
    return _responseCode;
  }
}
