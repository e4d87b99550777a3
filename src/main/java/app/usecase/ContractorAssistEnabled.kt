/*
 * A Boolean check, answered by calling the instance directly.
 */
package app.usecase

interface ContractorAssistEnabled {
    operator fun invoke(): Boolean
}
