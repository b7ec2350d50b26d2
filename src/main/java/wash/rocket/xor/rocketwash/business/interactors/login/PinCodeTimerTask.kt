/*
 * Counts down 60 seconds while a java.util.Timer runs it each second. Each run dispatches a
 * decrement to uiContext and passes the new value to intervalListener. At zero it calls
 * completeListener and cancels itself.
 */
package wash.rocket.xor.rocketwash.business.interactors.login

import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wash.rocket.xor.rocketwash.extentions.log_i
import wash.rocket.xor.rocketwash.extentions.uiContext

class PinCodeTimerTask : TimerTask() {

    companion object {
        private const val TIMEOUT_TO_PIN_CODE = 60L
    }

    private var isRunning = false

    private var isCancelled = false

    private var timeToUnlockPinCode = TIMEOUT_TO_PIN_CODE


    var completeListener: (() -> Unit)? = null

    var intervalListener: ((Long) -> Unit)? = null


    /**
     * The first tick sets the running flag, so isRunning() is false between scheduling and that
     * tick.
     */
    override fun run() {
        if (!isRunning) {
            isRunning = true
            isCancelled = false
        }

        log_i("time to unlock: $timeToUnlockPinCode")
        GlobalScope.launch(uiContext) {
            timeToUnlockPinCode--

            intervalListener?.invoke(timeToUnlockPinCode)

            if (timeToUnlockPinCode == 0L) {
                log_i("timer completed")
                completeListener?.invoke()
                isRunning = false
                this@PinCodeTimerTask.cancel()
            }
        }

    }

    /**
     * Marking the task cancelled makes isRunning() false even while the running flag stays set.
     */
    override fun cancel(): Boolean {
        isCancelled = true
        return super.cancel()
    }

    fun isRunning(): Boolean {
        return isRunning && !isCancelled
    }

    fun isCancelled() = isCancelled

    fun notifyTimeToComplete() {
        intervalListener?.invoke(timeToUnlockPinCode)
    }
}
