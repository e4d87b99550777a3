/*
 * Returns the result of isNotWebOnlyCustomer unchanged, using its default validation source.
 */
package app.contractor.web

fun isWebOnlyCustomer(): Boolean = isNotWebOnlyCustomer()
