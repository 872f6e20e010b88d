// Part of the stand-in backend server (see Server.java): VIP, roses and the wallet: catalogue lists, orders and payment notices, exchanges.
package backend;

class Wallet {

	static void install(Server s) {
	}
}
