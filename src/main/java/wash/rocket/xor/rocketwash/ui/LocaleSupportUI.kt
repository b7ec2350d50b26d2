/*
 * Builds the app's language choices and shows them either as a popup menu or as rows carrying a
 * checked flag. getLocaleUIList returns four fixed entries in a set order. getLocalePopUpMenu adds
 * one menu item per entry, using the entry's list index as the item id, so a caller can map a
 * clicked id back into the same list. toLocaleRV marks the entry that matches the current language
 * code as checked.
 */
package wash.rocket.xor.rocketwash.ui

import android.content.Context
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.util.LocaleUtil

class LocaleSupportUI() {
    fun getLocalePopUpMenu(view: View?, context: Context): PopupMenu {
        val wrapper: Context =
            ContextThemeWrapper(context, R.style.customPopUpMenu)
        val popupMenu = PopupMenu(wrapper, view!!)
        val listLocaleUI = getLocaleUIList(context)
        // Group 2 is used, and both id and order are set to the index, so items keep list order
        // and itemId indexes straight into getLocaleUIList.
        listLocaleUI.forEachIndexed { index, localeUI ->
            popupMenu.menu.add(2, index, index, localeUI.language)
        }
        return popupMenu
    }

    fun getLocaleUIList(context: Context): List<LocaleUI> {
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

fun List<LocaleUI>.toLocaleRV(context: Context): List<LocaleRV> {
    val listLocaleRV = mutableListOf<LocaleRV>()
    val currentLanguage = LocaleUtil.getCurrentLanguageCode(context)
    // Matching is by the shown language name. For example, a current code of LocaleUtil.EN checks
    // only the entry whose language equals R.string.language_en (id 1). Any other code throws.
    val codeLanguageFit = when (currentLanguage) {
        LocaleUtil.RU -> context.getString(R.string.language_ru)
        LocaleUtil.EN -> context.getString(R.string.language_en)
        LocaleUtil.UZ_CYR -> context.getString(R.string.language_uz_cyr)
        LocaleUtil.UZ_LAT -> context.getString(R.string.language_uz_lat)
        else -> throw IllegalArgumentException("Cannot support language:$currentLanguage")
    }
    forEach {
        if (it.language == codeLanguageFit) {
            listLocaleRV.add(LocaleRV(it.id, it.language, it.languageFit, isChecked = true))
        } else {
            listLocaleRV.add(LocaleRV(it.id, it.language, it.languageFit,isChecked =  false))
        }
    }
    return listLocaleRV
}
