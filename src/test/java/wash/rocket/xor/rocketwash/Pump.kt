package wash.rocket.xor.rocketwash

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, delayed tasks included, until [done] holds; the app's IO work runs on real
 * threads in between.
 */
fun pumpUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for the app" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }
}
