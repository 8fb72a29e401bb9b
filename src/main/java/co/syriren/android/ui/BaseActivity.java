/*
 * A base for the app's activities. onCreate sets the layout a subclass names and, when the
 * subclass asks for one, makes that layout's toolbar the action bar with the subclass's up-button
 * setting. The other methods give lists and pull-to-refresh views a shared setup.
 */
package co.syriren.android.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import co.syriren.android.R;

/**
 * Every activity sets its own layout; those that need a toolbar make the layout's toolbar the
 * action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        if (needToolbar()) {
            // setContentView has to run first, and any layout used with needToolbar returning true
            // must contain a Toolbar with id toolbar.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(getHomeUpEnabled());
        }
    }

    protected abstract int getLayoutResource();

    protected abstract boolean getHomeUpEnabled();

    protected abstract boolean needToolbar();

    public void initRecyclerView(RecyclerView recyclerView) {
        // With this constructor the LinearLayoutManager lays rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    public void swipeRefreshLayoutInit(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
    }

    public void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
        // Only hides the spinner; it does not stop whatever refresh work started it.
        swipeRefreshLayout.setRefreshing(false);
    }
}
