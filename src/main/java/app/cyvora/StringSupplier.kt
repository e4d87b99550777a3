package app.cyvora

/** Supplies a string value. */
interface StringSupplier {
    /**
     * The operator lets callers write supplier() to get the value.
     */
    operator fun invoke(): String
}
