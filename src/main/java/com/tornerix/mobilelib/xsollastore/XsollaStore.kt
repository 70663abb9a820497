/*
 * Connects the app's store interface to the Xsolla Login, Store and Payments SDKs. The constructor
 * picks the country, locale and currency from shop settings. onCreate opens a private preferences
 * file and starts device-id login; a successful login initialises XStore, loads the item catalogue
 * page by page into htResponse, and starts a background thread that polls saved orders. A purchase
 * creates an order, saves its id and opens the payment screen. The payment result and the polling
 * thread both query saved orders, report DONE ones to MobileLib and drop CANCELED ones. The SDK
 * callbacks set the lifecycle and lock flags, and the polling thread reads them.
 */
package com.tornerix.mobilelib.xsollastore

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.tornerix.mobilelib.IAndroidStore
import com.tornerix.mobilelib.MobileLib
import com.tornerix.mobilelib.MobileLibActivity
import com.tornerix.mobilelib.MobileLibService
import com.tornerix.mobilelib.utils.StringUtils
import com.xsolla.android.login.LoginConfig
import com.xsolla.android.login.XLogin
import com.xsolla.android.login.callback.AuthViaDeviceIdCallback
import com.xsolla.android.payments.XPayments
import com.xsolla.android.payments.data.AccessToken
import com.xsolla.android.store.XStore
import com.xsolla.android.store.callbacks.CreateOrderCallback
import com.xsolla.android.store.callbacks.GetOrderCallback
import com.xsolla.android.store.callbacks.GetVirtualItemsCallback
import com.xsolla.android.store.entity.request.payment.PaymentOptions
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings
import com.xsolla.android.store.entity.request.payment.SettingsRedirectPolicy
import com.xsolla.android.store.entity.request.payment.UiProjectSetting
import com.xsolla.android.store.entity.response.common.Price
import com.xsolla.android.store.entity.response.items.VirtualItemsResponse
import com.xsolla.android.store.entity.response.order.OrderResponse
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse

import java.util.ArrayList
import java.util.HashSet
import java.util.Hashtable

/**
 * Bridges the IAndroidStore interface to Xsolla. The startup chain is onCreate, then auth(), then
 * XStore.init, then paged getVirtualItems, and only after the last page is billing reported as
 * supported. m_XsollaLock is set while a Login or Store request is in flight and is cleared in its
 * callbacks, so purchases, reconnects and order polling wait until it is clear.
 */
class XsollaStore(mainActivity: MobileLibActivity, isSandbox: Boolean?) : MobileLibService(), IAndroidStore {

    /**
     * Used to read settings, initialise XLogin, start the payment activity and open the store
     * page.
     */
    private var m_Activity: MobileLibActivity
    /**
     * getOrder requests in checkOrders do not set this lock; only auth, the catalogue fetch and
     * order creation do.
     */
    private var m_XsollaLock: Boolean = false
    /**
     * Set from XLogin.getToken() on login success and passed to XStore.init; a null token stops
     * the chain at that point.
     */
    private var m_Token: String? = null
    /**
     * Name of the private preferences file and the key of the string set holding ids of orders not
     * yet released.
     */
    private val XSOLLA_PREFS = "xsolla_prefs"
    private val ORDERS_SET = "orders"
    private lateinit var m_Prefs: SharedPreferences
    /**
     * Every branch of init assigns all three of these, so these initial values are replaced during
     * construction.
     */
    private var strCountry = "ru"
    private var strLocale = "ru"
    private var strCurrency = "RUB"
    /**
     * True once XStore.init has run; tryReconnect uses it to choose between a new login and a new
     * catalogue fetch.
     */
    private var m_StoreInitialized = false
    /**
     * Becomes true only when the last catalogue page arrives; it gates purchases, price queries
     * and the polling thread.
     */
    private var m_BillingSupported = false
    /**
     * Kept by the lifecycle callbacks; the polling thread calls checkOrders only while this is
     * true.
     */
    private var m_IsAppActive = false
    /**
     * SKUs queued by addInApp and drained by queryInAppsInfo; duplicates are kept.
     */
    private val m_InApps = ArrayList<String>()
    private val m_Subscriptions = ArrayList<String>()
    /**
     * Maps SKU to SkuInfo; filled by the paging callback and cleared at the start of each full
     * catalogue fetch.
     */
    internal val htResponse = Hashtable<String, SkuInfo>()
    private var checkOrdersTimer: CheckOrdersTimer? = null
    /**
     * Gates only LogI; errors go through Log.e whatever this is set to.
     */
    internal var m_useDebugLog = false

