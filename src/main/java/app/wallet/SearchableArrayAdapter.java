/*
 * An adapter over LabelItem rows with a case-insensitive prefix filter. The constructor keeps the
 * caller's list for display and makes a separate full copy in allItems. The filter matches against
 * allItems on Filter's worker thread, and publishResults clears the adapter and adds the matches
 * back through ArrayAdapter's clear and add. Because allItems is only read, every search starts
 * from the full set, however far the displayed list has shrunk.
 */
package app.wallet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelrizo.R;

import java.util.ArrayList;
import java.util.List;

public class SearchableArrayAdapter extends ArrayAdapter<LabelItem> {


    /**
     * getItem and getCount read this list, which is the same object handed to the ArrayAdapter
     * superclass.
     */
    private List<LabelItem> items;
    /**
     * The full set, copied once in the constructor; filtering only reads it, so it never shrinks.
     */
    private List<LabelItem> allItems;
    /**
     * Replaced with a new list on every filter pass that has a non-null constraint.
     */
    private List<LabelItem> filteredItems;
    private Context context;
    private int layoutResId;

    public SearchableArrayAdapter(Context context, int layoutResId, ArrayList<LabelItem> items) {
        super(context, layoutResId, items);
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
        this.filteredItems = new ArrayList<>();
    }

    private Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((LabelItem)(resultValue)).getLabel();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, and publishResults then
            // empties the list.
            if(constraint != null){
                filteredItems = new ArrayList<>();
                for (LabelItem item:allItems){
                    // Keeps labels that start with the constraint, ignoring case: "ba" keeps
                    // "Bank" and "BASE" but not "Abba".
                    if(item.getLabel().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        filteredItems.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            }else{
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<LabelItem> filteredList = (ArrayList<LabelItem>) results.values;
            // Zero matches leave the list empty; the full set is not restored.
            if(results != null && results.count>0){
                clear();
                for (LabelItem item : filteredList){
                    add(item);
                }

            } else {
                clear();
            }
            notifyDataSetChanged();
        }
    };


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public LabelItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        try {
            if (view == null) {
                // The context must be an Activity for its layout inflater to be used. Any
                // exception, such as from that cast or from a layout without R.id.textView, is
                // printed, and the view is returned as it stands, which can be null.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
            }

            LabelItem item = getItem(position);

            TextView labelView = view.findViewById(R.id.textView);
            labelView.setText(item.getLabel());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
