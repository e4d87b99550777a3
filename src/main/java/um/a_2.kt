package um

/** Koin definition parameters under their shortened name. */
typealias a_2 = org.koin.core.parameter.DefinitionParameters
