/*
 * Fills a RecyclerView with Comment rows showing the author's name, text, time, rating, image and
 * a formatted date. The constructor stores the caller's list and builds one date formatter that
 * every bind reuses. Each bind copies the comment's fields into the views cached by ReviewHolder
 * and asks Picasso to load the author's image into that row.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * adapter for recyclerview
 * creates the viewholder and fills the recycler view
 */

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ReviewHolder> {

    private ArrayList<Comment> comments;
    private Context context;
    /**
     * Built once in the constructor and shared by all rows, rather than creating a formatter on
     * every bind.
     */
    SimpleDateFormat format;

    public CommentsAdapter(Context context, ArrayList<Comment> comments) {
        this.context = context;
        this.comments = comments;
        // Month abbreviation, two-digit day, comma, four-digit year, a dash, then 24-hour time.
        // The month name comes from the device's default locale.
        format = new SimpleDateFormat("MMM dd,yyyy - HH:mm:ss");
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comments,
                parent, false);

        return new ReviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReviewHolder holder, int position) {
        Comment comment = comments.get(position);

        holder.tvName.setText(comment.getAuthorName());
        holder.tvText.setText(comment.getTextMessage());
        // The time text comes straight from getTime(), while tvDate below is built separately from
        // the numeric getDate().
        holder.tvTime.setText(comment.getTime());

        // The author image is scaled to 80 by 80 pixels, and the app logo shows until it loads.
        // Picasso cancels an earlier request for the same ImageView, so a reused row does not end
        // up with the previous comment's picture.
        Picasso.with(context).load(comment.getUrlName())
                .resize(80, 80)
                .placeholder(R.mipmap.logo)
                .into(holder.imgReview);
        holder.ratingBar.setRating(comment.getRating());

        if (format != null) {
            // getDate() is read as seconds since the epoch and multiplied into milliseconds for
            // Date. The 1000L literal makes this long arithmetic, so 1500000000 seconds becomes
            // 1500000000000 ms instead of overflowing int.
            Date date = new Date(comment.getDate() * 1000L);
            holder.tvDate.setText(format.format(date));
        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Finds each child view once when the row is created, so binding only sets values.
     */
    static class ReviewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvText, tvTime, tvDate;
        private ImageView imgReview;
        private RatingBar ratingBar;
        public ReviewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_author_name);
            tvText = (TextView) itemView.findViewById(R.id.tv_text_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            imgReview = (ImageView) itemView.findViewById(R.id.img_review);
            ratingBar = (RatingBar)itemView.findViewById(R.id.rating_bar);

        }
    }
}
