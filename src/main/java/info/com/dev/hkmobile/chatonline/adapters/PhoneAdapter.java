/*
 * Lists phone entries with a display name and number, and filters them by a search text. The
 * constructor keeps the caller's list as the visible list and copies every entry into allPhones.
 * filter clears and refills the visible list from that copy, then refreshes the view. Because the
 * visible list is the caller's own list, filtering also changes what the caller holds.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Phone;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the recycler view with filter capability
 */

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.PhoneViewHolder> {


    /**
     * This is the caller's list, emptied and refilled in place by filter.
     */
    private ArrayList<Phone> phones;
    /**
     * A copy taken once in the constructor. Phones added to the caller's list later are not in it,
     * and the next filter call drops them.
     */
    private ArrayList<Phone> allPhones;
    private Context context;
    public PhoneAdapter(Context context, ArrayList<Phone> phones){
        this.context = context;
        this.phones = phones;

        allPhones = new ArrayList<>();
        allPhones.addAll(phones);
    }

    @Override
    public PhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_single_phone,
                parent, false);

        return new PhoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneViewHolder holder, int position) {
        Phone phone = phones.get(position);
        // A null entry or field leaves that text unset, so a reused row keeps the previous phone's
        // text for it.
        if(phone != null){
            if(phone.getPhone() != null){
                holder.tvPhone.setText(phone.getPhone());
            }
            if(phone.getDisplayName() != null){
                holder.tvDisplayName.setText(phone.getDisplayName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }
    class PhoneViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPhone, tvDisplayName;
        public PhoneViewHolder(View itemView) {
            super(itemView);
            tvDisplayName = (TextView) itemView.findViewById(R.id.tv_display_name);
            tvPhone = (TextView)itemView.findViewById(R.id.tv_phone);
        }
    }

    /**
     * charText must not be null. Both the query and the fields are lowercased with the default
     * locale, so matching ignores case. The query "090" matches the number "0901234567", and "JO"
     * matches any name containing "jo".
     */
    public void filter(String charText){
        charText = charText.toLowerCase(Locale.getDefault());
        phones.clear();
        // An empty query brings back every entry from the copy, so clearing the search undoes any
        // earlier filter.
        if(charText.length() == 0){
            phones.addAll(allPhones);
        } else {
            for(Phone phone : allPhones){
                // An entry is kept if either its name or its number contains the query. A null
                // field simply does not match.
                if((phone.getDisplayName() != null
                        && phone.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))
                        || (phone.getPhone() != null
                        && phone.getPhone().toLowerCase(Locale.getDefault()).contains(charText))){

                    phones.add(phone);
                }
            }
        }

        // The whole list may have changed, so every row is refreshed rather than tracking
        // individual inserts and removals.
        notifyDataSetChanged();
    }
}
