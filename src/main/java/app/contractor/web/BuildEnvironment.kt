/*
 * Lists three build environments, each constructed with a lowercase name string.
 */
package app.contractor.web

enum class BuildEnvironment(value: String) {
    STAGING("staging"),
    DEBUG("debug"),
    RELEASE("release")
}
