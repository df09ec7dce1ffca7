package wellebex.projectftwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backendless.standin.BackendlessServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private RecyclerView list;

    /** Serves 20 maps, launches the app; only the first map's picture exists. */
    @Before
    public void launch() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            String image = i == 0 ? new File("src/main/res/drawable/sandclock.png").toURI().toString() : "file:///missing.png";
            rows.append(i == 0 ? "" : ",").append("{\"mapName\":\"Map ").append(i).append("\",\"imageUrl\":\"").append(image).append("\"}");
        }
        File data = File.createTempFile("tables", ".json");
        Files.write(data.toPath(), ("{\"ModelItem\":[" + rows + "]}").getBytes("UTF-8"));
        BackendlessServer.start(data.getPath());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler);
    }

    /** Idles the main looper, 200 ms of its clock at a time, until done or for about five seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    /** Whether the view shows a loaded picture rather than ic_error_pic, the placeholder and error picture. */
    private static boolean showsPicture(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId() != R.drawable.ic_error_pic;
    }

    @Test
    public void loadingDialogShowsUntilTheFirstRowThenRowsShowTitlesAndPictures() throws Exception {
        android.app.AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.DIALOG_LOADING), shadowOf(loading).getTitle().toString());
        assertFalse(shadowOf(loading).isCancelable());
        waitUntil(() -> list.getChildCount() > 1 && showsPicture(list.getChildAt(0)));
        assertFalse(loading.isShowing());
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Map 1", title(list.getChildAt(1)));
        assertTrue(showsPicture(list.getChildAt(0)));
        assertFalse(showsPicture(list.getChildAt(1)));
    }

    @Test
    public void scrollingToTheBottomLoadsPagesUntilAllRowsAreHeld() throws Exception {
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitUntil(() -> false);
        assertEquals(30, (int) ReflectionHelpers.getField(activity, "offset"));
    }

    @Test
    public void tappingARowOpensThatMap() throws Exception {
        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = map.findViewById(android.R.id.content);
        assertEquals("Map 0", title(screen));
        waitUntil(() -> showsPicture(screen));
        assertTrue(showsPicture(screen));
    }

    @Test
    public void infoItemOpensHowInstallUntilOk() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.info, 0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.HowInstall), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());
    }

    @Test
    public void exitDialogPlaysRatesAndExits() {
        clickExitDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.mcpe_not_found_error), ShadowToast.getTextOfLatestToast());

        ResolveInfo game = ShadowResolveInfo.newResolveInfo("Game", "com.mojang.minecraftpe", "Game");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mojang.minecraftpe");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, game);
        clickExitDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        clickExitDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("play.google.com", rate.getData().getHost());

        clickExitDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    private void clickExitDialogButton(int which) {
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumePutsTheBannerIntoItsView() {
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.appodealBannerViewMain)).getChildCount());
    }
}
