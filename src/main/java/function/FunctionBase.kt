package function

/**
 * Common supertype of the app's function interfaces, each of which returns an R.
 */
interface FunctionBase<out R> : Function<R>
