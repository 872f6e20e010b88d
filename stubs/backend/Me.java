// Part of the stand-in backend server (see Server.java): the me tab: own profile, album, MOKA tags, own lists, visitors, password, phone, verification.
package backend;

class Me {

	static void install(Server s) {
	}
}
