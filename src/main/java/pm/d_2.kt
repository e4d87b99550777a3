package pm

import om.a_2
import org.koin.core.context.GlobalContext

/**
 * Koin's global context under its shortened name: d_2.b.a() gives the started container.
 */
class d_2 private constructor() {
    companion object b {
        /** get */
        fun a(): a_2 = a_2(GlobalContext.get())
    }
}
