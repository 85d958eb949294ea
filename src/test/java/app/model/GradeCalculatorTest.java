/*
 * Unit tests of GradeCalculator, which reads shared static state in GlobalVar. Before each test,
 * setUp rebuilds that state: the settings, a one-course class list, five students s1 to s5, empty
 * assignment and grade-point lists, and a custom grade "A" worth 85%, so no test sees another's
 * data. Helpers append assignments, weighted categories and grade-scale bands to that state. The
 * tests then check item statistics, unweighted and weighted percentages, score ratios, band labels
 * and colours, and conversion between stored and displayed scores. Assignment indexes follow the
 * order the helpers are called, so the assertions depend on that order.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;


import com.apps.ips.teacheraidepro4.GlobalVar;
import com.apps.ips.teacheraidepro4.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {
    /**
     * Robolectric's application context, needed to resolve resource colours and the localised
     * score words.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ClassInfo course;
    private GradeCalculator calculator;

    @Before
    public void setUp() {
        GlobalVar.settings = new AppSettings("google");
        course = new ClassInfo("c1", "Math");
        GlobalVar.classList = new ArrayList<>(List.of(course));
        GlobalVar.studentList = new ArrayList<>();
        for (String id : new String[]{"s1", "s2", "s3", "s4", "s5"}) {
            GlobalVar.studentList.add(new StudentRecord(id, "F" + id, "L" + id, id));
        }
        GlobalVar.assignmentList = new ArrayList<>();
        GlobalVar.gradePoints = new ArrayList<>();
        // Wherever a score of "A" appears it counts as 85% of the item's points, e.g. 17 of 20 or
        // 8.5 of 10.
        CustomGrade a = new CustomGrade("g1", "A");
        a.percent = 85;
        course.customGrades.add(a);
        calculator = new GradeCalculator();
    }

    /**
     * Keys are "k" plus the current list size, so the first assignment is k0 at index 0. Scores
     * arrive as id, score pairs, and an odd count would read past the end of the array.
     */
    private Assignment assignment(String category, double points, String... idScorePairs) {
        Assignment assignment = new Assignment("k" + GlobalVar.assignmentList.size(), "T");
        assignment.category = category;
        assignment.maxPoints = points;
        for (int i = 0; i < idScorePairs.length; i += 2) {
            assignment.scores.add(Arrays.asList(idScorePairs[i], idScorePairs[i + 1]));
        }
        GlobalVar.assignmentList.add(assignment);
        return assignment;
    }

    private Category category(String name, double weight) {
        Category category = new Category("k" + name, name);
        category.weight = weight;
        course.categories.add(category);
        return category;
    }

    /**
     * Band keys are "b" plus the label, which is how the grade points added later (bA, bB) match a
     * band.
     */
    private GradeScaleEntry band(List<GradeScaleEntry> list, String label, double min) {
        GradeScaleEntry entry = new GradeScaleEntry("b" + label, label);
        entry.minPercent = min;
        list.add(entry);
        return entry;
    }

    @Test
    public void itemStatsCountOnlyGradedScoresAndCustomGradesAsPoints() {
        // s4 is EXEMPT and s5 MISSING, so neither enters the statistics.
        assignment("", 20, "s1", "10", "s2", "A", "s3", "14", "s4", "EXEMPT", "s5", "MISSING");
        float[] stats = calculator.getItemStats(0);
        // 10, 17 (A is 85% of 20) and 14
        assertEquals(3f, stats[0], 0f);
        // Index 1 is the median: 10, 14, 17 sorted gives 14.
        assertEquals(14f, stats[1], 0f);
        assertEquals(41f / 3, stats[2], 1e-4);
        assertEquals(100 * 41f / 3 / 20, stats[3], 1e-3);
        // Index 4 is the population standard deviation: the squared deviations from 13.667 are
        // 13.44, 11.11 and 0.11, summing to 24.67; divided by 3 and rooted, that is 2.8674.
        assertEquals(2.8674f, stats[4], 1e-3);

        // Replacing s5's entry, the fifth pair, with 20 leaves four values, 10, 14, 17 and 20,
        // whose median is (14 + 17) / 2 = 15.5.
        GlobalVar.assignmentList.get(0).scores.set(4, Arrays.asList("s5", "20"));
        assertEquals(15.5f, calculator.getItemStats(0)[1], 0f);

        // Added straight to the list, so it becomes index 1 with no scores at all, and every
        // statistic must then be 0.
        GlobalVar.assignmentList.add(new Assignment("k9", "empty"));
        assertArrayEquals(new float[5], calculator.getItemStats(1), 0f);
    }

    @Test
    public void unweightedPercentCountsMissingAndAbsentAsZeroAndSkipsExempt() {
        List<Assignment> items = List.of(
                assignment("", 20, "s1", "18"),
                assignment("", 10, "s1", "MISSING"),
                assignment("", 50, "s1", "EXEMPT"),
                assignment("", 40, "s2", "30"));
        // s1 earns 18 of 20 plus 0 of 10 for MISSING. The EXEMPT item and the item with no s1
        // entry add no possible points, so the result is 18 / 30 = 60%.
        assertEquals(60f, calculator.computeCategoryPercent("s1", course, items), 1e-4);
        // computeItemPercent(0) must agree with s1's result over the whole assignment list, and
        // index 2 below matches s3, who has nothing graded.
        assertEquals(60f, calculator.computeItemPercent(0), 1e-4);
        // A custom grade counts its percent of the item's points
        GlobalVar.assignmentList.get(1).scores.set(0, Arrays.asList("s1", "A"));
        // 8.5 is 85% of the 10-point item, giving 26.5 / 30 = 88.33%.
        assertEquals((18 + 8.5f) * 100 / 30, calculator.computeCategoryPercent("s1", course, items), 1e-4);
        // Nothing graded gives -1, which shows as N/A
        assertEquals(-1f, calculator.computeCategoryPercent("s3", course, items), 0f);
        assertEquals(-1f, calculator.computeItemPercent(2), 0f);
        assertEquals("N/A", calculator.getBandLabel(-1));
    }

    @Test
    public void weightedPercentRescalesTheWeightsOfCategoriesInUse() {
        // With weighting on, the result is a weighted average of category percentages rather than
        // a points total.
        course.weightingEnabled = true;
        category("Tests", 40);
        category("Homework", 30);
        category("Projects", 30);
        assignment("Tests", 50, "s1", "45");
        assignment("Homework", 20, "s1", "15");
        assignment("Projects", 10, "s2", "10");
        // This category is not defined for the course, so s1's 0 of 10 here must not lower the
        // result.
        assignment("Other", 10, "s1", "0");
        // s1 has Tests 45/50 = 90% and Homework 15/20 = 75% but no Projects score, so only 40 + 30
        // = 70 of the weight is in use: 90 × 40/70 + 75 × 30/70 ≈ 83.57.
        float expected = (float) (90 * 40 / 70.0 + 75 * 30 / 70.0);
        assertEquals(expected, calculator.computeCategoryPercent("s1", course, GlobalVar.assignmentList), 1e-3);
        assertEquals(expected, calculator.computeItemPercent(0), 1e-3);
        assertEquals(-1f, calculator.computeItemPercent(2), 0f);

        // The six values are earned and possible points per category, in the order the categories
        // were added: Tests 45/50, Homework 15/20, and Projects 0/0 because s1 has no score there.
        assertArrayEquals(new float[]{45, 50, 15, 20, 0, 0}, calculator.getCategoryTotals(0, 0, 0), 0f);
    }

    @Test
    public void scoreRatioSumsEarnedOverPossiblePoints() {
        // The trailing space in "17.5 " must still parse.
        assignment("", 20, "s1", "17.5 ");
        assignment("", 10, "s1", "ABSENT", "s2", "EXEMPT");
        // ABSENT counts its 10 points as possible with nothing earned, giving 17.5/30; s2 has only
        // an EXEMPT score, so index 1 shows N/A.
        assertEquals("17.5/30", calculator.getItemScoreRatio(0));
        assertEquals("N/A", calculator.getItemScoreRatio(1));
    }

    @Test
    public void bandsArePickedFromTheHighestMinimumDown() {
        band(course.gradeScale, "A", 90);
        band(course.gradeScale, "B", 80);
        // A band's minimum is inclusive: exactly 90 is an A, 85 falls to B, and 50 is below every
        // band, which gives an empty label.
        assertEquals("A", calculator.getBandLabel(90));
        assertEquals("B", calculator.getBandLabel(85));
        assertEquals("", calculator.getBandLabel(50));

        // Grade points give each band key a colour and a minimum of its own, 90 and 50, which
        // getScoreColor uses.
        GlobalVar.gradePoints.add(new GradePoint("bA", 90, "00FF00"));
        GlobalVar.gradePoints.add(new GradePoint("bB", 50, "0000FF"));
        // 19 of 20 is 95%, at or above 90, so green; A is 85%, under 90 but at least 50, so blue.
        // 5 of 20 is 25%, below every minimum, and "x" does not parse, so both fall back to the
        // divider colour.
        assertEquals(Color.GREEN, calculator.getScoreColor(context, "19", 20));
        assertEquals(Color.BLUE, calculator.getScoreColor(context, "A", 20));
        assertEquals(context.getColor(R.color.mDivider), calculator.getScoreColor(context, "5", 20));
        assertEquals(context.getColor(R.color.mDivider), calculator.getScoreColor(context, "x", 20));
        // MISSING and EXEMPT get fixed colours of their own, whatever the points.
        assertEquals(context.getColor(R.color.gold), calculator.getScoreColor(context, "MISSING", 20));
        assertEquals(context.getColor(R.color.wheat), calculator.getScoreColor(context, "EXEMPT", 20));
    }

    @Test
    public void scorePercentGivesZeroForMissingAndMinusOneForUngraded() {
        // A custom grade gives its own percent. MISSING and ABSENT count as 0, while EXEMPT, an
        // empty string, or text that is neither a number nor a custom grade gives -1 for ungraded.
        assertEquals(85.0, calculator.getScorePercent("A", 20), 0);
        assertEquals(0.0, calculator.getScorePercent("MISSING", 20), 0);
        assertEquals(0.0, calculator.getScorePercent("ABSENT", 20), 0);
        assertEquals(-1.0, calculator.getScorePercent("EXEMPT", 20), 0);
        assertEquals(-1.0, calculator.getScorePercent("", 20), 0);
        assertEquals(-1.0, calculator.getScorePercent("abc", 20), 0);
        // 15 of 20 is 75%.
        assertEquals(75.0, calculator.getScorePercent("15", 20), 1e-6);
    }

    @Test
    public void storedScoresAndWhatTheUserSeesConvertBothWays() {
        assertEquals("Missing", calculator.getDisplayScore(context, "MISSING"));
        assertEquals("Exempt", calculator.getDisplayScore(context, "EXEMPT"));
        assertEquals("A", calculator.getDisplayScore(context, "A"));
        // Stored numbers are displayed with grouping separators and without trailing zeros; text
        // that is not a keyword, a custom grade or a number is displayed as empty.
        assertEquals("1,234.5", calculator.getDisplayScore(context, "1234.50"));
        assertEquals("", calculator.getDisplayScore(context, "abc"));
        // toStoredValue reverses getDisplayScore: a displayed word becomes the upper-case keyword,
        // and grouping separators are removed.
        assertEquals("ABSENT", calculator.toStoredValue(context, "Absent"));
        assertEquals("A", calculator.toStoredValue(context, "A"));
        assertEquals("1234.5", calculator.toStoredValue(context, "1,234.5"));
        // 17.25 is exact in binary, so this shows that a tie at one decimal rounds up, not to the
        // even digit.
        assertEquals("17.3", calculator.formatScore(17.25));
    }
}