    init {
        m_Activity = mainActivity
        m_LoginId = m_Activity.getSettingsProperty("sdks_settings", "xsolla_login_id")
        m_AppId = m_Activity.getSettingsProperty("sdks_settings", "xsolla_app_id", -1)
        m_useDebugLog = m_Activity.getSettingsProperty("sdks_settings", "xsolla_debug", false)
        // These companion values are shared by all instances and overwritten by each construction;
        // a null isSandbox throws NullPointerException here.
        m_IsSandbox = isSandbox!!

        htResponse.clear()

        LogI("call XsollaStore(..)...")

        val cCountry = MobileLib.androidStoreGetCountry()
        LogI("GetCountryFromJava: $cCountry")
        // The settings key for the device country, e.g. device country "de" gives
        // "xla_country_de".
        var cKey = "xla_country_$cCountry"

        val defaultCountry = m_Activity.getSettingsProperty("shop_settings", "xla_country_default", "us")
        var bIsSkipped = false
        // With "auto" and device "de": if "xla_country_de" is missing, locale and currency come
        // from StringUtils and the key split below is skipped; if it is present, the split below
        // fills them.
        if (defaultCountry == "auto") {
            if (!m_Activity.containsKey("shop_settings", cKey)) {
                strCountry = cCountry
                strLocale  = StringUtils.countryCodeToLocaleCode(cCountry)
                strCurrency = StringUtils.countryCodeToCurrencyCode(cCountry)
                bIsSkipped = true
            } else {
                strCountry = cCountry
            }
        } else {
            // With a fixed default such as "us" and device "br": if "xla_country_br" is missing,
            // the country becomes "us" and the key switches to "xla_country_us".
            if (!m_Activity.containsKey("shop_settings", cKey)) {
                strCountry = defaultCountry
                cKey = "xla_country_$defaultCountry"
            } else {
                strCountry = cCountry
            }
        }
        if (bIsSkipped == false) {
            LogI("key: $cKey; data: ${m_Activity.getSettingsProperty("shop_settings", cKey)}")
            // The value holds locale then currency separated by '|', e.g. "de|EUR" gives strLocale
            // "de" and strCurrency "EUR".
            val hRes = StringUtils.splitValue(m_Activity.getSettingsProperty("shop_settings", cKey), '|')
            strLocale  = hRes[0]
            strCurrency = hRes[1]
        }

        // Any later Xsolla call that takes the locale receives "cn" in place of "zh".
        if (strLocale == "zh") {
            strLocale = "cn"
        }
        LogI("XsollaStore:: strCountry: '$strCountry'; strLocale: '$strLocale'; strCurrency: '$strCurrency'")
    }

    private fun LogI(msg: String) {
        if (m_useDebugLog)
            Log.i(TAG, msg)
    }

    /**
     * Billing is reset before login, so price queries and purchases go through tryReconnect until
     * the catalogue has loaded again.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        LogI("call onCreate(..)...")
        super.onCreate(savedInstanceState)

        m_BillingSupported = false

        // SharedPreferences for save and read order Ids
        m_Prefs = MobileLibActivity.getContext().getSharedPreferences(XSOLLA_PREFS, Context.MODE_PRIVATE)

        // Here we need authorisation user in Xsolla Login
        auth()
    }

    /**
     * Only request code m_RequestCodePaystation is handled. The payment result is only logged; the
     * real order status comes from checkOrders, which does nothing while the lock is set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogI("call onActivityResult()... requestCode: $requestCode")
        if (requestCode == m_RequestCodePaystation) {
            val result = XPayments.Result.fromResultIntent(data)
            LogI("result.getInvoiceId() = ${result.invoiceId}")
            LogI("result.getStatus() = ${result.status}")
            checkOrders()
        }
    }

    /**
     * onStart, onRestart and onResume set the active flag; onStop, onPause and onDestroy clear it.
     */
    override fun onStart() {
        LogI("call onStart()...")
        super.onStart()
        m_IsAppActive = true
    }

    override fun onStop() {
        LogI("call onStop()...")
        super.onStop()
        m_IsAppActive = false
    }

    override fun onRestart() {
        LogI("call onRestart()...")
        super.onRestart()
        m_IsAppActive = true
    }

    override fun onResume() {
        LogI("call onResume()...")
        super.onResume()
        m_IsAppActive = true
    }

