package stub;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/** Stand-in endpoints of the reader: chapters and their files, read positions and records, bookmarks (shelves) and chapter and book purchases. */
public class Reading {

	private final Store store;

	Reading(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Reading x = new Reading(server.store);
	}
}
