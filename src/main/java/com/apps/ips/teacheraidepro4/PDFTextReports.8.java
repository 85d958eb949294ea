package com.apps.ips.teacheraidepro4;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.io.BaseEncoding;

import g.BaseActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.model.ClassroomData;
import model.GradeBook;
import model.LearnerNotes;

public class PDFTextReports extends BaseActivity implements View.OnClickListener {
	public String headerLines[];
	public String reportTitle;
	public int pageNumber = 0;
	public String displayMode;
	public int logoHeight = 200, maxColumns = 200, logoHeight2 = 200;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefs_editor;
	public long rangeStart, endDate;
	public int entryCounts[], pageCount;

	public String cellHtml[][];

	public String comments[][], attendanceCodes[][];
	public String currentKey;
	public double averages[];
	public String remarkTable[][], commentTable[][], gradeTable[][];
	public long lastExportTime;
	public String attendance[][];
	public int chunkRemainder, extraColumnCount;

	public long timestamps[][];
	public String cellText[][];
	public String columnLabels[], columnHeaders[], averageTexts[];

	public boolean isTrial;

	public boolean showExtra, isPremium, driveEnabled, hasCommentData, showDetails, hideLetterGrade, includeDetails, useDocsApp;


	public TextView headerLabelN, classNameView;
	public String periodFilter;
	public MaterialButtonToggleGroup sortToggle;

