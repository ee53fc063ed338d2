/*
 * A frame layout that, when tapped, opens a context menu with two choices, taking a picture or
 * selecting an image.
 */
package info.com.dev.hkmobile.chatonline.viewcustoms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

public class SelectAvatar extends FrameLayout {
  private Context context;

  public SelectAvatar(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    this.context = context;

    setClickable(true);
    // Field initializers run after super returns but before this line, so both listeners are
    // already non-null here.
    setOnClickListener(clickListener);
    setOnCreateContextMenuListener(contextMenuCreateListener);
  }

  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // This builds the menu through contextMenuCreateListener below.
      showContextMenu();
    }
  };

  private OnCreateContextMenuListener contextMenuCreateListener = new OnCreateContextMenuListener() {
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // Item ids 0 and 1 are what tell the two choices apart when one is selected.
      menu.add(Menu.NONE, 0, Menu.NONE, "Take Picture");
      menu.add(Menu.NONE, 1, Menu.NONE, "Select Image");
    }
  };
}