    override fun onPause() {
        LogI("call onPause()...")
        super.onPause()
        m_IsAppActive = false
    }

    override fun onDestroy() {
        LogI("call onDestroy()...")
        super.onDestroy()
        // The polling thread checks its stop flag only at the top of its loop, so it exits after
        // its current sleep ends, which can take up to 180 seconds.
        checkOrdersTimer?.Terminate()
        m_IsAppActive = false
    }

    /**
     * The lock is raised before the SDK calls and cleared in either branch of
     * authViaDeviceIdCallback.
     */
    private fun auth() {
        LogI("call auth(m_LoginId: '$m_LoginId', m_AppId: $m_AppId, m_IsSandbox: $m_IsSandbox);")
        m_XsollaLock = true
        val config = LoginConfig.JwtBuilder()
                .setProjectId(m_LoginId).build()
        XLogin.init(m_Activity, config)
        XLogin.authenticateViaDeviceId(authViaDeviceIdCallback, false)
    }

    /**
     * The first page asks for 6 items at offset 0. The callback then switches to pages of 50 at
     * the running offset, e.g. 6, then 50 at offset 6, then 50 at offset 56.
     */
    private fun getVirtualItems() {
        LogI("call getVirtualItems();")
		htResponse.clear()
        itemsReceived = 0
        m_XsollaLock = true
        itemsPackSize = 6
        XStore.getVirtualItems(getVirtualItemsCallback, 6, 0, strLocale, null, strCountry)
    }

    /**
     * Synchronised on m_Prefs so the timer thread and UI callbacks never read and rewrite the set
     * at the same time. A duplicate id is ignored, and apply() writes in the background.
     */
    private fun saveOrderId(id: String?) {
        LogI("saveOrderId('$id')")
        synchronized(m_Prefs) {
            // Work on a copy: the set returned by SharedPreferences must not be modified
            val orders = HashSet(m_Prefs.getStringSet(ORDERS_SET, HashSet<String>()))
            if (!orders.contains(id)) {
                orders.add(id)
                m_Prefs.edit()
                        .putStringSet(ORDERS_SET, orders)
                        .apply()
            }
        }
    }

    /**
     * Does nothing if the id is not saved; removing the last id deletes the key instead of storing
     * an empty set.
     */
    private fun removeOrderId(id: String?) {
        LogI("removeOrderId('$id')")
        synchronized(m_Prefs) {
            // Work on a copy: the set returned by SharedPreferences must not be modified
            val orders = HashSet(m_Prefs.getStringSet(ORDERS_SET, HashSet<String>()))
            if (orders.contains(id)) {
                orders.remove(id)
                val prefsEditor = m_Prefs.edit()
                if (orders.size > 0)
                    prefsEditor.putStringSet(ORDERS_SET, orders)
                else
                    prefsEditor.remove(ORDERS_SET)
                prefsEditor.apply()
                LogI("apply removeOrderId('$id')")
            }
        }
    }

    /**
     * Sends one getOrder per saved id, and the replies come back in getOrderCallback. Ids stay
     * saved until a CANCELED status or releaseOrder removes them.
     */
    private fun checkOrders() {
        if (m_XsollaLock)
            LogI("checkOrders()... locked")
        else {
            LogI("checkOrders()...")
            synchronized(m_Prefs) {
                val orders = m_Prefs.getStringSet(ORDERS_SET, HashSet<String>())
                for (id in orders) {
                    LogI("check... '$id'")
                    XStore.getOrder(getOrderCallback, id)
                }
            }
        }
    }
    /**
     * getOrderCallback uses this so a DONE order is reported only while its id is still saved.
     */
    private fun isOrderExists(id: String): Boolean {
        synchronized(m_Prefs) {
            val orders = m_Prefs.getStringSet(ORDERS_SET, HashSet<String>())
            for (orderId in orders) {
                if (orderId == id) {
                    LogI("isOrderExists($id)... true")
                    return true
                }
            }
        }
        LogI("isOrderExists($id)... false")
        return false
    }
    /**
     * The polling thread uses this count to choose its short or normal delay.
     */
    private fun sizeOfOrders(): Int {
        synchronized(m_Prefs) {
            val orders = m_Prefs.getStringSet(ORDERS_SET, HashSet<String>())
            LogI("sizeOfOrders()... ${orders.size}")
            return orders.size
        }
    }

