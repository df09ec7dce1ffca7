/*
 * Unlike the Backendless cloud, this treats every request as a data find and answers with a page
 * cut by the query's offset and page size; any other call, or an unknown table, gets HTTP 500.
 */
package backendless.standin;

import com.backendless.Backendless;
import com.backendless.persistence.BackendlessDataQuery;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import weborb.message.*;
import weborb.reader.MessageDataReader;
import weborb.types.*;
import weborb.util.io.Serializer;
import weborb.v3types.*;

/**
 * Stand-in for the Backendless cloud, which can't be reached here: an HTTP server on 127.0.0.1 that answers the
 * SDK's data find, in AMF, with a page of a table of a JSON file {"Table":[{"column":value, ...}, ...]}.
 * One per JVM, as the SDK keeps the first URL; starting it again replaces the tables.
 */
public class BackendlessServer {
    private static HttpServer server;
    private static volatile Map<String, HashMap[]> tables;

    public static synchronized void start(String dataFile) throws Exception {
        tables = (Map<String, HashMap[]>) Serializer.fromBytes(Files.readAllBytes(Paths.get(dataFile)), 3, false);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendlessServer::answer);
            server.start();
        }
        Backendless.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** find(appId, version, table, query). */
    private static void answer(HttpExchange exchange) throws IOException {
        try {
            Message request = new MessageDataReader().readMessage(exchange.getRequestBody());
            ReqMessage find = (ReqMessage) ((IAdaptingType) ((Object[]) request.getRequestBodies()[0].getDataObject())[0]).defaultAdapt();
            Object[] arguments = (Object[]) ((Object[]) find.body.body)[0];
            String table = (String) ((IAdaptingType) arguments[2]).defaultAdapt();
            HashMap[] rows = tables.get(table);
            BackendlessDataQuery query = (BackendlessDataQuery) ((IAdaptingType) arguments[3]).defaultAdapt();
            ArrayList<TypedObject> page = new ArrayList<>();
            // Unlike the cloud service, an offset past the end here gives an empty page while
            // totalObjects still counts every row.
            for (int i = query.getOffset(); i < Math.min(rows.length, query.getOffset() + query.getPageSize()); i++) {
                page.add(new TypedObject(table, rows[i]));
            }
            HashMap<String, Object> collection = new HashMap<>();
            collection.put("data", page);
            collection.put("totalObjects", rows.length);
            AckMessage ack = new AckMessage(find.messageId, null, new TypedObject("com.backendless.BackendlessCollection", collection), new Hashtable());
            byte[] reply = Serializer.toBytes(new Message(3, new Header[0], new Body[] {new Body("null", "null", -1, ack)}), 1);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } catch (Exception e) {
            // Such as a table it doesn't hold.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
