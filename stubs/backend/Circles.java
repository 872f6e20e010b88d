// Part of the stand-in backend server (see Server.java): the circle tab: notices, dates, events.
package backend;

class Circles {

	static void install(Server s) {
	}
}
