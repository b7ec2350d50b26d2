/*
 * Carries out the user account operations against the remote API: sign-in, device registration,
 * pin-code requests, adding a car and Telegram registration. Most methods await a call on Api and
 * pass the response through apiMapper.mapResponse, returning its data or isSuccess. sendPinCode
 * builds a token by fetching the server time through getTimeUTC and encrypting it with AES128. It
 * stores that token in ApiSupportImpl.TOKEN and in the session repository, and signIn sends
 * whatever sessionRepository.getApiToken returns.
 */
package wash.rocket.xor.rocketwash.business.repositories.user

import java.net.URL
import javax.crypto.spec.IvParameterSpec
import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.CarsAttributes
import me.draveren.client.data.dto.sign_in.LoginData
import me.draveren.client.data.dto.sign_in.TelegramResponse

import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.data.api.Api
import wash.rocket.xor.rocketwash.data.api.request.PinCodeRequest
import wash.rocket.xor.rocketwash.extentions.isOnlineOrThrow
import wash.rocket.xor.rocketwash.extentions.log_d
import wash.rocket.xor.rocketwash.extentions.log_e
import wash.rocket.xor.rocketwash.extentions.log_i
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.Crypt

@Suppress("RedundantSuspendModifier")
class UserRepositoryImpl(
    private val api: Api,
    private val apiMapper: ApiMapper,
    private val appProvider: AppProvider,
    private val sessionRepository: SessionRepository
) : UserRepository {

    override suspend fun signIn(phone: String, pinCode: String): LoginData {
        log_i("api sign_in")
        appProvider.isOnlineOrThrow()
        // The token comes from the session repository, which sendPinCode in this class writes.
        return apiMapper.mapResponse(api.signIn(phone, pinCode, sessionRepository.getApiToken()).await()).data
    }

    override suspend fun tryRegisterDevice() {
        log_i("api register device")
        appProvider.isOnlineOrThrow()

        val deviceHash = sessionRepository.getSessionId()
        val firebaseToken = Constants.getOnesignalPlayerId()

        // A missing value makes the method log and return without calling the API, so the caller
        // gets no error.
        if (deviceHash == null || firebaseToken == null) {
            log_e("Cannot register device. One of the two params is null:\n" +
                    "sessionId is null: ${deviceHash == null}\n" +
                    "firebaseToken is null: ${firebaseToken == null}"
            )
            return
        }
        // The connectivity check runs outside this try, so its exception still reaches the caller.
        // Request or mapping failures are only logged.
        try {
            val response = api.registerDevice(deviceHash, Constants.getOnesignalAppId(), firebaseToken, Constants.getOrganizationId()).await()
            apiMapper.mapResponse(response)
            log_d("Device registered successful")
        } catch (e: Exception) {
            e.printStackTrace()
            log_e("Device registered failed")
        }


    }

    override suspend fun sendPinCode(phone: String, organizationId: Int?): Boolean {
        log_i("api reset pin code")
        appProvider.isOnlineOrThrow()
        // The same iv and secret encrypt the request token inside getTimeUTC and the returned time
        // below.
        val iv = IvParameterSpec(Constants.getApiIVParam().toByteArray(Charsets.UTF_8))
        val secret = Constants.getApiSecret()

        // The encrypted server time serves as the API token
        val encryptedUTCTime = Crypt.AES128.encryptString(getTimeUTC(iv, secret), secret, iv)
        ApiSupportImpl.TOKEN = encryptedUTCTime
        sessionRepository.setApiToken(encryptedUTCTime)

        // Every '+' is removed from the phone, so "+15551234567" is sent as "15551234567".
        return apiMapper.mapResponse(
            api.requestPinCode(
                PinCodeRequest(
                    phone.replace("+", ""),
                    organizationId,
                    encryptedUTCTime
                )
            ).await()
        ).isSuccess
    }

    override suspend fun getTimeUTC(iv: IvParameterSpec, secret: String): String {

        val encryptedToken = Crypt.AES128.encryptString(ApiSupportImpl.SIGN_TOKEN, secret, iv)
        val url = URL(ApiSupportImpl.BASE_URL + "session/time_utc?token=$encryptedToken")
        // The connection is opened on the IO dispatcher. The cast throws ClassCastException if the
        // URL does not produce an HTTPS connection.
        val connection = withContext(Dispatchers.IO) {
            url.openConnection()
        } as HttpsURLConnection

        return withContext(Dispatchers.IO) {
            // The whole body is read and every double quote is stripped, so a JSON string body
            // "\"abc\"" yields abc.
            connection.inputStream.bufferedReader().use { it.readText() }.replace("\"", "")
        }
    }

    override suspend fun addCar(sessionId: String, brandId: Int, modelId: Long, carNumber: String?): CarsAttributes {
        // The ids are sent as strings, and a null carNumber is sent as an empty string.
        return apiMapper.mapResponse(
            api.addCar(sessionId, brandId.toString(), modelId.toString(), carNumber ?: "").await()
        ).data
    }

    override suspend fun registerViaTelegram(organizationId: Long): TelegramResponse {
        appProvider.isOnlineOrThrow()
        val response = api.registerViaTelegramByOrgId(organizationId).await()
        return apiMapper.mapResponse(response).data
    }
}
