/*
 * Drives the phone sign-in flow: it validates numbers with libphonenumber, requests a PIN code or
 * a Telegram registration, and signs in with the PIN. requestPinCode and registerViaTelegram
 * record the last phone and country code, and isTimerOfPinCodeRunning compares against them. A
 * PinCodeTimerTask counts down before a new PIN may be requested; each start replaces it with a
 * fresh instance that keeps the same listeners. login builds an encrypted time token, signs in,
 * moves the stored user's vehicles into the new session and saves the session data.
 */
package wash.rocket.xor.rocketwash.business.interactors.login

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import java.net.HttpURLConnection
import java.util.Timer
import javax.crypto.spec.IvParameterSpec
import me.rocketsoft.draveren.individual.base.R
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.dto.sign_in.TelegramResponse
import me.draveren.client.data.exceptions.ApiResponseException
import wash.rocket.xor.rocketwash.business.providers.AppProvider
import wash.rocket.xor.rocketwash.business.repositories.session.SessionRepository
import wash.rocket.xor.rocketwash.business.repositories.user.UserRepository
import wash.rocket.xor.rocketwash.data.exceptions.PhoneNumberException
import wash.rocket.xor.rocketwash.data.exceptions.PinCodeAlreadyRequestedException
import wash.rocket.xor.rocketwash.extentions.log_i
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.util.Constants
import wash.rocket.xor.rocketwash.util.Crypt
import wash.rocket.xor.rocketwash.util.Preferences
import wash.rocket.xor.rocketwash.util.mapToUser
import wash.rocket.xor.rocketwash.util.mapToVehicle

