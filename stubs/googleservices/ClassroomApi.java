// Part of the Google services stand-in (see GoogleServices): Google Classroom v1, the calls the app makes:
// courses.list, courses.students.list, userProfiles.guardians.list, courses.courseWork.list/get/create and
// courses.courseWork.studentSubmissions.list/patch. classroom.json holds, in the API's JSON shapes:
//   {"courses": [Course...], "students": {courseId: [Student...]}, "guardians": {studentUserId: [Guardian...]},
//    "courseWork": {courseId: [CourseWork...]}, "studentSubmissions": {courseWorkId: [StudentSubmission...]}}
// The file holds one teacher's view: every course in it is the signed-in teacher's ("me").
package googleservices;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.concurrent.ThreadLocalRandom;

final class ClassroomApi {
    // Classroom's page size when a call asks for none
    private static final int STUDENTS_PAGE = 30;

    private final File file;
    private final File photos;
    private final GoogleServices services;

    ClassroomApi(File file, File photos, GoogleServices services) {
        this.file = file;
        this.photos = photos;
        this.services = services;
    }

    void handle(Call call) throws IOException {
        JsonObject data = load();
        int pageSize = call.intQuery("pageSize", 0);
        String pageToken = call.query.get("pageToken");
        if (call.is("GET", "v1", "courses")) {
            // Filters such as teacherId, studentId and courseStates are ignored, so every course
            // in the file is listed; Classroom applies them.
            call.sendJson(200, GoogleServices.page(array(data, "courses"), "courses", pageSize, pageToken, false));
        } else if (call.is("GET", "v1", "courses", "*", "students")) {
            JsonArray students = array(member(data, "students"), course(data, call.path.get(2))).deepCopy();
            for (JsonElement student : students) {
                addPhotoUrl(student.getAsJsonObject());
            }
            call.sendJson(200, GoogleServices.page(students, "students", pageSize > 0 ? pageSize : STUDENTS_PAGE, pageToken, false));
        } else if (call.is("GET", "v1", "userProfiles", "*", "guardians")) {
            call.sendJson(200, GoogleServices.page(array(member(data, "guardians"), studentId(data, call.path.get(2))), "guardians", pageSize, pageToken, false));
        } else if (call.is("GET", "v1", "courses", "*", "courseWork")) {
            // courseWorkStates and orderBy are ignored and items come in file order, where
            // Classroom by default lists only published work, newest updateTime first.
            call.sendJson(200, GoogleServices.page(array(member(data, "courseWork"), course(data, call.path.get(2))), "courseWork", pageSize, pageToken, false));
        } else if (call.is("POST", "v1", "courses", "*", "courseWork")) {
            call.sendJson(200, createCourseWork(data, call.path.get(2), call.json()));
        } else if (call.is("GET", "v1", "courses", "*", "courseWork", "*")) {
            call.sendJson(200, courseWork(data, call.path.get(2), call.path.get(4)));
        } else if (call.is("GET", "v1", "courses", "*", "courseWork", "*", "studentSubmissions")) {
            // A courseWorkId of "-" gives 404 here, though Classroom reads it as all course work
            // of the course; the userId and states filters are ignored too.
            courseWork(data, call.path.get(2), call.path.get(4));
            call.sendJson(200, GoogleServices.page(array(member(data, "studentSubmissions"), call.path.get(4)), "studentSubmissions", pageSize, pageToken, false));
        } else if (call.is("PATCH", "v1", "courses", "*", "courseWork", "*", "studentSubmissions", "*")) {
            call.sendJson(200, patchSubmission(data, call));
        } else {
            throw HttpError.notFound();
        }
    }

    /** A profile photo, from photos/<userId>.jpg. */
    void photo(Call call) throws IOException {
        File photo = new File(photos, call.path.get(1) + ".jpg");
        if (call.path.get(1).contains("/") || call.path.get(1).startsWith(".") || !photo.isFile()) {
            throw HttpError.notFound();
        }
        call.send(200, "image/jpeg", Files.readAllBytes(photo.toPath()));
    }

