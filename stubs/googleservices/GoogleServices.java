// Stand-in for Google's Classroom, Gmail and Drive servers (the client libraries are the real ones): one small
// HTTP server on loopback that answers the REST calls the app makes, from data it keeps in one folder:
//   classroom.json  courses, rosters, guardians, course work and submissions, in the API's own JSON shapes; a
//                   user may fill it, it is read at every call and written back when the app changes it
//   photos/         profile photos, <userId>.jpg, given to the rosters as the profiles' photoUrl
//   outbox/         each message sent through Gmail, as <id>.eml
//   drive/          the Drive files: appDataFolder and its folders are directories, files are files
// The app's clients are pointed at it by the system property google.services.url (see GlobalVar.googleRootUrl).
// Run it with main(): GoogleServices <folder> [port]; the tests start it in-process on port 0.
package googleservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class GoogleServices {
    private final HttpServer server;
    private final ClassroomApi classroom;
    private final GmailApi gmail;
    private final DriveApi drive;

    private GoogleServices(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        classroom = new ClassroomApi(new File(folder, "classroom.json"), new File(folder, "photos"), this);
        gmail = new GmailApi(new File(folder, "outbox"));
        drive = new DriveApi(new File(folder, "drive"), this);
        // One thread answers the calls in turn, so the data is never changed by two at once.
        server.createContext("/", this::handle);
    }

    /** Starts the server on the loopback port (0: any free port) with the data of the folder. */
    public static GoogleServices start(File folder, int port) throws IOException {
        GoogleServices services = new GoogleServices(folder, port);
        services.server.start();
        return services;
    }

    /** Arguments: the data folder, then the port (8080 unless given; 0 for any free one). */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("Usage: GoogleServices <folder> [port]");
            System.exit(2);
        }
        GoogleServices services = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Google services stand-in at " + services.url() + " with the data of " + new File(args[0]).getAbsolutePath());
    }

    /** The root URL to give the clients, e.g. http://127.0.0.1:8080/. */
    public String url() {
        return "http://" + host() + "/";
    }

    String host() {
        InetSocketAddress address = server.getAddress();
        return address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (call.is("GET", "photos", "*")) {
                classroom.photo(call);
            } else if (!call.authorized()) {
                throw new HttpError(401, "UNAUTHENTICATED", "Request is missing required authentication credential.");
            } else if (call.under("v1")) {
                classroom.handle(call);
            } else if (call.under("gmail", "v1")) {
                gmail.handle(call);
            } else if (call.under("drive", "v3") || call.under("upload", "drive", "v3")) {
                drive.handle(call);
            } else {
                throw HttpError.notFound();
            }
        } catch (HttpError e) {
            call.sendJson(e.code, e.json());
        } catch (RuntimeException e) {
            call.sendJson(500, new HttpError(500, "INTERNAL", e.toString()).json());
        } finally {
            exchange.close();
        }
    }

    /** One page of the items, the whole list when pageSize is 0; the page token is the offset of the next page. */
    static JsonObject page(JsonArray items, String field, int pageSize, String pageToken, boolean keepEmpty) {
        int from;
        try {
            from = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Invalid page token.");
        }
        int to = pageSize <= 0 ? items.size() : Math.min(items.size(), from + pageSize);
        JsonArray part = new JsonArray();
        for (int i = from; i < to; i++) {
            part.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        // Classroom leaves an empty list out of its answer; Drive gives it
        if (part.size() > 0 || keepEmpty) {
            page.add(field, part);
        }
        if (to < items.size()) {
            page.addProperty("nextPageToken", String.valueOf(to));
        }
        return page;
    }
}
