/*
 * Declares the action bar contract: abstract title, menu, key and display operations that each
 * concrete bar must supply, plus optional hooks whose default bodies do nothing, return false or
 * return null, so a subclass overrides only what it supports. It also holds layout parameters that
 * add a gravity value to margin parameters, and a menu visibility listener that receives no
 * argument.
 */
package actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

public abstract class ActionBar {

	public abstract void setTitle(String str);

	public abstract void setHasNonEmbeddedTabs(boolean z);

	public abstract void setHomeButtonEnabled(boolean z);

	public abstract void setShowHideAnimationEnabled(boolean z);

	public abstract boolean collapseActionView();

	public abstract void dispatchMenuVisibilityChanged(boolean isVisible);

	public abstract void dismissPopups();

	public abstract int getDisplayOptions();

	public abstract Context getThemedContext();

	/**
	 * By default the key is reported as unhandled, and no menu sees it.
	 */
	public boolean onKeyUp(KeyEvent keyEvent) {
		return false;
	}

	public abstract boolean performKeyShortcut(int i, KeyEvent keyEvent);

	public abstract void refreshMenu();

	public boolean postInvalidateMenu() {
		return false;
	}

	public void cancelInvalidateMenu() {
	}

	public j.a_2 startActionMode(g_2.e_2 callback) {
		return null;
	}

	public abstract void setSubtitle(String str);

	public boolean toggleOverflowMenu() {
		return false;
	}

	public boolean showOverflowMenu() {
		return false;
	}

	public abstract void setWindowTitle(CharSequence charSequence);

	public static class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams {
		public int gravity;

		public ActionBarLayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			this.gravity = 0;
			// Gravity is read from index 0 of the styled attributes with 0 as fallback, and the
			// TypedArray is recycled right away because it comes from a shared pool.
			TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, d.b_2.q);
			this.gravity = obtainStyledAttributes.getInt(0, 0);
			obtainStyledAttributes.recycle();
		}

		public ActionBarLayoutParams() {
			super(-2, -2);
			this.gravity = 8388627;
		}

		public ActionBarLayoutParams(ActionBarLayoutParams actionBarLayoutParams) {
			super((ViewGroup.MarginLayoutParams) actionBarLayoutParams);
			this.gravity = 0;
			this.gravity = actionBarLayoutParams.gravity;
		}

		/**
		 * Parameters built through this overload keep gravity at 0, because nothing beyond what
		 * the superclass copies is read from the source.
		 */
		public ActionBarLayoutParams(ViewGroup.LayoutParams layoutParams) {
			super(layoutParams);
			this.gravity = 0;
		}
	}

	public interface OnMenuVisibilityListener {
		void onMenuVisibilityChanged();
	}
}
