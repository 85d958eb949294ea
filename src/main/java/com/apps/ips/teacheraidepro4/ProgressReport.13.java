package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import base.BaseActivity;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import model.ClassInfo;
import app.model.GradeCalculator;
import app.model.StudentNotes;

/**
 * Activity state for one student's progress report; loadReportData fills the per-record arrays for
 * the student at selectedIndex.
 */
public class ProgressReport extends BaseActivity
{
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout headerLayout2;
    public boolean darkTheme;
    public boolean hasAttendance,hasAssignments,hasComments;
    public Calendar calendar2;
    public Animation fadeAnimation;

    public String attendancePercentSymbol;
    public StudentNotes currentEntry;
    public long lastTimestamp;
    public boolean hasData;
    public int screenWidth2;
    public int itemSpacing;
    public int selectedIndex;
    public int maxCategories=200, maxRows=200,maxColumns=200;
    public String positiveColor="#3D8E25",negativeColor="#B14143";
    public String reportTitle;

    public int rowCount =0;
    /**
     * These arrays are sized once when the object is built, so changing maxRows or maxColumns
     * afterwards does not resize them.
     */
    public String[] groupNames=new String[maxRows];
    public String[] remarks=new String[maxRows];
    public String[] courseNames=new String[maxRows];
    public String[] comments=new String[maxRows];
    /**
     * maxColumns/4 gives 200/4 = 50 slots, so at most 50 earned/maximum pairs (100 totals) fit
     * here.
     */
    public double[] earnedPoints=new double[maxColumns/4];
    public double[] maxScores=new double[maxColumns/4];
    public String[] labels=new String[maxColumns/4];
    public long rangeStart=0;

