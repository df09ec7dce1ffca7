package wellebex.projectftwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import backendless.standin.BackendlessServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private RecyclerView list;

    @Before
    public void launch() throws Exception {
        // base is the working directory as a file: URI, so picture and zip URLs point at local
        // files. Each row gets a leading comma, which substring(1) later drops.
        String base = new File("").getAbsoluteFile().toURI().toString(), rows = "";
        for (int i = 0; i < 20; i++) {
            // Row 0 points at the project's sandclock drawable and the other rows at none.png,
            // which lets showsPicture tell row 0 from the rest. Zip URLs point at target/mapN.zip,
            // which exists only where a test writes it.
            rows += String.format(",{\"mapName\":\"Map %d\",\"imageUrl\":\"%s%s.png\",\"mapUrl\":\"%starget/map%d.zip\"}",
                    i, base, i == 0 ? "src/main/res/drawable/sandclock" : "none", base, i);
        }
        Files.write(Paths.get("target/tables.json"), ("{\"ModelItem\":[" + rows.substring(1) + "]}").getBytes());
        BackendlessServer.start("target/tables.json");
        // setup runs create, start and resume, which starts the first page load.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler);
    }

    /** Idles the main looper, 200 ms of its clock at a time, until done or for about 5 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs 100 rounds of 50 ms real sleep, so about 5 s. It returns without failing
        // when time runs out, and callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    private static boolean showsPicture(View view) {
        // The placeholder and error image is ic_error_pic, so any other source resource means the
        // picture loaded.
        return shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() != R.drawable.ic_error_pic;
    }

    @Test
    public void loadingDialogShowsUntilTheFirstRowOrAFailureAndRowsShowTitlesAndPictures() throws Exception {
        // HomeActivity's setup shows the loading dialog, so it is the latest alert dialog.
        android.app.AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DIALOG_LOADING), shadowOf(loading).getTitle().toString());
        assertFalse(shadowOf(loading).isCancelable());
        waitUntil(() -> list.getChildCount() > 1 && showsPicture(list.getChildAt(0)));
        assertFalse(loading.isShowing());
        // 15 of the 20 rows held means the first page is 15 rows.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Map 1", title(list.getChildAt(1)));
        assertTrue(showsPicture(list.getChildAt(0)));
        assertFalse(showsPicture(list.getChildAt(1)));
        Files.write(Paths.get("target/tables.json"), "{}".getBytes());
        BackendlessServer.start("target/tables.json");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void scrollingToTheBottomLoadsPagesUntilAllRowsAreHeld() throws Exception {
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        // The condition is never true, so this always waits the full ~5 s, giving any further page
        // request time to come back.
        waitUntil(() -> false);
        // offset is read by reflection. 30 means two pages of 15 were requested, and the second
        // bottom scroll, with all 20 rows held, asked for no more.
        assertEquals(30, (int) ReflectionHelpers.getField(activity, "offset"));
    }

    private ActivityMap openMap(int row) throws Exception {
        waitUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // The intent started by the click carries the ModelItem extra, and it is used to build
        // ActivityMap.
        return Robolectric.buildActivity(ActivityMap.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tappingARowOpensThatMap() throws Exception {
        View screen = openMap(0).findViewById(android.R.id.content);
        assertEquals("Map 0", title(screen));
        waitUntil(() -> showsPicture(screen));
        assertTrue(showsPicture(screen));
    }

    @Test
    public void installUnpacksTheMapIntoTheWorldsFolderOrTellsItFailed() throws Exception {
        // Only map0.zip is written, with one entry of one byte. Row 0 therefore installs, while
        // row 1's target/map1.zip doesn't exist and its install fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("target/map0.zip"))) {
            zip.putNextEntry(new ZipEntry("Sky/level.dat"));
            zip.write(1);
        }
        install(0, R.string.map_installed);
        // The one byte written above gives a length of 1.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/Sky/level.dat").length());
        install(1, R.string.map_install_failed);
    }

    private void install(int row, int message) throws Exception {
        openMap(row).findViewById(R.id.install).performClick();
        String expected = activity.getString(message);
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoItemOpensHowInstallUntilOk() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // performIdentifierAction sends the item through the menu's callback to the activity.
        menu.performIdentifierAction(R.id.info, 0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.HowInstall), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(info.isShowing());
    }

    @Test
    public void exitDialogPlaysRatesAndExits() {
        clickExitDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // No launcher activity for the game package exists yet, so the neutral button toasts an
        // error. A resolve info is added before the second try.
        assertEquals(activity.getString(R.string.mcpe_not_found_error), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mojang.minecraftpe"),
                ShadowResolveInfo.newResolveInfo("Game", "com.mojang.minecraftpe", "Game"));
        clickExitDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        clickExitDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());
        clickExitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private void clickExitDialogButton(int which) {
        // Back is expected to open the exit dialog. Idling the looper delivers the click's
        // dismissal and any toast.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resumePutsTheBannerIntoItsView() {
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.appodealBannerViewMain)).getChildCount());
    }
}
