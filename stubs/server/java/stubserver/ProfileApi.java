/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class ProfileApi {

	static void register(StubServer s) {
	}
}
