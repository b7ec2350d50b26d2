@file:JvmName("LocaleSupportUIKt")

package wash.rocket.xor.rocketwash.ui

import android.content.Context
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.util.LocaleUtil

fun List<LocaleUI>.toLocaleRV(context: Context): List<LocaleRV> {
    val listLocaleRV = mutableListOf<LocaleRV>()
    val currentLanguage = LocaleUtil.getCurrentLanguageCode(context)
    // Matches by display name rather than code; any locale besides these four throws.
    val codeLanguageFit = when (currentLanguage) {
        LocaleUtil.RU -> context.getString(R.string.language_ru)
        LocaleUtil.EN -> context.getString(R.string.language_en)
        LocaleUtil.UZ_CYR -> context.getString(R.string.language_uz_cyr)
        LocaleUtil.UZ_LAT -> context.getString(R.string.language_uz_lat)
        else -> throw IllegalArgumentException("Cannot support language:$currentLanguage")
    }
    forEach {
        // Only entries whose language equals the current language's name are checked; all others
        // get false.
        if (it.language == codeLanguageFit) {
            listLocaleRV.add(LocaleRV(it.id, it.language, it.languageFit, isChecked = true))
        } else {
            listLocaleRV.add(LocaleRV(it.id, it.language, it.languageFit,isChecked =  false))
        }
    }
    return listLocaleRV
}
