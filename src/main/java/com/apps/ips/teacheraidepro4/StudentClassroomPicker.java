/*
 * Dialog click handler that links one local student to a fetched Classroom student. It copies the
 * chosen record's classroomId onto globals.studentList at position, stores it in Firebase under
 * the student's masterList entry, mirrors it into allStudents, and then has ManageClassroom
 * rematch and re-render.
 */
package com.apps.ips.teacheraidepro4;

import android.content.DialogInterface;

import java.util.List;
import java.util.stream.IntStream;

import app.model.StudentRecord;

public class StudentClassroomPicker implements DialogInterface.OnClickListener {

    public final ManageClassroom manageClassroom;

    public final int position;
    public final List options;

    public StudentClassroomPicker(ManageClassroom manageClassroom, int position, List options) {
        this.manageClassroom = manageClassroom;
        this.position = position;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        manageClassroom.globals.studentList.get(position).classroomId = ((StudentRecord) options.get(which)).classroomId;
        manageClassroom.database.getReference("users/" + manageClassroom.auth.getUid() + "/masterList/" + manageClassroom.globals.studentList.get(position).id).child("classroomId").setValue(((StudentRecord) options.get(which)).classroomId);
        // Finds the same student in allStudents by id; -1 means the student is absent there and
        // only studentList is updated.
        int index = IntStream.range(0, manageClassroom.globals.allStudents.size()).filter(q->manageClassroom.globals.allStudents.get(q).id.equals(manageClassroom.globals.studentList.get(position).id)).findFirst().orElse(-1);

        if (index!=-1)
            manageClassroom.globals.allStudents.get(index).classroomId = ((StudentRecord) options.get(which)).classroomId;
        manageClassroom.matchStudentClassrooms();
        manageClassroom.renderList();
    }
}
