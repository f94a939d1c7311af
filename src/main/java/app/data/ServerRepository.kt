package app.data

/** The same repository under the package that [app.sdk.SdkCoordinator] imports. */
typealias ServerRepository = app.server.ServerRepository
