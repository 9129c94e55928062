/* STAND-IN: part of the replacement backend server (see StubServer). */
package stubserver;

class VoucherApi {

	static void register(StubServer s) {
	}
}
