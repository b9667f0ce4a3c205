/*
 * Shows a vertical list of game categories, each row a title over a nested grid of that category's
 * game types, which a TypeAdapter fills. Null entries in the list render as an indeterminate
 * progress row instead of a category. getItemViewType maps null to type 1 and a category to type
 * 2, onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it. The
 * constructor keeps the caller's list reference and adds a scroll listener that calls an optional
 * LoadMoreListener once the end of the list is in view.
 */
package app.category;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private int threshold = 1;
    private List<GameCategory> categories;
    private int lastVisible, totalItems;
    private boolean loading;
    private CategoryAdapter.LoadMoreListener loadMoreListener;
    private Context context;

    public CategoryAdapter(Context context, RecyclerView recyclerView, List<GameCategory> categories) {

        this.context = context;
        this.categories = categories;

        Activity activity = (Activity)context;

        // The cast needs a LinearLayoutManager, or a subclass such as GridLayoutManager, already
        // set on the RecyclerView before construction; the captured reference is read on every
        // scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalItems holds the total item count. Loading is triggered once it is at most
                // the last visible position plus threshold.
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // Example: 8 categories with last visible position 7 gives 8 <= 8, so the callback
                // runs.
                if (!loading && totalItems <= (lastVisible + threshold)) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    // Setting the flag keeps later scroll events from calling onLoadMore again
                    // while it stays true.
                    loading = true;
                }


            }

        });

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress placeholder row; any category is type 2.
        return categories.get(position) == null ? 1 : 2;
    }

    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return categories == null ? 0 : categories.size();
    }


    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CategoryViewHolder) {

            final GameCategory item = categories.get(position);

            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            categoryViewHolder.titleView.setText(item.getName());

            // One grid column per type puts all types of a category in a single row; five types
            // give five columns.
            categoryViewHolder.typesView.setLayoutManager(new GridLayoutManager(context, item.getTypes().size()));

            // The layout manager is set first because the TypeAdapter constructor reads it for its
            // scroll listener.
            TypeAdapter typeAdapter = new TypeAdapter(context, categoryViewHolder.typesView, item.getTypes());
            categoryViewHolder.typesView.setAdapter(typeAdapter);


        } else if (holder instanceof CategoryAdapter.ProgressViewHolder) {

            CategoryAdapter.ProgressViewHolder progressViewHolder = (CategoryAdapter.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns 1 or 2, so one of these branches always matches for this
        // adapter's own types.
        if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_list, parent, false);
            CategoryAdapter.CategoryViewHolder categoryViewHolder = new CategoryAdapter.CategoryViewHolder (view);

            return categoryViewHolder;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_menu, parent, false);
            CategoryAdapter.ProgressViewHolder progressViewHolder = new CategoryAdapter.ProgressViewHolder (view);

            return progressViewHolder;
        }

        return null;
    }

    /**
     * Looks up the title and nested list once when the row is created, so binding only sets data.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView typesView;

        CategoryViewHolder(View itemView) {

            super(itemView);

            //Define ID's
            titleView = itemView.findViewById(R.id.tv_title);
            typesView = itemView.findViewById(R.id.rv_list);

        }

    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {

            super(view);

            progressBar = view.findViewById(R.id.progressBar);

        }

    }

    public interface LoadMoreListener {

        void onLoadMore();
    }

}
