// Backend stand-in: endpoints of records and reports (H1-H10).
package backend

fun BackendServer.recordsApi() {
}
