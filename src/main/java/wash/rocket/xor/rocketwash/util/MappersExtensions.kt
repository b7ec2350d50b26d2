/*
 * Converts profile and car DTOs into the app's User and Vehicle models.
 */
package wash.rocket.xor.rocketwash.util

import me.draveren.client.data.dto.CarMake
import me.draveren.client.data.dto.CarModel
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.Profile
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle

fun Profile.mapToUser() =
        (cars_attributes?.let { ArrayList(it.filter { it.carMake != null && it.carModel != null }.map(CarsAttributes::mapToVehicle)) } ?: ArrayList()).let { vehicles ->
            User(id, name, phone, email,
                    vehicles,
                    vehicles.firstOrNull())
        }

fun CarsAttributes.mapToVehicle() =
        Vehicle(id, getBrand(carMake, carModel), getModel(carModel), tag)

/**
 * With a preselected brand, a model name such as "X/Y" supplies both parts: "X" becomes the brand
 * name here and getModel takes "Y". Without a slash, the DTO names are kept.
 */
private fun getBrand(brand: CarMake, model: CarModel) =
        if (Constants.getPreSelectedBrandId() != null) Vehicle.Brand(brand.id, if (model.name.contains("/")) model.name.split("/")[0] else brand.name) else Vehicle.Brand(brand.id, brand.name)

private fun getModel(model: CarModel) =
        if (Constants.getPreSelectedBrandId() != null) Vehicle.Model(model.id, if (model.name.contains("/")) model.name.split("/")[1] else model.name) else Vehicle.Model(model.id, model.name)
