package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.l_2;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.Z_2;
import androidx.core.view.z0_2;

import app.model.ClassInfo;
import app.model.Semester;
import app.model.Student2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import D.a_2;
import F.e_2;
import g.b_2;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PDFTextReports extends b_2 implements View.OnClickListener {

    public GlobalVar globals;
    public boolean isTrial,isPremium;
    public boolean stateFlag;

    public int extraColumnCount;
    public String currentKey; // decimal separator

    public FirebaseDatabase database;
    public FirebaseAuth auth;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int prefsMode=0;
    public int logoHeight=200;
    public int maxColumns=200;
    public int logoWidth=100;

    public boolean includeDetails;

    public String exportName; // the report type chosen for this text report
    public long exportTime;

    public String currentDate;
    public String displayMode; // name or ID, etc
    public long lastSyncTime;
    public long rangeStart,endDate;

    public int baseTextSize,maxRows2;
    public float displayScale;
    public int headerColumnCount,scaleIndex,maxRows;
    public TextView classNameView,headerLabelN,reportTypeView,nameTypeView,dateView,dateRangeView,countView;
    public String periodFilter,reportTitle;

    public String[] averageTexts,columnLabels;
    public double[] averages;

    public int[] columnWidths;
    public String[] columnHeaders;

    public String[][] attendance,cellText,gradeTable,remarkTable,commentTable;

    public boolean[] entryFlags;
    public int[][] attendanceDays,attendancePercents;

    public boolean hasCommentData,hasStudentNames,hasExtraData;

    public Calendar calendar;
    public LinearLayout dateSection,containerLayout,customRangeLayout;
    public MaterialButtonToggleGroup dateRangeToggle,sortToggle,formatToggle;

    public String deviceType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        l_2.a(this);
        super.onCreate(savedInstanceState);

        GlobalVar appContext=(GlobalVar) getApplicationContext();
        isTrial = appContext.isTrial();
        isPremium = appContext.isPremium();

        database = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        // prefsMode 0 is MODE_PRIVATE.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();


        final TypedValue outValue = new TypedValue();
        // Resolved once and reused as the background of each clickable text, giving them the
        // theme's press feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Every table is sized once, from the student list and the current class at creation. Data
        // added to either list later would fall outside these bounds. cellText allows at most
        // maxColumns (200) cells per student.
        cellText=  new String[GlobalVar.studentList.size()][maxColumns];
        attendanceDays=new int[GlobalVar.studentList.size()][GlobalVar.attendanceDayList.size()];
        attendancePercents=new int[GlobalVar.studentList.size()][GlobalVar.attendanceDayList.size()];

        columnWidths =new int[GlobalVar.studentList.size()];
        columnHeaders=new String [GlobalVar.columnHeaderList.size()];
        attendance =new String[GlobalVar.studentList.size()][GlobalVar.columnHeaderList.size()];
        averageTexts =new String[GlobalVar.studentList.size()];

        averages=new double[GlobalVar.studentList.size()];
        columnLabels=new String[GlobalVar.studentList.size()];

        // GlobalVar.current.classIndex must be a valid index into classList, or creation fails
        // here.
        gradeTable =new String[GlobalVar.studentList.size()][((ClassInfo) GlobalVar.classList.get(GlobalVar.current.classIndex)).columns.size()];
        commentTable=new String[GlobalVar.studentList.size()][((ClassInfo) GlobalVar.classList.get(GlobalVar.current.classIndex)).columns.size()];
        remarkTable=new String[GlobalVar.studentList.size()][((ClassInfo) GlobalVar.classList.get(GlobalVar.current.classIndex)).columns.size()];

        Date date = new Date(System.currentTimeMillis());

        currentDate=new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(date);

        calendar = Calendar.getInstance();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with a "deviceType" string, or this dereference
        // fails.
        deviceType=extras.getString("deviceType");

        // Only "ltablet" and "mtablet" may rotate. Every other value, including an unknown one,
        // locks portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // fixed orientation if device is not a tablet
        }

        displayScale = extras.getFloat("scale");
        // 5 dp in pixels, truncated, and the base unit for all padding here. For example, scale
        // 2.0 gives 10 px.
        maxRows2=(int) (5*displayScale);

        displayMode = prefs.getString("nameType", "name"); //default name

        includeDetails= prefs.getBoolean("includePercent",true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        String defaultSeparator=""+symbols.getDecimalSeparator();
        // A separator saved by the user wins over the locale's own, for example "," in a German
        // locale.
        currentKey=prefs.getString("dseparator", defaultSeparator);

        Point displaySize = new Point();

        getWindowManager().getDefaultDisplay().getSize(displaySize); // get the screen size of our device.

        // Window size in pixels, despite the field names: width in headerColumnCount, height in
        // maxRows.
        headerColumnCount = displaySize.x;

        maxRows=displaySize.y;
        // Screen width in dp. For example, 1080 px / 2.75 = 392 dp, which takes the narrow-padding
        // branch below.
        scaleIndex=(int) (headerColumnCount/displayScale);

        LinearLayout headerLayout= new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(a_2.getColor(this, 2131099747));


        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        headerLayout.setLayoutParams(hLayoutParams);

        ScrollView scrollView=new ScrollView(this);

        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        LinearLayout contentLayout= new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // side padding depends on the screen width in dp
        if(scaleIndex<450){
            // Example for scale 2.75: maxRows2 = 13, so the side padding is 26 px. The middle band
            // pads by a tenth of the pixel width, and the wide band by a quarter.
            contentLayout.setPadding(2*maxRows2, 0, 2*maxRows2, 0);
        }else if(scaleIndex<900){
            contentLayout.setPadding(headerColumnCount/10, 0, headerColumnCount/10, 0);
        }else{
            contentLayout.setPadding(headerColumnCount/4, maxRows2, headerColumnCount/4, maxRows2);
        }

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        Toolbar toolbar=new Toolbar(this);
        w(toolbar);
        toolbar.setBackgroundColor(a_2.getColor(this, 2131099747));
        n().u(true);
        n().s(true);
        n().w(getString(2131886853));

        // push the toolbar below the status bar
        Z_2.z0(toolbar, (v, insets) -> {
            e_2 systemBarInsets = insets.f(z0_2.m_2.e());

            Log.e("TAP4",""+systemBarInsets.b);
            Log.e("TAP4",""+insets.f(z0_2.m_2.d()).d);

            // The cast holds because the toolbar is added to a LinearLayout, whose LayoutParams
            // extend MarginLayoutParams. Adding the toolbar to a parent without margin params
            // would throw here.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            mlp.topMargin= systemBarInsets.b;

            v.setLayoutParams(mlp);

            return z0_2.b;
        });

        headerLayout.addView(toolbar);


        // Width 0 with weight 1 makes the two columns split the row evenly. One params object is
        // shared by both columns.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;

        containerLayout=new LinearLayout(this);

        containerLayout.setOrientation(LinearLayout.HORIZONTAL);

        containerLayout.setPadding(2*maxRows2,maxRows2,2*maxRows2,maxRows2);


        LinearLayout leftLayout=new LinearLayout(this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setLayoutParams(params);

        leftLayout.setPadding(2*maxRows2,maxRows2,2*maxRows2,maxRows2);

        LinearLayout rightLayout=new LinearLayout(this);
        rightLayout.setLayoutParams(params);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setPadding(2*maxRows2,maxRows2,2*maxRows2,maxRows2);

        containerLayout.addView(leftLayout);
        containerLayout.addView(rightLayout);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);
        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);



        dateSection=new LinearLayout(this);
        dateSection.setPadding(3*maxRows2,maxRows2,3*maxRows2,maxRows2);
        dateSection.setOrientation(LinearLayout.VERTICAL);

        baseTextSize=15;
        // convert dp units to pixels
        int boxWidth =(int) (headerColumnCount-50*displayScale + 0.5f);
        // 160 dp rounded. For example, 160*2.75 + 0.5 gives 440 px.
        int multiWidth=(int) (160 * displayScale + 0.5f);

        // wider entries for tablets
        if(scaleIndex>900){
            multiWidth=(int) (displayScale * 240);
        }else if(scaleIndex>700){
            multiWidth=(int) (displayScale * 200);
        }

        TextView txtC2=new TextView(this);
        txtC2.setWidth(boxWidth);
        txtC2.setText("\n"+getString(2131887453));
        txtC2.setTextSize(baseTextSize);
        txtC2.setBackgroundResource(2131230856);
        txtC2.setTextColor(a_2.getColor(this, 2131099768));
        txtC2.setTypeface(null, Typeface.BOLD);


        headerLabelN=new TextView(this);
        headerLabelN.setWidth(multiWidth);
        headerLabelN.setTextColor(a_2.getColor(this, 2131099766));
        headerLabelN.setTextSize(baseTextSize+3);
        headerLabelN.setPadding(maxRows2,maxRows2,maxRows2,maxRows2);

        headerLabelN.setClickable(true);

        headerLabelN.setText(((Semester) GlobalVar.semesterList.get(GlobalVar.current.semesterIndex)).name);

        TextView txtC4=new TextView(this);
        txtC4.setWidth(boxWidth);
        txtC4.setText("\n"+getString(2131887058));
        txtC4.setTextSize(baseTextSize);
        txtC4.setBackgroundResource(2131230856);
        txtC4.setTextColor(a_2.getColor(this, 2131099768));
        txtC4.setTypeface(null, Typeface.BOLD);

        classNameView=new TextView(this);
        classNameView.setSingleLine(true);
        classNameView.setWidth(multiWidth);
        classNameView.setTextColor(a_2.getColor(this, 2131099766));

        classNameView.setPadding(maxRows2,maxRows2,maxRows2,maxRows2);

        classNameView.setTextSize(baseTextSize+3);
        updateClassLabel();

        TextView txtC5=new TextView(this);
        txtC5.setWidth(boxWidth);
        txtC5.setText("\n"+getString(2131887031));
        txtC5.setTextSize(baseTextSize);
        txtC5.setBackgroundResource(2131230856);
        txtC5.setTextColor(a_2.getColor(this, 2131099768));
        txtC5.setTypeface(null, Typeface.BOLD);

        reportTypeView=new TextView(this);
        reportTypeView.setSingleLine(true);
        reportTypeView.setWidth(multiWidth);
        reportTypeView.setTextSize(baseTextSize+3);
        reportTypeView.setTextColor(a_2.getColor(this, 2131099682));
        reportTypeView.setPadding(maxRows2,maxRows2,maxRows2,maxRows2);

        reportTypeView.setText(getString(2131887216));

        reportTypeView.setClickable(true);
        reportTypeView.setBackgroundResource(outValue.resourceId);

        reportTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportList(reportTypeView);
            }
        });

        TextView txtC1=new TextView(this);
        txtC1.setWidth(boxWidth);
        txtC1.setText("\n"+getString(2131886704));
        txtC1.setTextSize(baseTextSize);
        txtC1.setBackgroundResource(2131230856);
        txtC1.setTextColor(a_2.getColor(this, 2131099768));
        txtC1.setTypeface(null, Typeface.BOLD);

        nameTypeView=new TextView(this);
        nameTypeView.setWidth(multiWidth);
        nameTypeView.setTextColor(a_2.getColor(this, 2131099760));
        nameTypeView.setPadding(maxRows2,maxRows2,maxRows2,maxRows2);

        nameTypeView.setTextSize(baseTextSize+3);
        nameTypeView.setClickable(true);
        nameTypeView.setBackgroundResource(outValue.resourceId);

        nameTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameOptions(nameTypeView);
            }
        });

        // Any stored value other than "name" or "id" falls through to the third label.
        if(displayMode.equals("name")){
            nameTypeView.setText(getString(2131887505));
        }else if(displayMode.equals("id")){
            nameTypeView.setText(getString(2131887501));
        }else{
            nameTypeView.setText(getString(2131887506));
        }

        LinearLayout LLAreaInner=new LinearLayout(this);
        LLAreaInner.setOrientation(LinearLayout.VERTICAL);
        LLAreaInner.setGravity(Gravity.START);

        TextView txtC0=new TextView(this);
        txtC0.setWidth(boxWidth);
        txtC0.setText("\n"+getString(2131886413));
        txtC0.setTextSize(baseTextSize);
        txtC0.setBackgroundResource(2131230856);
        txtC0.setTextColor(a_2.getColor(this, 2131099768));
        txtC0.setTypeface(null, Typeface.BOLD);

        // output format toggle
        formatToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        formatToggle.setSingleSelection(true);
        formatToggle.setSelectionRequired(true);

        MaterialButton pdfB=new MaterialButton(this, null, 2130969320);
        pdfB.setText("PDF");
        // Ids 1 and 2 are reused in every toggle group on this screen. They only mean something
        // within their own group.
        pdfB.setId(1);

        MaterialButton pngB=new MaterialButton(this, null, 2130969320);
        pngB.setText(getString(2131886280));
        pngB.setId(2);

        formatToggle.addView(pdfB);
        formatToggle.addView(pngB);

        LLAreaInner.addView(txtC0);
        LLAreaInner.addView(formatToggle);

        // Checked after both buttons are added, so PDF is the starting format.
        formatToggle.check(1);

        rangeStart=prefs.getLong("pdfReportStart",0);
        endDate=prefs.getLong("pdfReportEnd",0);
        // The product is computed in int: 1000*3600*24*7 = 604,800,000, which fits below
        // 2,147,483,647. Past about 24 days the int product would overflow before widening to
        // long. A stored 0 means no start date was ever saved.
        if(rangeStart==0){rangeStart=System.currentTimeMillis()-1000*3600*24*7;}//defaults to one week ago
        // A stored 0 means no end date was saved, so the range defaults to now.
        if(endDate==0){endDate=System.currentTimeMillis();}//defaults to now

        countView=new TextView(this);
        countView.setWidth(boxWidth);
        countView.setText("\n"+getString(2131887021));
        countView.setTextSize(baseTextSize);
        countView.setBackgroundResource(2131230856);
        countView.setTextColor(a_2.getColor(this, 2131099768));
        countView.setTypeface(null, Typeface.BOLD);
        dateSection.addView(countView);

        dateRangeToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        dateRangeToggle.setSingleSelection(true);
        dateRangeToggle.setSelectionRequired(true);
        // The group needs exactly one checked button, so the unchecking of the old button shows up
        // as isChecked=false and is ignored. Only ids 1 ("all") and 2 ("custom") are acted on.
        dateRangeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Events for unchecking the previous button are skipped.
                if (checkedId != View.NO_ID && isChecked) {
                    if(checkedId==1){
                        periodFilter="all";

                        customRangeLayout.setVisibility(View.GONE);
                    }
                    if(checkedId==2){
                        periodFilter="custom";
                        customRangeLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        MaterialButton b6=new MaterialButton(this, null, 2130969320);
        b6.setText(getString(2131886139));
        b6.setId(1);

        MaterialButton b7=new MaterialButton(this, null, 2130969320);
        b7.setText(getString(2131886422));
        b7.setId(2);

        dateRangeToggle.addView(b6);
        dateRangeToggle.addView(b7);

        dateSection.addView(dateRangeToggle);

        customRangeLayout= new LinearLayout(this);
        customRangeLayout.setOrientation(LinearLayout.HORIZONTAL);

        dateRangeView=new TextView(this);
        dateRangeView.setTextColor(a_2.getColor(this, 2131099760));
        dateRangeView.setPadding(maxRows2,maxRows2,maxRows2,maxRows2);

        dateRangeView.setTextSize(baseTextSize+4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        dateRangeView.setText(getString(2131887216));

        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTitle="startDate";
                // The picker starts from the stored start date, or from today when no end date is
                // stored.
                if(endDate==0){
                    calendar.setTimeInMillis(System.currentTimeMillis());
                }else{
                    calendar.setTimeInMillis(rangeStart);
                }
                showDateRangePicker();
            }
        });

        customRangeLayout.addView(dateRangeView);
        dateSection.addView(customRangeLayout);

        // customRangeLayout must exist before this check(1), because the checked listener at once
        // hides or shows it. Moving the check above where customRangeLayout is assigned would make
        // the listener dereference null.
        dateRangeToggle.check(1);

        DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String formattedDateStart = dateFormat.format(new Date(rangeStart));
        String formattedDateEnd = dateFormat.format(new Date(endDate));

        dateRangeView.setText(formattedDateStart+" - "+formattedDateEnd);

        TextView txtC6=new TextView(this);
        txtC6.setWidth(boxWidth);
        txtC6.setText("\n"+getString(2131887020));
        txtC6.setTextSize(baseTextSize);
        txtC6.setBackgroundResource(2131230856);
        txtC6.setTextColor(a_2.getColor(this, 2131099768));
        txtC6.setTypeface(null, Typeface.BOLD);

        sortToggle=new MaterialButtonToggleGroup(this, null, 2130969322);
        sortToggle.setSingleSelection(true);
        sortToggle.setSelectionRequired(true);

        MaterialButton b10_=new MaterialButton(this, null, 2130969320);
        b10_.setText(getString(2131886259));
        b10_.setId(1);

        MaterialButton b11_=new MaterialButton(this, null, 2130969320);
        b11_.setText(getString(2131886349));
        b11_.setId(2);

        sortToggle.check(1);
        sortToggle.addView(b10_);
        sortToggle.addView(b11_);

        dateView=new TextView(this);
        dateView.setGravity(Gravity.CENTER);
        dateView.setTextSize(baseTextSize+8);
        dateView.setTextColor(a_2.getColor(this, 2131099760));
        dateView.setPadding(maxRows2*6,maxRows2,maxRows2*6,maxRows2);
        dateView.setText(getString(2131886629));
        dateView.setClickable(true);
        dateView.setBackgroundResource(outValue.resourceId);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateReport();
            }
        });
        // The date controls start hidden. On restore they are shown again when the saved flag says
        // so.
        dateSection.setVisibility(View.GONE);


        LinearLayout footerSection=new LinearLayout(this);
        footerSection.setGravity(Gravity.CENTER);
        footerSection.setPadding(maxRows2, maxRows2, maxRows2, maxRows2 * 4);

        footerSection.addView(dateView);

        // Spacer between the options and the action button.
        int otherHeight = (int) (displayScale * 20); //20dp in device pixels

        TextView rightWhiteSpace=new TextView(this);
        rightWhiteSpace.setText(" ");
        rightWhiteSpace.setHeight(otherHeight);

        leftLayout.addView(txtC2);
        leftLayout.addView(headerLabelN);
        leftLayout.addView(txtC5); // report type label
        leftLayout.addView(reportTypeView); // report name
        leftLayout.addView(LLAreaInner);


        rightLayout.addView(txtC4);
        rightLayout.addView(classNameView); // class name

        rightLayout.addView(txtC1); // name type title
        rightLayout.addView(nameTypeView); // name type name
        rightLayout.addView(txtC6); // sort title
        rightLayout.addView(sortToggle);

        contentLayout.addView(containerLayout);
        contentLayout.addView(dateSection);
        contentLayout.addView(rightWhiteSpace);
        contentLayout.addView(footerSection);

        scrollView.addView(contentLayout);

        headerLayout.addView(scrollView);

        detectSecondName();

        // Set last, once the whole view tree is assembled.
        setContentView(headerLayout);//root entry

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131623951, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;

        }
        // Home closes the screen and still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        if(savedInstanceState!=null){
            exportName=savedInstanceState.getString("reportType");
            displayMode=savedInstanceState.getString("nameType");

            classNameView.setText(((ClassInfo) GlobalVar.classList.get(GlobalVar.current.classIndex)).name);
            // An empty report type shows the default prompt instead of a blank label.
            if(exportName.equals("")){
                reportTypeView.setText(getString(2131887216));
            }else{
                reportTypeView.setText(exportName);
            }


            // This runs after onCreate has built every view, so the fields it writes to are
            // already set up. Dates are read back only when the saved flag says the range was on
            // screen.
            boolean showDateRange=savedInstanceState.getBoolean("showDates");
            periodFilter=savedInstanceState.getString("dateRangeString");
            if(showDateRange){
                dateSection.setVisibility(View.VISIBLE);

                rangeStart = savedInstanceState.getLong("startDate");
                endDate= savedInstanceState.getLong("endDate");
                if(periodFilter.equals("all")){
                    customRangeLayout.setVisibility(View.GONE);
                }else{
                    customRangeLayout.setVisibility(View.VISIBLE);
                    Date start = new Date(rangeStart);
                    new Date(endDate);
                    DateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

                    dateRangeView.setText(dateFormat.format(start));
                }


            }


            if(displayMode.equals("name")){
                nameTypeView.setText(getString(2131887505));
            }else if(displayMode.equals("id")){
                nameTypeView.setText(getString(2131887501));
            }else{
                nameTypeView.setText(getString(2131887506));
            }
            // The label changes color only once a report type has been chosen.
            if(!exportName.equals("")){
                reportTypeView.setTextColor(a_2.getColor(this, 2131099760));
            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("reportType", exportName);
        outState.putString("nameType", displayMode);

        // isShown() is true only when dateRangeView and every ancestor are visible. So the dates
        // are saved as shown only when dateSection is visible and the "custom" range is picked.
        // With "all" selected, restore leaves the dates from onCreate.
        outState.putBoolean("showDates",dateRangeView.isShown());
        outState.putLong("startDate",rangeStart);
        outState.putLong("endDate",endDate);
        outState.putString("dateRangeString",periodFilter);
    }


    // flags which optional student fields hold data in any student
    public void updateDataFlags(){

        // Reset first so a call after the data changes cannot keep a stale true.
        hasStudentNames=false;
        hasCommentData=false;
        hasExtraData=false;

        for(int i=0;i<GlobalVar.studentList.size();++i){

            if(!((Student2)GlobalVar.studentList.get(i)).altName.equals("")){
                hasStudentNames=true;

            }

            if(hasCommentData){
                //already found, skip further checks
            }else {

                if (!((Student2) GlobalVar.studentList.get(i)).comment1.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }
                if (!((Student2) GlobalVar.studentList.get(i)).comment2.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

                if (!((Student2) GlobalVar.studentList.get(i)).comment3.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

                if (!((Student2) GlobalVar.studentList.get(i)).comment4.equals("")) {//as long as one field is present,
                    hasCommentData = true;
                }

            }

            if(hasExtraData){
                //already found, skip further checks
            }else {

                if (!((Student2) GlobalVar.studentList.get(i)).extra1.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }
                if (!((Student2) GlobalVar.studentList.get(i)).extra2.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

                if (!((Student2) GlobalVar.studentList.get(i)).comment3.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

                if (!((Student2) GlobalVar.studentList.get(i)).extra4.equals("")) {//as long as one field is present,
                    hasExtraData = true;
                }

            }

        }

    }

}
