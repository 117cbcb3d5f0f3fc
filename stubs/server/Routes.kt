// Stands in for the video service's HTTP API: the list of route sets the stand-in server serves.
package tv.vhx.server

/** Every area's routes. To add endpoints, write `fun ApiServer.xxxRoutes()` in stubs/server and list it here. */
val allRoutes: List<ApiServer.() -> Unit> = listOf(
    ApiServer::catalogRoutes,
    ApiServer::accountRoutes,
    ApiServer::tvHomeRoutes,
    ApiServer::diagnosticsRoutes,
    ApiServer::consentRoutes,
    ApiServer::collectorRoutes,
    ApiServer::libraryRoutes,
    ApiServer::playerRoutes,
)
