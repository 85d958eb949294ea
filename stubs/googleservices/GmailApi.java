// Part of the Google services stand-in (see GoogleServices): Gmail v1 users.messages.send, the one call the app
// makes. Each message sent is kept in the outbox folder as <id>.eml, the RFC 822 text that the app wrote.
package googleservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

final class GmailApi {
    private final File outbox;

    GmailApi(File outbox) {
        this.outbox = outbox;
    }

    void handle(Call call) throws IOException {
        if (!call.is("POST", "gmail", "v1", "users", "*", "messages", "send")) {
            throw HttpError.notFound();
        }
        JsonElement raw = call.json().get("raw");
        if (raw == null) {
            throw HttpError.badRequest("'raw' RFC822 payload message string or uploading message via /upload/* URL required");
        }
        byte[] message;
        try {
            message = Base64.getUrlDecoder().decode(raw.getAsString());
            if (new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(message)).getAllRecipients() == null) {
                throw HttpError.badRequest("Recipient address required");
            }
        } catch (IllegalArgumentException | MessagingException e) {
            throw HttpError.badRequest("Invalid raw message: " + e.getMessage());
        }
        // Ids in the order of sending, so the outbox lists the messages as they were sent
        outbox.mkdirs();
        long number = System.currentTimeMillis() << 8;
        while (new File(outbox, Long.toHexString(number) + ".eml").exists()) {
            number++;
        }
        String id = Long.toHexString(number);
        Files.write(new File(outbox, id + ".eml").toPath(), message);
        JsonObject sent = new JsonObject();
        sent.addProperty("id", id);
        sent.addProperty("threadId", id);
        JsonArray labels = new JsonArray();
        labels.add("SENT");
        sent.add("labelIds", labels);
        call.sendJson(200, sent);
    }
}
