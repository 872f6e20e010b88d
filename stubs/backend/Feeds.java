// Part of the stand-in backend server (see Server.java): the model tab: ads, the recommended and followed feeds, discovery, location, version check.
package backend;

class Feeds {

	static void install(Server s) {
	}
}
