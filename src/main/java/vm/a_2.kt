package vm

/** Koin definition qualifier under its shortened name. */
typealias a_2 = org.koin.core.qualifier.Qualifier
