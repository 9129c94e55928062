/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class BillApi {

	static void register(StubServer s) {
	}
}
