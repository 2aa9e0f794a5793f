/*
 * Holds an ordered list of FlowTile models for a flow view and turns each into a recycled
 * AbstractTileView, leaving loadData and openTile to subclasses. Subclasses fill mTiles through
 * addTile, addTiles or setTiles. The bulk setters push a change to every registered
 * DataSetObserver, while addTile, removeItem and clearTiles only edit the list. getView binds a
 * tile to a view and routes clicks back to openTile by position. registerReceiver and
 * unregisterReceiver bracket the life of a single-thread executor that subclasses reach through
 * getUpdateExecutor, alongside a Handler and the parent Activity.
 */
package com.garridex.readerlibrary.flow.ui;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.garridex.readerlibrary.flow.model.FlowTile;
import com.garridex.readerlibrary.flow.model.FlowTileType;
import com.garridex.readerlibrary.flow.views.AbstractTileView;
import com.garridex.readerlibrary.util.CachingImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An abstract implementation of {@link IFlowAdapter}. It provides helper methods and
 * takes care of handling {@link DataSetObserver}s.
 *
 */
public abstract class AbstractFlowAdapter implements IFlowAdapter {

    /**
     * Backing store read by getCount and getItem; positions in this list also serve as item ids.
     */
    protected List<FlowTile> mTiles = new ArrayList<FlowTile>();

    private CachingImageLoader mImageLoader;
    private Set<DataSetObserver> mObservers;
    private Handler mHandler;
    private Activity mActivity;

    /**
     * Created only in registerReceiver, so it is null until that runs.
     */
    private ExecutorService mUpdateExecutor;

    public AbstractFlowAdapter(Activity activity, CachingImageLoader imageLoader) {
        mImageLoader = imageLoader;
        mActivity = activity;
        mObservers = new HashSet<DataSetObserver>();
        // The no-argument Handler binds to the looper of the constructing thread, so the adapter
        // has to be built on a thread with a looper, normally the UI thread.
        mHandler = new Handler();
    }

    /**
     * Method to add a new tile in the backing store.
     * This method should be called when generating data in {@link #loadData()} method.
     *
     * @param newTile
     *            the new tile to add.
     * @return true if the tile was added; false if no tile was added.
     */
    protected boolean addTile(FlowTile newTile) {
        boolean tileAdded = false;

        if (newTile != null) {
            // Walks the list to the first tile that newTile sorts before and inserts it there; the
            // extra pass at i == getCount() appends when no tile is larger, which also covers an
            // empty list. Example: with tiles A and C and newTile B, i=0 compares B with A and
            // gets a non-negative result, then i=1 finds B before C, so B lands at index 1. Ties
            // go after the existing equal tiles.
            for (int i = 0; i <= getCount(); i++) {
                if (i == getCount()) {
                    mTiles.add(newTile);
                    tileAdded = true;
                    break;
                }
                FlowTile flowTile = getItem(i);
                if (newTile.compareTo(flowTile) < 0) {
                    mTiles.add(i, newTile);
                    tileAdded = true;
                    break;
                }
            }
        }
        // False only when newTile is null. Observers are not notified here, so a caller has to
        // call notifyDataSetObservers after its additions for views to refresh.
        return tileAdded;
    }

    /**
     * Setter for the parent activity of the adapter.
     *
     * @param activity
     *            the activity to set as the parent.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Appends a new set of tiles to the current set of tiles.
     * After appending the new list of tiles, all the registered {@link DataSetObserver}s are
     * notified.
     * @param tiles
     *            the new tiles to be added to the current list.
     */
    public void addTiles(List<FlowTile> tiles) {
        // Appends in the given order, without the sorted placement that addTile applies.
        mTiles.addAll(tiles);
        notifyDataSetObservers();
    }

    /**
     * Removes the existing tiles and adds a new set of tiles as the backing store.
     * After adding the new list of tiles, all the registered {@link DataSetObserver}s are
     * notified.
     *
     * @param tiles
     *            the new tiles to set.
     */
    public void setTiles(List<FlowTile> tiles) {
        // Clear then add, so observers receive one change covering both steps.
        mTiles.clear();
        addTiles(tiles);
    }

