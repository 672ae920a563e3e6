/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient), a store
 * service that can't be had here. It answers unpaid: setup succeeds, no purchase is owned, a
 * purchase flow ends cancelled by the user and there is nothing to consume. Only a test's own call
 * to recordTestPurchase records a purchase, which queryPurchases then lists until consumeAsync
 * consumes it. Callbacks come later on the main thread, as the store's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
  public static class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static class SkuType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
  }

  /**
   * In-app purchases by their tokens; only recordTestPurchase adds to them.
   */
  private static final Map<String, Purchase> _purchases = new LinkedHashMap<>();

  /**
   * The test hook: records a purchase of the in-app product sku. No start, setting or run calls it.
   */
  public static void recordTestPurchase(String sku) {
    String purchaseToken = UUID.randomUUID().toString();
    _purchases.put(purchaseToken, new Purchase(sku, purchaseToken));
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  private final PurchasesUpdatedListener _listener;
  private final Handler _handler = new Handler(Looper.getMainLooper());

  private BillingClient(PurchasesUpdatedListener listener) {
    _listener = listener;
  }

  public void startConnection(final BillingClientStateListener listener) {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
      }
    });
  }

  /**
   * Nothing stays connected, so there is nothing to end.
   */
  public void endConnection() {
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    List<Purchase> purchases = new ArrayList<>();
    if (SkuType.INAPP.equals(skuType)) {
      purchases.addAll(_purchases.values());
    }
    return new Purchase.PurchasesResult(purchases);
  }

  public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
          skuDetailsList.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
      }
    });
  }

  /**
   * The flow starts, and the user leaves it without paying.
   */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        _listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
      }
    });
    return new BillingResult(BillingResponseCode.OK);
  }

  public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
    _handler.post(new Runnable() {
      @Override
      public void run() {
        boolean consumed = _purchases.remove(params.getPurchaseToken()) != null;
        listener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK
                                                              : BillingResponseCode.ITEM_NOT_OWNED),
                                   params.getPurchaseToken());
      }
    });
  }

  public static class Builder {
    private PurchasesUpdatedListener _listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      _listener = listener;
      return this;
    }

    /**
     * No purchase is ever pending here.
     */
    public Builder enablePendingPurchases() {
      return this;
    }

    public BillingClient build() {
      return new BillingClient(_listener);
    }
  }
}