    /**
     * Resumes at whichever step failed: auth() if XStore was never initialised, otherwise the item
     * list. Nothing starts while a login or store request is still in flight.
     */
    private fun tryReconnect() {
        LogI("tryReconnect()...")
        if (m_XsollaLock)
            return
        if (!m_StoreInitialized)
            auth()
        else
            getVirtualItems()
    }

    override fun getStoreId(): MobileLibActivity.eStoreTypes {
        return MobileLibActivity.eStoreTypes.XsollaStore
    }

    override fun isEmailReceiptEnabled(): Boolean {
        return false
    }

    override fun isEmailReceiptSupported(): Boolean {
        return false
    }

    override fun isInitialized(): Boolean {
        return m_StoreInitialized
    }

    /**
     * A SKU added twice stays twice in the queue and is reported twice by queryInAppsInfo.
     */
    override fun addInApp(sku: String) {
        LogI("call addInApp('$sku')...")
        m_InApps.add(sku)
    }

    override fun addSubscription(sku: String){
        LogI("call addSubscription('$sku')...")
        m_Subscriptions.add(sku)
    }

    override fun isStorePricesReady(): Boolean {
        return true
    }

    override fun isSubscriptionSupport(): Boolean {
        return false
    }

    override fun purchaseSku(sku: String, isBuyingSubscription: Boolean) {
        LogI("call purchaseSku(sku: '$sku', subscription: $isBuyingSubscription)...")
        if (isBuyingSubscription)
            startSubscription(sku)
        else
            startPurchase(sku)
    }

    /**
     * The billing check comes first and starts a reconnect. A purchase made while a request is in
     * flight returns silently and writes no log.
     */
    override fun startPurchase(sku: String) {
        if (!m_BillingSupported) {
            Log.e(TAG, "startPurchase(): Billing not supported.")
            tryReconnect()
            return
        }
        if (m_XsollaLock)
            return
        m_XsollaLock = true

        LogI("call startPurchase(sku: '$sku)...")
        val redirectPolicy = SettingsRedirectPolicy("any", 2, "any", "Back to the Game")
        val uiProjectSetting = UiProjectSetting(
                "medium",
                "default_dark",
                "mobile",
                null,
                null,
                null,
                null,
                null
        )


        val paymentProjectSettings = PaymentProjectSettings(
                uiProjectSetting,
                null,
                "app://xpayment.${m_Activity.getPackageName()}",
                redirectPolicy
        )

        // Uses the currency and locale resolved in init and the sandbox flag from the constructor.
        val paymentOptions = PaymentOptions(
                strCurrency,
                strLocale,
                m_IsSandbox,
                paymentProjectSettings,
                null
        )

        // Always orders a quantity of 1; the lock is cleared in createOrderCallback.
        XStore.createOrderByItemSku(createOrderCallback, sku, paymentOptions, 1L)
    }

    override fun startSubscription(sku: String) {
        if (!m_BillingSupported) {
            Log.e(TAG, "startSubscription(): Billing not supported.")
            tryReconnect()
            return
        }
        Log.e(TAG, "startSubscription(): method not implemented...")
    }

    /**
     * On success it initialises XStore, starts the catalogue fetch and starts the polling thread.
     * It forces m_IsAppActive true so the first poll runs unless a later onPause or onStop clears
     * it.
     */
    internal val authViaDeviceIdCallback = object : AuthViaDeviceIdCallback {

        override fun onSuccess() {
            m_Token = XLogin.getToken()
            LogI("authViaDeviceIdCallback::onSuccess(): Token obtained '$m_Token'")
            if (m_Token != null) {
                XStore.init(m_AppId, m_Token!!)
                /*  next step - getVirtualItems() : { sku, currency, price.amount }
                 */
                m_StoreInitialized = true
                m_XsollaLock = false
                getVirtualItems()

                checkOrdersTimer = CheckOrdersTimer()
                // Every successful login creates a new polling thread, and onDestroy stops only
                // the one held in checkOrdersTimer.
                Thread(checkOrdersTimer).start()
                m_IsAppActive = true
            }
        }

        // Clearing the lock with m_StoreInitialized false lets the next tryReconnect start a fresh
        // login.
        override fun onError(throwable: Throwable, errorMessage: String) {
            Log.e(TAG, "authViaDeviceIdCallback::onError(...): $errorMessage", throwable)
            m_StoreInitialized = false
            m_XsollaLock = false
            m_Activity.OnErrorInitializationStore()
        }
    }

