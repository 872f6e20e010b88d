// Part of the stand-in backend server (see Server.java): the video tab: video lists, paid videos, rankings, publishing a video.
package backend;

class Videos {

	static void install(Server s) {
	}
}
