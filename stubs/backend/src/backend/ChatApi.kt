// Backend stand-in: endpoints of chat, contacts and doors (C1-C10).
package backend

fun BackendServer.chatApi() {
}
