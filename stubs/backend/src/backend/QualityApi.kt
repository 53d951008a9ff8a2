// Backend stand-in: endpoints of quality (Q1-Q9).
package backend

fun BackendServer.qualityApi() {
}
