// Stand-in for Google Play Billing (not rebuilt here): the store sells the site's subscriptions, holds no purchases and
// completes none, so the user is unpaid.
package com.android.billingclient.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** A product as the store details it: its price in millionths of [priceCurrencyCode], and a free trial in days (null: none). */
class ProductDetails(
    val productId: String,
    val name: String,
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val freeTrialDays: Int? = null,
)

class BillingException(val responseCode: Int) : Exception("Billing unavailable (response $responseCode)")

class BillingClient(private val context: Context) {

    /**
     * The store's details of the products asked for (unknown ids are left out), answered on the
     * main thread as the store service does. Without the store app installed, billing is
     * unavailable.
     */
    suspend fun queryProductDetails(productIds: List<String>): List<ProductDetails> =
        suspendCancellableCoroutine { continuation ->
            Handler(Looper.getMainLooper()).post {
                if (isStoreInstalled()) {
                    continuation.resume(productIds.mapNotNull { CATALOGUE[it] })
                } else {
                    continuation.resumeWithException(BillingException(BILLING_UNAVAILABLE))
                }
            }
        }

    /**
     * The store's purchase screen for [product], answering its response code on the main thread: [purchaseResponse], so
     * nothing is bought unless a test has set it to OK.
     */
    fun launchBillingFlow(product: ProductDetails, onPurchasesUpdated: (responseCode: Int) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (purchaseResponse == OK) purchases += product.productId
            onPurchasesUpdated(purchaseResponse)
        }
    }

    /** The product ids the user has bought. */
    fun queryPurchases(): List<String> = if (isStoreInstalled()) purchases.toList() else throw BillingException(BILLING_UNAVAILABLE)

    private fun isStoreInstalled() = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val STORE_PACKAGE = "com.android.vending"

        private val CATALOGUE = listOf(
            ProductDetails("monthly", "Monthly", "$4.99", 4_990_000, "USD"),
            ProductDetails("yearly", "Yearly", "$49.99", 49_990_000, "USD", freeTrialDays = 7)
        ).associateBy { it.productId }

        /** What the user has bought: nothing (unpaid) unless a test adds a purchase. */
        val purchases = mutableListOf<String>()

        /** How every purchase screen ends: the user does not pay; only a test sets OK here. */
        @VisibleForTesting
        var purchaseResponse = USER_CANCELED
    }
}
