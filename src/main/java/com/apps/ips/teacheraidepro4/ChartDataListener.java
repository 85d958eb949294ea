/*
 * Finishes loading the seating chart once the database read of its positions completes. A
 * successful read fills the current class's chart1Positions and chart2Positions with [studentId,
 * x, y] string triples, and a failed read leaves both empty. Each student's pixel position in
 * chart.seatPositions is then taken from the layout that chart.chartNumber2 selects. The seat
 * views are then built, placed, labelled and updated, and loading is finished, in that order.
 */
package com.apps.ips.teacheraidepro4;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ChartDataListener implements OnCompleteListener {
    public final SeatingChartNew chart;
    public ChartDataListener(SeatingChartNew chart) {
        this.chart = chart;
    }


    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.e("firebase", "Error getting data", task.getException());
            // On failure both layouts are reset to empty, so every student falls through to the
            // default position below.
            GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions = new ArrayList<>();
            GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions = new ArrayList<>();
        } else {
            DataSnapshot snapshot = (DataSnapshot) task.getResult();
            // The lists are replaced rather than appended to, so entries from an earlier load do
            // not remain.
            GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions = new ArrayList<>();
            GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions = new ArrayList<>();
            if(snapshot.hasChild("chart1")){
                for(DataSnapshot snap: snapshot.child("chart1").getChildren()){
                    // The child key is matched against student ids below; x and y are kept as
                    // strings and parsed back to doubles later.
                    String chartKey = snap.getKey();
                    Object chartX = snap.child("x").getValue();
                    Object chartY = snap.child("y").getValue();
                    List<String> temp = new ArrayList<>();
                    temp.add(chartKey);
                    temp.add(chartX.toString());
                    temp.add(chartY.toString());
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.add(temp);
                }
            }
            if(snapshot.hasChild("chart2")){
                for(DataSnapshot snap: snapshot.child("chart2").getChildren()){
                    String chartKey = snap.getKey();
                    Object chartX = snap.child("x").getValue();
                    Object chartY = snap.child("y").getValue();
                    List<String> temp = new ArrayList<>();
                    temp.add(chartKey);
                    temp.add(chartX.toString());
                    temp.add(chartY.toString());
                    GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.add(temp);
                }
            }
        }
        // seatPositions is indexed in step with GlobalVar.studentList, so it needs at least as
        // many rows.
        for(int i = 0; i < GlobalVar.studentList.size(); i++){
            int finalI = i;
            List<List<String>> stList;
            // A chartNumber2 of 1 selects chart1, and any other value selects chart2. Only the
            // first entry matching the student id is used.
            if(chart.chartNumber2 == 1){
                stList = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart1Positions.stream().filter(lx -> lx.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
            }
            else{
                stList = GlobalVar.classList.get(GlobalVar.settings.classIndex).chart2Positions.stream().filter(lx -> lx.get(0).equals(GlobalVar.studentList.get(finalI).id)).collect(Collectors.toList());
            }
            if(stList.size() > 0) {
                double st_x = Double.parseDouble(stList.get(0).get(1));
                double st_y = Double.parseDouble(stList.get(0).get(2));
                if(chart.showFront) {
                    // Large icons use the stored value times scale, and small icons divide that by
                    // 1.5. With x = 150 and scale = 2.0, that gives 300 or 200 pixels.
                    if(chart.useLargeIcons) {
                        chart.seatPositions[i][0] = (int) (st_x * chart.scale);
                        chart.seatPositions[i][1] = (int) (st_y * chart.scale);
                    }
                    else{
                        chart.seatPositions[i][0] = (int) (st_x * chart.scale / 1.5);
                        chart.seatPositions[i][1] = (int) (st_y * chart.scale / 1.5);
                    }
                }
                else {
                    // Seen from the other side, the stored position is mirrored within the chart
                    if (chart.useLargeIcons) {
                        // With an area width of 1000, a seatWidth of 100 and a scaled x of 300,
                        // the seat lands at 1000 - 300 - 100 = 600. Subtracting the seat size
                        // mirrors the whole seat box, not only its corner.
                        chart.seatPositions[i][0] = chart.seatingArea.getWidth() - (int) (st_x * chart.scale) - chart.seatWidth;
                        chart.seatPositions[i][1] = chart.seatingArea.getHeight() - (int) (st_y * chart.scale) - chart.seatHeight;
                    } else {
                        chart.seatPositions[i][0] = chart.seatingArea.getWidth() - (int) (st_x * chart.scale / 1.5) - chart.seatWidth;
                        chart.seatPositions[i][1] = chart.seatingArea.getHeight() - (int) (st_y * chart.scale / 1.5) - chart.seatHeight;
                    }
                }
            }
            else{
                // Students with no stored position in the selected layout are placed at 5, 5.
                chart.seatPositions[i][0] = 5;
                chart.seatPositions[i][1] = 5;
            }
        }
        chart.buildSeatViews();
        chart.positionSeats();
        chart.refreshSeatLabels();
        chart.updateSeatViews();
        chart.finishLoading();
    }
}
