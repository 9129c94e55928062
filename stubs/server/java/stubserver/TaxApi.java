/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class TaxApi {

	static void register(StubServer s) {
	}
}
