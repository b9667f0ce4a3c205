/*
 * Binds a list of HistoryItem rows into RecyclerView cards built from the history_game layout.
 * RecyclerView calls onCreateViewHolder to inflate a card and wrap it in a HistoryViewHolder,
 * which looks up each text view once. onBindViewHolder then copies one item's strings into those
 * cached views, and getItemCount sets the range of positions it is asked to bind.
 */
package app.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;

import java.util.List;

/**
 * The adapter keeps the caller's list itself, not a copy, so code that changes that list must
 * notify the adapter afterwards.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    private List<HistoryItem> items;

    public HistoryAdapter(Context context, List<HistoryItem> items) {
        this.context = context;
        this.items = items;
        Activity activity = (Activity) this.context;
    }

    /**
     * Caches the card's child views so binding a row does not search the view tree again each
     * time.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView tvType, tvGame, tvPoints, tvDigits, tvAmount;
        public LinearLayout llType;
        @SuppressLint("ClickableViewAccessibility")
        public HistoryViewHolder(View view) {
            super(view);
            llType = view.findViewById(R.id.ll_type);
            tvType = view.findViewById(R.id.tv_type);
            tvGame = view.findViewById(R.id.tv_game);
            tvPoints = view.findViewById(R.id.tv_points);
            tvDigits = view.findViewById(R.id.tv_digits);
            tvAmount = view.findViewById(R.id.tv_amount);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1.
        final HistoryItem item = items.get(position);

        if (item.getType().equalsIgnoreCase("")) {
            holder.llType.setVisibility(View.GONE);
        }
        if (!item.getType().equalsIgnoreCase("")) {
            holder.llType.setVisibility(View.GONE);
        }
        // getType() must not be null here. The header joins game and subtitle and appends type
        // only when it has text: game "Alpha", subtitle "Open" and type "Single" give "Alpha :
        // Open : Single", while an empty type gives "Alpha : Open".
        if (item.getType().isEmpty()) {
            holder.tvGame.setText(item.getGame() + " : " + item.subtitle);

        } else {
            holder.tvGame.setText(item.getGame() + " : " + item.subtitle + " : " + item.getType());

        }
        holder.tvType.setText(item.getType());
        holder.tvPoints.setText(item.getPoints());
        holder.tvDigits.setText(item.getDigits());
        holder.tvAmount.setText(item.getAmount());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_game, parent, false);

        return new HistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