    override fun restorePurchases() {
        Log.e(TAG, "restorePurchases(): method not implemented...")
    }

    /**
     * Page size and running offset of the catalogue fetch; getVirtualItems resets them to 6 and 0
     * before the first request.
     */
    private var itemsPackSize: Int = 50
    private var itemsReceived: Int = 0

    internal val getVirtualItemsCallback: GetVirtualItemsCallback = object : GetVirtualItemsCallback {

        // A full page means more may follow, and a shorter or empty page ends the fetch. For
        // example, exactly 6 items give a full first page, then an empty page at offset 6, and the
        // fetch completes with 6.
        override fun onSuccess(virtualItemsResponse: VirtualItemsResponse) {
            LogI("getVirtualItemsCallback::onSuccess()...")
            val lst = virtualItemsResponse.items
            for (elm in lst) {
                val skuInf = SkuInfo(elm.sku, elm.price)
                htResponse.put(skuInf.id, skuInf)
                LogI("htResponse.put(..): { sku: '${skuInf.id}'; currency: '${skuInf.price.currency}'; priceAmountRaw: '${skuInf.price.amountRaw}'; priceAmountDecimal: '${skuInf.price.amountDecimal}'; }")
            }
            itemsReceived += lst.size
            LogI(" > lst.count: ${lst.size}; addedTo: $itemsReceived")
            if (lst.size == itemsPackSize) {
                itemsPackSize = 50
                XStore.getVirtualItems(getVirtualItemsCallback, itemsPackSize, itemsReceived, strLocale, null, strCountry)
            } else {
                m_BillingSupported = true
                m_XsollaLock = false
                LogI(" >> getVirtualItems()...complete; count: $itemsReceived")
            }
        }

        // Billing stays false, so the next purchase or query reconnects through getVirtualItems,
        // which clears htResponse and restarts at offset 0.
        override fun onError(throwable: Throwable, errorMessage: String) {
            Log.e(TAG, "getVirtualItemsCallback::onError(...): $errorMessage", throwable)
            m_XsollaLock = false
        }
    }

    /**
     * The order id is saved before the payment screen opens, so polling can still find the order
     * if the activity result never arrives. A null token throws at the !! conversion.
     */
    internal val createOrderCallback = object : CreateOrderCallback {
        override fun onSuccess(createOrderResponse: CreateOrderResponse) {
            LogI("CreateOrderCallback::onSuccess(..)...")
            val token: String? = createOrderResponse.token
            LogI("  token: $token")
            val tok = AccessToken(token!!)
            val orderIdString = createOrderResponse.orderId.toString()
            saveOrderId(orderIdString)
            LogI("  >>createOrderCallback::onSuccess(...): order: $orderIdString")
            val intent: Intent = XPayments.createIntentBuilder(m_Activity)
                    .accessToken(tok)
                    .isSandbox(m_IsSandbox)
                    .build() // build payment intent
            m_XsollaLock = false
            m_Activity.startActivityForResult(intent, m_RequestCodePaystation)
        }

        override fun onError(throwable: Throwable, errorMessage: String) {
            Log.e(TAG, "createOrderCallback::onError(...): $errorMessage", throwable)
            m_XsollaLock = false
        }
    }

    /**
     * sSKU ends up as the SKU of the last item, or "" if the order has no items. DONE does not
     * remove the id, so each poll reports it again until releaseOrder is called. CANCELED ids are
     * removed without a report, and other statuses wait for the next poll.
     */
    internal val getOrderCallback = object : GetOrderCallback {
        override fun onSuccess(response: OrderResponse) {
            LogI("GetOrderCallback::onSuccess(..)...")
            val sOrderId = response.orderId.toString()
            LogI("  orderId: $sOrderId; status: ${response.status.name};")
            val content: OrderResponse.Content = response.content
            LogI("  price: ${content.price}; virtPrice: ${content.virtualPrice}; is_free: ${content.isFree}")
            val lst = content.items
            val n = lst.size
            var sSKU: String = ""
            for (i in 0 until n) {
                val item = lst[i]
                sSKU = item.sku
                LogI("  item[$i]: '$sSKU'; price: ${item.price}; quantity: ${item.quantity}; is_free: ${item.isFree}")
            }
            when (response.status.name) {
                "DONE" -> {
                    if (isOrderExists(sOrderId))
                        MobileLib.androidStoreOnPurchaseFinished(sSKU, 0, "", "", sOrderId)
                }
                "CANCELED" -> {
                    removeOrderId(response.orderId.toString())
                }
            }
        }

        // Only logs; the id stays saved and is queried again on the next poll.
        override fun onError(throwable: Throwable, errorMessage: String) {
            Log.e(TAG, "createOrderCallback::onError(...): $errorMessage", throwable)
        }
    }

