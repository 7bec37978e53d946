/*
 * Process-wide holder of one MongoDB client. addMongoInstance records an address and port and
 * builds a new client for them, which getMongoInstance then returns.
 */
package cn.seldavo.util;

import com.mongodb.Mongo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MongoBank {
	private class MongoServerConfig {
		public MongoServerConfig(final String addr, final int port) {
			m_serverAddr = addr;
			m_serverPort = port;
		}

		public String m_serverAddr = null;
		public int m_serverPort = 0;
	}

	private static Logger logger = Logger.getLogger(Class.class);
	private static Mongo m_mongoClient = null;
	private static List<MongoServerConfig> m_arrMongoConfig = new ArrayList<MongoServerConfig>();

	private static MongoBank m_stInstance = new MongoBank();

	private MongoBank() {
	}

	public static MongoBank getInstance() {
		return m_stInstance;
	}

	/**
	 * Each call replaces the shared client, so getMongoInstance returns the client from the last
	 * call that succeeded. If construction throws, the error is logged and the previous client, or
	 * null, stays.
	 */
	public void addMongoInstance(final String strAddr, final int port) {
		m_arrMongoConfig.add(new MongoServerConfig(strAddr, port));
		try {
			m_mongoClient = new Mongo(strAddr, port);
		} catch (Exception e) {
			logger.info("", e);
		}
	}

	public Mongo getMongoInstance() {
		return m_mongoClient;
	}

}
