package app.cyvora

/** Supplies a boolean flag. */
interface FlagSupplier {
    /**
     * The Boolean is non-null, so there is no third unknown state.
     */
    operator fun invoke(): Boolean
}
