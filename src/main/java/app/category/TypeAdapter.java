/*
 * Shows the game types of one category as tappable cards with an icon and title, and opens a bid
 * screen for the tapped type. Null list entries render as an indeterminate progress row (view type
 * 1); real items use view type 2. Tapping a card starts GameBid, or SangamBid for the two sangam
 * titles, passes the game and type fields as intent extras, then plays a slide transition. A
 * scroll listener added in the constructor calls an optional LoadMoreListener when the last
 * visible row nears the end of the list.
 */
package app.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.thirdstep.activity.GameBid;
import com.pelrizo.thirdstep.activity.SangamBid;

import app.common.SharedConstants;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter {

    private int threshold = 1;
    private List<GameTypeItem> types;
    private int lastVisible, totalItems;
    private boolean loading;
    private TypeAdapter.LoadMoreListener listener;
    private Context context;
    private Activity activity;

    public TypeAdapter(Context context, RecyclerView recyclerView, List<GameTypeItem> types) {

        this.context = context;
        this.types = types;

        // The context must be an Activity or this cast throws; the Activity is needed for
        // overridePendingTransition on each tap.
        activity = (Activity)context;

        // CategoryAdapter sets a GridLayoutManager before building this adapter; it extends
        // LinearLayoutManager, so the cast holds.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalItems holds the total item count, not a position.
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // Example: 4 types with last visible position 3 gives 4 <= 4, so the callback runs
                // and the flag then blocks repeats.
                if (!loading && totalItems <= (lastVisible + threshold)) {
                    if (listener != null)
                        listener.onLoadMore();
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks a progress placeholder; every real type is view type 2.
        return types.get(position) == null ? 1 : 2;
    }

    public int getItemCount() {
        // A null list yields zero rows.
        return types == null ? 0 : types.size();
    }


    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TypeAdapter.TypeViewHolder) {

            final GameTypeItem item = types.get(position);

            TypeAdapter.TypeViewHolder typeViewHolder = (TypeAdapter.TypeViewHolder) holder;

            SharedConstants sharedConstants = SharedConstants.instance;

            typeViewHolder.typeName.setText(item.getTypeTitle());
            // getIcon is used as a drawable resource id, so it must name an existing drawable.
            typeViewHolder.icon.setImageResource(item.getIcon());

            // The listener captures this bind's item, so a recycled card opens the type it
            // currently shows.
            typeViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent;

                    // The match is exact and case-sensitive; a title such as "half sangam" goes to
                    // GameBid.
                    if (!item.getTypeTitle().equals("Half Sangam") && !item.getTypeTitle().equals("Full Sangam")) {
                        intent = new Intent(context, GameBid.class);
                    } else {
                        intent = new Intent(context, SangamBid.class);
                    }

                    // Both target screens receive the same six extras under these keys.
                    intent.putExtra("gameId", item.getGameId());
                    intent.putExtra("gameTitle", item.getGameTitle());
                    intent.putExtra("gameOpen", item.getGameOpen());
                    intent.putExtra("gameClose", item.getGameClose());
                    intent.putExtra("typeId", item.getTypeId());
                    intent.putExtra("typeTitle", item.getTypeTitle());

                    context.startActivity(intent);
                    // Called right after startActivity, so the slide animations apply to this
                    // transition.
                    activity.overridePendingTransition(com.pelrizo.R.anim.slide_in_right_1, com.pelrizo.R.anim.slide_out_left_1);

                }
            });

        } else if (holder instanceof TypeAdapter.ProgressViewHolder) {

            TypeAdapter.ProgressViewHolder progressViewHolder = (TypeAdapter.ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);

        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only types 1 and 2 come from getItemViewType, so the null return below is not reached
        // for this adapter's own types.
        if (viewType == 2) {

            View view = LayoutInflater.from(parent.getContext()).inflate(com.pelrizo.R.layout.view_type_list, parent, false);
            TypeAdapter.TypeViewHolder typeViewHolder = new TypeAdapter.TypeViewHolder(view);

            return typeViewHolder;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(com.pelrizo.R.layout.view_progress_menu, parent, false);
            TypeAdapter.ProgressViewHolder progressViewHolder = new TypeAdapter.ProgressViewHolder(view);

            return progressViewHolder;
        }

        return null;
    }

    /**
     * Caches the card, icon and title views at creation so binding only sets data and the click
     * listener.
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        ImageView icon;
        TextView typeName;

        TypeViewHolder(View itemView) {

            super(itemView);

            //Define ID's
            card = itemView.findViewById(com.pelrizo.R.id.cv_item);
            icon = itemView.findViewById(com.pelrizo.R.id.iv_type);
            typeName = itemView.findViewById(com.pelrizo.R.id.tv_type);

        }

    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {

            super(view);

            progressBar = view.findViewById(com.pelrizo.R.id.progressBar);

        }

    }

    /**
     * Callback run from the scroll listener when more types should be fetched.
     */
    public interface LoadMoreListener {

        void onLoadMore();
    }

}
