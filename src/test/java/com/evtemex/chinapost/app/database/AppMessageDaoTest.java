/*
 * Tests AppMessageDao against a new database for each test. It checks how the saved catalogue is
 * filtered and ordered for the home screen and for the full list, and how saving a new list merges
 * with the stored rows.
 */
package com.evtemex.chinapost.app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evtemex.chinapost.app.model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMessageDaoTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets a new application, and dropping the singleton makes it open that
        // application's empty database instead of reusing rows from an earlier test.
        freshDatabase();
    }

    /** Drops the DatabaseHelper singleton, so the next use opens the running test's own database. */
    public static void freshDatabase() throws Exception {
        java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null); // the helper is a singleton: open this test's own database
    }

    /**
     * Builds an app whose name and title come from the id, e.g. id "2" gives "name2" and "title2",
     * so stored fields can be traced back to their source.
     */
    private static AppInfo app(String id, String type, String index, String version) {
        AppInfo info = new AppInfo();
        info.appId = id;
        info.appName = "name" + id;
        info.appTitle = "title" + id;
        info.appType = type;
        info.displayIndex = index;
        info.appVersionNo = version;
        return info;
    }

    private static List<String> ids(List apps) {
        List<String> ids = new ArrayList<>();
        for (Object o : apps) {
            ids.add(((AppInfo) o).appId);
        }
        return ids;
    }

    @Test
    public void homeGivesTheFirstSixTypeZeroAppsButTheStoreItselfByOrderIndexAndTheListGivesAll() {
        // Nine apps: "10001" has type "0" and index "0", "7" has type "1", and the rest are type
        // "0" with indexes whose text order differs from their number order.
        List<AppInfo> catalogue = Arrays.asList(
                app("9", "0", "8", "1"), app("10001", "0", "0", "1"), app("2", "0", "2", "1"),
                app("7", "1", "1", "1"), app("3", "0", "3", "1"), app("10", "0", "10", "1"),
                app("4", "0", "4", "1"), app("5", "0", "5", "1"), app("6", "0", "6", "1"));
        AppMessageDao.saveAppList(catalogue, context);

        // DefaultIndex is TEXT: "10" sorts before "2"
        assertEquals(Arrays.asList("10", "2", "3", "4", "5", "6"), ids(AppMessageDao.loadHomeApps(context)));
        // The list leaves out the store "10001" and the type "1" app "7"; app "9" has index "8",
        // which sorts after "6", giving seven ids.
        assertEquals(Arrays.asList("10", "2", "3", "4", "5", "6", "9"), ids(AppMessageDao.loadAppList(context)));
        // Entry 1 is app "2", the second in text order.
        AppInfo stored = (AppInfo) AppMessageDao.loadAppList(context).get(1);
        assertEquals("title2", stored.appTitle);
        assertEquals("name2", stored.appName);
    }

    @Test
    public void savingAListDeletesDroppedAppsUpdatesOnlyTheLatestVersionOfKnownOnesAndInsertsNewOnes() {
        AppMessageDao.saveAppList(Arrays.asList(app("1", "0", "1", "5"), app("2", "0", "2", "5")), context);
        // The index "9" and the name "renamed" differ from the stored row; the assertions show
        // that only the latest version takes the new value.
        AppInfo known = app("2", "0", "9", "7"); // its order index stays "2"
        known.appName = "renamed";
        AppMessageDao.saveAppList(Arrays.asList(known, app("3", "0", "3", "9")), context);

        List apps = AppMessageDao.loadAppList(context);
        // App "1" is absent from the second list, so it was deleted.
        assertEquals(Arrays.asList("2", "3"), ids(apps));
        AppInfo two = (AppInfo) apps.get(0);
        // The installed version stays "5" while appLastVersionNo takes the new "7".
        assertEquals("5", two.appVersionNo);
        assertEquals("7", two.appLastVersionNo);
        assertEquals("name2", two.appName);
        AppInfo three = (AppInfo) apps.get(1);
        // A newly inserted app gets the same value in both version fields.
        assertEquals("9", three.appVersionNo);
        assertEquals("9", three.appLastVersionNo);
    }
}
