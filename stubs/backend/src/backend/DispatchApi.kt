// Backend stand-in: endpoints of dispatch and task forwarding (D1-D6, T1-T6).
package backend

fun BackendServer.dispatchApi() {
}
