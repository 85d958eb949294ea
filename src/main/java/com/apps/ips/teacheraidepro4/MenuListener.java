package com.apps.ips.teacheraidepro4;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.stream.IntStream;

/**
 * Handles the popup menu for the group at position, an index into groups. Items are matched by
 * title against string resources, so each title must equal the text the menu was built with.
 */
public class MenuListener implements PopupMenu.OnMenuItemClickListener{

    public final GroupUI groupUi;
    public final int position;

    public MenuListener(GroupUI groupUi, int position){
        this.groupUi = groupUi;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        if(menuItem.getTitle().toString().equals(groupUi.getString(2131886184))) {
            //go to student grade page with only the list of students in this group

            ArrayList<Integer> studentOrder = new ArrayList<>();
            // Turns the group's student ids into indexes in studentList, in the group's member
            // order. Ids with no matching student are skipped.
            for(int i=0; i<groupUi.globals.groups.get(position).students.size(); i++) {
                //Locate position of student in entire student list
                int finalI = i;
                int studentIndex = IntStream.range(0, groupUi.globals.studentList.size())
                        .filter(index -> groupUi.globals.studentList.get(index).id.equals(
                                groupUi.globals.groups.get(position).students.get(finalI)))
                        .findFirst()
                        .orElse(-1); // Return -1 if no student found
                if (studentIndex != -1) {
                    studentOrder.add(studentIndex);
                }
            }

            // These extra keys must match the ones GroupGrades reads in onCreate.
            Intent studentGradePage = new Intent(groupUi, GroupGrades.class);
            studentGradePage.putExtra("scale", groupUi.density);
            studentGradePage.putExtra("selectedAssignmentInt", groupUi.selectedAssignment);
            studentGradePage.putIntegerArrayListExtra("sIntList", studentOrder);
            groupUi.startActivity(studentGradePage);

        }

        if(menuItem.getTitle().toString().equals(groupUi.getString(R.string.Call_On))) {

            groupUi.callOnGroup(position);
        }

        if(menuItem.getTitle().toString().equals(groupUi.getString(2131886517))) {

            groupUi.renameGroup(position);
        }

        if(menuItem.getTitle().toString().equals(groupUi.getString(2131886111))) {

            groupUi.addStudentsToGroup(position);
        }

        if(menuItem.getTitle().toString().equals(groupUi.getString(2131887116))) {

            //Remove group from database
            DatabaseReference groupRef = groupUi.database.getReference("users/" + groupUi.auth.getUid() + "/classInfo/"
                    + groupUi.globals.classList.get(groupUi.globals.settings.classIndex).id + "/groups");
            // Deletes from the database first because the group key is read from groups at
            // position. Removing from the list first would delete a different group.
            groupRef.child(groupUi.globals.groups.get(position).key).removeValue();

            //Remove group from app groups
            groupUi.globals.groups.remove(position);

            groupUi.saveGroupPositions();

            groupUi.refreshAvailableStudents();

            groupUi.redrawGroups();
        }

        if(menuItem.getTitle().toString().equals(groupUi.getString(2131887119))) {

            groupUi.removeStudentsFromGroup(position);
        }

        return true;
    }
}
