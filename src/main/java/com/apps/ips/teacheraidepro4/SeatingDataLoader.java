/*
 * Completion callback for a database read of the current class's data. On failure it resets both
 * chart position lists and the shared global lists to empty and logs the error. On success it
 * loads the snapshot into the shared globalVar lists, sets counts and indexes on the seating
 * chart, and builds the seat views. It then refills both chart position lists from the snapshot
 * and computes a pixel position for each student from the active chart. Finally it lays out the
 * seats, refreshes them, restores colors and calls finishLoading.
 */
package com.apps.ips.teacheraidepro4;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.model.ClassroomData;

//callback class for pulling data from database
public class SeatingDataLoader implements OnCompleteListener {

    public final SeatingChartNew seatingChart;

    public SeatingDataLoader(SeatingChartNew seatingChart){
        this.seatingChart = seatingChart;
    }

    @Override
    public void onComplete(Task task){
        // On failure only the data is reset; seat views are not built and finishLoading is not
        // called.
        if (!task.isSuccessful()){
            seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions = new ArrayList<>();
            seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions = new ArrayList<>();
            seatingChart.globalVar.attendanceList = new ArrayList<>();
            seatingChart.globalVar.assignmentList = new ArrayList<>();
            seatingChart.globalVar.studentList = new ArrayList<>();
            seatingChart.globalVar.studentNotesList = new ArrayList<>();
            Log.e("TAP4", "Loading class data failed", task.getException());
        } else {
            // Task is used raw, so the result is cast to DataSnapshot.
            DataSnapshot snapshotValue = (DataSnapshot) task.getResult();
            ClassroomData cb = new ClassroomData();
            cb.loadClassData(snapshotValue);

            // These counts are read from globalVar right after the snapshot load above.
            seatingChart.studentCount = seatingChart.globalVar.studentList.size();
            // This selects the last attendance record; with no records it becomes -1.
            seatingChart.attendanceIndex = seatingChart.globalVar.attendanceList.size()-1;
            // The dialog handlers use assignmentIndex minus one, so it must be raised above 0
            // before they run.
            seatingChart.assignmentIndex = 0;

            //Initialize seats according to data
            seatingChart.buildSeatViews();

            //clear chart positions
            seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions = new ArrayList<>();
            seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions = new ArrayList<>();

            //verify this exists in database
            if(snapshotValue.hasChild("seating")) {
                // Without a seating node, neither list is filled and seatPositions are not set by
                // this method.
                if (snapshotValue.hasChild("seating/chart1")) {
                    // Each child is keyed by student id and has x and y children, stored as [key,
                    // x, y] strings. A missing x or y makes toString throw.
                    Iterable<DataSnapshot> snapshotLine = snapshotValue.child("seating/chart1").getChildren();
                    for (DataSnapshot line : snapshotLine) {
                        String key = line.getKey();
                        Object objX = line.child("x").getValue();
                        Object objY = line.child("y").getValue();
                        List<String> list = new ArrayList<>();
                        list.add(key);
                        list.add(objX.toString());
                        list.add(objY.toString());
                        // Only chart1 entries are logged, and at error level.
                        Log.e("TAP4",key + ": " + objX.toString() + " " + objY.toString());
                        seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.add(list);
                    }
                }
                if (snapshotValue.hasChild("seating/chart2")) {
                    Iterable<DataSnapshot> snapshotLine = snapshotValue.child("seating/chart2").getChildren();
                    for (DataSnapshot line : snapshotLine) {
                        String key = line.getKey();
                        Object objX = line.child("x").getValue();
                        Object objY = line.child("y").getValue();
                        List<String> list = new ArrayList<>();
                        list.add(key);
                        list.add(objX.toString());
                        list.add(objY.toString());
                        seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.add(list);
                    }
                }

                // Only the active chart places the seats: chart1 when chartNumber2 is 1, chart2
                // otherwise.
                for (int i = 0; i < seatingChart.globalVar.studentList.size(); i++) {
                    // The loop index is copied into a local variable because the lambda needs an
                    // effectively final value.
                    int seat = i;
                    List<List<String>> filter;
                    if(seatingChart.chartNumber2==1)filter = seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.stream().filter(s -> s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                    else filter = seatingChart.globalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.stream().filter(s -> s.get(0).equals(seatingChart.globalVar.studentList.get(seat).id)).collect(Collectors.toList());
                    // Only the first saved entry for a student is used if duplicates exist.
                    if (filter.size() > 0) {
                        double x = Double.parseDouble(filter.get(0).get(1));
                        double y = Double.parseDouble(filter.get(0).get(2));
                        // Coordinates are scaled directly. With scale 2 and x 100, this gives 200
                        // when useLargeIcons and 133 otherwise (100*2/1.5=133.3, truncated).
                        if(seatingChart.showFront) {
                            if (seatingChart.useLargeIcons) {
                                seatingChart.seatPositions[i][0] = (int) (x * seatingChart.scale);
                                seatingChart.seatPositions[i][1] = (int) (y * seatingChart.scale);
                            } else {
                                seatingChart.seatPositions[i][0] = (int) (x * seatingChart.scale / 1.5);
                                seatingChart.seatPositions[i][1] = (int) (y * seatingChart.scale / 1.5);
                            }
                        }else{
                                // Positions are measured back from the seating area's far edges.
                                // For example, width 1000, x 100, scale 2 and seatWidth 50 give
                                // 1000-200-50 = 750. getWidth() is 0 before layout.
                                if (seatingChart.useLargeIcons) {
                                    seatingChart.seatPositions[i][0] = seatingChart.seatingArea.getWidth() - (int) (x * seatingChart.scale) - seatingChart.seatWidth;
                                    seatingChart.seatPositions[i][1] = seatingChart.seatingArea.getHeight() - (int) (y * seatingChart.scale) - seatingChart.seatHeight;
                                } else {
                                    seatingChart.seatPositions[i][0] = seatingChart.seatingArea.getWidth() - (int) (x * seatingChart.scale / 1.5) - seatingChart.seatWidth;
                                    seatingChart.seatPositions[i][1] = seatingChart.seatingArea.getHeight() - (int) (y * seatingChart.scale / 1.5) - seatingChart.seatHeight;
                                }
                        }
                    } else {
                        // Every student with no saved position in the active chart starts at
                        // (5,5), so these seats overlap.
                        seatingChart.seatPositions[i][0] = 5; //first seat at X=5
                        seatingChart.seatPositions[i][1] = 5; //first seat at Y=5
                    }
                }
            }

            // Seats are laid out only after every position has been computed.
            seatingChart.layoutSeats();

            seatingChart.refreshAllViews();

            //fill seating chart colors
            seatingChart.restoreSeatColors();

            seatingChart.seatingArea.setDrawingCacheEnabled(false);

            // finishLoading runs last, after the views, positions and colors are in place.
            seatingChart.finishLoading();
        }
    }

}
