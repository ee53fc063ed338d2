/*
 * Shows a list of route steps, one row per NStep, with duration, distance, maneuver and
 * instructions. The instructions are HTML and are rendered with Html.fromHtml into the view with
 * the tv_address id.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.NStep;

import java.util.ArrayList;

/**
 * adapter for recyclerview
 * creates the viewholder and fills the recycler view
 */

public class NextStepsAdapter extends RecyclerView.Adapter<NextStepsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<NStep> steps;

    public NextStepsAdapter(Context context, ArrayList<NStep> steps){
        this.context = context;
        this.steps= steps;
    }
    @Override
    public NextStepsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_step_recyclerview,
                parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NextStepsAdapter.MyViewHolder holder, int position) {

       NStep step = steps.get(position);
        // The duration and distance strings are shown exactly as stored in the step.
        holder.tvDuration.setText(step.getDuration());
        // getManeuver() must not be null, since equals is called on it. Both branches set the
        // text, so a reused row never keeps the previous step's maneuver.
        if(step.getManeuver().equals("")){
            holder.tvManeuver.setText("");
        } else{
            holder.tvManeuver.setText(step.getManeuver());
        }

        // Empty instructions are set as plain empty text and not passed to the HTML parser.
        // Non-empty text must not be null for the same reason as the maneuver.
        if(step.getHtml_instructions().equals("")){
            holder.tvInstructions.setText("");
        } else{
            // Renders the tags in the instructions as styled text instead of showing them as raw
            // markup.
            holder.tvInstructions.setText(Html.fromHtml(step.getHtml_instructions()));
        }

        holder.tvDistance.setText(step.getDistance());
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDuration, tvDistance, tvInstructions, tvManeuver;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvDuration = (TextView)itemView.findViewById(R.id.tv_duration);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            // The instructions text goes into the view with the tv_address id.
            tvInstructions = (TextView) itemView.findViewById(R.id.tv_address);
            tvManeuver = (TextView)itemView.findViewById(R.id.tv_maneuver);
        }
    }
}