class LoginInteractorImpl(
    protected val sessionRepository: SessionRepository,
    protected val userRepository: UserRepository,
    protected val appProvider: AppProvider,
    protected val phoneNumberUtil: PhoneNumberUtil,
    protected var timerTask: PinCodeTimerTask,
    protected val preferences: Preferences
) :
    LoginInteractor {

    /**
     * Both fields are set before validation, so a rejected number still replaces them.
     */
    protected var phone: String? = null
    protected var countryCode: String? = null

    override fun getLastPhoneNumber(): String? {
        return sessionRepository.getPhoneNumber()
    }

    /**
     * A TimerTask cannot be scheduled twice, so each start builds a new task with the current
     * listeners and makes it the shared timerTask. It runs at once and then every 1000 ms, and
     * notifyTimeToComplete reports the remaining seconds right away.
     */
    override fun startTimerToUnlockPinCode() {
        PinCodeTimerTask().apply {
            intervalListener = timerTask.intervalListener
            completeListener = timerTask.completeListener

            timerTask = this
        }.also {
            log_i("start timer")
            Timer().scheduleAtFixedRate(it, 0, 1_000)

            timerTask.notifyTimeToComplete()
        }
    }

    /**
     * The listeners go on the current task, and a running countdown pushes its remaining seconds
     * at once so the new listener does not wait for the next tick.
     */
    override fun setTimerListeners(
        intervalCallback: (timeToUnlock: Long) -> Unit,
        completeCallback: () -> Unit
    ) {
        timerTask.apply {
            this.intervalListener = intervalCallback
            this.completeListener = completeCallback
        }

        if (timerTask.isRunning())
            timerTask.notifyTimeToComplete()
    }

    /**
     * This holds only for the same country code and phone as the last request, and only while the
     * countdown has neither finished nor been cancelled.
     */
    override fun isTimerOfPinCodeRunning(
        countryCode: String,
        phone: String
    ): Boolean {
        return this.countryCode == countryCode
                && this.phone == phone
                && timerTask.isRunning()
    }

    override fun isValidPhone(
        countryCode: String,
        phone: String
    ): Boolean {
        return try {
            phoneNumberUtil.isValidNumber(
                phoneNumberUtil.parse(
                    phone,
                    countryCode
                )
            )
        } catch (e: NumberParseException) {
            e.printStackTrace()

            false
        }
    }

    override suspend fun registerViaTelegram(
        organizationId: Long,
        phone: String,
        countryCode: String
    ): TelegramResponse {
        this.phone = phone
        this.countryCode = countryCode

        checkPhoneNumberOrThrow(
            phone,
            countryCode
        )

        preferences.setTelegramResponseTime(System.currentTimeMillis())

        return userRepository.registerViaTelegram(organizationId)
    }

    /**
     * This is true within 300 000 ms of the stored request time. For example, a request stored at
     * T and checked at T + 120 000 gives 120 000 < 300 000, which is true. A stored 0 yields
     * false.
     */
    override fun isTelegramRelog(): Boolean {
        return Math.abs(System.currentTimeMillis() -  preferences.getTelegramResponseTime()) < 300_000 &&
               preferences.getTelegramResponseTime() != 0L // for first init app
    }

    /**
     * A parse failure and a parsed number that fails isValidNumber both end in the same
     * PhoneNumberException with the localized format error.
     */
    private fun checkPhoneNumberOrThrow(
        phone: String,
        countryCode: String
    ) {
        val phoneNumberData: Phonenumber.PhoneNumber?

        try {
            phoneNumberData = phoneNumberUtil.parse(
                phone,
                countryCode
            )
        } catch (e: NumberParseException) {
            e.printStackTrace()
            throw PhoneNumberException(
                appProvider.getString(
                    R.string.error_format_phone_number
                )
            )
        }

        if (!phoneNumberUtil.isValidNumber(phoneNumberData)) {
            throw PhoneNumberException(
                appProvider.getString(
                    R.string.error_format_phone_number
                )
            )
        }
    }

    override suspend fun requestPinCode(
        phone: String,
        countryCode: String
    ): Boolean {
        this.phone = phone
        this.countryCode = countryCode

        checkPhoneNumberOrThrow(
            phone,
            countryCode
        )

        try {
            return userRepository.sendPinCode(
                phone,
                Constants.getOrganizationId()
            ).also {
                if (it) {
                    startTimerToUnlockPinCode()
                }
            }
        } catch (e: Exception) {
            // Only an ApiResponseException with HTTP 201 starts the countdown, and it becomes
            // PinCodeAlreadyRequestedException. Every other exception is rethrown unchanged.
            if (e is ApiResponseException) {
                if (e.code == HttpURLConnection.HTTP_CREATED) {
                    startTimerToUnlockPinCode() // start timer and response is successful

                    throw PinCodeAlreadyRequestedException()
                }
            }

            throw e
        }
    }

    override suspend fun login(
        phone: String,
        countryCode: String,
        pinCode: String
    ): User {
        // The UTC time is fetched with this IV and secret and then AES-128 encrypted. The result
        // is stored as the API token in ApiSupportImpl.TOKEN and in the session repository before
        // signIn is called.
        val iv = IvParameterSpec(Constants.getApiIVParam().toByteArray())
        val secret = Constants.getApiSecret()
        val timeUtc = userRepository.getTimeUTC(
            iv,
            secret
        )

        val encryptedUtcTime = Crypt.AES128.encryptString(
            timeUtc,
            secret,
            iv
        )

        ApiSupportImpl.TOKEN = encryptedUtcTime
        sessionRepository.setApiToken(encryptedUtcTime)

        return userRepository.signIn(
            phone,
            pinCode
        ).let { signInResponse ->

            val sessionId = signInResponse.session_id

            // cars of the previously stored user are re-added to the new session
            val loggedInUser = sessionRepository.getUser().let { user ->
                signInResponse.profile.mapToUser().apply {
                    // With no stored user, nothing is added. Otherwise each stored vehicle is
                    // re-created through addCar under the new session id, and the results are
                    // appended to the profile's list. If any addCar throws, login fails before
                    // setUser and the session fields are written.
                    user?.vehicleList
                        ?.map {
                            userRepository.addCar(
                                sessionId,
                                it.brand.id,
                                it.model.id,
                                it.tag
                            )
                        }
                        ?.map {
                            it.mapToVehicle()
                        }
                        ?.also {
                            this.vehicleList = this.vehicleList.apply { addAll(it) }
                        }
                }.also {
                    sessionRepository.setUser(it)
                }
            }

            // Phone and session id are saved after the user, and tryRegisterDevice runs last.
            sessionRepository.setPhoneNumber(phone)

            sessionRepository.setSessionId(sessionId)

            userRepository.tryRegisterDevice()

            loggedInUser
        }
    }
}
