package net.cynelin.widgets.quickactions;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link QuickAction}: an icon, a title and the id handed to the listener.
 */
public class ActionItem {
  private final int mActionId;
  private final String mTitle;
  private final Drawable mIcon;

  public ActionItem(Context context, int actionId, int titleRes, int iconRes) {
    mActionId = actionId;
    mTitle = context.getString(titleRes);
    mIcon = context.getResources().getDrawable(iconRes);
  }

  public int getActionId() {
    return mActionId;
  }

  public String getTitle() {
    return mTitle;
  }

  public Drawable getIcon() {
    return mIcon;
  }
}
