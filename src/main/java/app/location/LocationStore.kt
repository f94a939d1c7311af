package app.location

/** The same store under the package that [app.sdk.SdkCoordinator] imports. */
typealias LocationStore = app.data.LocationStore
