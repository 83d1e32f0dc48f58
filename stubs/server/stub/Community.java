package stub;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/** Stand-in endpoints of the community: comments, replies and likes, follows, users' and writers' pages, fans. */
public class Community {

	private final Store store;

	Community(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Community x = new Community(server.store);
	}
}
