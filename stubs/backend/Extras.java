// Part of the stand-in backend server (see Server.java): feedback, the love show and its blessings.
package backend;

class Extras {

	static void install(Server s) {
	}
}
