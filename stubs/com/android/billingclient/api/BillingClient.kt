// Stand-in for Google Play Billing (not rebuilt here): the store sells the site's subscriptions and holds no purchases, so the user is unpaid.
package com.android.billingclient.api

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class ProductDetails(val productId: String, val name: String, val formattedPrice: String)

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

    /** The product ids the user has bought. */
    fun queryPurchases(): List<String> = if (isStoreInstalled()) purchases.toList() else throw BillingException(BILLING_UNAVAILABLE)

    private fun isStoreInstalled() = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        const val BILLING_UNAVAILABLE = 3
        const val STORE_PACKAGE = "com.android.vending"

        private val CATALOGUE = listOf(
            ProductDetails("monthly", "Monthly", "$4.99"),
            ProductDetails("yearly", "Yearly", "$49.99")
        ).associateBy { it.productId }

        /** What the user has bought: nothing (unpaid); only a test adds a purchase here. */
        val purchases = mutableListOf<String>()
    }
}