    // Maps a two-letter country code to its telephone calling code
    public String getCallingCode(String code)
    {
        // Entries alternate code, then number, so the array length must stay even and each code
        // must come before its number.
        String[] codesTemp={"AF",	"93",
                "AE",	"971",
                "AL",	"355",
                "AN",	"599",
                "AS",	"1",
                "AD",	"376",
                "AO",	"244",
                "AI",	"1",
                "AG",	"1",
                "AR",	"54",
                "AM",	"374",
                "AW",	"297",
                "AU",	"61",
                "AT",	"43",
                "AZ",	"994",
                "BS",	"1",
                "BH",	"973",
                "BF",	"226",
                "BI",	"257",
                "BD",	"880",
                "BB",	"1",
                "BY",	"375",
                "BE",	"32",
                "BZ",	"501",
                "BJ",	"229",
                "BM",	"1",
                "BT",	"975",
                "BA",	"387",
                "BW",	"267",
                "BR",	"55",
                "BG",	"359",
                "BO",	"591",
                "BL",	"590",
                "BN",	"673",
                "CC",	"61",
                "CD",	"243",
                "CI",	"225",
                "KH",	"855",
                "CM",	"237",
                "CA",	"1",
                "CV",	"238",
                "KY",	"345",
                "CF",	"236",
                "CH",	"41",
                "CL",	"56",
                "CN",	"86",
                "CX",	"61",
                "CO",	"57",
                "KM",	"269",
                "CG",	"242",
                "CK",	"682",
                "CR",	"506",
                "CU",	"53",
                "CY",	"537",
                "CZ",	"420",
                "DE",	"49",
                "DK",	"45",
                "DJ",	"253",
                "DM",	"1",
                "DO",	"1",
                "DZ",	"213",
                "EC",	"593",
                "EG",	"20",
                "ER",	"291",
                "EE",	"372",
                "ES",	"34",
                "ET",	"251",
                "FM",	"691",
                "FK",	"500",
                "FO",	"298",
                "FJ",	"679",
                "FI",	"358",
                "FR",	"33",
                "GB",	"44",
                "GF",	"594",
                "GA",	"241",
                "GS",	"500",
                "GM",	"220",
                "GE",	"995",
                "GH",	"233",
                "GI",	"350",
                "GQ",	"240",
                "GR",	"30",
                "GG",	"44",
                "GL",	"299",
                "GD",	"1",
                "GP",	"590",
                "GU",	"1",
                "GT",	"502",
                "GN",	"224",
                "GW",	"245",
                "GY",	"595",
                "HT",	"509",
                "HR",	"385",
                "HN",	"504",
                "HU",	"36",
                "HK",	"852",
                "IR",	"98",
                "IM",	"44",
                "IL",	"972",
                "IO",	"246",
                "IS",	"354",
                "IN",	"91",
                "ID",	"62",
                "IQ",	"964",
                "IE",	"353",
                "IT",	"39",
                "JM",	"1",
                "JP",	"81",
                "JO",	"962",
                "JE",	"44",
                "KP",	"850",
                "KR",	"82",
                "KZ",	"77",
                "KE",	"254",
                "KI",	"686",
                "KW",	"965",
                "KG",	"996",
                "KN",	"1",
                "LC",	"1",
                "LV",	"371",
                "LB",	"961",
                "LK",	"94",
                "LS",	"266",
                "LR",	"231",
                "LI",	"423",
                "LT",	"370",
                "LU",	"352",
                "LA",	"856",
                "LY",	"218",
                "MO",	"853",
                "MK",	"389",
                "MG",	"261",
                "MW",	"265",
                "MY",	"60",
                "MV",	"960",
                "ML",	"223",
                "MT",	"356",
                "MH",	"692",
                "MQ",	"596",
                "MR",	"222",
                "MU",	"230",
                "MX",	"52",
                "MC",	"377",
                "MN",	"976",
                "ME",	"382",
                "MP",	"1",
                "MS",	"1",
                "MA",	"212",
                "MM",	"95",
                "MF",	"590",
                "MD",	"373",
                "MZ",	"258",
                "NA",	"264",
                "NR",	"674",
                "NP",	"977",
                "NL",	"31",
                "NC",	"687",
                "NZ",	"64",
                "NI",	"505",
                "NE",	"227",
                "NG",	"234",
                "NU",	"683",
                "NF",	"672",
                "NO",	"47",
                "OM",	"968",
                "PK",	"92",
                "PM",	"508",
                "PW",	"680",
                "PF",	"689",
                "PA",	"507",
                "PG",	"675",
                "PY",	"595",
                "PE",	"51",
                "PH",	"63",
                "PL",	"48",
                "PN",	"872",
                "PT",	"351",
                "PR",	"1",
                "PS",	"970",
                "QA",	"974",
                "RO",	"40",
                "RE",	"262",
                "RS",	"381",
                "RU",	"7",
                "RW",	"250",
                "SM",	"378",
                "SA",	"966",
                "SN",	"221",
                "SC",	"248",
                "SL",	"232",
                "SG",	"65",
                "SK",	"421",
                "SI",	"386",
                "SB",	"677",
                "SH",	"290",
                "SD",	"249",
                "SR",	"597",
                "SZ",	"268",
                "SE",	"46",
                "SV",	"503",
                "ST",	"239",
                "SO",	"252",
                "SJ",	"47",
                "SY",	"963",
                "TW",	"886",
                "TZ",	"255",
                "TL",	"670",
                "TD",	"235",
                "TJ",	"992",
                "TH",	"66",
                "TG",	"228",
                "TK",	"690",
                "TO",	"676",
                "TT",	"1",
                "TN",	"216",
                "TR",	"90",
                "TM",	"993",
                "TC",	"1",
                "TV",	"688",
                "UG",	"256",
                "UA",	"380",
                "US",	"1",
                "UY",	"598",
                "UZ",	"998",
                "VA",	"379",
                "VE",	"58",
                "VN",	"84",
                "VG",	"1",
                "VI",	"1",
                "VC",	"1",
                "VU",	"678",
                "WS",	"685",
                "WF",	"681",
                "YE",	"967",
                "YT",	"262",
                "ZA",	"27",
                "ZM",	"260",
                "ZW",	"263"};
        // Rebuilt on every call; if a code appears twice, the later pair overwrites the earlier
        // one.
        Map<String,String> codes=new HashMap<>();

        // Stepping over pairs: n=0 reads indices 0 and 1, n=1 reads 2 and 3.
        for(int n=0;n<codesTemp.length/2;n++)
            codes.put(codesTemp[n*2],codesTemp[n*2+1]);

        // Gives null for a code not in the table, so callers must handle a missing result.
        return codes.get(code);
    }

