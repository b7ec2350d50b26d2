package wash.rocket.xor.rocketwash.extentions

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

/**
 * Where coroutines touch views: the main thread.
 */
val uiContext: CoroutineContext = Dispatchers.Main

/**
 * Where coroutines wait on the network or the disk.
 */
val ioContext: CoroutineContext = Dispatchers.IO
