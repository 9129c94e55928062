/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class LedgerApi {

	static void register(StubServer s) {
	}
}
