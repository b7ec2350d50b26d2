package wash.rocket.xor.rocketwash.ui

import android.content.Context
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import me.rocketsoft.draveren.individual.base.R

class LocaleSupportUI() {
    /**
     * view must be non-null: the !! throws NullPointerException when it is null.
     */
    fun getLocalePopUpMenu(view: View?, context: Context): PopupMenu {
        val wrapper: Context =
            ContextThemeWrapper(context, R.style.customPopUpMenu)
        val popupMenu = PopupMenu(wrapper, view!!)
        val listLocaleUI = getLocaleUIList(context)
        // Item id and order equal the list index, so a click maps back through
        // getLocaleUIList(context)[itemId].
        listLocaleUI.forEachIndexed { index, localeUI ->
            popupMenu.menu.add(2, index, index, localeUI.language)
        }
        return popupMenu
    }

    fun getLocaleUIList(context: Context): List<LocaleUI> {
        // Keep ids equal to list positions: callers index this list by menu item id.
        return listOf(
            LocaleUI(
                0,
                context.getString(R.string.language_ru),
                context.getString(R.string.language_ru_fit)
            ),
            LocaleUI(
                1,
                context.getString(R.string.language_en),
                context.getString(R.string.language_en_fit)
            ),
            LocaleUI(
                2,
                context.getString(R.string.language_uz_cyr),
                context.getString(R.string.language_uz_cyr_fit)
            ),
            LocaleUI(
                3,
                context.getString(R.string.language_uz_lat),
                context.getString(R.string.language_uz_lat_fit)
            )
        )
    }
}
