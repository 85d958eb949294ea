// Part of the Google services stand-in (see GoogleServices): Google Drive v3 in the appDataFolder space, the calls
// the app makes: files.list (q terms name = '...', mimeType = '...', '...' in parents, trashed = false, joined by
// "and"), files.create with or without content (the clients upload content in a resumable session) and
// files.delete. The drive folder holds the files as they are: appDataFolder and its folders are directories, a
// file's id is its path from there (e.g. "appDataFolder/Student Photos/x.jpg"), so one name per folder.
package googleservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class DriveApi {
    private static final String APP_DATA = "appDataFolder";
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern TERM = Pattern.compile(
            "(?:(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*false)\\s*");
    private static final Pattern AND = Pattern.compile("and\\s+");
    private static final Pattern RANGE = Pattern.compile("bytes (?:\\*|\\d+-\\d+)/(\\d+|\\*)");

    private final File root;
    private final GoogleServices services;
    // Resumable uploads under way: the new file's metadata and the content received so far
    private final Map<String, JsonObject> uploadMetadata = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadContent = new HashMap<>();

    DriveApi(File root, GoogleServices services) {
        this.root = root;
        this.services = services;
    }

    void handle(Call call) throws IOException {
        String uploadId = call.query.get("upload_id");
        if (call.is("GET", "drive", "v3", "files")) {
            list(call);
        } else if (call.is("POST", "drive", "v3", "files")) {
            call.sendJson(200, describe(create(call.json(), new byte[0])));
        } else if (call.is("DELETE", "drive", "v3", "files", "*")) {
            File file = file(call.path.get(3));
            if (file.equals(new File(root, APP_DATA))) {
                throw new HttpError(403, "PERMISSION_DENIED", "The appDataFolder cannot be deleted.");
            }
            try (Stream<Path> inside = Files.walk(file.toPath())) {
                for (Path path : inside.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
            call.send(204, null, new byte[0]);
        } else if (call.is("POST", "upload", "drive", "v3", "files") && "resumable".equals(call.query.get("uploadType"))) {
            JsonObject metadata = call.json();
            parent(metadata);
            uploadId = UUID.randomUUID().toString();
            uploadMetadata.put(uploadId, metadata);
            uploadContent.put(uploadId, new ByteArrayOutputStream());
            call.exchange.getResponseHeaders().set("Location", services.url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            call.send(200, null, new byte[0]);
        } else if (call.is("PUT", "upload", "drive", "v3", "files") && uploadMetadata.containsKey(uploadId)) {
            ByteArrayOutputStream content = uploadContent.get(uploadId);
            content.write(call.body());
            Matcher range = RANGE.matcher(call.header("Content-Range") == null ? "" : call.header("Content-Range"));
            if (range.matches() && (range.group(1).equals("*") || content.size() < Long.parseLong(range.group(1)))) {
                call.exchange.getResponseHeaders().set("Range", "bytes=0-" + (content.size() - 1));
                call.send(308, null, new byte[0]);
            } else {
                uploadContent.remove(uploadId);
                call.sendJson(200, describe(create(uploadMetadata.remove(uploadId), content.toByteArray())));
            }
        } else {
            throw HttpError.notFound();
        }
    }

    private void list(Call call) throws IOException {
        // Only name and mimeType equality, 'x' in parents and trashed = false are understood here,
        // joined by and; any other term, such as contains, or, not or !=, gives 400, while Drive
        // accepts them. trashed = false matches every file, since nothing is ever trashed here.
        List<Predicate<File>> terms = query(call.query.getOrDefault("q", ""));
        JsonArray found = new JsonArray();
        File appData = new File(root, APP_DATA);
        // Only the appDataFolder space is kept here; the user's own Drive is out of the app's reach.
        if (Arrays.asList(call.query.getOrDefault("spaces", "drive").split(",")).contains(APP_DATA) && appData.isDirectory()) {
            try (Stream<Path> inside = Files.walk(appData.toPath())) {
                for (Path path : inside.skip(1).sorted().collect(Collectors.toList())) {
                    if (terms.stream().allMatch(term -> term.test(path.toFile()))) {
                        found.add(describe(path.toFile()));
                    }
                }
            }
        }
        // The fields parameter is never read. Each file comes back with parents, and plain files
        // also with size, whereas Drive v3 gives only kind, id, name and mimeType unless fields
        // asks for more.
        call.sendJson(200, GoogleServices.page(found, "files", call.intQuery("pageSize", 100), call.query.get("pageToken"), true));
    }

    private List<Predicate<File>> query(String q) {
        List<Predicate<File>> terms = new ArrayList<>();
        String text = q.trim();
        Matcher term = TERM.matcher(text);
        Matcher and = AND.matcher(text);
        int at = 0;
        while (at < text.length()) {
            if (!term.region(at, text.length()).lookingAt()) {
                throw HttpError.badRequest("Invalid Value: q");
            }
            if ("name".equals(term.group(1))) {
                String name = unescape(term.group(2));
                terms.add(file -> file.getName().equals(name));
            } else if ("mimeType".equals(term.group(1))) {
                String mimeType = unescape(term.group(2));
                terms.add(file -> mimeType(file).equals(mimeType));
            } else if (term.group(3) != null) {
                String parent = unescape(term.group(3));
                terms.add(file -> id(file.getParentFile()).equals(parent));
            }
            at = term.end();
            if (at < text.length()) {
                if (!and.region(at, text.length()).lookingAt()) {
                    throw HttpError.badRequest("Invalid Value: q");
                }
                at = and.end();
            }
        }
        return terms;
    }

    private File create(JsonObject metadata, byte[] content) throws IOException {
        File file = new File(parent(metadata), metadata.get("name").getAsString());
        if (file.exists()) {
            throw new HttpError(409, "ALREADY_EXISTS", "This stand-in keeps one file of a name in a folder: " + id(file));
        }
        if (metadata.has("mimeType") && metadata.get("mimeType").getAsString().equals(FOLDER)) {
            Files.createDirectory(file.toPath());
        } else {
            Files.write(file.toPath(), content);
        }
        return file;
    }

    // The folder that the new file goes in, its first parent; the file's name is checked on the way.
    private File parent(JsonObject metadata) {
        JsonElement name = metadata.get("name");
        if (name == null || name.getAsString().isEmpty() || name.getAsString().contains("/")) {
            throw HttpError.badRequest("A name without '/' is needed here.");
        }
        JsonArray parents = metadata.getAsJsonArray("parents");
        // Drive puts a file created without parents in the root of My Drive; this stub refuses it
        // with 403 instead.
        if (parents == null || parents.size() == 0) {
            throw new HttpError(403, "PERMISSION_DENIED", "Only appDataFolder is reachable: name a parent in it.");
        }
        String parentId = parents.get(0).getAsString();
        if (parentId.equals(APP_DATA)) {
            new File(root, APP_DATA).mkdirs();
        }
        File parent = file(parentId);
        if (!parent.isDirectory()) {
            throw new HttpError(404, "NOT_FOUND", "File not found: " + parentId + ".");
        }
        return parent;
    }

    // The file of an id: a path in appDataFolder
    private File file(String id) {
        List<String> names = Arrays.asList(id.split("/"));
        File file = new File(root, id);
        if (!names.get(0).equals(APP_DATA) || names.contains("..") || names.contains(".") || names.contains("") || !file.exists()) {
            throw new HttpError(404, "NOT_FOUND", "File not found: " + id + ".");
        }
        return file;
    }

    private String id(File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    /**
     * A file's type comes only from its name's extension, so a mimeType given at creation is
     * honoured only for folders. Drive keeps the type it was given, and the mimeType = query term
     * here compares against the guessed type.
     */
    private static String mimeType(File file) {
        String guessed = URLConnection.guessContentTypeFromName(file.getName());
        return file.isDirectory() ? FOLDER : guessed != null ? guessed : "application/octet-stream";
    }

    private JsonObject describe(File file) {
        JsonObject described = new JsonObject();
        described.addProperty("kind", "drive#file");
        described.addProperty("id", id(file));
        described.addProperty("name", file.getName());
        described.addProperty("mimeType", mimeType(file));
        JsonArray parents = new JsonArray();
        parents.add(id(file.getParentFile()));
        described.add("parents", parents);
        if (file.isFile()) {
            described.addProperty("size", String.valueOf(file.length()));
        }
        return described;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }
}
