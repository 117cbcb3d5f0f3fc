// Stands in for the video service's HTTP API: the signed-in customer's purchases, offline videos and account.
package tv.vhx.server

fun ApiServer.accountRoutes() {
    route("GET", "/me/purchases") { call ->
        val productId = call.query["product_id"]?.toLongOrNull()
        val purchases = call.requireCustomer().getAsJsonArray("purchases").objects().filter { productId == null || it["product_id"].asLong == productId }
        call.paged(purchases.map { purchase ->
            val id = purchase["product_id"].asLong
            val title = call.site.collections().plus(call.site.videos()).firstOrNull { it["id"].asLong == id }?.get("title")
            mapOf("item_type" to "purchased_product", "id" to id, "title" to title, "purchase_info" to purchase)
        })
    }
    route("GET", "/me/offline_videos/count") { call ->
        val ids = call.site.videos().map { it["id"].asLong }
        mapOf("count" to call.requireCustomer().getAsJsonArray("offline_video_ids").longs().count { it in ids })
    }
    route("DELETE", "/me") { call ->
        call.requireCustomer().addProperty("deleted", true)
        null
    }
}
