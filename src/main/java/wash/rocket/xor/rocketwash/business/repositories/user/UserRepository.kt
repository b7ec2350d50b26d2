/*
 * Declares user account operations: Telegram registration for an organization, sending a PIN and
 * signing in with it, attaching a car to a session, registering the device, and fetching the UTC
 * time.
 */
package wash.rocket.xor.rocketwash.business.repositories.user

import javax.crypto.spec.IvParameterSpec

import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData
import me.draveren.client.data.dto.sign_in.TelegramResponse

/**
 * All calls suspend and must run inside a coroutine.
 */
interface UserRepository {

    suspend fun registerViaTelegram(organizationId: Long): TelegramResponse

    suspend fun signIn(phone: String, pinCode: String): LoginData

    suspend fun sendPinCode(phone: String, organizationId: Int?): Boolean

    /**
     * The car number may be null, and the added car's attributes are returned.
     */
    suspend fun addCar(
            sessionId: String,
            brandId: Int,
            modelId: Long,
            carNumber: String?
    ): CarsAttributes

    suspend fun tryRegisterDevice()

    suspend fun getTimeUTC(iv: IvParameterSpec, secret: String): String
}
