package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The random-call state of one class (users/uid/randomCalled/classId): the ids of the students
 * already called.
 */
public class DataLoadTask {
    public String classId;
    public List<String> calledIds = new ArrayList<>();

    public DataLoadTask(String classId) {
        this.classId = classId;
    }
}
