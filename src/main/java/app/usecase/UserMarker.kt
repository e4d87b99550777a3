/*
 * Declares a memberless interface, so implementing it adds no behaviour.
 */
package app.usecase

interface UserMarker
