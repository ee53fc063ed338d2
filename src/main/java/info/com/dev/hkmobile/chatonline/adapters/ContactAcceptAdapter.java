/*
 * Lists incoming friend requests, each with a name, phone number, a round avatar and Accept and
 * Cancel buttons. Taps are passed up to the SetAcceptCallBack as the row's position, and this
 * adapter does not change the list. The constructor attaches a scroll listener to the given
 * RecyclerView. Whenever scrolling comes to rest with the last item visible, that listener calls
 * the OnLoadMoreListener, so setOnLoadMoreListener must be called before the user can scroll. The
 * RecyclerView must already have a LinearLayoutManager when the adapter is constructed.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.interfaces.OnLoadMoreListener;
import info.com.dev.hkmobile.chatonline.models.Contact;

import java.util.ArrayList;

/**
 * adapter for recyclerview
 * creates the viewholder and fills the recycler view
 */

public class ContactAcceptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * Null until setOnLoadMoreListener is called, and the scroll listener calls it without
     * checking.
     */
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Receives the row positions of Accept and Cancel taps. The caller decides what to do with the
     * list afterwards.
     */
    public SetAcceptCallBack listener;
    public interface SetAcceptCallBack{
        void setAccept(int position);
        void setCancel(int position);
    }

    public ContactAcceptAdapter(Context context, ArrayList<Contact> contacts, SetAcceptCallBack acceptCallBack, RecyclerView recyclerView){
        this.context = context;
        this.contacts = contacts;
        this.listener = acceptCallBack;
        // Fetched once and captured by the scroll listener, so swapping the layout manager later
        // leaves the listener reading the old one. The cast fails for any manager that is not a
        // LinearLayoutManager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll movement itself is ignored. Loading is decided only when the scroll state
                // changes.
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int totalItemCount = linearLayoutManager.getItemCount();
                // load more once scrolling stops at the last item
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int lastVisibleNo = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items, totalItemCount - 1 is 19, so a stop with position 19 visible
                    // triggers loading. With an empty list the last visible position is -1 and the
                    // threshold is -1, so a stop fires too. Every idle stop at the end fires
                    // again.
                    if(lastVisibleNo >= (totalItemCount - 1) ){
                        mOnLoadMoreListener.onLoadMore();
                    }
                }


            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_single_accept_friends, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever creates MyViewHolder, so this check passes for every holder
        // this adapter builds.
        if(holder instanceof MyViewHolder){
            final Contact contact = contacts.get(position);
            final MyViewHolder myContact = (MyViewHolder)holder;
            myContact.tvName.setText(contact.getName());
            myContact.tvPhone.setText(contact.getPhone());

            String linkAvatar = contact.getImages();

            // The avatar is scaled to 60 by 60 pixels, with a generic account icon until it loads.
            // The callback then either rounds the image or falls back to that icon.
            Picasso.with(context).load(linkAvatar)
                    .resize(60, 60)
                    .placeholder(R.drawable.account_circle)
                    .into(myContact.imgContact, new Callback() {
                        @Override
                        public void onSuccess() {

                            // The cast relies on the drawable Picasso set on success being a
                            // BitmapDrawable.
                            Bitmap imageBitmap = ((BitmapDrawable) myContact.imgContact.getDrawable()).getBitmap();
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);

                            imageDrawable.setCircular(true);
                            // The radius is half the larger side. A 60 by 60 bitmap gets 30, which
                            // makes the image a full circle.
                            imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(),imageBitmap.getHeight()) / 2.0f);
                            myContact.imgContact.setImageDrawable(imageDrawable);
                        }

                        @Override
                        public void onError() {
                            myContact.imgContact.setImageResource(R.drawable.account_circle);
                        }
                    });


            myContact.tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this row was bound. If the list changes
                    // without a rebind, this can point at a different item.
                    listener.setAccept(position);
                }
            });

            myContact.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setCancel(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return contacts.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvPhone, tvAccept, tvCancel;
        private ImageView imgContact;
        private WebView webView;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvPhone = (TextView)itemView.findViewById(R.id.tv_phone);
            imgContact = (ImageView)itemView.findViewById(R.id.ic_contact);
            tvAccept = (TextView)itemView.findViewById(R.id.tv_accept);
            tvCancel = (TextView)itemView.findViewById(R.id.tv_cancel);
            webView = (WebView)itemView.findViewById(R.id.webview);

        }
    }

    /**
     * Must be set before any scroll ends at the bottom, because the scroll listener calls it
     * directly.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }
}
