// Backend stand-in: endpoints of repairs (R1-R10).
package backend

fun BackendServer.repairApi() {
}
