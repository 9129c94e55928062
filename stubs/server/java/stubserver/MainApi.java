/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class MainApi {

	static void register(StubServer s) {
	}
}
