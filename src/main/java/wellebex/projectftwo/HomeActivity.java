/*
 * Shows a paged list of ModelItem records fetched from Backendless in a RecyclerView, and opens
 * ActivityMap with the record of a tapped row. onCreate starts Appodeal, shows a loading dialog
 * and calls onBackendlessMethod, which builds the list and issues the first query. One shared
 * callback handles every reply: it advances offset, records the server's total and appends the
 * page to the adapter. Scrolling to the bottom requests the next page while rows remain. Back
 * press opens a dialog offering to launch another app, rate this one or leave.
 */
package wellebex.projectftwo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.backendless.Backendless;
import com.backendless.BackendlessCollection;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.BackendlessDataQuery;
import com.backendless.persistence.QueryOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity{
    private RecyclerView recyclerView;
    private LinearLayoutManager verticalLinearLayoutManager;
    private RecyclerAdapter adapter;
    private final String appVersion = "v1";
    private final String YOUR_APP_ID = "YOUR_BACKENDLESS_APP_ID";
    private final String YOUR_SECRET_KEY = "YOUR_BACKENDLESS_SECRET_KEY";
    /**
     * Also the step by which offset grows, so each query asks for the slice right after the
     * previous one.
     */
    final int pageSize = 15;
    /**
     * Index of the first record the next query asks for. It starts at 0 and grows by pageSize
     * after each successful reply, so the queries ask for 0, 15, 30 and so on.
     */
    int offset;
    /**
     * Record count reported by the latest reply. It stays 0 until the first reply arrives, so
     * scrolling to the bottom before then loads nothing.
     */
    private int totalObjects;
    /**
     * Loading dialog built in onCreate. The fault handler and every new row holder cancel it, so
     * it must exist before the first query is sent.
     */
    AlertDialog alert;
    /**
     * Shared by every page request, so each reply, in whatever order it arrives, advances offset
     * and appends its page to the end of the list.
     */
    private AsyncCallback<BackendlessCollection<ModelItem>> callback = new AsyncCallback<BackendlessCollection<ModelItem>>() {

        @Override
        public void handleResponse(BackendlessCollection<ModelItem> response) {
            totalObjects = response.getTotalObjects();
            // Offset grows by the full page size even when the page held fewer rows. The
            // bottom-of-list check compares the row count with totalObjects, not with offset.
            offset += pageSize;
            adapter.updateItemsList(response);
        }

        @Override
        public void handleFault(BackendlessFault fault) {
            alert.cancel();
            Toast.makeText(HomeActivity.this, fault.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Requests one page of ModelItem records starting at the current offset. The reply goes to
     * callback, which advances offset for the next call.
     */
    private void loadMore() {
        BackendlessDataQuery query = new BackendlessDataQuery();
        QueryOptions options = new QueryOptions();
        options.setPageSize(pageSize);
        options.setOffset(offset);
        query.setQueryOptions(options);
        Backendless.Data.of(ModelItem.class).find(query, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        String appKey = getString(R.string.appodeal_key);
        Appodeal.initialize(this, appKey, 5);
        Appodeal.disableNetwork(this, "cheetah");

        // Non-cancelable, so it stays up until the first row view is created or the query fails.
        // If the query returns no rows, nothing closes it.
        AlertDialog.Builder alert_build = new AlertDialog.Builder(this);
        alert_build.setTitle(R.string.DIALOG_LOADING).setMessage(R.string.DIALOG_WAIT)
                .setIcon(R.drawable.sandclock)
                .setCancelable(false);
        alert = alert_build.create();
        alert.show();

        // Must run after alert is assigned, because the query's fault handler and the first row
        // holder both cancel it.
        onBackendlessMethod();
        Appodeal.show(this, 1);
    }
    @Override
    protected void onResume() {
        Appodeal.setBannerViewId(R.id.appodealBannerViewMain);
        Appodeal.show(this, 64);
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Initializes Backendless, then creates the adapter before the first loadMore. The reply
     * handler writes into adapter, so it must not be null when that reply arrives.
     */
    public void onBackendlessMethod(){
        Backendless.initApp(this,YOUR_APP_ID,YOUR_SECRET_KEY,appVersion);
        recyclerView = findViewById(R.id.recycler);
        verticalLinearLayoutManager = new LinearLayoutManager(HomeActivity.this);
        recyclerView.setLayoutManager(verticalLinearLayoutManager);
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {

            @Override
            public void onScrolledToBottom() {
                // Loads another page only while fewer rows are shown than the server reported.
                // With 40 records, pages at offsets 0, 15 and 30 fill the list, and further
                // scrolling sends no queries.
                if (adapter.getItemCount() < totalObjects) {
                    loadMore();
                }
                super.onScrolledToBottom();
            }

        });
        loadMore();
    }
    /**
     * Shows a non-cancelable info dialog. Its only button closes the dialog and then shows an
     * Appodeal ad.
     */
    public void onClickInfo(MenuItem item){
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Info).setMessage(R.string.HowInstall).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Appodeal.show(HomeActivity.this, 1);
            }
        });
        alertDialogBuilder.create().show();
    }
    /**
     * Replaces the default back action with a cancelable dialog. The activity closes only through
     * the negative button, which calls back().
     */
    @Override
    public void onBackPressed() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Exit).setCancelable(true)
                .setNeutralButton(R.string.play, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Appodeal.show(HomeActivity.this, 1);
                        // Looks up the launch intent of another package. Null means that package
                        // is not installed, which is reported with a toast instead of starting
                        // anything.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                        if (launchIntent == null) {
                            Toast.makeText(HomeActivity.this, getString(R.string.mcpe_not_found_error),Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(launchIntent);
                        }
                    }
                })
                .setPositiveButton(R.string.yes_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Appodeal.show(HomeActivity.this, 1);
                        try {
                            // Opens this app's store listing. If no app handles market URIs, an
                            // ActivityNotFoundException is thrown and the same listing opens
                            // through the web URL.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.mapsapp")));
                        }catch (ActivityNotFoundException anfe){
                            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.example.mapsapp&hl=ru")));
                        }
                    }
                }).setNegativeButton(R.string.exit_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        back();
                    }
                });
        alertDialogBuilder.create().show();
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {}

            @Override
            public void onInterstitialFailedToLoad() {}

            @Override
            public void onInterstitialShown() {}

            @Override
            public void onInterstitialClicked() {}

            @Override
            public void onInterstitialClosed() {}

            private Toast mToast;

            void showToast(String text) {
                if (mToast == null) {
                    mToast = Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT);
                }
                mToast.setText(text);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
    /**
     * Calls the superclass back handling directly. Calling onBackPressed here would reopen the
     * exit dialog instead of closing the activity.
     */
    private void back(){
        super.onBackPressed();
    }
    int cnt = 0;
    /**
     * Holds every page fetched so far, in the order the replies arrive. Rows are only appended,
     * never removed.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private ArrayList<ModelItem> itemsList = new ArrayList<>();

        public RecyclerAdapter(){

        }
        /**
         * Appends the page after the current last row and reports the inserted range. With 15
         * existing rows and a page of 15, positions 15 to 29 are reported.
         */
        public void updateItemsList(BackendlessCollection<ModelItem> backendlessCollection){
            int pos = getItemCount();
            itemsList.addAll(backendlessCollection.getCurrentPage());
            notifyItemRangeInserted(pos,itemsList.size() - pos);
            notifyDataSetChanged();
        }
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card,parent,false);
            return new RecyclerViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.bind(itemsList.get(position));
            // A row bound at a higher position than the previous bind gets one animation and any
            // other row gets the other, so the animation follows the scroll direction.
            if(position > previousPosition){
                AnimationUtil.animate(holder,true);
            }else {
                AnimationUtil.animate(holder,false);
            }
            previousPosition = position;
        }
        @Override
        public int getItemCount() {
            return itemsList.size();
        }
    }
    /**
     * Position of the last bound row, used by the adapter to tell downward from upward scrolling.
     * It starts at 0, so binding row 0 never counts as moving down.
     */
    int previousPosition = 0;
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView image;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            // Runs for every holder created. After the first call the dialog is already closed.
            alert.cancel();
        }
        public void bind(final ModelItem modelItem){
            // Loads the record's image by URL. The same drawable is shown while loading and if the
            // load fails.
            Picasso.with(getApplicationContext())
                    .load(modelItem.getImageUrl())
                    .placeholder(R.drawable.ic_error_pic)
                    .error(R.drawable.ic_error_pic)
                    .into(image);
            // Each bind sets a new click listener, so a recycled row always opens the record it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cnt++;
                    Intent i = new Intent(HomeActivity.this, ActivityMap.class);
                    // Passes the whole record under the key NameItem. ModelItem must be
                    // Serializable or Parcelable for this putExtra call to compile.
                    i.putExtra("NameItem", modelItem);
                    startActivity(i);
                }
            });
            title.setText(modelItem.getMapName());
        }
    }
}
