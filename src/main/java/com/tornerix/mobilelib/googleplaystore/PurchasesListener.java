/*
 * Wraps a Google Play Billing client for one activity: it connects in onCreate, queries product
 * prices and passes them to MobileLib, runs one purchase or subscription at a time, and finishes
 * each bought item. A purchase moves through purchase or subscribe, then doBilling and
 * initiateBilling, and then the Play billing flow. Its result arrives in onPurchasesUpdated, which
 * hands it to handlePurchases for signature checking and acknowledgement. onPurchaseAcknowledged
 * reports the purchase, consumes it unless MobileLib marks the id as a subscription, and resets
 * the shared mCurrent fields, which act as the gate that lets the next purchase start.
 * restorePurchases sends already owned items through the same handlePurchases path.
 */
package com.tornerix.mobilelib.googleplaystore;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.android.billingclient.api.QueryPurchasesParams;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;
import com.tornerix.mobilelib.googleplaystore.util.Security;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the billing client's PurchasesUpdatedListener, so every purchase result from the
 * Play flow lands in onPurchasesUpdated on this object.
 */
public class PurchasesListener implements PurchasesUpdatedListener {

	/** Tag pre logovanie */
	protected static String TAG = "PurchasesListener";

	/** Billing client instance */
	protected BillingClient mBillingClient;

	/** Zapína podrobné logovanie */
	private boolean DEBUG = true;

	/** Aktuálna nákupná položka */
	protected String mCurrentProductId = null;

	/** Typ nákupu - inapp or subs */
	protected String mCurrentProductType = null;

	/** Informácie o nákupnej položke */
	protected ProductDetails mCurrentProductDetails = null;

	/** Nákupná podpísaná informácia */
	protected Purchase mCurrentPurchase = null;

	/** Aktuálne kúpená a momentálne konzumovaná položka*/
	protected String mCurrentConsumedPurchaseId = null;

	/** App kľúč */
	protected String mBase64EncodedPublicKey = null;

	/** Rodičovský Listener */
	protected GooglePlayStore mStore;

	/** Rodičovská aktivita */
	protected Activity mActivity;

	/**
	 * Init
	 *
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState, Activity activity, GooglePlayStore store, String BASE64_PUBLIC_KEY) {

		//init
		mActivity = activity;
		mStore = store;
		mBase64EncodedPublicKey = BASE64_PUBLIC_KEY;

		// Clearing these fields opens the gate in purchase and subscribe, which only start when
		// product id, type and purchase are all null.
		mCurrentProductId = null;
		mCurrentProductType = null;
		mCurrentPurchase = null;

		// Pending purchases are enabled and this object is set as listener, so purchase results
		// reach onPurchasesUpdated; doBilling builds a client the same way when this one is not
		// ready.
		mBillingClient = BillingClient.newBuilder( activity )
				.enablePendingPurchases()
				.setListener( this )
				.build();

		// start the connection after initializing the billing client
		mBillingClient.startConnection( new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished( BillingResult billingResult )
			{
				// Only an OK setup reaches mStore.onBillingInitiated; any other response code is
				// dropped without a log line.
				if ( billingResult.getResponseCode() == BillingResponseCode.OK )
				{
					Log.i( TAG, "onBillingSetupFinished(): BillingClientStateListener: Billing setup finished.");
					// billingClient ready
					mStore.onBillingInitiated();
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				// No reconnect happens here; doBilling rebuilds and reconnects the client on the
				// next purchase if it is no longer ready.
				Log.e( TAG, "onCreate(): BillingClientStateListener: Billing service disconnected.");
			}
		});
	}

	/**
	 * Obnova predtým zakúpených položiek
	 */
	public void restorePurchases() {
        // Both product types are queried as separate asynchronous calls, so their results can
        // reach handlePurchases in either order.
        restorePurchases( ProductType.INAPP );
        restorePurchases( ProductType.SUBS );
    }

