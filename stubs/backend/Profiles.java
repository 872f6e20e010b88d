// Part of the stand-in backend server (see Server.java): profiles: home page, album, details, posts and tags of a user; follow, report.
package backend;

class Profiles {

	static void install(Server s) {
	}
}
