/*
 * Returns the negation of the validation source's value; the source comes from the service locator
 * unless one is passed in.
 */
package app.contractor.web

import app.usecase.ValidationStateSource
import app.locator.ServiceLocator

fun isNotWebOnlyCustomer(isUserAWebOnlyCustomer: ValidationStateSource = ServiceLocator.get(ValidationStateSource::class.java)) : Boolean = !isUserAWebOnlyCustomer.value()
