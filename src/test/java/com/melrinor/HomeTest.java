/*
 * Robolectric tests of the home screen and the screens it opens. Each test builds activities
 * through Robolectric controllers, taps views by id with TestSupport.click, and then checks one of
 * three things: the resource id an ImageView's drawable was created from, the intent a tap
 * started, or the values written to SharedPreferences. Two tests depend on state that must survive
 * between activity instances. The language choice has to carry over to a rebuilt MainActivity, and
 * the Settings icons have to match a freshly built SettingActivity that reads the same
 * preferences.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrinor.activity.HelpActivity;
import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.SettingActivity;
import com.melrinor.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the manifest's launcher activity and leaves a PNG of its screen under target/. */
    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        // The intent matches only activities in package com.melrinor that declare MAIN with
        // LAUNCHER, so the query returns the manifest's launcher entries; asserting a size of one
        // makes a second launcher entry fail the test.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.melrinor");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible, so the decor view is
        // laid out; draw needs a non-zero size because Bitmap.createBitmap rejects a width or
        // height of 0.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = TestSupport.draw(screen);
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        // This is checked after the screenshot is written, so the PNG is left behind even when the
        // launcher is some other activity.
        assertEquals(MainActivity.class, launcher);
    }

    private static int imageOf(Activity activity, int id) {
        return imageOf((ImageView) activity.findViewById(id));
    }

    /**
     * Robolectric's shadow records the resource id the drawable was inflated from, so tests
     * compare ids instead of pixels.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void languageSwitchSwapsImagesAndIsKeptAfterRestart() {
        // The controller is kept so that the first instance can be taken through pause, stop and
        // destroy before the second one is built.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.mipmap.start_nor, imageOf(first.get(), R.id.start));
        // One tap switches every image to the second language's variants: the "c" start and help
        // images, and a selected switch icon.
        TestSupport.click(first.get(), R.id.switchlang);
        assertEquals(R.mipmap.startc_nor, imageOf(first.get(), R.id.start));
        assertEquals(R.mipmap.helpc_nor, imageOf(first.get(), R.id.help));
        assertEquals(R.mipmap.switchlanch_sel, imageOf(first.get(), R.id.switchlang));
        // The first instance is destroyed before the second is built, so the second can only show
        // language 2 if the choice was kept somewhere.
        first.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, MainActivity.languageSelect);
        assertEquals(R.mipmap.helpc_nor, imageOf(again, R.id.help));
        // The second tap switches back to language 1. The default of 0 in getInt tells a missing
        // key apart from both language values.
        TestSupport.click(again, R.id.switchlang);
        assertEquals(1, TestSupport.prefs(again, "languageInfo").getInt("language", 0));
        assertEquals(R.mipmap.help_nor, imageOf(again, R.id.help));
    }

    @Test
    public void homeOpensHelpSettingsAndTheFlightScreenTheWifiAddressSelects() throws Exception {
        TestSupport.wifi(RuntimeEnvironment.getApplication(), "10.0.0.7", -50);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        TestSupport.click(main, R.id.help);
        // getNextStartedActivity removes intents in the order they were started, so each assertion
        // takes the intent from the tap just before it; a tap that started nothing would return
        // null and throw NullPointerException.
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(main, R.id.setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(main, R.id.start);
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.wifi(RuntimeEnvironment.getApplication(), "192.168.199.23", -50);
        // Between the address change and the next tap, the activity passes through onPause and
        // onResume.
        home.pause().resume();
        TestSupport.click(main, R.id.start);
        assertEquals(IjkStartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsThreePagesInTheChosenLanguageWithDots() {
        // commit() writes synchronously, so language 2 is stored before any activity is built.
        TestSupport.prefs(RuntimeEnvironment.getApplication(), "languageInfo").edit().putInt("language", 2).commit();
        // MainActivity is built only for its startup; the help screen is then expected to show the
        // language-2 images.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = controller.get();
        // The viewGroup holds one indicator dot per page, so three pages give three children.
        assertEquals(3, ((ViewGroup) help.findViewById(R.id.viewGroup)).getChildCount());
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        Set<Integer> shown = new HashSet<>();
        // A ViewPager keeps only the current page and its neighbours as children, so the loop
        // visits each page, idles 100 ms so it lays out, and gathers the image of every attached
        // child into a set that collapses repeats.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            TestSupport.idle(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown.add(imageOf((ImageView) pager.getChildAt(i).findViewById(R.id.help_viewpager_iv)));
            }
        }
        // Any help_ image from the other language would make this set differ.
        assertEquals(Set.of(R.mipmap.helpc_1, R.mipmap.helpc_2, R.mipmap.helpc_3), shown);
        TestSupport.click(help, R.id.helpback_iv);
        assertTrue(help.isFinishing());
    }

    @Test
    public void settingsToggleResolutionAndParameterSavingAndResetTheTrims() {
        SharedPreferences trims = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The trims are non-zero (5 - 3 + 2 + 1 = 5) so that a reset to 0 shows.
        trims.edit().putInt("elev", 5).putInt("rudd", -3).putInt("aile", 2).putInt("thro", 1).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences info = TestSupport.prefs(settings, "test_info");
        assertEquals(R.mipmap.choose_nor, imageOf(settings, R.id.scan720));
        assertEquals(R.mipmap.choose_sel, imageOf(settings, R.id.parmeter));

        // After each tap, both icons show what a freshly opened Settings screen shows for the stored values.
        TestSupport.click(settings, R.id.scan720);
        // The first tap stores 2 under pixselect and the second stores 1; the default of 0 would
        // show that the key was never written.
        assertEquals(2, info.getInt("pixselect", 0));
        assertSettingsIconsMatchAReopenedScreen(settings);
        TestSupport.click(settings, R.id.scan720);
        assertEquals(1, info.getInt("pixselect", 0));
        assertSettingsIconsMatchAReopenedScreen(settings);

        TestSupport.click(settings, R.id.parmeter);
        assertEquals(false, trims.getBoolean("paramset", true));
        // The sum goes from 5 to 0. A removed key would add its default of 9, so the sum can only
        // be 0 if the keys are still present.
        assertEquals(0, trims.getInt("elev", 9) + trims.getInt("rudd", 9) + trims.getInt("aile", 9) + trims.getInt("thro", 9));
        assertSettingsIconsMatchAReopenedScreen(settings);
        TestSupport.click(settings, R.id.parmeter);
        assertEquals(true, trims.getBoolean("paramset", false));
        assertSettingsIconsMatchAReopenedScreen(settings);

        // Fresh non-zero values for two trims show that the reset button zeroes them independently
        // of the parameter toggle.
        trims.edit().putInt("elev", 4).putInt("thro", -2).commit();
        TestSupport.click(settings, R.id.reset);
        assertEquals(0, trims.getInt("elev", 9));
        assertEquals(0, trims.getInt("thro", 9));
    }

    /**
     * Builds a new SettingActivity from the stored preferences and compares both icons with the
     * live screen, so the icons are checked against what is saved rather than against fixed ids.
     */
    private static void assertSettingsIconsMatchAReopenedScreen(SettingActivity settings) {
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[] {R.id.scan720, R.id.parmeter}) {
            assertEquals(imageOf(reopened, id), imageOf(settings, id));
        }
    }
}
