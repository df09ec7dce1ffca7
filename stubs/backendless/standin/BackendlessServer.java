package backendless.standin;

import com.backendless.Backendless;
import com.backendless.persistence.BackendlessDataQuery;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import weborb.message.Body;
import weborb.message.Header;
import weborb.message.Message;
import weborb.reader.MessageDataReader;
import weborb.types.IAdaptingType;
import weborb.types.TypedObject;
import weborb.util.io.Serializer;
import weborb.v3types.AckMessage;
import weborb.v3types.ReqMessage;

/**
 * Stand-in for the Backendless cloud, which can't be reached here: an HTTP server on 127.0.0.1 that answers
 * the real SDK's data find (AMF, through the weborb classes in the SDK jar) with a page of a table from a
 * JSON file shaped {"Table":[{"column":value, ...}, ...]}, or with an error for a table it doesn't hold.
 * One server a JVM, as the SDK keeps the first URL; starting it again replaces the tables.
 */
public class BackendlessServer {
    private static HttpServer server;
    private static Map<String, HashMap[]> tables;

    public static synchronized void start(String dataFile) throws Exception {
        tables = (Map<String, HashMap[]>) Serializer.fromBytes(Files.readAllBytes(Paths.get(dataFile)), 3, false);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendlessServer::answer);
            server.start();
        }
        Backendless.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** find(appId, version, table, query): answers the query's page of the table and its row count. */
    private static void answer(HttpExchange exchange) throws IOException {
        try {
            Message request = new MessageDataReader().readMessage(exchange.getRequestBody());
            ReqMessage find = (ReqMessage) ((IAdaptingType) ((Object[]) request.getRequestBodies()[0].getDataObject())[0]).defaultAdapt();
            Object[] arguments = (Object[]) ((Object[]) find.body.body)[0];
            String table = (String) ((IAdaptingType) arguments[2]).defaultAdapt();
            HashMap[] rows = tables.get(table);
            BackendlessDataQuery query = (BackendlessDataQuery) ((IAdaptingType) arguments[3]).defaultAdapt();
            List<TypedObject> page = new ArrayList<>();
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
            // An unknown table (rows is null) or a request other than find.
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }
}
