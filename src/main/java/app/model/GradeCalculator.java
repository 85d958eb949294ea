/*
 * Computes grade figures for the current class from the shared GlobalVar data. Each assignment
 * holds its scores as small lists of student id and stored score string. Every score is classed as
 * a custom grade label, a marker (EXEMPT, MISSING, ABSENT), a blank, or a number, and the results
 * are summed into points earned and possible, per-item statistics, or a category-weighted percent.
 * Band lookups turn percents into labels and colors, and the formatting methods convert between
 * stored '.'-decimal strings and locale-formatted display text. Most methods read the class at
 * settings.classIndex, so that index must be valid before any call.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;

import com.apps.ips.teacheraidepro4.GlobalVar;
import com.apps.ips.teacheraidepro4.R;

import compat.ColorHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class GradeCalculator {
    /**
     * Shared singleton that every method reads: the class list, settings.classIndex, the students,
     * the assignments and gradePoints.
     */
    public GlobalVar globalVar = GlobalVar.getInstance();
    /**
     * One-character string holding the locale's decimal separator. It is null until formatScore,
     * getDisplayScore or toStoredValue assigns it, and formatDecimal calls equals on it, so one of
     * those three must run before formatDecimal.
     */
    public String decimalSeparator;

    // Returns {count, median, mean, mean as percent of the item's points, standard deviation}
    public float[] getItemStats(int assignIdx ) {
        // Holds one stored score per student, in studentList order, so the second pass can reuse
        // each score without searching the assignment again.
        String[] scores = new String[globalVar.studentList.size()];
        String score;
        float count = 0f;
        int countSum = 0;
        float mean = 0f;
        float median = 0;
        float std = 0f;
        float meanPct = 0f;
        for (int i = 0; i <globalVar.studentList.size() ; i++) {
            int finalI = i;
            // Element 0 of each score entry is the student id and element 1 is the score text.
            // Only the first entry for a student is used, and a student with no entry is treated
            // as blank.
            List<List<String>> selected = globalVar.assignmentList.get(assignIdx).scores.stream()
                    .filter(values -> values.get(0).equals(globalVar.studentList.get(finalI).id))
                    .collect(Collectors.toList());
            if (selected.size() > 0) {
                score = selected.get(0).get(1);
            } else {
                score = "";
            }
            scores[i] = score;
            // The first pass only counts scorable entries so the numeric array can be sized.
            // Blanks and the three markers are left out entirely, so they neither count nor pull
            // down the mean.
            if (!scores[i].equals("EXEMPT") && !scores[i].equals("") &&
                    !scores[i].equals("MISSING") && !scores[i].equals("ABSENT")) {
                boolean customGrade = false;
                // A custom label adds one for every matching entry in customGrades. A label is
                // never also parsed as a number.
                for (int j = 0; j<globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); j++){
                    if (scores[i].equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(j).label)) {
                        countSum = countSum + 1;
                        customGrade = true;
                    }
                }
                if (!customGrade) {
                    try {
                        Float.parseFloat(scores[i]);
                        countSum = countSum + 1;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        // With nothing scorable, every statistic stays 0 and the method returns {0, 0, 0, 0, 0}.
        if (countSum>0) {
            float[] scoreNumArray = new float[countSum];
            int k = 0;
            // Markers and blanks are not tested here. Unless they match a label, they reach the
            // parse, which throws, so the catch skips them.
            for (int i = 0; i < globalVar.studentList.size(); i++) {
                score = scores[i];
                boolean customGrade = false;
                for (int j = 0; j < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); j++) {
                    if (score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(j).label)) {
                        // A custom grade becomes points as its percent of the item's maximum. For
                        // example, 85 percent on a 20-point item gives 17.
                        scoreNumArray[k] = (float) (globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(j).percent *
                                globalVar.assignmentList.get(assignIdx).maxPoints / 100.0);
                        k++;
                        customGrade = true;
                    }
                }
                if (!customGrade) {
                    try {
                        scoreNumArray[k] = Float.parseFloat(score);
                        k++;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            float sum = 0;
            for (int i = 0; i < k; i++) {
                sum += scoreNumArray[i];
            }
            // count is k, the number of values actually written into the array.
            count = (float) k;
            mean = sum / count;
            // The mean is divided by maxPoints truncated to an int. For example, a mean of 15 on a
            // 20-point item gives 75.
            meanPct = 100 * mean / (int) globalVar.assignmentList.get(assignIdx).maxPoints;

            // The values are sorted ascending to find the median. Four values {12, 15, 18, 20}
            // give (15 + 18) / 2 = 16.5, and three values {12, 15, 18} give 15.
            Arrays.sort(scoreNumArray);
            if (countSum % 2 == 0) {
                median = scoreNumArray[countSum / 2 - 1] + scoreNumArray[countSum / 2];
                median = median / 2;
            } else {
                median = scoreNumArray[countSum / 2];
            }
            // This is the population deviation, divided by count rather than count minus one. For
            // {12, 15, 18} the mean is 15, the squared deviations sum to 18, 18 / 3 = 6, and the
            // square root is about 2.449.
            for (int i = 0; i < countSum; i++) {
                std += (scoreNumArray[i] - mean) * (scoreNumArray[i] - mean);
            }
            std = (float) Math.sqrt(std / count);
        }
        return new float[]{count, median, mean, meanPct, std};
    }

    /**
     * Maps a percent to a grade-scale label. The value -1 is the sentinel the percent methods
     * return when nothing counted, and it becomes "N/A". Bands are scanned in list order and the
     * first one whose minPercent is met wins, so the scale must run from the highest minimum down.
     * For example, with A at 90 and B at 80, 85 gives B. If no band matches, the result is an
     * empty string.
     */
    public String getBandLabel(double pct) {
        String grade;
        if(pct==-1)
            grade = "N/A";
        else {
            grade = "";
            boolean done = false;
            for (int i = 0; i <globalVar.classList.get(globalVar.settings.classIndex).gradeScale.size() ; i++) {
                // The done flag keeps the first match; later bands with lower minimums would also
                // pass the test.
                if (pct >=globalVar.classList.get(globalVar.settings.classIndex).gradeScale.get(i).minPercent && !done) {
                    grade =globalVar.classList.get(globalVar.settings.classIndex).gradeScale.get(i).label;
                    done = true;
                }
            }
        }
        return grade;
    }

    /**
     * Gives the percent for the student with this id over the given assignments, using classInfo
     * rather than the current class. It returns -1 when no assignment counts.
     */
    public float computeCategoryPercent( String id, ClassInfo classInfo,
                                         List<Assignment> valuesA) {
        String score;
        float percent = 0;
        float p = 0;
        float m = 0;

        // Unweighted mode uses one ratio of points earned (p) to points possible (m) across all
        // the given assignments.
        if (!classInfo.weightingEnabled) {
            for (int j = 0; j < valuesA.size(); j++) {
                List<List<String>> selected = valuesA.get(j).scores.stream()
                        .filter(values -> values.get(0).equals(id))
                        .collect(Collectors.toList());
                if (selected.size() > 0) {
                    score = selected.get(0).get(1);
                } else {
                    score = "";
                }
                // Blank and EXEMPT scores are left out of both sums. MISSING and ABSENT add only
                // to possible points, so they act as zero.
                if (!score.equals("") && !score.equals("EXEMPT")) {
                    if (score.equals("MISSING") || score.equals("ABSENT")) {
                        m = (float) (m + valuesA.get(j).maxPoints);
                    } else {
                        boolean customGrade = false;
                        // A custom label earns its percent of the item's maximum. For example, 90
                        // percent on a 10-point item adds 9 earned and 10 possible.
                        for (int k = 0; k < classInfo.customGrades.size(); k++) {
                            if (score.equals(classInfo.customGrades.get(k).label)) {
                                p = (float) (p + valuesA.get(j).maxPoints *
                                        classInfo.customGrades.get(k).percent / 100.0);
                                m = (float) (m +  valuesA.get(j).maxPoints);
                                customGrade = true;
                            }
                        }
                        if (!customGrade) {
                            // Any other text that does not parse as a number adds to neither sum.
                            if (isNumeric(score)) {
                                p = p + Float.parseFloat(score);
                                m = (float) (m +  valuesA.get(j).maxPoints);
                            }
                        }
                    }
                }
            }
            // For example, 18 of 20 plus a MISSING 10-point item gives 18 * 100 / 30 = 60.
            if (m > 0) {
                percent = (p * 100) / m;
            }
            else
                percent = -1;
        } else {
            // Weighted categories: each category's percentage counts by its share of the used weights
            String[] scores = new String[valuesA.size()];
            // The student's scores are gathered once, by assignment index, so the category loop
            // below can reuse them.
            for (int j = 0; j < valuesA.size(); j++) {
                List<List<String>> selected = valuesA.get(j).scores.stream()
                        .filter(values -> values.get(0).equals(id))
                        .collect(Collectors.toList());
                if (selected.size() > 0) {
                    score = selected.get(0).get(1);
                } else {
                    score = "";
                }
                scores[j] = score;
            }
            float[] m1 = new float[classInfo.categories.size()];
            float[] p2 = new float[classInfo.categories.size()];
            for (int k = 0; k < classInfo.categories.size(); k++) {
                for (int j = 0; j < valuesA.size(); j++) {
                    // An assignment joins a category only when the names are exactly equal. An
                    // assignment whose category matches none of them adds nothing to the weighted
                    // percent.
                    if (valuesA.get(j).category.equals(classInfo.categories.get(k).name)) {
                        if (!scores[j].equals("") && !scores[j].equals("EXEMPT")) {
                            if (scores[j].equals("MISSING") || scores[j].equals("ABSENT")) {
                                m1[k] = (float) (m1[k] + valuesA.get(j).maxPoints);
                            } else {
                                boolean customGrade = false;
                                for (int i = 0; i < classInfo.customGrades.size(); i++) {
                                    // The !customGrade guard means only the first matching label
                                    // is counted for an assignment.
                                    if (!customGrade && scores[j].equals(classInfo.customGrades.get(i).label)) {
                                        p2[k] = (float) (p2[k] + valuesA.get(j).maxPoints *
                                                classInfo.customGrades.get(i).percent / 100.0);
                                        m1[k] = (float) (m1[k]
                                                + valuesA.get(j).maxPoints);
                                        customGrade = true;
                                    }
                                }
                                if (!customGrade && isNumeric(scores[j])) {
                                    m1[k] = (float) (m1[k]
                                            + valuesA.get(j).maxPoints);
                                    p2[k] = p2[k] + Float.parseFloat(scores[j]);
                                }
                            }
                        }
                    }
                }
            }
            // Only categories with some possible points take part. Their weights are summed into
            // totalSW, so the weight of an empty category is shared among the others. For example,
            // with weights 60 and 40 where only the first category has scored work, that category
            // is rescaled to 100.
            boolean[] include = new boolean[classInfo.categories.size()];
            double[] w2 = new double[classInfo.categories.size()];
            float totalSW = 0;
            for (int i = 0; i < classInfo.categories.size(); i++) {
                if (m1[i] > 0) {
                    include[i] = true;
                    totalSW = (float) (totalSW + classInfo.categories.get(i).weight);
                }
            }
            if (totalSW>0) {
                for (int i = 0; i < classInfo.categories.size(); i++) {
                    if (include[i])
                        w2[i] = classInfo.categories.get(i).weight * 100.0 / totalSW;
                }
                for (int i = 0; i < classInfo.categories.size(); i++) {
                    if (m1[i] > 0) {
                        // Each category adds its own fraction times its rescaled weight. For
                        // example, Tests at 45 of 50 with weight 60 and Homework at 8 of 10 with
                        // weight 40 give 45 * 60 / 50 + 8 * 40 / 10 = 54 + 32 = 86.
                        percent = (float) (percent + p2[i] * w2[i] / m1[i]);
                    }
                }
            }
            else{
                // The result is -1 when no category has possible points, or when every included
                // weight is zero.
                percent=-1;
            }

        }
        return percent;
    }

    /**
     * Same rules as computeCategoryPercent, applied to every assignment in globalVar for the
     * student at position row2 in globalVar.studentList, with the class at settings.classIndex.
     */
    public float computeItemPercent(int row2) {
        String score;
        float percent = 0;
        float p = 0;
        float m = 0;
        // The current class's weighting flag chooses between a single points ratio and the
        // category-weighted average.
        if (!globalVar.classList.get(globalVar.settings.classIndex).weightingEnabled) {
            for (int j = 0; j < globalVar.assignmentList.size(); j++) {
                int finalRow3 = row2;
                List<List<String>> selected = globalVar.assignmentList.get(j).scores.stream()
                        .filter(values -> values.get(0).equals(globalVar.studentList.get(finalRow3).id))
                        .collect(Collectors.toList());
                if (selected.size() > 0) {
                    score = selected.get(0).get(1);
                } else {
                    score = "";
                }
                // Blanks and EXEMPT are skipped, and MISSING and ABSENT add only possible points.
                if (!score.equals("") && !score.equals("EXEMPT")) {
                    if (score.equals("MISSING") || score.equals("ABSENT")) {
                        m = (float) (m + globalVar.assignmentList.get(j).maxPoints);
                    } else {
                        boolean customGrade = false;
                        for (int k = 0; k < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); k++) {
                            if (score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(k).label)) {
                                p = (float) (p + globalVar.assignmentList.get(j).maxPoints *
                                        globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(k).percent / 100.0);
                                m = (float) (m +  globalVar.assignmentList.get(j).maxPoints);
                                customGrade = true;
                            }
                        }
                        if (!customGrade) {
                            if (isNumeric(score)) {
                                p = p + Float.parseFloat(score);
                                m = (float) (m +  globalVar.assignmentList.get(j).maxPoints);
                            }
                        }
                    }
                }
            }
            // For example, 27 earned of 30 possible gives 90. With no possible points the result
            // is the -1 sentinel.
            if (m > 0) {
                percent = (p * 100) / m;
            }
            else{
                percent=-1;
            }
        } else {
            // Weighted categories: each category's percentage counts by its share of the used weights
            String[] scores = new String[globalVar.assignmentList.size()];
            for (int j = 0; j < globalVar.assignmentList.size(); j++) {
                int finalRow4 = row2;
                List<List<String>> selected = globalVar.assignmentList.get(j).scores.stream()
                        .filter(values -> values.get(0).equals(globalVar.studentList.get(finalRow4).id))
                        .collect(Collectors.toList());
                if (selected.size() > 0) {
                    score = selected.get(0).get(1);
                } else {
                    score = "";
                }
                scores[j] = score;
            }
            float[] m1 = new float[globalVar.classList.get(globalVar.settings.classIndex).categories.size()];
            float[] p2 = new float[globalVar.classList.get(globalVar.settings.classIndex).categories.size()];
            for (int k = 0; k < globalVar.classList.get(globalVar.settings.classIndex).categories.size(); k++) {
                for (int j = 0; j < globalVar.assignmentList.size(); j++) {
                    // Category membership is decided by an exact name match against the current
                    // class's categories.
                    if (globalVar.assignmentList.get(j).category.equals(globalVar.classList.get(globalVar.settings.classIndex).categories.get(k).name)) {
                        if (!scores[j].equals("") && !scores[j].equals("EXEMPT")) {
                            if (scores[j].equals("MISSING") || scores[j].equals("ABSENT")) {
                                m1[k] = (float) (m1[k] + globalVar.assignmentList.get(j).maxPoints);
                            } else {
                                boolean customGrade = false;
                                for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); i++) {
                                    if (!customGrade && scores[j].equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label)) {
                                        p2[k] = (float) (p2[k] + globalVar.assignmentList.get(j).maxPoints *
                                                globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).percent / 100.0);
                                        m1[k] = (float) (m1[k] + globalVar.assignmentList.get(j).maxPoints);
                                        customGrade = true;
                                    }
                                }
                                if (!customGrade && isNumeric(scores[j])) {
                                    m1[k] = (float) (m1[k] + globalVar.assignmentList.get(j).maxPoints);
                                    p2[k] = p2[k] + Float.parseFloat(scores[j]);
                                }
                            }
                        }
                    }
                }
            }
            boolean[] include = new boolean[globalVar.classList.get(globalVar.settings.classIndex).categories.size()];
            double[] w2 = new double[globalVar.classList.get(globalVar.settings.classIndex).categories.size()];
            float totalSW = 0;
            for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).categories.size(); i++) {
                if (m1[i] > 0) {
                    include[i] = true;
                    totalSW = (float) (totalSW + globalVar.classList.get(globalVar.settings.classIndex).categories.get(i).weight);
                }
            }
            // For example, with weights 50, 30 and 20 and only the first two categories scored,
            // totalSW is 80, so the rescaled weights are 62.5 and 37.5.
            if (totalSW> 0){
                for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).categories.size(); i++) {
                    if (include[i])
                        w2[i] = globalVar.classList.get(globalVar.settings.classIndex).categories.get(i).weight * 100.0 / totalSW;
                }
                for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).categories.size(); i++) {
                    if (m1[i] > 0) {
                        percent = (float) (percent + p2[i] * w2[i] / m1[i]);
                    }
                }
            }
            else{
                percent=-1;
            }

        }
        return percent;
    }

    /**
     * Builds "earned/possible" text across every assignment for the student at this row of
     * studentList. Custom labels are checked before markers here, so a label with the same text as
     * a marker is scored as a custom grade.
     */
    public String getItemScoreRatio(int row) {
        String p_m;

            double p = 0;
            double m = 0;
            for (int j = 0; j < globalVar.assignmentList.size(); j++) {
                int finalRow = row;
                List<List<String>> selected = globalVar.assignmentList.get(j).scores.stream()
                        .filter(values -> values.get(0).equals(globalVar.studentList.get(finalRow).id))
                        .collect(Collectors.toList());
                String score;
                if (selected.size() > 0) {
                    score = selected.get(0).get(1);
                } else {
                    score = "";
                }
                // Only blank and EXEMPT are skipped outright. MISSING and ABSENT still add the
                // item's maximum to possible points.
                if (!score.equals("EXEMPT") && !score.equals("")) {
                    boolean customGrade = false;
                    for (int k = 0; k < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); k++) {
                        if (!customGrade && score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(k).label)) {
                            p = p + globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(k).percent *
                                    globalVar.assignmentList.get(j).maxPoints / 100.0;
                            m = m + globalVar.assignmentList.get(j).maxPoints;
                            customGrade = true;
                        }
                    }
                    if (!customGrade) {
                        if (score.equals("MISSING") || score.equals("ABSENT")) {
                            m = m + globalVar.assignmentList.get(j).maxPoints;
                        } else {
                            // Text that fails to parse, for any reason, is ignored and adds to
                            // neither total.
                            try {
                                p = p + Float.valueOf(score.trim());
                                m = m + globalVar.assignmentList.get(j).maxPoints;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            // Returns "N/A" when no assignment carried possible points.
            if (m == 0) {
                p_m = "N/A";
            } else {
                    // Both totals are formatted with one decimal place, rounding half up. For
                    // example, 45.25 earned of 60 possible shows as "45.3/60".
                    p_m = formatScore(p)
                            + "/" + formatScore(m);
            }

        return p_m;
    }

    // Returns earned and possible points per category, interleaved as {earned0, possible0, earned1, ...}
    public float[] getCategoryTotals(int row3, long mp, long fp) {
        String score;

        // c and g are the current class's categories and custom grades. Their order sets the order
        // of the pairs in the returned array.
        List<Category> c = globalVar.classList.get(globalVar.settings.classIndex).categories;
        List<CustomGrade> g = globalVar.classList.get(globalVar.settings.classIndex).customGrades;
        float[] pointArray = new float[c.size()];
        float[] maxArray = new float[c.size()];
        for (int i = 0; i < c.size(); i++) {
            pointArray[i] = 0f;
            maxArray[i] = 0f;
            float p = 0;
            float m = 0;
            for (int j = 0; j < globalVar.assignmentList.size(); j++) {
                // Each category sums only the assignments whose category name equals its own.
                if (globalVar.assignmentList.get(j).category.equals(c.get(i).name)) {
                    int finalRow2 = row3;
                    List<List<String>> selected = globalVar.assignmentList.get(j).scores.stream()
                            .filter(values -> values.get(0).equals(globalVar.studentList.get(finalRow2).id))
                            .collect(Collectors.toList());
                    if (selected.size() > 0) {
                        score = selected.get(0).get(1);
                    } else {
                        score = "";
                    }
                    // Blank and EXEMPT are not tested explicitly. Unless a custom label uses that
                    // text, they match no label and fail isNumeric, so they add nothing.
                    boolean customGrade = false;
                    for (int k = 0; k < g.size(); k++) {
                        if (!customGrade && score.equals(g.get(k).label)) {
                            p = (float) (p + g.get(k).percent * globalVar.assignmentList.get(j).maxPoints / 100.0);
                            m = (float) (m + globalVar.assignmentList.get(j).maxPoints);
                            customGrade = true;
                        }
                    }
                    if (!customGrade) {
                        // MISSING and ABSENT raise possible points only, so they count as zero
                        // earned.
                        if (score.equals("MISSING") || score.equals("ABSENT")) {
                            m = (float) (m + globalVar.assignmentList.get(j).maxPoints);
                        } else {
                            if (isNumeric(score)) {
                                p = p + Float.parseFloat(score.trim());
                                m = (float) (m + globalVar.assignmentList.get(j).maxPoints);
                            }
                        }
                    }
                }
            }
            pointArray[i] = p;
            maxArray[i] = m;
        }
        // Pairs are interleaved per category. For example, two categories at 45 of 50 and 8 of 10
        // give {45, 50, 8, 10}.
        float[] allCategoryTotals = new float[2*c.size()];
        for (int i=0; i<c.size(); i++) {
            allCategoryTotals[2 * i] = pointArray[i];
            allCategoryTotals[2 * i+1] = maxArray[i];
        }
        return allCategoryTotals;
    }

    /**
     * Formats a stored number string, which uses '.' as its decimal point, for display with the
     * separator in decimalSeparator. Up to 8 fraction digits are kept, trailing zeros are dropped,
     * and digits are grouped in threes. For example, "1234.5" shows as "1.234,5" when the
     * separator is ','. Text that BigDecimal cannot parse returns an empty string.
     */
    public String formatDecimal(String _number) {

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        DecimalFormat df;
        // Any separator other than '.' is treated as the comma style.
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            df = new DecimalFormat("###,###.###", symbols);
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
            df = new DecimalFormat("###,###.###", symbols);
        }
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // This limit overrides the three fraction digits in the pattern.
        df.setMaximumFractionDigits(8);
        df.setParseBigDecimal(true);

        try {
            return df.format(new BigDecimal(_number));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Formats a points total with at most one fraction digit, rounding half up. It first refreshes
     * decimalSeparator from the default locale. For example, 17.25 gives "17.3" under a '.' locale
     * and "17,3" under a ',' locale, and 1234.5 gives "1,234.5" or "1.234,5".
     */
    public String formatScore(Double _number) {
        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", symbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(1);
        return  df.format(_number);
    }

    public int findBandIndex(Double score) {
            // gradePoints.size() means no band matched, and callers check for it to fall back to
            // the divider color. The first band whose minimum is met wins, so bands have to run
            // from the highest minimum down.
            int bIndex = globalVar.gradePoints.size();
        // For example, with band minimums 90, 80 and 70, a score of 85 gives index 1 and a score
        // of 65 gives 3, which is the list size.
        for (int i = 0; i<globalVar.gradePoints.size(); i++){
            if (score>=globalVar.gradePoints.get(i).points){
                bIndex = i;
                break;
            }
        }
        return bIndex;
        }

    /**
     * Any exception counts as not numeric, including the NullPointerException thrown for null.
     * Float.parseFloat also accepts forms such as "NaN", "1e3" and text with surrounding
     * whitespace.
     */
    public boolean isNumeric(String str) {
        try {
            Float.parseFloat(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Chooses a cell color for one stored score. A custom label uses its own percent for the band
     * lookup, markers and blanks get fixed resource colors, and a number is turned into a percent
     * of maxScore. A percent that falls below every band gets the divider color.
     */
    public int getScoreColor(Context context, String score, int maxScore) {
        int color = 0;
        boolean customGrade = false;
        for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); i++) {
            if (score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label)) {
                int bIndex = findBandIndex(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).percent);
                if (bIndex == globalVar.gradePoints.size()) {
                    color = ColorHelper.getColor(context, R.color.mDivider);
                }
                else {
                    // Band colors are stored without a leading '#', so one is added.
                    // Color.parseColor throws IllegalArgumentException on text it cannot read.
                    color = Color.parseColor("#" + globalVar.gradePoints.get(bIndex).color);
                }
                customGrade = true;
            }
        }
        if (!customGrade) {
            if (score.equals("MISSING")) {
                color = ColorHelper.getColor(context, R.color.gold);
            } else if (score.equals("ABSENT")) {
                color = ColorHelper.getColor(context, R.color.grey);
            } else if (score.equals("EXEMPT")) {
                color = ColorHelper.getColor(context, R.color.wheat);
            } else if (score.equals("")) {
                color = ColorHelper.getColor(context, R.color.mBackground);
            } else {
                Double percent;
                try {
                    // For example, 17 of 20 gives 85. Text that cannot be parsed becomes -1, which
                    // is below any band minimum that is not negative.
                    percent = Double.parseDouble(score) * 100 / maxScore;
                } catch (NumberFormatException e) {
                    percent = -1.0;
                }
                int bIndex = findBandIndex(percent);
                if (bIndex == globalVar.gradePoints.size()) {
                    color = ColorHelper.getColor(context, R.color.mDivider);
                } else {
                    color = Color.parseColor("#" + globalVar.gradePoints.get(bIndex).color);
                }
            }
        }
        return color;
    }

    /**
     * Returns a score as a percent of maxScore. Custom labels return their percent directly,
     * MISSING and ABSENT return 0, and EXEMPT, blank and unparsable text return -1, meaning not
     * scored. If more than one custom grade has the same label, the last match wins because the
     * loop does not stop. For example, 7 of 8 gives 87.5.
     */
    public double getScorePercent(String score, int maxScore) {
        double percent = 0;
        boolean customGrade = false;
        for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); i++) {
            if (score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label)) {
                percent = globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).percent;
                customGrade = true;
            }
        }
        if (!customGrade) {
            if (score.equals("MISSING")) {
                percent = 0;
            } else if (score.equals("ABSENT")) {
                percent = 0;
            } else if (score.equals("EXEMPT")) {
                percent = -1.0;
            } else if (score.equals("")) {
                percent = -1.0;
            } else {
                try {
                    percent = Float.parseFloat(score) * 100 / maxScore;
                } catch (NumberFormatException e) {
                    percent = -1.0;
                }
            }
        }
        return percent;
    }

    /**
     * Turns a stored score into the text shown in a cell. Custom labels are shown as they are, the
     * three markers become their localized strings, and numbers go through formatDecimal.
     */
    public String getDisplayScore(Context context, String score) {
        String displayScore = "";
        // Setting decimalSeparator here is what lets formatDecimal run below. For example, "12.5"
        // shows as "12,5" under a ',' locale.
        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        boolean customGrade = false;
        for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); i++) {
            if (score.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label)) {
                displayScore = globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label;
                customGrade = true;
            }
        }
        if (!customGrade) {
            if (score.equals("MISSING")) {
                displayScore = context.getString(R.string.missing);
            } else if (score.equals("ABSENT")) {
                displayScore = context.getString(R.string.absent);
            } else if (score.equals("EXEMPT")) {
                displayScore = context.getString(R.string.exempt);
            } else if (score.equals("")) {
                displayScore = "";
            } else {
                try {
                    displayScore = formatDecimal(score);
                } catch (NumberFormatException e) {
                    displayScore = "";
                }
            }
        }
        return displayScore;
    }

    /**
     * Reverses getDisplayScore, turning typed or displayed text into the stored form. Custom
     * labels are kept as they are, localized marker text becomes the MISSING, ABSENT or EXEMPT
     * constants, and numbers are given a '.' decimal point.
     */
    public String toStoredValue(Context context, String newScore) {
        String score = "";
        decimalSeparator = "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();

        boolean customGrade = false;
        // Labels are checked first, so a label that matches the localized text of a marker stays
        // stored as that label.
        for (int i = 0; i < globalVar.classList.get(globalVar.settings.classIndex).customGrades.size(); i++) {
            if (newScore.equals(globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label)) {
                score = globalVar.classList.get(globalVar.settings.classIndex).customGrades.get(i).label;
                customGrade = true;
            }
        }
        if (!customGrade) {
            // Typed text must match the string resource exactly, case included, to become a
            // marker. Anything else falls through to the number handling and is stored as typed,
            // apart from the comma handling.
            if (newScore.equals(context.getString(R.string.missing))) {
                score = "MISSING";
            } else if (newScore.equals(context.getString(R.string.absent))) {
                score = "ABSENT";
            } else if (newScore.equals(context.getString(R.string.exempt))) {
                score = "EXEMPT";
            } else if (newScore.equals("")) {
                score = "";
            } else {
                // Numbers are stored with '.' as the decimal point. When the locale separator is
                // not '.', scores show with comma decimals, so "12,5" becomes "12.5". Otherwise
                // commas are taken as grouping and dropped, so "1,234.5" becomes "1234.5".
                if (!decimalSeparator.equals(".")) {
                    score = newScore.replace(",", ".");
                } else {
                    score = newScore.replace(",", "");
                }
            }
        }
        return score;
    }
}