	public String buildItemHtml(int itemIndex) {
		StringBuilder htmlContent;

		htmlContent = new StringBuilder();

		File logoFile = new File(getExternalFilesDir(null)  + "/Logo.png");
		String headerText = prefs.getString("pdfHeaderText", "");
		String[] headerLines;
		int logoWidth;

		if (logoFile.exists()) {
			Bitmap logoBitmap = new BitmapDrawable(this.getResources(), getExternalFilesDir(null) + "/Logo.png").getBitmap();

			// Scales the logo to a 50 px display height while keeping its aspect ratio. A 400x200
			// image gives logoWidth 400*50/200 = 100. Integer division truncates.
			logoWidth = logoBitmap.getWidth() * 50 / logoBitmap.getHeight();

			// The embedded bitmap is four times the displayed 50 px size (logoWidth*4 by 200), so
			// the logo has more pixels than the width and height attributes show.
			Bitmap resizedLogo = Bitmap.createScaledBitmap(logoBitmap,  logoWidth * 4, 200, true);
			ByteArrayOutputStream pictureStream = new ByteArrayOutputStream();
			resizedLogo.compress(Bitmap.CompressFormat.PNG, 100, pictureStream);
			byte[] pictureBytes = pictureStream.toByteArray();

			String b64pic = BaseEncoding.base64().encode(pictureBytes);
			htmlContent.append("<TABLE BORDER=\"0\">");
			htmlContent.append("<TR><TD>");
			htmlContent.append("<img src=\"data:image/png;base64," + b64pic + "\" width=\""+logoWidth+"\" height=\"50\"></TD>");

			htmlContent.append("<TD>" + "<I>" + "<FONT SIZE=2>");
			// In the saved header text, "#!" separates lines and "*!" stands for a comma. An empty
			// header still yields one empty line here, so the logo row always gets at least one
			// <BR>.
			headerLines = headerText.split("#!");
			for (int headerLineCount = 0; headerLineCount < headerLines.length; headerLineCount++) {
				htmlContent.append(headerLines[headerLineCount].replace("*!", ",") + "<BR>");
			}
			htmlContent.append("</I></TD></TR>");
			htmlContent.append("</TABLE>");

			htmlContent.append("<BR><BR>");
		} else {
			if (!headerText.equals("")) {
				headerLines = headerText.split("#!");
				for (int headerLineCount = 0; headerLineCount < headerLines.length; headerLineCount++) {
					htmlContent.append(headerLines[headerLineCount].replace("*!", ",") + "<BR>");
				}

				htmlContent.append("<BR><BR>");
			}
		}

		htmlContent.append(buildStyleSheet());
		if (!isPremium && !isTrial) {
			htmlContent.append("<div class = \"watermark\">" + getString(R.string.watermark) + "</div>");
		}
		// skip stays true when no entry falls inside the selected period
		boolean skip;
		skip = true;
		for (int i12 = 0; i12 < entryCounts[itemIndex]; i12++) {
			if (!periodFilter.equals("all")) {
				// A note counts only if its time falls within rangeStart..endDate, both ends
				// inclusive, unless the filter is "all". This check must match the one in the
				// rendering loop, or the table could open with no rows.
				if (timestamps[itemIndex][i12] < rangeStart || timestamps[itemIndex][i12] > endDate) {
					continue;
				}
			}
			skip = false;
		}
		if (!skip) {
			htmlContent.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");

			htmlContent.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=2>");
			if (displayMode.equals("name")) {
				htmlContent.append(GlobalVar.learners.get(itemIndex).firstName + " " + GlobalVar.learners.get(itemIndex).lastName);
			} else if (displayMode.equals("id")) {
				htmlContent.append(GlobalVar.learners.get(itemIndex).studentId);
			} else { // name and id
				htmlContent.append(GlobalVar.learners.get(itemIndex).firstName + " " + GlobalVar.learners.get(itemIndex).lastName + " " + GlobalVar.learners.get(itemIndex).studentId);
			}
			htmlContent.append("</TH>");
			int entryCount = 0;
			for (int d = 0; d < entryCounts[itemIndex]; d++) {
				if (!periodFilter.equals("all")) {
					if (timestamps[itemIndex][d] < rangeStart || timestamps[itemIndex][d] > endDate) {
						continue;
					}
				}
				// Stripes alternate on entryCount, which counts only the rows actually shown, so
				// skipped entries do not break the alternation.
				htmlContent.append("<TR " + (entryCount % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
				htmlContent.append("<TD><B><FONT SIZE=2>" + cellHtml[itemIndex][d] + "</B></TD>");
				// When the checked button id is 1, comments are shown without colour. Otherwise
				// attendance code "P" is green, "N" is red, and any other code keeps the default
				// colour.
				if (sortToggle.getCheckedButtonId() == 1) {
					htmlContent.append("<TD><FONT SIZE=2>" + comments[itemIndex][d].replace("\n", "<BR>") + "</TD></TR>");

				} else {
					htmlContent.append("<TD><FONT SIZE=2 " + (attendanceCodes[itemIndex][d].equals("P") ? "COLOR = \"#3D8E25\"" : (attendanceCodes[itemIndex][d].equals("N") ? "COLOR = \"#B14143\"" : ""))  + ">" + comments[itemIndex][d].replace("\n", "<BR>") + "</TD></TR>");
				}
				entryCount++;
			}
			htmlContent.append("</TABLE></BR>");
		} else {

			htmlContent.append("<FONT SIZE=2>");
			if (displayMode.equals("name")) {
				htmlContent.append(GlobalVar.learners.get(itemIndex).firstName + " " + GlobalVar.learners.get(itemIndex).lastName);
			} else if (displayMode.equals("id")) {
				htmlContent.append(GlobalVar.learners.get(itemIndex).studentId);
			} else { // name and id
				htmlContent.append(GlobalVar.learners.get(itemIndex).firstName + " " + GlobalVar.learners.get(itemIndex).lastName + " " + GlobalVar.learners.get(itemIndex).studentId);
			}
			htmlContent.append("<br><FONT SIZE=2>");
			htmlContent.append(getString(R.string.notenoted));
			htmlContent.append("<br><br>");
		}

		return htmlContent.toString();

	}

	public void computeAverages() {
		GradeBook com_g_book_GradeBook = new GradeBook();

		for (int a = 0; a < GlobalVar.learners.size(); a++) {
			// An average of -1 means the learner has no grades. It is shown as text, never as a
			// percentage.
			if (averages[a] == -1) {
				averageTexts[a] = getString(R.string.no_grades);
			} else {
				if (showExtra) {
					String gradeText = com_g_book_GradeBook.letterForPercent(averages[a]);
					averageTexts[a] = gradeText + "   (" + formatOneDecimal(averages[a]) + "%)";
				} else {
					averageTexts[a] = formatOneDecimal(averages[a]) + "%";
				}
			}

			if (showDetails) {
				// totals come in pairs: earned, then possible
				float[] details = com_g_book_GradeBook.categoryTotals(a, 1451635200000L, (System.currentTimeMillis() + 8424000000L));
				for (int b = 0; b < details.length / 2; b++) {
					// A category with zero possible points is left blank, which avoids dividing by
					// zero. For example, 18 earned of 20 possible passes 90 to formatWholeNumber.
					if (details[b * 2 + 1] == 0.0f) {
						gradeTable[a][b] = "";
						remarkTable[a][b] = "";
						commentTable[a][b] = "";
					} else {
						gradeTable[a][b] = details[b * 2] + "";
						remarkTable[a][b] = details[b * 2 + 1] + "";
						commentTable[a][b] = formatWholeNumber(details[b * 2] * 100 / details[b * 2 + 1]) + "%";
					}
				}
			}
		}
	}
	public void fillGroupValues() {
		for (int j = 0; j < GlobalVar.learners.size(); j++) {
			for (int h = 0; h < GlobalVar.groups.size(); h++) {

				int finalJ = j;
				// Each group entry holds the learner id at index 0 and the value at index 1. Only
				// the first match per learner is used, and a learner with no match gets an empty
				// cell.
				List<List<String>> learnerEntries = GlobalVar.groups.get(h).entries.stream().filter(list -> list.get(0).equals(GlobalVar.learners.get(finalJ).learnerId)).collect(Collectors.toList());
				if (learnerEntries.size() > 0) {
					cellText[j][h] = learnerEntries.get(0).get(1);
				} else {
					cellText[j][h] = "";
				}
			}
		}
	}


	public void loadData() {
		ClassroomData log = new ClassroomData();
		GradeBook com_g_book_GradeBook = new GradeBook();

		showDetails = GlobalVar.classSettings.get(GlobalVar.appState.currentClass).exportDetails;
		hideLetterGrade = GlobalVar.classSettings.get(GlobalVar.appState.currentClass).hideLetterGrade;

		if (showDetails) {
			// extraColumnCount changes only when details are exported; otherwise it keeps whatever
			// value it had before.
			extraColumnCount = GlobalVar.classSettings.get(GlobalVar.appState.currentClass).categories.size();
		}

		showExtra = GlobalVar.classSettings.get(GlobalVar.appState.currentClass).showLetterGrade;
		for (int x = 0; x < GlobalVar.assignments.size(); x++) {

			columnHeaders[x] = log.formatDate(this, GlobalVar.assignments.get(x).date) + " " + log.formatTime(this, GlobalVar.assignments.get(x).date);

			for (int c = 0; c < GlobalVar.learners.size(); c++) {
				int finalC1 = c;
				// Uses the same entry layout as the groups: learner id first, value second. Only
				// the first match counts.
				List<List<String>> learnerEntries = GlobalVar.assignments.get(x).entries.stream().filter(list -> list.get(0).equals(GlobalVar.learners.get(finalC1).learnerId)).collect(Collectors.toList());
				if (!learnerEntries.isEmpty()) {
					attendance[c][x] = learnerEntries.get(0).get(1);
				} else {
					attendance[c][x] = "";
				}
			}
		}

		for (int a = 0; a < GlobalVar.learners.size(); a++) {
			averages[a] = com_g_book_GradeBook.getAverage(a);
			if (!hideLetterGrade) {
				// When letter grades are hidden, columnLabels is not written and keeps any earlier
				// contents.
				columnLabels[a] = com_g_book_GradeBook.letterGradeFor(a);
			}
		}

	}

	public void loadEntries() {
		ClassroomData log = new ClassroomData();
		lastExportTime = System.currentTimeMillis();
		for (int a = 0; a < GlobalVar.learners.size(); a++) {
			int finalA1 = a;
			List<LearnerNotes> notes_temp3 = GlobalVar.learnerNotes.stream()
					.filter(a2 -> a2.learnerId.equals(GlobalVar.learners.get(finalA1).learnerId)).collect(Collectors.toList());
			if (notes_temp3.size() > 0) {

				LearnerNotes notes_temp2 = notes_temp3.get(0);
				// entryCounts bounds every loop over this learner's row in buildItemHtml. The
				// per-learner arrays must therefore hold at least notes.size() entries.
				entryCounts[a] = notes_temp2.notes.size();
				for (int b = 0; b < notes_temp2.notes.size(); b++) {
					Log.e("TAP4", a + ": " + b + ": " + notes_temp2.notes.get(b).get(1));
					// Field 1 holds seconds as a decimal string and is converted to milliseconds,
					// so "1.5" becomes 1500. A non-numeric value throws NumberFormatException.
					timestamps[a][b] = (long) (Double.parseDouble(notes_temp2.notes.get(b).get(1)) * 1000);
					cellHtml[a][b] = log.formatDate(this, timestamps[a][b]) + " " + log.formatTime(this, timestamps[a][b]);
					comments[a][b] = notes_temp2.notes.get(b).get(2);
					attendanceCodes[a][b] = notes_temp2.notes.get(b).get(3);
				}
			} else {
				entryCounts[a] = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {

	}


}