    // Course work made through the API belongs to the developer project that made it (associatedWithDeveloper),
    // and each student of the course gets a submission for it.
    private JsonObject createCourseWork(JsonObject data, String courseId, JsonObject work) throws IOException {
        course(data, courseId);
        if (!work.has("title") || !work.has("workType")) {
            throw HttpError.badRequest("title and workType are required.");
        }
        // No creatorUserId or alternateLink is added, though Classroom sets both on course work it
        // creates.
        String now = Instant.now().toString();
        work.addProperty("courseId", courseId);
        work.addProperty("id", newId());
        work.addProperty("associatedWithDeveloper", true);
        work.addProperty("creationTime", now);
        work.addProperty("updateTime", now);
        arrayToWrite(member(data, "courseWork"), courseId).add(work);
        JsonArray submissions = arrayToWrite(member(data, "studentSubmissions"), work.get("id").getAsString());
        // Every student of the course gets a submission whatever assigneeMode says; Classroom
        // creates them only for the students the work is assigned to.
        for (JsonElement student : array(member(data, "students"), courseId)) {
            JsonObject submission = new JsonObject();
            submission.addProperty("courseId", courseId);
            submission.addProperty("courseWorkId", work.get("id").getAsString());
            submission.addProperty("id", newId());
            submission.addProperty("userId", student.getAsJsonObject().get("userId").getAsString());
            submission.addProperty("state", "CREATED");
            submission.addProperty("associatedWithDeveloper", true);
            submissions.add(submission);
        }
        save(data);
        return work;
    }

    // Teachers may change the two grades, and only of course work that their developer project made.
    private JsonObject patchSubmission(JsonObject data, Call call) throws IOException {
        JsonObject work = courseWork(data, call.path.get(2), call.path.get(4));
        JsonObject submission = find(array(member(data, "studentSubmissions"), call.path.get(4)), "id", call.path.get(6));
        String updateMask = call.query.get("updateMask");
        if (updateMask == null || updateMask.isEmpty()) {
            throw HttpError.badRequest("updateMask is required.");
        }
        if (!work.has("associatedWithDeveloper") || !work.get("associatedWithDeveloper").getAsBoolean()) {
            throw new HttpError(403, "PERMISSION_DENIED", "@ProjectPermissionDenied The Developer Console project is not permitted to make this request.");
        }
        JsonObject change = call.json();
        for (String field : updateMask.split(",")) {
            if (!field.equals("draftGrade") && !field.equals("assignedGrade")) {
                throw HttpError.badRequest("Non-supported update mask fields specified: " + field);
            }
            if (change.has(field) && !change.get(field).isJsonNull()) {
                submission.add(field, change.get(field));
            } else {
                submission.remove(field);
            }
        }
        submission.addProperty("updateTime", Instant.now().toString());
        save(data);
        return submission;
    }

    // The id of a course that the data holds
    private static String course(JsonObject data, String courseId) {
        find(array(data, "courses"), "id", courseId);
        return courseId;
    }

    private static JsonObject courseWork(JsonObject data, String courseId, String courseWorkId) {
        return find(array(member(data, "courseWork"), course(data, courseId)), "id", courseWorkId);
    }

    // Guardians are asked for by the student's user id or email address.
    private String studentId(JsonObject data, String idOrEmail) {
        // Only a user id or email address is matched; Classroom also takes "me" and "-" for all
        // students, which give 404 here.
        for (var course : member(data, "students").entrySet()) {
            for (JsonElement student : course.getValue().getAsJsonArray()) {
                JsonObject profile = student.getAsJsonObject().getAsJsonObject("profile");
                String userId = student.getAsJsonObject().get("userId").getAsString();
                if (userId.equals(idOrEmail) || profile != null && profile.has("emailAddress")
                        && profile.get("emailAddress").getAsString().equalsIgnoreCase(idOrEmail)) {
                    return userId;
                }
            }
        }
        throw HttpError.notFound();
    }

    private void addPhotoUrl(JsonObject student) {
        JsonObject profile = student.getAsJsonObject("profile");
        String userId = student.get("userId").getAsString();
        if (profile != null && !profile.has("photoUrl") && new File(photos, userId + ".jpg").isFile()) {
            // Without a scheme, as Classroom gives it; no ".jpg", which marks Classroom's default pictures
            profile.addProperty("photoUrl", "//" + services.host() + "/photos/" + userId);
        }
    }

    private static JsonObject member(JsonObject data, String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonArray arrayToWrite(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has(field) && item.getAsJsonObject().get(field).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        throw HttpError.notFound();
    }

    private static String newId() {
        return Long.toString(ThreadLocalRandom.current().nextLong(100_000_000_000L, 1_000_000_000_000L));
    }

    private JsonObject load() throws IOException {
        if (!file.isFile()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new HttpError(500, "INTERNAL", file + " is not a JSON object: " + e.getMessage());
        }
    }

    private void save(JsonObject data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(data).getBytes(StandardCharsets.UTF_8));
    }
}
