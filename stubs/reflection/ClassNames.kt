// Stand-in for a renamed copy of Koin's platform tools (package `reflection`): koin-core's own,
// whose getClassName gives a class's full name.
package reflection

typealias ClassNames = org.koin.mp.KoinPlatformTools
