package net.cynelin.widgets.quickactions;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A quick action whose items stand side by side, the icon above the title.
 */
public class GalleryQuickAction extends QuickAction {

  public GalleryQuickAction(Context context) {
    super(context, LinearLayout.HORIZONTAL);
  }
}
