/*
 * Holds one language row and whether it is checked in a list.
 */
package wash.rocket.xor.rocketwash.ui

data class LocaleRV(
    val id: Int,
    val language: String,
    val languageFit: String,
    val isChecked: Boolean = false
)
