package t3.stubs;

import org.pmw.tinylog.Logger;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server, which this machine cannot have: mongo-java-server with its
 * in-memory backend, on 127.0.0.1 and the port given as the first argument (default 27017). It
 * speaks the wire protocol, so the program reaches it through the real driver at
 * mongodb://127.0.0.1:PORT. Its data lasts as long as the process.
 */
public class MongoStandIn {

    /**
     * Starts a server on the port, 0 for a free one; its address says which.
     */
    public static MongoServer start(int port) {
        var server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        var server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        Logger.info("MongoDB stand-in listening on {}", server.getLocalAddress());
        Thread.currentThread().join();
    }
}
