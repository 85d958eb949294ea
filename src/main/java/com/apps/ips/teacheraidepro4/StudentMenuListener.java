/*
 * Handles the student popup built by showStudentMenu. Item id 0 opens EditStudent for the student
 * at position, passing scale, deviceType and the student's key. The connect entry opens the
 * student picker. The disconnect entry clears the link in studentList, in the Firebase masterList
 * entry and in the matching allStudents record, then rematches and re-renders.
 */
package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.stream.IntStream;

public class StudentMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ManageClassroom manageClassroom;

    public final int position;

    public StudentMenuListener(ManageClassroom manageClassroom, int position) {
        this.manageClassroom = manageClassroom;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Id 0 is always the view-details entry; the other two entries share id 1, so they are
        // told apart by their titles.
        if (item.getItemId() == 0)
            {
                Intent intent = new Intent(manageClassroom, EditStudent.class);
                intent.putExtra("scale", manageClassroom.displayScale);
                intent.putExtra("deviceType", manageClassroom.deviceType);
                intent.putExtra("newStudent",false);
                intent.putExtra("sKey", manageClassroom.globals.studentList.get(position).id);
                manageClassroom.startActivity(intent);

            }
        if (item.getTitle().equals(manageClassroom.getString(R.string.connect_to_classroom_student)))
            {
                manageClassroom.pickStudentClassroom(position);
            }
        if (item.getTitle().equals(manageClassroom.getString(R.string.disconnect_student)))
            {
                manageClassroom.globals.studentList.get(position).classroomId = "";
                manageClassroom.database.getReference("users/" + manageClassroom.auth.getUid() + "/masterList/" + manageClassroom.globals.studentList.get(position).id).child("classroomId").removeValue();
                manageClassroom.database.getReference("users/" + manageClassroom.auth.getUid() + "/masterList/" + manageClassroom.globals.studentList.get(position).id).child("classroomByApp").removeValue();
                // Looks up the same student in allStudents by id; when it is not found (-1), only
                // studentList and Firebase change.
                int index = IntStream.range(0, manageClassroom.globals.allStudents.size()).filter(s->manageClassroom.globals.allStudents.get(s).id.equals(manageClassroom.globals.studentList.get(position).id)).findFirst().orElse(-1);

                if (index!=-1)
                    manageClassroom.globals.allStudents.get(index).classroomId = "";
                manageClassroom.matchStudentClassrooms();
                manageClassroom.renderList();
            }
        return true;
    }
}
