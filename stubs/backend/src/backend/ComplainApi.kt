// Backend stand-in: endpoints of complaints, approvals, owner visits (K1-K7).
package backend

fun BackendServer.complainApi() {
}
