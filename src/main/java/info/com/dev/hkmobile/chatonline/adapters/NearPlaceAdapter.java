/*
 * Builds one list row per NearPlace from the list passed to the constructor. getView inflates
 * row_near_place only when the list widget offers no row to recycle. It caches the row's four
 * TextViews in a MyViewHolder stored as the view's tag, then fills them from the place at that
 * position.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.NearPlace;

import java.util.ArrayList;

/**
 * Adapter over the caller's NearPlace list: name, address, distance and travel time per row. The
 * list is kept by reference, so the caller adds to it and then notifies.
 */
public class NearPlaceAdapter extends BaseAdapter {
    private ArrayList<NearPlace> nearPlaces;
    private Context context;

    public NearPlaceAdapter(Context context, ArrayList<NearPlace> nearPlaces) {
        this.context = context;
        this.nearPlaces = nearPlaces;
    }

    @Override
    public int getCount() {
        return nearPlaces.size();
    }

    @Override
    public NearPlace getItem(int position) {
        return nearPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed
        // before a row.
        return position;
    }

    /**
     * Holds a row's four TextViews so a recycled row skips findViewById; one holder exists per
     * inflated row.
     */
    class MyViewHolder {
        private TextView tvName, tvVicinity, tvDistance, tvTime;

        public MyViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvVicinity = (TextView) view.findViewById(R.id.tv_vicinity);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated with
        // attachToRoot false and the list widget attaches it. Otherwise the holder saved in the
        // tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_near_place, parent, false);
            viewHolder = new MyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        NearPlace nearPlace = nearPlaces.get(position);
        // All four texts are set on every call, because a recycled row still shows the previous
        // place; distance and time are shown as the strings the place already holds.
        viewHolder.tvName.setText(nearPlace.getName());
        viewHolder.tvVicinity.setText(nearPlace.getVicinity());
        viewHolder.tvDistance.setText(nearPlace.getDistance());
        viewHolder.tvTime.setText(nearPlace.getTime());
        return convertView;
    }
}
