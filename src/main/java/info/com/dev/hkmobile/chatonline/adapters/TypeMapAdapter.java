/*
 * Supplies a list view with one row per TypeMap, showing its name and icon resource, with the
 * text, the icon and a trailing image all tinted black. The list view asks getCount for the number
 * of rows and calls getView for each visible position, which reads the entry at that position from
 * the list given to the constructor.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.TypeMap;

import java.util.ArrayList;

public class TypeMapAdapter extends BaseAdapter {
    /**
     * This is the caller's list itself, not a copy, so changes to it are read on the next getCount
     * or getView call.
     */
    private ArrayList<TypeMap> typeMaps;
    private Context context;

    public TypeMapAdapter(Context context, ArrayList<TypeMap> typeMaps) {
        this.context = context;
        this.typeMaps = typeMaps;
    }

    @Override
    public int getCount() {
        return typeMaps.size();
    }

    @Override
    public TypeMap getItem(int position) {
        return typeMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when entries are added or removed.
        return position;
    }
    /**
     * Holds the three child views found once per inflated row; it is attached to the row as its
     * tag.
     */
    class MyViewHolder {
        private TextView tvName;
        private ImageView imgIcon, imgNext;
        public MyViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            imgNext = (ImageView) view.findViewById(R.id.icon);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is always inflated; recycled views are not reused
        convertView = LayoutInflater.from(context).inflate(R.layout.row_near_places, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(convertView);
        convertView.setTag(viewHolder);
        viewHolder.imgNext.setColorFilter(ContextCompat.getColor(context, android.R.color.black));
        viewHolder.tvName.setText(typeMaps.get(position).getName());
        viewHolder.tvName.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        viewHolder.imgIcon.setImageResource(typeMaps.get(position).getImageIcon());
        viewHolder.imgIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.black));

        return convertView;
    }
}
