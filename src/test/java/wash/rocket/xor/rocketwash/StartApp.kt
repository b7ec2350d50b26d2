/*
 * Starts ApiStandInServer on the port of api_base_url, then builds the manifest's launcher
 * activity and the first activity it starts. Each one is printed and its window saved as a PNG
 * under target/screens. NATIVE graphics mode makes Robolectric draw real pixels, so the files show
 * the rendered screens.
 */
package wash.rocket.xor.rocketwash

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.test.core.app.ApplicationProvider
import java.io.File
import me.rocketsoft.draveren.individual.base.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import wash.standin.ApiStandInServer

/**
 * The README's start: the API stand-in on the settings' port, then the app as Robolectric hosts it
 * (the manifest's Application and launcher activity). Each screen reached is printed and saved
 * as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val server = ApiStandInServer(app.getString(R.string.api_sign_token), app.getString(R.string.api_secret),
            app.getString(R.string.api_iv), app.resources.getInteger(R.integer.organization_id))
        // Only the port is taken from the base URL, so the app's requests reach this server.
        server.start(java.net.URI(app.getString(R.string.api_base_url)).port)
        // The finally block stops the server even when building a screen or waiting fails.
        try {
            var screen: Activity = Robolectric.buildActivity(
                Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
                    .asSubclass(Activity::class.java)
            ).setup().get()
            show(1, screen)
            // Waits for the launcher to start its successor, then builds that from its own intent.
            pumpUntil { shadowOf(app).peekNextStartedActivity() != null }
            val next = shadowOf(app).nextStartedActivity
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
                .setup().get()
            show(2, screen)
        } finally {
            server.stop()
        }
    }

    private fun show(n: Int, activity: Activity) {
        val name = activity.javaClass.simpleName
        println("screen $n: $name")
        val view: View = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so sizes are raised to at least 1.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens when
        // needed.
        val file = File("target/screens/$n-$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }
}
