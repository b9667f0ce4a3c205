/*
 * Renders a wallet transaction history: each Transaction becomes a card with title, reformatted
 * date, signed rupee amount and title-cased status, coloured by type and outcome, while null
 * entries render as a progress row. The adapter keeps the caller's list reference, so the caller
 * changes that list and then calls insertItemAt, removeItemAt or refreshItems to redraw rows. A
 * scroll listener calls the listener given to setLoadMoreListener once the end of the list is in
 * view, then sets loading so it does not fire again until resetLoading is called.
 */
package app.wallet2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletAdapter extends RecyclerView.Adapter {

    private int threshold = 1;
    private List<Transaction> transactions;
    private int lastVisible, totalItems;
    private boolean loading;
    private LoadMoreListener loadMoreListener;
    private Context context;
    public WalletAdapter(Context context, RecyclerView recyclerView, List<Transaction> transactions) {

        this.context = context;
        this.transactions = transactions;
        Activity activity = (Activity)context;
        // Needs a LinearLayoutManager, or subclass, already set on the RecyclerView; the reference
        // is read on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // totalItems holds the total item count. Example: 10 items, last visible
                // position 9, threshold 1 gives 10 <= 10, so onLoadMore runs.
                totalItems = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // The flag stays true after a trigger until resetLoading clears it.
                if (!loading && totalItems <= (lastVisible + threshold)) {
                    if (loadMoreListener != null)
                        loadMoreListener.onLoadMore();
                    loading = true;
                }
            }

        });

    }

    @Override
    public int getItemViewType(int position) {
        // Unlike the other adapters, a real transaction is type 0 here; null is the progress row.
        return transactions.get(position) == null ? 1 : 0;
    }

    public int getItemCount() {
        return transactions == null ? 0 : transactions.size();
    }

    /**
     * Capitalises the first letter of each run of letters and lowercases the rest: "success"
     * becomes "Success", "PENDING" becomes "Pending", "in-process" becomes "In-Process".
     */
    private String toTitleCase(String s){
        StringBuffer result = new StringBuffer();
        // CASE_INSENSITIVE lets [a-z] match capitals too; group 1 is the first letter, group 2 the
        // rest of the run.
        Matcher m = Pattern.compile("([a-z])([a-z]*)",Pattern.CASE_INSENSITIVE).matcher(s);
        while (m.find()){
            m.appendReplacement(result, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        // appendTail copies any text after the last match, so digits, spaces and punctuation pass
        // through unchanged.
        return m.appendTail(result).toString();
    }
    /**
     * Parses the input with the first pattern and prints it with the second, both in the device
     * locale, so month names follow the device language.
     */
    private static String formatDate(String fromFormat, String dateToFormat, String dateInString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(dateToFormat, Locale.getDefault());
        String date = "";
        try {
            // A string that does not fit the input pattern returns the empty string instead of
            // throwing.
            date = formatter.format(dateFormat.parse(dateInString));
        } catch ( ParseException ignored) {
         }
        return date;
    }

    /**
     * Formats with no decimal places and no grouping, using US symbols: 12.75 gives "13", 1500
     * gives "1500".
     */
    public String formatAmount(double amount){

        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            // DecimalFormat rounds half-even by default, so 150.5 gives "150" and 151.5 gives
            // "152".
            DecimalFormat formatter = new DecimalFormat("##0", symbols);
            return formatter.format(amount);

        } catch (NumberFormatException e) {
           return amount +"";
        }
    }
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof WalletViewHolder) {

            final Transaction item = transactions.get(position);

            WalletViewHolder walletViewHolder = (WalletViewHolder) holder;

            walletViewHolder.titleView.setText(item.getTitle());

            // Converts the stored timestamp form into day, short month name and year for display.
            String date = formatDate("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy", item.getDate());
            walletViewHolder.dateView.setText(date);


            // Only "cr" and "dr" show the amount; any other type clears it. Successful credits are
            // green and successful debits red; everything else is black.
            if(item.getType().equals("cr") && item.getStatus().equals("success")){

                // Type and status must be non-null, and for cr or dr rows the amount must be a
                // numeric string, or parseDouble throws.
                double d = Double.parseDouble(item.getAmount());
                walletViewHolder.amountView.setText("(+) \u20B9"+ formatAmount(d));
                walletViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.DarkGreen));
                // Both colours are set on every branch because rows are recycled; otherwise a
                // previous row's colour would carry over.
                walletViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.DarkGreen));
            }else if(item.getType().equals("cr") && !item.getStatus().equals("success")) {

                double d = Double.parseDouble(item.getAmount());
                walletViewHolder.amountView.setText("(+) \u20B9"+ formatAmount(d));
                walletViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.Black));
                walletViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.Black));
            }

            // This second chain runs after the cr chain; a dr row with status "failed" shows "(-)
            // ₹" plus the amount in black.
            if(item.getType().equals("dr") && item.getStatus().equals("success")){

                double d = Double.parseDouble(item.getAmount());
                walletViewHolder.amountView.setText("(-) \u20B9"+ formatAmount(d));

                walletViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.DarkRed));
                walletViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.DarkRed));
            }else if(item.getType().equals("dr") && !item.getStatus().equals("success")) {

                double d = Double.parseDouble(item.getAmount());
                walletViewHolder.amountView.setText("(-) \u20B9"+ formatAmount(d));
                walletViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.Black));
                walletViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.Black));
            }else if(!item.getType().equals("cr")) {

                // Reached only for types other than cr and dr; a cr row skips it, so the amount
                // set above stays.
                walletViewHolder.amountView.setText("");
                walletViewHolder.amountView.setTextColor(context.getResources().getColor(R.color.Black));
                walletViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.Black));
            }

            // Status text is set after the colours, title-cased, so "success" shows as "Success".
            walletViewHolder.statusView.setText(toTitleCase(item.getStatus()));

            walletViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

        } else if (holder instanceof ProgressViewHolder) {

            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 inflates the transaction card; type 1 the progress layout.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wall_menu, parent, false);
            WalletViewHolder walletViewHolder = new WalletViewHolder(view);

            return walletViewHolder;

        } else if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_menu, parent, false);
            ProgressViewHolder progressViewHolder = new ProgressViewHolder (view);

            return progressViewHolder;
        }


        // getItemViewType only returns 0 or 1, so this is not reached for this adapter's own
        // types.
        return null;

    }

    /**
     * Caches the card's views once per created row so binding only sets text and colours.
     */
    public class WalletViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;
        TextView titleView;
        TextView statusView;
        CardView card;
        TextView dateView;

        WalletViewHolder(View itemView) {
            super(itemView);

            //Define ID's
            amountView = itemView.findViewById(R.id.w_t_amt);
            titleView = itemView.findViewById(R.id.w_t_content);
            statusView = itemView.findViewById(R.id.w_t_status);
            dateView = itemView.findViewById(R.id.w_t_date);
            card = itemView.findViewById(R.id.cv_main);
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
     * Call after a load finishes so the scroll listener can trigger onLoadMore again.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * Only notifies; the caller must already have added the entry to the shared list. Adding null
     * then calling this shows a spinner row.
     */
    public void insertItemAt(int position) {
        notifyItemInserted(position);
    }

    /**
     * Only notifies; the entry must already be gone from the shared list, or counts will not
     * match.
     */
    public void removeItemAt(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Redraws every row; used after bulk changes to the shared list.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * The listener is optional; without one the scroll trigger only sets the loading flag.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {

        void onLoadMore();
    }

}
