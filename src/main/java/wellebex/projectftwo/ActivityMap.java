/*
 * Shows one map's name and picture and, when the install button is tapped, downloads the map's zip
 * and unpacks it into the worlds folder on external storage. onCreate reads the ModelItem extra,
 * and onClickInstall later takes the download URL from it. The download and unpacking run on a
 * worker thread, which sends the outcome back to the UI thread: onUnzipped on success, or a
 * failure toast.
 */
package wellebex.projectftwo;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/** Shows the map whose ModelItem comes in the "NameItem" extra. */
public class ActivityMap extends AppCompatActivity implements UnzipListener {
    private ModelItem modelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // modelItem must be set before any install tap. A missing extra leaves it null, and the
        // next line then throws.
        modelItem = (ModelItem) getIntent().getSerializableExtra("NameItem");
        ((TextView) findViewById(R.id.title)).setText(modelItem.getMapName());
        Picasso.with(getApplicationContext())
                .load(modelItem.getImageUrl())
                .placeholder(R.drawable.ic_error_pic)
                .error(R.drawable.ic_error_pic)
                .into((ImageView) findViewById(R.id.image));
    }

    public void onClickInstall(View view) {
        // A new thread runs for each tap because Android forbids network access on the main
        // thread, so toasts are posted back with runOnUiThread.
        new Thread(() -> {
            File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
            try (ZipInputStream zip = new ZipInputStream(new URL(modelItem.getMapUrl()).openStream())) {
                byte[] buffer = new byte[8192];
                int entries = 0;
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                    // Entry names resolve against the worlds folder, so "Sky/level.dat" lands in
                    // minecraftWorlds/Sky/level.dat.
                    File file = new File(worlds, entry.getName());
                    // Parents are created for every entry, so a file still gets its folders when
                    // the archive has no directory entries for them.
                    file.getParentFile().mkdirs();
                    if (!entry.isDirectory()) {
                        try (OutputStream out = new FileOutputStream(file)) {
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so this loop copies exactly one entry.
                            for (int n; (n = zip.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                }
                // A response that isn't a zip reads as having no entries rather than failing, so
                // zero entries is turned into an IOException that reaches the failure toast.
                if (entries == 0) {
                    throw new ZipException();
                }
                runOnUiThread(this::onUnzipped);
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, R.string.map_install_failed, Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    /**
     * Runs on the UI thread, only after every entry has been written.
     */
    @Override
    public void onUnzipped() {
        Toast.makeText(this, R.string.map_installed, Toast.LENGTH_LONG).show();
    }
}
