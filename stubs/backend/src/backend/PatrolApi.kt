// Backend stand-in: endpoints of patrol (P1-P7).
package backend

fun BackendServer.patrolApi() {
}
