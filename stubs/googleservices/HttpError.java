// Part of the Google services stand-in (see GoogleServices): an error answer, in the JSON form of Google's APIs.
package googleservices;

import com.google.gson.JsonObject;

final class HttpError extends RuntimeException {
    final int code;
    final String status;

    HttpError(int code, String status, String message) {
        super(message);
        this.code = code;
        this.status = status;
    }

    static HttpError notFound() {
        return new HttpError(404, "NOT_FOUND", "Requested entity was not found.");
    }

    static HttpError badRequest(String message) {
        return new HttpError(400, "INVALID_ARGUMENT", message);
    }

    JsonObject json() {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", getMessage());
        error.addProperty("status", status);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