    /**
     * Requires selectedIndex to be a valid index into GlobalVar.students and the current
     * classIndex into GlobalVar.classes.
     */
    public void loadReportData()
    {
        // The three flags come from the class now open; hasComments later decides whether grade
        // labels include a band name.
        hasAttendance=((ClassInfo)GlobalVar.classes.get(GlobalVar.current.classIndex)).hasAttendance;
        hasAssignments=((ClassInfo)GlobalVar.classes.get(GlobalVar.current.classIndex)).hasAssignments;
        hasComments=((ClassInfo)GlobalVar.classes.get(GlobalVar.current.classIndex)).hasComments;

        // Slot n matches attendance record n, so the record count must stay within maxRows (200).
        for(int n=0;n<GlobalVar.attendanceRecords.size();n++)
        {
            // Each entry is a list with the student id at 0 and the text at 1; only the first
            // match is used.
            List<List<String>> comment=GlobalVar.attendanceRecords.get(n).groupEntries.stream().filter(note -> note.get(0).equals(GlobalVar.students.get(selectedIndex).id)).collect(Collectors.toList());
            if(comment.size()>0)
                groupNames[n]=comment.get(0).get(1);
            else
                groupNames[n]="";

            List<List<String>> remark=GlobalVar.attendanceRecords.get(n).remarkEntries.stream().filter(note -> note.get(0).equals(GlobalVar.students.get(selectedIndex).id)).collect(Collectors.toList());
            if(remark.size()>0)
                remarks[n]=remark.get(0).get(1);
            else
                remarks[n]="";
        }

        // Slot n matches assignment n, so the assignment count must also stay within maxRows.
        for(int n=0;n<GlobalVar.assignments.size();n++)
        {
            List<List<String>> course=GlobalVar.assignments.get(n).courseEntries.stream().filter(note -> note.get(0).equals(GlobalVar.students.get(selectedIndex).id)).collect(Collectors.toList());
            if(course.size()>0)
                courseNames[n]=course.get(0).get(1);
            else
                courseNames[n]="";

            List<List<String>> comment=GlobalVar.assignments.get(n).commentEntries.stream().filter(note -> note.get(0).equals(GlobalVar.students.get(selectedIndex).id)).collect(Collectors.toList());
            if(comment.size()>0)
                comments[n]=comment.get(0).get(1);
            else
                comments[n]="";
        }

        GradeCalculator gradeCalculator = new GradeCalculator();
        // Totals are indexed by category pair; the array length decides how many label slots are
        // written.
        float[] categoryTotals= gradeCalculator.getCategoryTotals(selectedIndex,0L,0L);

        // Totals come in pairs: earned points, then maximum points
        for(int n=0;n<categoryTotals.length/2;n++)
        {
            // A zero maximum would divide by zero and give NaN or Infinity instead of a
            // percentage.
            if(categoryTotals[n*2+1]==0)
            {
                // -1 with an empty label marks a category with nothing to grade.
                earnedPoints[n]=-1;
                maxScores[n]=-1;
                labels[n]="";
            }
            else
            {
                if(hasComments)
                {
                    // The band is chosen from the percentage, e.g. 45 earned of 60 maximum gives
                    // 75.
                    String grade=gradeCalculator.getBandLabel(categoryTotals[n * 2] * 100f / categoryTotals[n * 2 + 1]);
                    earnedPoints[n]=categoryTotals[n*2];
                    maxScores[n]=categoryTotals[n*2+1];
                    // Produces the band followed by the percentage in parentheses, e.g. a band
                    // then " (75%)" for 45 of 60.
                    labels[n]=grade+(" (" + formatDouble(categoryTotals[n * 2] * 100 / categoryTotals[n * 2 + 1]) + "%)");
                }
                else
                {
                    earnedPoints[n]=categoryTotals[n*2];
                    maxScores[n]=categoryTotals[n*2+1];
                    // Without band labels only the percentage is shown, e.g. "75%" for 45 of 60.
                    labels[n]=formatFloat(categoryTotals[n * 2] * 100 / categoryTotals[n * 2 + 1])+"%";

                }
            }
        }

        // Only the first notes record with a matching student id is used.
        List<StudentNotes> studentNotes=GlobalVar.studentNotes.stream().filter(studentNotes1 -> studentNotes1.studentId.equals(GlobalVar.students.get(selectedIndex).id)).collect(Collectors.toList());

        if(studentNotes.size()>0)
            currentEntry = studentNotes.get(0);
        else
            currentEntry = new StudentNotes(GlobalVar.students.get(selectedIndex).id);

    }

}
