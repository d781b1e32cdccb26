/*
 * Builds an overflow popup in one of two modes, picked by which constructor runs, and on dismissal
 * clears the matching popup reference on the owning host. Both constructors store the host's
 * popupCallback in h and pass it on through i.e when i already exists.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.brivavan.mobile.android.sora.R;

public final class ActionOverflowPopup extends uh1 {
   public final int mode;
   public final OverflowMenuHost owner;

   public ActionOverflowPopup(OverflowMenuHost owner, Context context, pe2 menu, View anchor) {
      super(context, menu, anchor, false, R.attr.actionOverflowMenuStyle, 0);
      this.mode = 0;
      this.owner = owner;
      // e is replaced only when bit 32 of menu.B.y is clear: first with the host's overflow
      // button, or with its menu view when there is no button.
      if ((menu.B.y & 32) != 32) {
         View overflowButton = owner.overflowButton;
         this.e = overflowButton;
         if (overflowButton == null) {
            overflowButton = (View)owner.menuView;
            this.e = overflowButton;
         }
      }

      PopupCallback callback = (PopupCallback) (this.h = owner.popupCallback);
      ai1 popup = this.i;
      if (popup != null) {
         popup.e(callback);
      }
   }

   public ActionOverflowPopup(OverflowMenuHost owner, Context context, kh1 menu, View anchor) {
      super(context, menu, anchor, true, R.attr.actionOverflowMenuStyle, 0);
      this.mode = 1;
      this.owner = owner;
      // Only mode 1 sets f, to Gravity.END.
      this.f = Gravity.END;
      PopupCallback callback = (PopupCallback) (this.h = owner.popupCallback);
      ai1 popup = this.i;
      if (popup != null) {
         popup.e(callback);
      }
   }

   @Override
   public final void c() {
      int mode = this.mode;
      OverflowMenuHost owner = this.owner;
      switch (mode) {
         case 0:
            // Mode 0 only drops the host's actionButtonPopup before the base dismissal.
            owner.actionButtonPopup = null;
            super.c();
            break;
         default:
            // Every mode other than 0 closes the host's menu with c(true), skipping this when no
            // menu is set, then drops overflowPopup before the base dismissal.
            kh1 menu = owner.menu;
            if (menu != null) {
               menu.c(true);
            }

            owner.overflowPopup = null;
            super.c();
      }
   }
}