	/**
	 * Obnova predtým zakúpených položiek
	 */
	private void restorePurchases( final String type ) {

        // Results of this query take the same handlePurchases path as fresh purchases, so owned
        // but unacknowledged items get acknowledged, reported and, for non-subscriptions, consumed
        // here too.
        mBillingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(type).build(),
				new PurchasesResponseListener() {
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
					{
						if ( billingResult.getResponseCode() == BillingResponseCode.OK )
						{
							Log.i( TAG, "restorePurchases(): type = " + type );
							// The billingResult is OK.
							if (purchases != null && purchases.size() > 0) {
								// A null or empty list means nothing is owned of this type and is
								// skipped without logging.
								handlePurchases(purchases);
							}
						} else
						{
							Log.e( TAG, "restorePurchases(): PurchasesResponseListener: " + billingResult.getDebugMessage() );
						}
					}
				}
		);
	}

	/**
	 * Aktualizácia k detailom inapp produktov v obchode
	 *
	 */
	public void updateInAppDetails( List<String> inappProducts ) {

		// Process the result.
		ArrayList<Product> products = new ArrayList<Product>();
		// Every id is typed as INAPP; subscription ids go through updateSubscriptionDetails
		// instead.
		for ( String productId : inappProducts )
		{
			products.add( Product.newBuilder()
					.setProductId( productId )
					.setProductType( ProductType.INAPP )
					.build());
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList( products )
						.build();

		// Execute the query.
		ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if ( billingResult.getResponseCode() == BillingResponseCode.OK )
				{
					onInAppDetails( productDetailsList );
				} else
				{
					Log.e( TAG, "updateInAppDetails(): ProductDetailsResponseListener: " + billingResult.getDebugMessage() );
				}
			}
		};

		// The query is asynchronous; prices reach MobileLib only later through onInAppDetails, and
		// on a non-OK result only the debug message is logged.
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
	}
	/**
	 * Informácie o inapp produktoch
	 *
	 */
	private void onInAppDetails( List<ProductDetails> productDetailsList ) {
		Log.i( TAG, "onInAppDetails call");

		// An empty result returns before the lock is taken, so neither the mutex pair nor
		// androidStoreOnQueryFinished is called for it.
		if (productDetailsList.size() == 0) {
			Log.i( TAG, "Didn't get any SKU details");
			return;
		}

		// Lock prices array
		MobileLib.androidStoreLockInAppPricesMutex();

		// process the result
		for (int i=0; i<productDetailsList.size(); i++)
		{
			ProductDetails productDetails = productDetailsList.get( i );
			ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

			final String skuId = productDetails.getProductId();
			final String currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
			// Play gives prices in micros, millionths of the currency unit, so 1990000 micros
			// becomes 1.99.
			final Float amount = ( ( (float) oneTimePurchaseOfferDetails.getPriceAmountMicros() ) / 1000000.0f );

			LogI( TAG, "  [" + i + "] id: '" + skuId + "' currency: '"+ currencyCode +"' price: '"+ amount +"' " );

			// informuj c++
			MobileLib.androidStoreOnInAppDetailsChanged(
					skuId,
					currencyCode,
					amount
			);

		}

		// nechaj zable
		MobileLib.androidStoreUnlockInAppPricesMutex();

		// informuj o dokončení Query
		MobileLib.androidStoreOnQueryFinished(
				0,
				2
		);
	}

	/**
	 * Aktualizácia k detailom subscription produktov v obchode
	 *
	 * @param subscriptionsIds
	 */
	public void updateSubscriptionDetails( List<String> subscriptionsIds ) {

		// Process the result.
		ArrayList<Product> products = new ArrayList<Product>();
		for ( String productId : subscriptionsIds )
		{
			products.add( Product.newBuilder()
					.setProductId( productId )
					.setProductType( ProductType.SUBS )
					.build());
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList( products )
						.build();

		// Execute the query.
		ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if ( billingResult.getResponseCode() == BillingResponseCode.OK )
				{
					onSubscriptionDetails( productDetailsList );

				} else
				{
					Log.e( TAG, "updateSubscriptionDetails(): ProductDetailsResponseListener: " + billingResult.getDebugMessage() );
				}
			}
		};
		// As with inapp details, the response is handled later on the listener, and only OK
		// results reach onSubscriptionDetails.
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
	}

	/** Informácie o subscription produktoch
	 *
	 * @param productDetailsList
	 */
	private void onSubscriptionDetails( List<ProductDetails> productDetailsList )
	{
		Log.i( TAG, "onSubscriptionDetails call");

		// Returning here skips the subscription mutex pair and the query-finished call, just like
		// the empty inapp case.
		if ( productDetailsList.size() == 0 )
		{
			Log.i( TAG, "Didn't get any SKU details");
			return;
		}

		// Lock prices array
		MobileLib.androidStoreLockSubscriptionPricesMutex();

		// process the result
		for (int i = 0; i < productDetailsList.size(); i++)
		{
			ProductDetails productDetails = productDetailsList.get( i );

			final String productId = productDetails.getProductId();

			LogI( TAG, "onSubscriptionDetails [" + i + "]: '"+ productId +"'");

			// A product returned with any type other than SUBS is logged and skipped, so no price
			// is reported for it.
			if ( !productDetails.getProductType().equalsIgnoreCase( ProductType.SUBS ) )
			{
				Log.e( TAG, "onSubscriptionDetails()... wrong type of product '" + productDetails.getProductId() +"' type: '"+productDetails.getProductType()+"'" );
				continue;
			}

			//define subs prices
			String currencyCode = "USD";
			// These start values reach MobileLib only if a pricing phase overwrites them, because
			// the report below requires foundPrice.
			Float amount = 0.01f;
			boolean foundPrice = false;

			// LOOP Subscription OfferDetails
			List<SubscriptionOfferDetails> subsOfferDetails = productDetails.getSubscriptionOfferDetails();


			// Each offer overwrites the price with its own first pricing phase, so the last offer
			// that has any phase decides. Example: offers [[0, 4.99], [2.99]] set 0 after the
			// first offer and 2.99 after the second, so 2.99 is reported.
			for ( int j=0; j < subsOfferDetails.size(); j++ )
			{
				SubscriptionOfferDetails subsOfferDetailsItem = subsOfferDetails.get( j );

				List<PricingPhase> subsPricingPhases = subsOfferDetailsItem.getPricingPhases().getPricingPhaseList();


				// LOOP Subscription PRICES
				LogI( TAG,"  ["+j+"] id: '"+ subsOfferDetailsItem.getOfferId() +"' tags: '"
						+ subsOfferDetailsItem.getOfferTags() +"' basePlanId: '"
						+ subsOfferDetailsItem.getBasePlanId() +"' token: '"+ subsOfferDetailsItem.getOfferToken() +"' " );

				for ( int k=0; k<subsPricingPhases.size(); k++ )
				{
					PricingPhase subsPricingPhase = subsPricingPhases.get( k );

					LogI( TAG,"    ["+k+"] currency: '"+ subsPricingPhase.getPriceCurrencyCode() +"' price: '"
								+ ((float)subsPricingPhase.getPriceAmountMicros())/1000000.0f +"'" );

					// default sub PRICE
					if( k == 0 )
					{
						currencyCode = subsPricingPhase.getPriceCurrencyCode();
						// Same micros conversion as for inapp items: 4990000 micros gives 4.99.
						amount = ((float)subsPricingPhase.getPriceAmountMicros())/1000000.0f;
						foundPrice = true;
					}

				} // END LOOP Subscription PRICES

			} // END LOOP Subscription OfferDetails


			// store default SUBS offer price & currency:
			if( foundPrice )
			{
				// informuj c++
				MobileLib.androidStoreOnSubscriptionDetailsChanged(
						productId,
						currencyCode,
						amount
				);
			}

		} // END LOOP Subscriptions


		// nechaj zable
		MobileLib.androidStoreUnlockSubscriptionPricesMutex();

		// informuj o dokončení Query
		MobileLib.androidStoreOnQueryFinished(
				0,
				2
		);
	}


	/**
	 * Nákup produktu
	 *
	 * @param productId
	 */
	public void purchase( String productId )
	{
		// The three null checks form a one-at-a-time gate: a second call while a purchase runs is
		// only logged, and the fields are cleared again on cancel, failure, an unknown product or
		// after acknowledgement.
		if ( mCurrentProductId == null && mCurrentProductType == null && mCurrentPurchase == null )
		{
			Log.i( TAG, "Purchase item with id = " + productId );

			// storni
			mCurrentProductId = productId;
			// The type set here is the one initiateBilling queries with; purchase always uses
			// INAPP and subscribe always SUBS.
			mCurrentProductType = ProductType.INAPP;

			// pokračuj
			doBilling();
		}
		else
		{
			LogI( TAG, "purchase('"+productId+"') ignored... prodId:'"+mCurrentProductId+"' prodType:'"+mCurrentProductType+"' mCurrentPurchase:'"+mCurrentPurchase+"' " );
		}
	}

	/**
	 * Nákup subsription
	 *
	 * @param productId
	 */
	public void subscribe( String productId )
	{
		// Same gate as purchase, so an inapp purchase in progress also blocks a subscription, and
		// the other way round.
		if ( mCurrentProductId == null && mCurrentProductType == null && mCurrentPurchase == null )
		{
			Log.i( TAG, "Subscribe item with id = " + productId );

			// storni
			mCurrentProductId = productId;
			mCurrentProductType = ProductType.SUBS;

			// pokračuj
			doBilling();
		}
		else
		{
            LogI( TAG, "subscribe('"+productId+"') ignored... prodId:'"+mCurrentProductId+"' prodType:'"+mCurrentProductType+"' mCurrentPurchase:'"+mCurrentPurchase+"' " );
		}
	}

	/**
	 * nákup alebo subscribe
	 */
	private void doBilling()
	{
		// When the client is connected the flow starts at once; otherwise a fresh client replaces
		// mBillingClient and initiateBilling waits for its setup.
		if ( mBillingClient.isReady() )
		{
			initiateBilling();
		}
		else
		{
			// start the connection after initializing the billing client
			mBillingClient = BillingClient.newBuilder( mActivity )
					.enablePendingPurchases()
					.setListener( this )
					.build();
			mBillingClient.startConnection( new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished( BillingResult billingResult )
				{
					// On a failed setup the current product fields stay set, so purchase and
					// subscribe keep ignoring calls until clearCurrentProductInfo runs.
					if ( billingResult.getResponseCode() == BillingResponseCode.OK )
					{
						// billingClient ready
						initiateBilling();
					}
					else
					{
						Log.e( TAG, "doBilling(): BillingClientStateListener: " + billingResult.getDebugMessage() );
					}
				}

				@Override
				public void onBillingServiceDisconnected()
				{
					Log.e( TAG, "doBilling(): BillingClientStateListener: Billing service disconnected.");
				}
			});
		}
	}

	/**
	 * Zahájenie procesu kúpi produktu
	 */
	private void initiateBilling()
	{
		// purchase and subscribe set both fields before calling doBilling, so this branch is the
		// normal path.
		if ( mCurrentProductId != null && mCurrentProductType != null)
		{
			Log.i( TAG, "initiateBilling(): Do initiate.");

			// Process the result.
			ArrayList<Product> products = new ArrayList<Product>();
			products.add( Product.newBuilder()
					.setProductId( mCurrentProductId )
					.setProductType( mCurrentProductType )
					.build());
			QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList( products )
					.build();

			ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener()
			{
				public void onProductDetailsResponse( BillingResult billingResult, List<ProductDetails> productDetailsList )
				{
					if ( billingResult.getResponseCode() == BillingResponseCode.OK )
					{
						// Only the first returned details are used, since the query holds exactly
						// one product.
						if ( productDetailsList != null &&  productDetailsList.size() > 0 )
						{
							Log.i( TAG, "initiateBilling(): Launch billing flow.");

							// storni & launch
							mCurrentProductDetails = productDetailsList.get( 0 );

							// priprav Products Params
							final String type = mCurrentProductDetails.getProductType();
							// The launch parameters follow the type reported by Play, not
							// mCurrentProductType; a type that is neither INAPP nor SUBS launches
							// nothing and leaves the fields set.
							if ( type.equalsIgnoreCase( ProductType.INAPP ))
							{
								ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
								productDetailsParamsList.add(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(mCurrentProductDetails)
												.build()
								);
								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList( productDetailsParamsList )
										.build();

								// launchBillingFlow only opens the Play purchase screen; the
								// outcome arrives later in onPurchasesUpdated.
								mBillingClient.launchBillingFlow( mActivity, billingFlowParams );
							}
							if ( type.equalsIgnoreCase( ProductType.SUBS ))
							{
								// Subscriptions need an offer token; the token of the first listed
								// offer is always taken, whatever other offers exist.
								String offerToken = mCurrentProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
								ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
								productDetailsParamsList.add(
										BillingFlowParams.ProductDetailsParams.newBuilder()
												.setProductDetails(mCurrentProductDetails)
												.setOfferToken(offerToken)
												.build()
								);
								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList( productDetailsParamsList )
										.build();

								mBillingClient.launchBillingFlow( mActivity, billingFlowParams );
							}


						}
						else
						{
							// Clearing here opens the purchase gate again when Play returns no
							// details for the requested product.
							clearCurrentProductInfo();
							Log.e( TAG, "initiateBilling(): SkuDetailsResponseListener: Purchase item not found" );
						}
					}
					else
					{
						clearCurrentProductInfo();
						Log.e( TAG, "initiateBilling(): SkuDetailsResponseListener: " + billingResult.getDebugMessage() );
					}
				}
			};

			// query the products based on input params
			mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
		}
		else
		{
			Log.e( TAG, "initiateBilling(): mCurrentProductId == null || mCurrentProductType == null" );
		}
	}

	/**
	 * OnPurchasesUpdated callback
	 * potom čo zaplatim kartou /subs /inapp
	 *
	 * @param billingResult
	 * @param purchases
	 */
    @Override
	public void onPurchasesUpdated( BillingResult billingResult, List<Purchase> purchases )
	{
		// OK with a list goes to handlePurchases; other codes either restore owned items or clear
		// the current product so a new purchase can start.
		if ( billingResult.getResponseCode() == BillingResponseCode.OK
				&& purchases != null )
		{
			Log.i( TAG, "onPurchasesUpdated(): Handle purchases.");
			handlePurchases(purchases);
		} 
		else if ( billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED )
		{
			// Obnova nákupov
			Log.i( TAG, "onPurchasesUpdated(): Restore purchases.");
            // An item already owned is recovered by querying both types, which runs it through
            // handlePurchases to acknowledge and report it.
            restorePurchases();
		} 
		else if ( billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED )
		{
			// vymaž info o nákupe
            clearCurrentProductInfo();
			// Handle an error caused by a user cancelling the purchase flow.
			Log.e( TAG, "onPurchasesUpdated(): Cancel purchase.");
		} 
		else 
		{
			// vymaž info o nákupe
            clearCurrentProductInfo();
			// Handle any other error codes.
 			Log.e( TAG, "onPurchasesUpdated(): " + billingResult.getDebugMessage() );
		}
	}
	
	/**
	 * ZAKÚPENÉ položky (purchases) z Google Play
	 *
	 * @param purchases
	 */
	void handlePurchases( List<Purchase> purchases )
	{
		// novy purchase
        mCurrentPurchase = null;

		// loop
		for ( Purchase purchase : purchases )
		{
			// VAROVANIE
			if( mCurrentProductId != null && !purchase.getSkus().contains( mCurrentProductId ))
			{
				// While a purchase is in progress, entries for other products are skipped, so
				// restored or unrelated items are not reported as the current one.
				Log.e( TAG, "handlePurchases(): mCurrentProductId != null && !purchase.getSkus().contains(mCurrentProductId)");
				continue;
			}

			// Only PURCHASED entries are verified and finished; PENDING and unspecified ones are
			// only logged here.
			if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED )
			{
				Log.i( TAG, "handlePurchases(): Purchase is PURCHASED.");

				// each purchased item might be a bundle of multiple products
				List<String> skus = purchase.getProducts();
				// The first product id is used only for the log lines below; an empty product list
				// leaves it as an empty string.
				String firstSku = "";
				if ( skus.size() > 0 ) {
					firstSku = skus.get( 0);
				}

				// mam len jednu verifikaciu
				if ( !verifyValidSignature( purchase.getOriginalJson(), purchase.getSignature() ) )
				{
					// A failed check returns from the whole method, so purchases later in the list
					// are not processed in this call.
					Log.e( TAG, "handlePurchases(): Invalid purchase. Does not verify signature. Id = " + firstSku);
					return;
				}

				// currentPurchase [done verify for single product]
				mCurrentPurchase = purchase;

				// mCurrentPurchase is set before acknowledging because both ackPurchase and
				// onPurchaseAcknowledged read the purchase from this field rather than from a
				// parameter.
				if ( !purchase.isAcknowledged() )
				{

					Log.i( TAG, "handlePurchases(): Item has purchased and not acknowledged. Do acknowledge purchase. Id = " + firstSku);

					// ack purchase
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					// Acknowledgement is asynchronous; the purchase is reported and consumed only
					// when ackPurchase gets an OK response.
					mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);

				} else {

					Log.i( TAG, "handlePurchases(): Item has purchased and already acknowledged. Id = " + firstSku);
					// listener on purchase
					onPurchaseAcknowledged();
				}

			}
			else if ( purchase.getPurchaseState() == Purchase.PurchaseState.PENDING )
			{
				Log.e( TAG, "handlePurchases(): Purchase is pending. Please complete transaction.");
			}
			else if ( purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE )
			{
				Log.e( TAG, "handlePurchases(): Purchase status unknown.");
			}
		}
	}
	
	/**
	 * Callback volaný hneď ako acknowledgePurchaseResponseListener na poslednú položku pred tým než sa spotrebuje
	 */
	AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener()
	{
		@Override
		public void onAcknowledgePurchaseResponse( BillingResult billingResult )
		{
			// A failed acknowledgement is only logged, and the current product fields are not
			// cleared.
			if ( billingResult.getResponseCode() == BillingResponseCode.OK )
			{
				Log.i( TAG, "onAcknowledgePurchaseResponse(): AcknowledgePurchaseResponseListener: Item has acknowledged." );
				onPurchaseAcknowledged();
			}
			else
			{
				Log.e( TAG, "onAcknowledgePurchaseResponse(): AcknowledgePurchaseResponseListener: " + billingResult.getDebugMessage() );
			}

		}
	};

	/**
	 * Callback Položka acknowledged
	 * volané z handlePurchases() alebo z ack callbacku
	 */
    private void onPurchaseAcknowledged()
    {
        // check
        if( mCurrentPurchase == null )
        {
			// Without a stored purchase there is nothing to report or consume, so the fields are
			// left as they are.
			Log.e( TAG, "onPurchaseAcknowledged(): mCurrentPurchase == null" );
        	return;
        }
        
        // each purchased item might be a bundle of multiple products
        List<String> skus = mCurrentPurchase.getProducts();
        if ( skus.size() < 1 ) {
			Log.e( TAG, "onPurchaseAcknowledged(): Purchase contains no skus." );
        	return;
        }
        // A purchase may bundle several products, but only the first id is reported and checked
        // for consumption.
        String sku = skus.get( 0 );

		// VALID Purchase
		Log.i( TAG, "onPurchaseAcknowledged(): Do googlePlayStoreOnPurchaseFinished. Id = " + sku );
		// The purchase is reported first, with its signed JSON and signature; the 0 and the empty
		// string are passed as they stand.
		MobileLib.androidStoreOnPurchaseFinished(
				sku,
				0,
				mCurrentPurchase.getOriginalJson(),
				mCurrentPurchase.getSignature(),
				""
		);
        
        // spotrebuj predtym purchase
        if( !MobileLib.androidStoreIsSubsctiption( sku ) )
        {
            // consume must run before clearCurrentProductInfo below, because it reads the purchase
            // token and product ids from mCurrentPurchase at the moment it is called.
            Log.i( TAG, "onPurchaseAcknowledged(): Do consume. Id = " + sku);
            consume();
        }

		// sub
		if ( mCurrentProductDetails != null && mCurrentPurchase != null )
		{
			// This branch needs the details stored by initiateBilling, so items finished only
			// through restorePurchases skip the event. mActivity must be a MobileLibActivity, or
			// the cast below throws ClassCastException.
			if (DEBUG)
			{
				Log.w( TAG, "onPurchaseAcknowledged(): mCurrentSkuDetails.getOriginalJson() = " + getSkuDetails(mCurrentProductDetails.toString(), mCurrentProductDetails.getProductType()));
				Log.w( TAG, "onPurchaseAcknowledged(): mCurrentPurchase.getOriginalJson() = " + mCurrentPurchase.getOriginalJson());
				Log.w( TAG, "onPurchaseAcknowledged(): mCurrentPurchase.getSignature() = " + mCurrentPurchase.getSignature());
			}
			((MobileLibActivity) mActivity).MRGSPurchaseEvent(
					getSkuDetails(mCurrentProductDetails.toString(), mCurrentProductDetails.getProductType()),
					mCurrentPurchase.getOriginalJson(),
					mCurrentPurchase.getSignature()
			);
		} else {
			if ( DEBUG )
			{
				Log.w( TAG, "onPurchaseAcknowledged(): mCurrentProductDetails = " + mCurrentProductDetails);
				Log.w( TAG, "onPurchaseAcknowledged(): mCurrentPurchase = " + mCurrentPurchase);
			}
		}

        // vymaž info o nákupe
		Log.i( TAG, "onPurchaseAcknowledged(): clearCurrentProductInfo()...");
        // Clearing last opens the purchase and subscribe gate for the next item.
        clearCurrentProductInfo();
        
    }

	/**
	 * Telo consume spotrebuj produkt
	 *
	 */
	public void consume()
	{
		// mCurrentPurchase must be set when this runs; onPurchaseAcknowledged calls it before
		// clearing the current fields.
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken( mCurrentPurchase.getPurchaseToken() )
				.build();
		
		// each purchased item might be a bundle of multiple skus
        List<String> skus = mCurrentPurchase.getSkus();
        if ( skus.size() < 1 ) {
			Log.e( TAG, "onConsumeResponse(): ConsumeResponseListener: Purchase contains no skus." );
        	return;
        }
        // The id is kept in its own field because the consume response arrives after
        // clearCurrentProductInfo has already nulled mCurrentPurchase.
        mCurrentConsumedPurchaseId = skus.get( 0 );

		ConsumeResponseListener consumeListener = new ConsumeResponseListener() {

			@Override
			public void onConsumeResponse( BillingResult billingResult, String purchaseToken )
			{
				// znamy prodId?
				if( mCurrentConsumedPurchaseId == null )
				{
					Log.e( TAG, "onConsumeResponse(): ConsumeResponseListener: mCurrentConsumedPurchaseId == null" );
					return;
				}
				Log.i( TAG, "onConsumeResponse(): ConsumeResponseListener: Do googlePlayStoreOnConsumeFinished. Id = " + mCurrentConsumedPurchaseId );
				// The raw response code is passed on for success and failure alike, then the id is
				// cleared; a new consume started earlier would already have overwritten it.
				MobileLib.androidStoreOnConsumeFinished( mCurrentConsumedPurchaseId, billingResult.getResponseCode() );
				// nuluj
				mCurrentConsumedPurchaseId = null;
			}
		};

		mBillingClient.consumeAsync( consumeParams, consumeListener );
	}

	/**
	 * Vymaž info o aktuálnom produkte
	 */
	public void clearCurrentProductInfo()
	{
		// mCurrentConsumedPurchaseId is left alone so a pending consume response can still report
		// its id.
		mCurrentProductId = null;
		mCurrentProductType = null;
		mCurrentProductDetails = null;
		mCurrentPurchase = null;
	}

	/**
	 * Verify
	 *
	 * @param signedData
	 * @param signature
	 * @return
	 */
	private boolean verifyValidSignature( String signedData, String signature )
	{
		// Without a key every purchase fails verification, so handlePurchases stops before
		// acknowledging anything.
		if ( mBase64EncodedPublicKey == null )
		{
			Log.e( TAG, "verifyValidSignature(): Key mBase64EncodedPublicKey is invalid.");
			return false;
		}

		return Security.verifyPurchase( mBase64EncodedPublicKey, signedData, signature );
	}

    protected void onDestroy()
    {
		// Guards against a call before onCreate has built the client.
		if ( mBillingClient != null )
    	{
    		mBillingClient.endConnection();
    	}
    }
	 
	 
	// získaj z textu ProductDetails jeho JSON
	// pre inapp prepíše JSON do formátu: {"price_amount_micros":...,"price_currency_code":...,"price":...,"type":"inapp"}
	private String getSkuDetails( String info, String type )
    {
		// The lookbehind and lookahead keep the quotes out of the match, and the lazy group stops
		// at the first quote followed by a comma. Example: text containing
		// jsonString='{"productId":"x"}', parsedJson= yields {"productId":"x"}.
		Matcher m = Pattern.compile( "(?<=jsonString=')(.+?)(?=',)" ).matcher( info );
		// Returned as is when the text has no jsonString part; the inapp renames below leave it
		// unchanged.
		String newsString = "none";
		// obsluz ak najde
		if( m.find() )
		{
			newsString = info.substring( m.start(), m.end() );
			Log.w( TAG, "getSkuDetails(): '" + newsString + "'" );
		}

		// inapp
		if(type.equalsIgnoreCase( ProductType.INAPP ))
		{
			// priceAmountMicros price_amount_micros
			// priceCurrencyCode price_currency_code
			// formattedPrice price
			// removeProductDetails etc
			newsString = newsString.replace("priceAmountMicros", "price_amount_micros");
			newsString = newsString.replace("priceCurrencyCode", "price_currency_code");
			newsString = newsString.replace("formattedPrice", "price");
			// Dropping the key opening and then collapsing }} to } moves the offer fields into the
			// top object. Example:
			// {"id":"x","oneTimePurchaseOfferDetails":{"formattedPrice":"1,99"}} becomes
			// {"id":"x","price":"1,99"}. Every }} in the string is collapsed, not only the last.
			newsString = newsString.replace("\"oneTimePurchaseOfferDetails\":{", "");
			newsString = newsString.replace("}}", "}");
		}

		LogI( TAG, "getSkuDetails: '"+ newsString+"'" );
		return newsString;
	}

	/**
	 * Pomocná metóda na logovanie
	 *
	 * @param tag
	 * @param text
	 */
	private void LogI( String tag, String text )
	{
		// Only LogI calls are silenced by DEBUG; Log.i and Log.e called directly always print.
		if (DEBUG)
		{
			Log.i( tag, text );
		}
	}
}
