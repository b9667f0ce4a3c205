/*
 * Lists rate entries, each a name and a rate shown against its base, with null entries rendered as
 * an indeterminate progress row. getItemViewType returns 1 for null and 2 for an item;
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The constructor
 * keeps the caller's list reference and adds a scroll listener that calls an optional
 * LoadMoreListener once the end of the list is in view.
 */
package app.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;

import java.util.List;

public class RateAdapter extends RecyclerView.Adapter {

    private int visibleThreshold = 1;
    private List<RateItem> items;
    private int lastVisible, totalItems;
    private boolean loading;
    private RateAdapter.LoadMoreListener listener;

    public RateAdapter(Context context, RecyclerView recyclerView, List<RateItem> items) {

        this.items = items;

        // Requires a LinearLayoutManager, or a subclass, to be set on the RecyclerView before this
        // adapter is built.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalItems holds the adapter's total item count here, not a position. The
                // trigger fires when that count is at most the last visible position plus
                // visibleThreshold. Example: 20 items, last visible position 19, threshold 1 gives
                // 20 <= 20, so onLoadMore runs.
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                if (!loading && totalItems <= (lastVisible + visibleThreshold)) {
                    if (listener != null)
                        listener.onLoadMore();
                    // Keeps onLoadMore from running again on later scroll events while the flag
                    // stays true.
                    loading = true;
                }


            }

        });

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are progress placeholders; any RateItem is type 2.
        return items.get(position) == null ? 1 : 2;
    }

    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }


    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RateAdapter.RateViewHolder) {

            final RateItem item = items.get(position);

            RateAdapter.RateViewHolder rateViewHolder = (RateAdapter.RateViewHolder) holder;

            rateViewHolder.name.setText(item.getName());
            // The text joins rate and base with " ON "; rate 95 and base 10 show "95 ON 10".
            rateViewHolder.rate.setText(item.getRate() +" ON "+ item.getRateBase());

        } else if (holder instanceof RateAdapter.ProgressViewHolder) {

            ProgressViewHolder progressViewHolder = (RateAdapter.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 uses the rate row layout and type 1 the shared progress layout; no other type is
        // produced here.
        if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rate_list, parent, false);
            RateAdapter.RateViewHolder rateViewHolder = new RateAdapter.RateViewHolder (view);

            return rateViewHolder;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_menu, parent, false);
            RateAdapter.ProgressViewHolder progressViewHolder = new RateAdapter.ProgressViewHolder (view);

            return progressViewHolder;
        }

        return null;
    }

    /**
     * Finds the name and rate views once per created row.
     */
    public class RateViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView rate;

        RateViewHolder(View itemView) {

            super(itemView);

            //Define ID's
            name = itemView.findViewById(R.id.tv_name);
            rate = itemView.findViewById(R.id.tv_rate);

        }

    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {

            super(view);

            progressBar = view.findViewById(R.id.progressBar);

        }

    }

    /**
     * Callback run from the scroll listener when more rates should be loaded.
     */
    public interface LoadMoreListener {

        void onLoadMore();
    }

}
