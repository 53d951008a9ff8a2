// Backend stand-in: endpoints of scanning, visitors, fees (V1-V7).
package backend

fun BackendServer.scanApi() {
}
