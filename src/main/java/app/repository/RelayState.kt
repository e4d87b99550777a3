package app.repository

import subjects.Subject
import reactive.EventSubject

/**
 * Stays abstract, so every SessionPreferences member is left to subclasses.
 */
abstract class RelayState : SessionPreferences {
    val loadRelay = EventSubject.create<kotlin.Any>()
    val stateRelay = EventSubject.create<kotlin.Any>()
    val busyRelay = EventSubject.create<kotlin.Boolean>()
    val refreshRelay = EventSubject.create<kotlin.Any>()
    val retryRelay = EventSubject.create<kotlin.Any>()
    /**
     * connectedRelay and visibleRelay are created with false as their initial value.
     */
    val connectedRelay = Subject.create<kotlin.Boolean>(false)
    val errorRelay = EventSubject.create<kotlin.Any>()
    /**
     * pendingRelay alone is a var; anyone holding the old instance keeps it after reassignment.
     */
    var pendingRelay = EventSubject.create<kotlin.Any>()
    val cancelRelay = EventSubject.create<kotlin.Any>()

    init {
        // Relays that are created but not kept
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
        EventSubject.create<kotlin.Any>()
    }

    /**
     * Initializers and init blocks run in declaration order, so these come after the first init
     * block.
     */
    val successRelay = EventSubject.create<kotlin.Any>()
    val dismissRelay = EventSubject.create<kotlin.Any>()
    val eventRelay = Subject.create<kotlin.Any>()
    val navigationRelay = Subject.create<kotlin.Any>()
    val visibleRelay = Subject.create<kotlin.Boolean>(false)

    init {
        // Relay that is created but not kept
        Subject.create<kotlin.Any>()
    }
}
