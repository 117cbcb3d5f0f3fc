package tv.vhx.tv.home.explore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

/** A [StateFlow] whose upstream can be collected again from the start. */
interface RestartableStateFlow<out T> : StateFlow<T> {
    /** Goes back to the initial value and collects the upstream anew. */
    fun restart()
}

/** Like [stateIn], but the returned flow can [RestartableStateFlow.restart] this flow. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Flow<T>.restartableStateIn(
    scope: CoroutineScope,
    started: SharingStarted,
    initialValue: T,
): RestartableStateFlow<T> {
    val starts = MutableStateFlow(0)
    val state = starts.flatMapLatest { this.onStart { emit(initialValue) } }.stateIn(scope, started, initialValue)
    return object : RestartableStateFlow<T>, StateFlow<T> by state {
        override fun restart() {
            starts.value++
        }
    }
}
