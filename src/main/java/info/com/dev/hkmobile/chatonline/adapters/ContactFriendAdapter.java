/*
 * Lists contacts and marks each as already a friend, invitation pending, or invitable. Each bind
 * resets the row to the invitable state and attaches two Firebase listeners. One watches the
 * current user's approved-friends node and shows a check mark when this contact's id appears
 * there. The other watches this contact's pending node under the current user's id and shows
 * "waiting" when it holds true. onViewRecycled detaches both listeners before the holder is
 * reused, and taps on the invite area go to SetOnclickAddFriend as the row position.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import java.util.ArrayList;

/**
 * adapter for recyclerview
 * creates the viewholder and fills the recycler view
 */

public class ContactFriendAdapter extends RecyclerView.Adapter<ContactFriendAdapter.MyViewHolder> {

    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * mDatabaseFriend points at the current user's approved friends. mDatabasePending is the
     * reference passed in, and per-contact pending paths are built from it.
     */
    private DatabaseReference mDatabaseFriend, mDatabasePending;
    public SetOnclickAddFriend listener;


    public interface SetOnclickAddFriend{
        void setOnClick(int position);
    }
    public ContactFriendAdapter(Context context, ArrayList<Contact> contacts, DatabaseReference mDatabaseUsers, SetOnclickAddFriend listener){
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        // Path: the passed reference, then the current user's id, then friends, then approved. The
        // children are keyed by friend id.
        this.mDatabaseFriend = mDatabaseUsers.child(Constaints.USERID).child("friends").child("approved");
        // Pending lookups start from the root reference passed in.
        this.mDatabasePending = mDatabaseUsers;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_single_contact
                , parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Contact contact = contacts.get(position);


        // Holders are reused, so the row is first reset to the invitable state. Otherwise a
        // previous contact's check mark or "waiting" label would stay until the listeners below
        // fire.
        contacts.get(position).setFriend(false);
        holder.tvAccept.setText("invite");
        holder.tvAccept.setVisibility(View.VISIBLE);
        holder.imageAddFriend.setImageResource(R.drawable.ic_person_add);



        // Firebase calls onChildAdded once for each existing approved friend and again for each
        // friend added later. Each call is compared against this one contact, so a list of 50
        // friends means 50 callbacks per bound row.
        holder.friendListener = mDatabaseFriend.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Boolean isFriends = dataSnapshot.getValue(Boolean.class);
                if(isFriends != null){
                    if(dataSnapshot.getKey() != null){
                        // Only the child whose key equals this contact's id changes the row. Every
                        // other approved friend is ignored.
                        if(dataSnapshot.getKey().equals(contact.getId())){
                            holder.tvAccept.setVisibility(View.GONE);
                            holder.imageAddFriend.setImageResource(R.drawable.ic_check);
                            // This sets the flag on the same object held in contact, looked up
                            // again by the bound position.
                            contacts.get(position).setFriend(true);
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Path: contact id, then friends, then pending, then the current user's id. This is the
        // flag that marks an invitation from the current user as waiting on this contact.
        DatabaseReference db = mDatabasePending.child(contact.getId()).child("friends").child("pending").child(Constaints.USERID);
        holder.pendingRef = db;
        // A value listener fires once with the current value and again on every change. Only true
        // updates the row, so false or a missing node leaves the row as it is. If a contact is
        // both approved and pending, whichever callback runs last decides what the row shows.
        holder.pendingListener = db.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Boolean isFriends = dataSnapshot.getValue(Boolean.class);
                if(isFriends != null){
                    if(isFriends){
                        holder.tvAccept.setText("waiting");
                        holder.tvAccept.setVisibility(View.VISIBLE);
                        holder.imageAddFriend.setImageResource(R.drawable.ic_person_add);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        holder.tvName.setText(contact.getName());
        holder.tvPhone.setText(contact.getPhone());

        // Picasso scales the image to fit inside 60 by 60, then the success callback turns it into
        // a circle. The radius is half the larger side, so 60 by 60 gives 30.
        Picasso.with(context).load(contact.getImages())
                .centerInside()
                .resize(60, 60)
                .placeholder(R.drawable.account_circle)
                .into(holder.imgContact, new Callback() {
                    @Override
                    public void onSuccess() {

                        Bitmap imageBitmap = ((BitmapDrawable) holder.imgContact.getDrawable()).getBitmap();
                        RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);

                        imageDrawable.setCircular(true);
                        imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(),imageBitmap.getHeight()) / 2.0f);
                        holder.imgContact.setImageDrawable(imageDrawable);
                    }

                    @Override
                    public void onError() {
                        holder.imgContact.setImageResource(R.drawable.account_circle);
                    }
                });

        holder.llInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time.
                listener.setOnClick(position);
            }
        });

    }

    /**
     * A recycled row is bound to another contact next, so its old contact's listeners are removed.
     */
    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // friendListener and pendingRef are set together in each bind, so pendingRef being
        // non-null means both listeners exist. A holder that was never bound skips this step.
        if (holder.pendingRef != null) {
            // Without this, the old contact's callbacks would keep writing into the views after
            // the holder shows another contact.
            mDatabaseFriend.removeEventListener(holder.friendListener);
            holder.pendingRef.removeEventListener(holder.pendingListener);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvPhone, tvAccept;
        private ImageView imgContact, imageAddFriend;
        private LinearLayout llInvite;
        /**
         * These fields remember what this holder's last bind attached, so onViewRecycled can
         * detach exactly those listeners.
         */
        private ChildEventListener friendListener;
        private DatabaseReference pendingRef;
        private ValueEventListener pendingListener;
        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView)itemView.findViewById(R.id.tv_name);
            tvPhone = (TextView)itemView.findViewById(R.id.tv_phone);
            imgContact = (ImageView)itemView.findViewById(R.id.ic_contact);
            imageAddFriend = (ImageView)itemView.findViewById(R.id.btn_add_friend);
            tvAccept = (TextView)itemView.findViewById(R.id.tv_accept);
            llInvite = (LinearLayout) itemView.findViewById(R.id.ll_invite);

        }
    }
}
