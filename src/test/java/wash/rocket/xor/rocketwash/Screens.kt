package wash.rocket.xor.rocketwash

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import wash.rocket.xor.rocketwash.di.ComponentProvider
import wash.rocket.xor.rocketwash.ui.Dialoglist

val preferences get() = ComponentProvider.getAppComponent().preferences

/** The launcher activity as the launch intent starts it, then the screen it moves on to. */
fun startApp(): Activity = open(app().packageManager.getLaunchIntentForPackage(app().packageName)!!).let { follow() }

/** The intent of the next activity the app started. */
fun nextStarted(): Intent {
    pumpUntil { shadowOf(app()).peekNextStartedActivity() != null }
    return shadowOf(app()).nextStartedActivity
}

/** The next started intent, checked to open [screen]. */
fun opens(screen: Class<*>): Intent = nextStarted().also { assertEquals(screen.name, it.component!!.className) }

/** Builds the activity of [intent], up to resumed. */
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

inline fun <reified T : Activity> build(): T = Robolectric.buildActivity(T::class.java).setup().get()

fun follow(): Activity = open(nextStarted())

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.locale(): String = resources.configuration.locales[0].toLanguageTag()

/** Moves the selection to the next link as the D-pad does, checks that it is [word] and presses Enter. */
fun TextView.pressNextLink(word: String) {
    fun key(code: Int) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dispatchKeyEvent(KeyEvent(it, code)) }
    key(KeyEvent.KEYCODE_DPAD_DOWN)
    check(text.substring(selectionStart, selectionEnd) == word)
    key(KeyEvent.KEYCODE_ENTER)
}

/** The row at [position] of [list] once it is laid out. */
fun row(list: RecyclerView, position: Int): View {
    list.scrollToPosition(position)
    pumpUntil { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun clickRow(list: RecyclerView, position: Int) = check(row(list, position).performClick())

/** Waits for the shown brand or model dialog to load from the server, then picks [title]. */
fun FragmentActivity.pick(title: String) {
    lateinit var dialog: Dialoglist
    pumpUntil {
        supportFragmentManager.fragments.filterIsInstance<Dialoglist>().lastOrNull()
            ?.takeIf { it.view != null && it.progressBar.visibility == View.GONE && it.list.isNotEmpty() }
            ?.also { dialog = it } != null
    }
    clickRow(dialog.recyclerView, dialog.list.indexOfFirst { it.title == title })
    pumpUntil { !dialog.isAdded }
}

/** Taps [field] and picks [title] in the dialog it opens. */
fun FragmentActivity.choose(field: Int, title: String) = click(field).also { pick(title) }
