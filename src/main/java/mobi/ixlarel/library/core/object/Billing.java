/*
 * Keeps a local set of purchased product IDs in the default shared preferences, filled from Google
 * Play Billing. loadPurchasedItems connects a billing client and replaces the cached set with
 * every owned in-app and subscription SKU. purchase and subscribe look up the SKU's details,
 * launch the billing flow, and merge newly purchased SKUs into the cache before telling the
 * listener. isPurchased reads only that cache, so it reflects the last sync or purchase rather
 * than the live store state.
 */
package mobi.ixlarel.library.core.object;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Billing {
    /**
     * Preference key holding the cached set of purchased SKUs; every read and write of the cache
     * in this class goes through it.
     */
    private static final String PREF_KEY_PURCHASED_ITEMS = "PREF_KEY_PURCHASED_ITEMS";

    /**
     * Global switch that any code may set; nothing in this class reads it.
     */
    public static boolean BILLING_ENABLED = false;

    public interface PurchaseStatusListener {
        void onStatusUpdated(boolean purchased);
    }

    public interface BillingUsage{
        boolean isBillingEnabled();
    }

    /**
     * No-op update listener for clients that never launch a purchase flow, so purchase updates
     * reaching them are ignored.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                }
            };

    public static void loadPurchasedItems(final Context context){
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup rebuilds the cache; on any other response code the
                // stored set is left unchanged.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Set<String> purchaseSkuCollection = new HashSet<String>();
                    // Both product types are merged into one set, e.g. in-app {a} and
                    // subscriptions {b} give {a, b}.
                    purchaseSkuCollection.addAll(queryPurchases(billingClient, BillingClient.SkuType.INAPP));
                    purchaseSkuCollection.addAll(queryPurchases(billingClient, BillingClient.SkuType.SUBS));
                    cachePurchasedItems(context, purchaseSkuCollection);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Reads the client's current purchases of one type and keeps the SKUs whose state is
     * PURCHASED, so pending purchases are left out; a null list gives an empty set.
     */
    private static Set<String> queryPurchases(final BillingClient billingClient, String skuType){
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        List<Purchase> purchases = purchasesResult.getPurchasesList();
        Set<String> purchaseSkuCollection = new HashSet<String>();
        if(purchases != null){
            for(Purchase purchase : purchases){
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    purchaseSkuCollection.add(purchase.getSku());
                }
            }
        }
        return purchaseSkuCollection;
    }

    private static void cachePurchasedItems(Context context, Set<String> purchaseSkuCollection){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is removed before the new set is written, so the stored value becomes exactly
        // the given set and is never merged with the old one; an empty set clears the cache.
        editor.remove(PREF_KEY_PURCHASED_ITEMS);
        editor.apply();
        editor.putStringSet(PREF_KEY_PURCHASED_ITEMS, purchaseSkuCollection);
        editor.commit();
    }

    public static boolean isPurchased(Context context, String productID){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key falls back to an empty set, so an ID counts as purchased only after a
        // sync, a successful flow or testAdd has stored it.
        return prefs.getStringSet(PREF_KEY_PURCHASED_ITEMS, new HashSet<String>()).contains(productID);
    }

    public static void purchase(final Activity activity, final String productID, final PurchaseStatusListener listener){
        launchBilling(activity, productID, BillingClient.SkuType.INAPP, listener);
    }

    public static void subscribe(final Activity activity, final String productID, final PurchaseStatusListener listener){
        launchBilling(activity, productID, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Shared by purchase and subscribe; the type decides which SKU catalogue is queried. The
     * listener given to the builder receives the outcome of the flow launched further down.
     */
    private static void launchBilling(final Activity activity, final String productID, final String type, final PurchaseStatusListener listener){
        final BillingClient billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // On OK every PURCHASED SKU in the update is added to the existing cached
                        // set; other states, such as pending, are not stored.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            Set<String> idSet = prefs.getStringSet(PREF_KEY_PURCHASED_ITEMS, new HashSet<String>());

                            for(Purchase purchase : purchases){
                                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    idSet.add(purchase.getSku());
                                }
                            }
                            cachePurchasedItems(activity, idSet);
                        }

                        // The listener may be null; it gets true exactly when the response code is
                        // OK, e.g. a user cancel gives false and leaves the cache untouched.
                        if(listener != null){
                            listener.onStatusUpdated(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails, no flow starts and the listener is never called.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    List<String> skuList = new ArrayList<> ();
                    skuList.add(productID);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(type);

                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // Uses the first details entry returned for the one-item SKU
                                    // list as the product to buy.
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Consumes each owned in-app purchase whose SKU equals productID so it can be bought again.
     * Leaves the cached set as it is, so isPurchased keeps reporting the product until
     * loadPurchasedItems rebuilds the cache. The listener must be non-null and is called only with
     * true, on a successful consume.
     */
    public static void consumeAdsFree(Context context, final String productID, final PurchaseStatusListener listener){
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    for(final Purchase purchase : purchases){
                        if(purchase.getSku().equals(productID)) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        listener.onStatusUpdated(true);
                                    }
                                    // The connection is ended after each consume response, whether
                                    // it succeeded or not.
                                    billingClient.endConnection();
                                }
                            };

                            billingClient.consumeAsync(consumeParams, consumeResponseListener);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Overwrites the cache with this single ID, dropping any other cached IDs.
     */
    public static void testAdd(Context context, String productID){
        Set<String> idSet = new HashSet<>();
        idSet.add(productID);
        cachePurchasedItems(context, idSet);
    }

    /**
     * Stores an empty set, so isPurchased returns false for every ID afterwards.
     */
    public static void testClear(Context context){
        Set<String> idSet = new HashSet<>();
        cachePurchasedItems(context, idSet);
    }
}
