// Backend stand-in: endpoints of home and personal (M2-M14).
package backend

fun BackendServer.homeApi() {
}
