/*
 * Declares the login flow: phone validation, registration through Telegram, pin-code request and
 * login, plus a timer that limits repeat pin requests.
 */
package wash.rocket.xor.rocketwash.business.interactors.login

import me.draveren.client.data.dto.sign_in.TelegramResponse
import wash.rocket.xor.rocketwash.model.User

interface LoginInteractor {
  fun isValidPhone(countryCode: String, phone: String): Boolean
  suspend fun registerViaTelegram(
    organizationId: Long,
    phone: String,
    countryCode: String
  ): TelegramResponse

  suspend fun requestPinCode(phone: String, countryCode: String): Boolean
  suspend fun login(phone: String, countryCode: String, pinCode: String): User
  /**
   * The interval callback receives a Long on each tick and the completion callback takes no
   * arguments.
   */
  fun setTimerListeners(intervalCallback: (Long) -> Unit, completeCallback: () -> Unit)
  fun isTimerOfPinCodeRunning(countryCode: String, phone: String): Boolean
  fun startTimerToUnlockPinCode()
  fun getLastPhoneNumber(): String?
  fun isTelegramRelog(): Boolean
}
