/*
 * Robolectric test that starts BackendlessServer with the JSON path from the "data" system
 * property (default stubs/sample.json), builds HomeActivity, waits until its recycler has rows,
 * then prints each row's title.
 */
package wellebex.projectftwo;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import backendless.standin.BackendlessServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        BackendlessServer.start(System.getProperty("data", "stubs/sample.json"));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        HomeActivityTest.waitUntil(() -> list.getChildCount() > 0);
        // getChildCount counts only the row views attached to the RecyclerView, so only the titles
        // of rows currently laid out are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(HomeActivityTest.title(list.getChildAt(i)));
        }
    }
}
