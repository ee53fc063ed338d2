/*
 * Shows image files from a list in a RecyclerView. Tapping an image opens a popup menu with Share
 * and Delete. Share sends the file through a system chooser with a caption from string resources.
 * Delete removes the file from storage and, only if that succeeds, from the list passed in, then
 * refreshes every row. The adapter changes the caller's list directly.
 */
package info.com.dev.hkmobile.chatonline.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import info.com.dev.hkmobile.chatonline.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for recyclerview
 * creates the viewholder and class
 */

public class ImageLocationAdapter extends RecyclerView.Adapter<ImageLocationAdapter.ImageViewHolder> {

    private ArrayList<File> files;
    private Context context;
    public ImageLocationAdapter(Context context, ArrayList<File> files){
        this.context = context;
        this.files = files;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_location,
                parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        final File file = files.get(position);

        // Loads straight from the file on disk, with the app logo shown until it decodes.
        Picasso.with(context).load(file).placeholder(R.mipmap.logo).into(holder.imgLocation);

        // A new popup menu is built on every tap and anchored to the tapped image.
        holder.imgLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.imgLocation);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.popup_menu_share_image, popupMenu.getMenu());


                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){


                            case  R.id.action_share:
                                // Only an existing regular file is shared. Directories and files
                                // deleted in the meantime are skipped without a message.
                                if (file.isFile() && file.exists())
                                {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/jpg");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.my_here));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.i_here));
                                    // The stream extra carries a file: Uri built from the path.
                                    // The subject and text come from string resources.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    // createChooser makes the user pick the target app each time,
                                    // even if one app is set as default.
                                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.msg_share_via)));
                                }
                                break;
                            case R.id.action_delete:
                                if (file.exists()){
                                    // The list entry is removed only after the file is actually
                                    // deleted, so the list and the disk stay in step. A failed
                                    // delete leaves both unchanged.
                                    if (file.delete()){
                                        files.remove(position);
                                        // Rebinding every row refreshes the positions captured by
                                        // the click listeners. After removing item 2 of 5, the row
                                        // now at 2 gets 2 and no longer keeps 3.
                                        notifyDataSetChanged();
                                    }
                                }
                                break;

                            default:
                                break;

                        }
                        // Every menu item, even an unknown one, counts as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgLocation;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imgLocation = (ImageView)itemView.findViewById(R.id.img_location);
        }
    }
}
