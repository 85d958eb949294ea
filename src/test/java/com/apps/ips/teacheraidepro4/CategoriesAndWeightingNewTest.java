package com.apps.ips.teacheraidepro4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.apps.ips.teacheraidepro4.ScreenSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndWeightingNewTest {
    @Test
    public void aCategoryAddedWithWeightingOnIsStoredWithItsWeight() throws Exception {
        CategoriesAndWeightingNew screen = open(menu(StartApp.startSignedIn(), R.id.action_categories));
        screen.weightingCheckBox.setChecked(true);
        tapFab(screen);
        dialogEdits().get(0).setText("Homework");
        dialogEdits().get(1).setText("40");
        ok();

        String path = "classList/" + classPath();
        assertEquals(true, stored(path + "/weightingEnabled"));
        Map<?, ?> categories = (Map<?, ?>) stored(path + "/categories");
        assertEquals(1, categories.size());
        Map<?, ?> category = (Map<?, ?>) categories.values().iterator().next();
        assertEquals("Homework", category.get("title"));
        assertEquals(40.0, ((Number) category.get("weighting")).doubleValue(), 0);
    }
}
