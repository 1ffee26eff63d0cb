/*
 * AirbridgeApi.sendEvent wraps this map in a JSONObject, so keys are sent exactly as written here
 * and a later set of the same key replaces the earlier one.
 */
package co.ab180.airbridge.event.model

/**
 * Attributes with a fixed meaning. It is the map that Airbridge.trackEvent takes; each setter puts
 * one entry.
 */
class SemanticAttributes : HashMap<String, Any>() {

    fun setProductListId(productListId: String) {
        put("productListId", productListId)
    }

    /**
     * The list holds Product maps, which the JSON conversion nests as objects.
     */
    fun setProducts(products: List<Product>) {
        put("products", products)
    }

    fun setTotalValue(totalValue: Number) {
        put("totalValue", totalValue)
    }

    fun setCurrency(currency: String) {
        put("currency", currency)
    }

    fun setTotalQuantity(totalQuantity: Int) {
        put("totalQuantity", totalQuantity)
    }
}
