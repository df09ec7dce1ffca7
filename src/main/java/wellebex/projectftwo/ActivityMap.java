package wellebex.projectftwo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows the map whose ModelItem comes in the "NameItem" extra.
 */
public class ActivityMap extends AppCompatActivity {
    private ModelItem modelItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        modelItem = (ModelItem) getIntent().getSerializableExtra("NameItem");
        ((TextView) findViewById(R.id.title)).setText(modelItem.getMapName());
        Picasso.with(getApplicationContext())
                .load(modelItem.getImageUrl())
                .placeholder(R.drawable.ic_error_pic)
                .error(R.drawable.ic_error_pic)
                .into((ImageView) findViewById(R.id.image));
    }
}
