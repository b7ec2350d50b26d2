/*
 * Describes one selectable language: its id, display name and fit label.
 */
package wash.rocket.xor.rocketwash.ui

data class LocaleUI(
    val id: Int,
    val language: String,
    val languageFit: String
)
