package wash.rocket.xor.rocketwash.model

import java.io.Serializable

/**
 * id is the server's id of the car; a car that exists only on the device (demo, or picked but not
 * yet saved) has none.
 */
data class Vehicle(
    val id: Long?,
    val brand: Brand,
    val model: Model,
    val tag: String?
) : Serializable {

    constructor(brand: Brand, model: Model, tag: String?) : this(null, brand, model, tag)

    data class Brand(val id: Int, val name: String) : Serializable

    data class Model(val id: Long, val name: String) : Serializable
}
