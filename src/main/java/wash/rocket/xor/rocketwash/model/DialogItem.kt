package wash.rocket.xor.rocketwash.model

/**
 * A row of a Dialoglist. The fields are plain Java fields, as the Java dialogs read them.
 */
class DialogItem(
    @JvmField val id: Int,
    @JvmField val title: String,
    @JvmField var checked: Boolean
)
