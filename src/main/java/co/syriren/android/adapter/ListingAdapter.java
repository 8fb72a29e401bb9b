/*
 * Feeds a RecyclerView with one header row followed by one row per SelectedListing, and lets the
 * user tick listings while selection mode is on. setListing swaps the backing list, and
 * showCheckBox switches selection mode through a static flag. Row and checkbox clicks flip a
 * listing's selected flag, adjust a running count and post a CheckBoxSelectedEvent on the bus.
 * Callers then read getSelectedListing or getCount, and reset clears the flags and the count.
 * Adapter positions sit one ahead of list indices because position 0 is always the header.
 */
package co.syriren.android.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.syriren.android.R;
import co.syriren.android.model.Listing;
import co.syriren.android.model.SelectedListing;
import co.syriren.android.ui.BusProvider;
import co.syriren.android.ui.CheckBoxSelectedEvent;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;

import timber.log.Timber;

public class ListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * After setListing this is the caller's own list object, so selection flags written here are
     * visible to the caller too.
     */
    private ArrayList<SelectedListing> selectedListings;
    /**
     * Static, so one showCheckBox call switches selection mode for every ListingAdapter instance;
     * binding reads it for checkbox visibility and click handlers read it at click time.
     */
    private static boolean show;
    /**
     * Number of listings ticked by clicks since the last reset; setListing leaves it unchanged.
     */
    private int count = 0;

    public ListingAdapter() {
        super();
        // Item ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
        selectedListings = new ArrayList<>();

    }

    public void setListing(ArrayList<SelectedListing> mListings) {
        selectedListings = mListings;
        notifyDataSetChanged();
    }

    public int getCount() {
        return count;
    }

    public void showCheckBox(boolean show) {
        ListingAdapter.show = show;

        notifyDataSetChanged();
    }
    //loop all listings and set selected to false
    public void reset() {
        for (SelectedListing mListing : selectedListings)
            mListing.selected = false;

        // Also zeros the tick count; no notify call is made here, so redrawing is left to the
        // caller.
        count = 0;
    }

    public ArrayList<Listing> getListing() {
        ArrayList<Listing> list = new ArrayList<>();
        for (SelectedListing mListing : selectedListings) {
            list.add(mListing.listing);
        }
        return list;
    }

    /**
     * Returns the wrapped Listing of each entry whose selected flag is true, in list order, and an
     * empty list when nothing is ticked.
     */
    public ArrayList<Listing> getSelectedListing() {
        ArrayList<Listing> list = new ArrayList<>();
        for (SelectedListing mListing : selectedListings) {
            if (mListing.selected) {
                list.add(mListing.listing);
            }
        }
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 is an item row and type 0 the header, matching getItemViewType; any other value
        // throws.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_listing, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? 0 : 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // With 3 entries getItemCount() is 4, so x becomes 3 in the x_listing string; one
            // entry and no entries both use x_listing_2, with 1 and the word zero.
            if (selectedListings.size() > 1) {
                CharSequence header = Phrase.from(holder.itemView.getContext(), R.string.x_listing)
                        .put("x", getItemCount() - 1)
                        .format();
                headerHolder.mHeader.setText(header);
            } else if (selectedListings.size() == 1) {
                CharSequence header = Phrase.from(holder.itemView.getContext(), R.string.x_listing_2)
                        .put("x", 1)
                        .format();
                headerHolder.mHeader.setText(header);
            } else {
                CharSequence header = Phrase.from(holder.itemView.getContext(), R.string.x_listing_2)
                        .put("x", "zero")
                        .format();
                headerHolder.mHeader.setText(header);
            }
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Position 0 is the header, so adapter position 4 maps to list index 3.
            final int pos = position - 1;

            final SelectedListing listing = selectedListings.get(pos);
            itemViewHolder.mCheckBox.setVisibility(show ? View.VISIBLE : View.GONE);
            itemViewHolder.mCheckBox.setChecked(listing.selected);
            // The tag carries the bound SelectedListing so the click handlers read the entry this
            // row currently shows.
            itemViewHolder.itemView.setTag(listing);

            // The bedroom count becomes a label: 0 gives Studio, -1 gives Room, 1 gives 1 Bedroom,
            // and any other value such as 3 gives 3 Bedrooms.
            String bed = "";
            if (listing.listing.getBedrooms() == 0) {
                bed = "Studio";
            } else if (listing.listing.getBedrooms() == -1) {
                bed = "Room";
            } else if (listing.listing.getBedrooms() == 1) {
                bed = "1 Bedroom";
            } else {
                bed = listing.listing.getBedrooms() + " Bedrooms";
            }

            itemViewHolder.mTitle.setText(listing.listing.getTypeCode() + " - " + listing.listing.getPropertyName());
            itemViewHolder.mSubTitle.setText(listing.listing.getPropertyTypeCode() + ": " + listing.listing.getPrice() + ", " + bed);

            // In selection mode a checkbox tap sets the checkbox to the opposite of the tagged
            // entry's flag, moves count by one either way, copies the new state into the entry and
            // posts CheckBoxSelectedEvent; outside selection mode it only logs.
            itemViewHolder.mCheckBox.setOnClickListener(v -> {
                if (show) {
                    SelectedListing sListing = (SelectedListing) holder.itemView.getTag();
                    if (sListing.selected) {
                        itemViewHolder.mCheckBox.setChecked(false);
                        count--;
                    } else {
                        itemViewHolder.mCheckBox.setChecked(true);
                        count++;
                    }
                    listing.selected = itemViewHolder.mCheckBox.isChecked();
                    BusProvider.getInstance().post(new CheckBoxSelectedEvent());
                } else {
                    Timber.e("do nothing");
                }

            });

            // A tap on the row does the same toggle, but writes the result through the list index
            // captured at bind time.
            holder.itemView.setOnClickListener(v -> {
                if (show) {
                    SelectedListing sListing = (SelectedListing) holder.itemView.getTag();
                    if (sListing.selected) {
                        itemViewHolder.mCheckBox.setChecked(false);
                        count--;
                    } else {
                        itemViewHolder.mCheckBox.setChecked(true);
                        count++;
                    }
                    selectedListings.get(pos).selected = itemViewHolder.mCheckBox.isChecked();
                    BusProvider.getInstance().post(new CheckBoxSelectedEvent());
                } else {
                    Timber.e("do nothing");
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still yields one row.
        return selectedListings.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.title)
        TextView mTitle;
        @InjectView(R.id.sub_title)
        TextView mSubTitle;
        @InjectView(R.id.selector)
        AppCompatCheckBox mCheckBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.header)
        TextView mHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }
}
