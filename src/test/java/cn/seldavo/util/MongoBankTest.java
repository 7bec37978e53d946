/*
 * Starts an in-memory Mongo server on a free port, registers its host and port with the MongoBank
 * singleton, and round-trips one document through the client it hands out.
 */
package cn.seldavo.util;

import static org.junit.Assert.assertEquals;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.junit.Test;

public class MongoBankTest {

	@Test
	public void clientWritesAndReadsOnGivenServer() {
		MongoServer server = new MongoServer(new MemoryBackend());
		try {
			// bind() with no arguments picks the address; the host and port are read back from it.
			InetSocketAddress address = server.bind();
			MongoBank.getInstance().addMongoInstance(address.getHostString(), address.getPort());
			DBCollection users = MongoBank.getInstance().getMongoInstance().getDB("chat").getCollection("users");
			users.insert(new BasicDBObject("uin", 42).append("nickname", "amy"));
			assertEquals("amy", users.findOne(new BasicDBObject("uin", 42)).get("nickname"));
		} finally {
			// Closing the client and then stopping the server in finally runs even when the
			// assertion fails.
			MongoBank.getInstance().getMongoInstance().close();
			server.shutdownNow();
		}
	}
}
