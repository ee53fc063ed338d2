/*
 * Shows a list of AutoComplete entries in a RecyclerView, one row per entry with only its name.
 * Each row is inflated from autocomplete_list_item, and its holder looks up the text view once.
 * Binding reads the entry at the row's position from the list given to the constructor, so that
 * list alone decides how many rows there are and what they show.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.AutoComplete;

import java.util.ArrayList;

/**
 * Adapter for the AutoCompleteAdapter RecyclerView,
 * creates the viewholder and fills the recycler view
 */

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.MyViewHolder> {

    /**
     * Kept by reference. Later changes the caller makes to this list reach the screen only after
     * the caller notifies the adapter.
     */
    private ArrayList<AutoComplete> autoCompletes;

    private Context context;

    public AutoCompleteAdapter(Context context, ArrayList<AutoComplete> autoCompletes){
        this.autoCompletes = autoCompletes;
        this.context = context;
    }

    @Override
    public AutoCompleteAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.autocomplete_list_item, parent, false);

        return new MyViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final AutoCompleteAdapter.MyViewHolder holder, int position) {

        final AutoComplete autoComplete = autoCompletes.get(position);

        // Only the name is shown, and no click handling is attached, so selecting a suggestion has
        // to be handled outside this adapter.
        holder.autoCompleteText.setText(autoComplete.getName());

    }

    @Override
    public int getItemCount() {
        return autoCompletes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView autoCompleteText;
        public MyViewHolder(View itemView) {
            super(itemView);
            // Looked up once when the holder is created, so binding does not search the row's view
            // tree again.
            autoCompleteText = (TextView) itemView.findViewById(R.id.autocompleteText);
        }
    }
}
