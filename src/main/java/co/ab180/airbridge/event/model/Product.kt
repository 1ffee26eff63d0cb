/*
 * Setting a field twice keeps only the last value, because HashMap.put replaces it; a field that
 * is never set is absent from the map.
 */
package co.ab180.airbridge.event.model

/**
 * A product in SemanticAttributes. Like them, it is a map; each setter puts one entry.
 */
class Product : HashMap<String, Any>() {

    fun setId(id: String) {
        put("id", id)
    }

    fun setName(name: String) {
        put("name", name)
    }

    fun setQuantity(quantity: Int) {
        put("quantity", quantity)
    }

    fun setCurrency(currency: String) {
        put("currency", currency)
    }

    fun setPosition(position: Int) {
        put("position", position)
    }

    fun setPrice(price: Number) {
        put("price", price)
    }
}