    /**
     * Removes all of the existing {@link FlowTile}s from the {@link #mTiles}.
     */
    public void clearTiles() {
        // Unlike setTiles, this does not notify observers.
        mTiles.clear();
    }

    @Override
    public int getCount() {
        return mTiles.size();
    }

    @Override
    public FlowTile getItem(int position) {
        return mTiles.get(position);
    }

    /**
     * Remove the specified {@link FlowTile} from the registered {@link #mTiles} container.
     * @param position
     *            the position of the tile to remove.
     * @return the {@link FlowTile} that was removed.
     */
    protected FlowTile removeItem(int position) {
        return mTiles.remove(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and hasStableIds reports false, so an id follows the slot, not
        // the tile, when the list shifts.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        FlowTileType tileType = getItem(position).getType();
        return tileType.ordinal();
    }

    @Override
    public AbstractTileView getView(final int position, View convertView, ViewGroup parent) {
        FlowTile tile = getItem(position);

        // A recycled view must be an AbstractTileView, because this cast is unchecked.
        AbstractTileView theTileView = (AbstractTileView)convertView;
        if (theTileView == null) {
            // Only freshly generated views receive the image loader; a recycled view keeps the one
            // it got when it was created.
            theTileView = tile.generateView(parent.getContext(), parent);
            theTileView.setImageLoader(mImageLoader);
        }

        theTileView.setModel(tile);

        // The listener is replaced on every bind because it captures position; without this, a
        // recycled view would open the tile it showed before.
        theTileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTile(position);
            }
        });

        addContextMenuListeners(tile, theTileView);

        return theTileView;
    }

    /**
     * Adds context menu listeners to the {@link AbstractTileView}.
     *
     * @param tile
     *            the model of the AbstractTileView.
     * @param tileView
     *            the view of the tile.
     */
    protected void addContextMenuListeners(final FlowTile tile, final AbstractTileView tileView) {
        // By default, clearing the long-click listener stops a recycled view from keeping one set
        // for an earlier tile. Subclasses override this method to attach their own.
        tileView.setOnLongClickListener(null);
    }

    /**
     * Opens the tile at the given position.
     *
     * @param pos
     *            position of the {@link AbstractTileView} that has been clicked.
     */
    protected abstract void openTile(int pos);

    @Override
    public int getViewTypeCount() {
        return FlowTileType.values().length;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public int getColumnBias(int position) {
        return getItem(position).getColumnBias();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    public void clearAllDataSetObservers() {
        mObservers.clear();
    }

    /**
     * Notifies all of the current {@link android.database.DataSetObserver} objects that
     * the underlying data has changed.
     */
    protected void notifyDataSetObservers() {
        for (DataSetObserver observer : mObservers) {
            observer.onChanged();
        }
    }

    /**
     * This method is called when the Adapter is registered to receive notifications.
     * Subclasses should override this to do anything that is necessary (e.g. registering
     * any broadcast receivers).
     * This method takes care of starting the flowAdapter executor.
     * Overridden methods should call super.registerReceiver().
     */
    public void registerReceiver() {
        // A new executor is created on every call, replacing any earlier one.
        mUpdateExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * This method is called when the Adapter is unregistered from receiving notifications.
     * Subclasses should override this to undo any registration
     * performed by {@code registerReceiver()} (e.g unregister broadcast receivers).
     * This method takes care of shutting down the flowAdapter executor.
     * Overridden methods should call super.unregisterReceiver().
     */
    public void unregisterReceiver() {
        // Depends on registerReceiver having run first, since that is the only place the executor
        // is created. shutdown lets queued tasks finish but accepts no new ones.
        mUpdateExecutor.shutdown();
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected ExecutorService getUpdateExecutor() {
        return mUpdateExecutor;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Method that is used to load the data for the Flow View.
     */
    protected abstract void loadData();
}
