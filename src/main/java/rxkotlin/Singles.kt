package rxkotlin

/** RxKotlin's Singles helpers (zip of several Singles into a Pair or Triple). */
typealias Singles = io.reactivex.rxjava3.kotlin.Singles
