// Stand-in for a renamed copy of Koin's qualifier (package `qualifier`): koin-core's own.
package qualifier

typealias ClassTag = org.koin.core.qualifier.Qualifier