    /**
     * Removing the id stops further DONE reports for this order.
     */
    override fun releaseOrder(sOrderId: String) {
        removeOrderId(sOrderId)
    }

    /**
     * If billing is not ready, the queue is left intact for a later call. Otherwise it is copied
     * and cleared, so each queued SKU is answered at most once; unknown SKUs or a null amountRaw
     * are logged and dropped.
     */
    override fun queryInAppsInfo() {
        if (!m_BillingSupported) {
            Log.e(TAG, "queryInAppsInfo(): Billing not supported.")
            tryReconnect()
            return
        }
        val tmp = ArrayList<String>()
        val n = m_InApps.size
        for (i in 0 until n)
            tmp.add(m_InApps[i])
        m_InApps.clear()

        LogI("call queryInAppsInfo()... size: $n")

        for (i in 0 until n) {
            val skuInfo = htResponse[tmp[i]]
            if (skuInfo == null || skuInfo.price.amountRaw == null)
                Log.e(TAG, "queryInAppsInfo(): sku '${tmp[i]}' not found.")
            else {
                // amountRaw is parsed as a float, e.g. "99.00" becomes 99.0f; a non-numeric value
                // throws NumberFormatException.
                MobileLib.androidStoreOnInAppDetailsChanged(
                    skuInfo.id,
                    skuInfo.price.currency,
                    java.lang.Float.parseFloat(skuInfo.price.amountRaw))
            }
        }
    }

    /**
     * Once billing is ready, queued subscriptions are discarded without any report.
     */
    override fun querySubscriptionsInfo() {
        if (!m_BillingSupported) {
            Log.e(TAG, "querySubscriptionsInfo(): Billing not supported.")
            tryReconnect()
            return
        }
        Log.e(TAG, "querySubscriptionsInfo(): method not implemented...")
        m_Subscriptions.clear()
    }

    override fun isBillingSupported(): Boolean {
        return m_BillingSupported
    }

    override fun isStoreInitFinished(): Boolean {
        return isBillingSupported()
    }

    override fun isValidateSupport(): Boolean {
        return false
    }

    /**
     * Runs on the UI thread and tries the market: URI first. If no activity handles it, it falls
     * back to the web store page; that second start is not wrapped in a try.
     */
    override fun openStorePage() {
        m_Activity.runOnUiThread {
            try {
                m_Activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + m_Activity.getPackageName())
                    )
                )
            } catch (anfe: ActivityNotFoundException) {

                m_Activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + m_Activity.getPackageName())
                    )
                )

            }
        }
    }

    override fun setEmailReceiptEnabled(enabled: Boolean) {
    }

    /**
     * Pairs a catalogue SKU with the Price object from the items response.
     */
    inner class SkuInfo(var id: String, var price: Price)

    // Periodically re-checks saved orders; polls more often while orders are pending
    internal inner class CheckOrdersTimer : Runnable {
        /**
         * Delays are in milliseconds: 180 seconds with no saved orders, 20 seconds while any are
         * saved.
         */
        private val DELAY_NORMAL = 180_000
        private val DELAY_SHORT = 20_000
        private var m_Terminate = false

        fun Terminate() {
            m_Terminate = true
        }

        /**
         * Sleeps first and checks afterwards, so the first poll happens one delay after the thread
         * starts. An interrupted sleep is swallowed and the loop goes on.
         */
        override fun run() {
            while (!m_Terminate) {
                try {
                    val delay = if (sizeOfOrders() > 0) DELAY_SHORT else DELAY_NORMAL
                    LogI("call CheckOrdersTimer::Run()... delay: $delay; checkOrders: $m_IsAppActive")
                    Thread.sleep(delay.toLong())
                    if (m_BillingSupported && m_IsAppActive && !m_XsollaLock)
                        checkOrders()
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    companion object {
        private const val TAG = "XsollaStore"
        private var m_AppId: Int = 0
        private var m_IsSandbox: Boolean = false
        private lateinit var m_LoginId: String
        /**
         * The request code passed to startActivityForResult and matched in onActivityResult.
         */
        private const val m_RequestCodePaystation = 1
    }
}
