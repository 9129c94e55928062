/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class MessageApi {

	static void register(StubServer s) {
	}
}
