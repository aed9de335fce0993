/*
 * Implements the action bar on top of a Toolbar by sending each call through one toolbar wrapper
 * built in the constructor and reporting menu events to the window callback. The menu is wired
 * lazily: ensureMenu installs presenter and builder callbacks once and then returns the toolbar's
 * menu, and both key shortcuts and the invalidate runnable go through it. postInvalidateMenu hands
 * that runnable on, and the runnable clears the menu and asks the window callback to create and
 * prepare it again. Visibility listeners hear about a change only when the stored flag actually
 * flips.
 */
package actionbar;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.f_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.c2_2;

import java.util.ArrayList;
import java.util.WeakHashMap;

import v0.a1_2;
import v0.h0;

public final class ToolbarActionBar extends ActionBar {
	public final c2_2 toolbarWrapper;
	public final Window.Callback windowCallback;
	public final NoOpCallback callbackHolder;
	public boolean menuPrepared;
	/**
	 * ensureMenu sets this once, so the callbacks are installed on the toolbar only on the first
	 * call.
	 */
	public boolean menuInitialized;
	public final ArrayList<ActionBar.OnMenuVisibilityListener> visibilityListeners = new ArrayList<>();

	public ToolbarActionBar(final Toolbar toolbar, final CharSequence title, final g_2.j_2 windowCallback) {
		final Toolbar.h_2 listener = new Toolbar.h_2() {
			@Override
			public final boolean onMenuItemClick(final MenuItem item) {
				return windowCallback.onMenuItemSelected(0, item);
			}

        };
		// Calling getClass() acts as a null check, so a null toolbar or callback throws here
		// before any wrapper is built.
		toolbar.getClass();
		final c2_2 toolbarWrapper = new c2_2(toolbar, false);
		this.toolbarWrapper = toolbarWrapper;
		windowCallback.getClass();
		this.windowCallback = windowCallback;
		toolbarWrapper.l = windowCallback;
		toolbar.setOnMenuItemClickListener(listener);
		// Set the initial window title
		toolbarWrapper.setWindowTitle(title);
		callbackHolder = new NoOpCallback();
	}

	@Override
	public final boolean collapseActionView() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		// Collapses and returns true only when the wrapper's j() check passes; otherwise nothing
		// is touched and false is returned.
		if (toolbarWrapper.j()) {
			toolbarWrapper.collapseActionView();
			return true;
		}
		return false;
	}

	@Override
	public final void dispatchMenuVisibilityChanged(final boolean isVisible) {
		// Listeners fire only on a real change, so two calls with true in a row notify them once.
		if (isVisible == menuVisible) {
			return;
		}
		menuVisible = isVisible;
		final ArrayList<ActionBar.OnMenuVisibilityListener> visibilityListeners = this.visibilityListeners;
		final int count = visibilityListeners.size();
		for (int i = 0; i < count; i++) {
			visibilityListeners.get(i).onMenuVisibilityChanged();
		}
	}

	@Override
	public final void dismissPopups() {
	}

	@Override
	public final int getDisplayOptions() {
		return toolbarWrapper.b;
	}

	@Override
	public final Context getThemedContext() {
		return toolbarWrapper.getContext();
	}

	@Override
	public final boolean performKeyShortcut(final int keyCode, final KeyEvent event) {
		final Menu menu = ensureMenu();
		if (menu != null) {
			// A null event falls back to device id -1 for the key map lookup, and qwerty mode is
			// turned off only when the keyboard type reads 1.
			final int keyboardType = KeyCharacterMap.load(event != null ? event.getDeviceId() : -1).getKeyboardType();
			menu.setQwertyMode(keyboardType != 1);
			return menu.performShortcut(keyCode, event, 0);
		}
		return false;
	}

	@Override
	public final boolean onKeyUp(final KeyEvent event) {
		// Every key-up is reported as consumed, but the overflow toggle runs only for action code
		// 1.
		if (event.getAction() == 1) {
			toggleOverflowMenu();
		}
		return true;
	}

	@Override
	public final void refreshMenu() {
		toolbarWrapper.r();
	}

	@Override
	public final void setHasNonEmbeddedTabs(final boolean hasNonEmbeddedTabs) {
	}

	@Override
	public final void setHomeButtonEnabled(final boolean enabled) {
		// Always sets display option bit 4; the argument is ignored
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		// With options 3 the new value is (3 & ~4) | 4 = 7, and with options 7 it stays 7.
		toolbarWrapper.k(toolbarWrapper.b & ~4 | 4);
	}

	@Override
	public final void setShowHideAnimationEnabled(final boolean enabled) {
	}

	@Override
	public final void setSubtitle(final String subtitle) {
		toolbarWrapper.m(subtitle);
	}

	@Override
	public final void setTitle(final String title) {
		toolbarWrapper.setTitle(title);
	}

	@Override
	public final void setWindowTitle(final CharSequence title) {
		toolbarWrapper.setWindowTitle(title);
	}

	@Override
	public final boolean showOverflowMenu() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		return toolbarWrapper.f();
	}

	@Override
	public final boolean toggleOverflowMenu() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		return toolbarWrapper.g();
	}

	public final class MenuBuilderCallback implements f_2.a_2 {
		@Override
		public final boolean a(final f_2 menu, final MenuItem item) {
			return false;
		}

		@Override
		public final void b(final f_2 menu) {
			final ToolbarActionBar toolbarActionBar = ToolbarActionBar.this;
			final c2_2 toolbarWrapper = toolbarActionBar.toolbarWrapper;
			final boolean overflowShowing = toolbarWrapper.a();
			final Window.Callback windowCallback = toolbarActionBar.windowCallback;
			// If the wrapper's a() check is true, the panel is reported closed; otherwise it is
			// reported opened only when onPreparePanel accepts the menu.
			if (overflowShowing) {
				windowCallback.onPanelClosed(108, menu);
			} else if (windowCallback.onPreparePanel(0, null, menu)) {
				windowCallback.onMenuOpened(108, menu);
			}
		}
	}

	public final class NoOpCallback implements g_2.c_2 {
	}

	public final class PresenterCallback implements androidx.appcompat.view.menu.j_2.a_2 {
		@Override
		public final boolean d(final f_2 menu) {
			final ToolbarActionBar toolbarActionBar = ToolbarActionBar.this;
			toolbarActionBar.windowCallback.onMenuOpened(108, menu);
			return true;
		}
		/**
		 * Guards c against nested entry: a call made while a close is in progress returns at once,
		 * so onPanelClosed is sent once per close.
		 */
		public boolean closing;

		@Override
		public final void c(final f_2 menu, final boolean allMenusAreClosing) {
			if (closing) {
				return;
			}
			closing = true;
			final ToolbarActionBar toolbarActionBar = ToolbarActionBar.this;
			toolbarActionBar.toolbarWrapper.h();
			toolbarActionBar.windowCallback.onPanelClosed(108, menu);
			closing = false;
		}
	}

	public final Runnable invalidateMenuRunnable = new Runnable() {
		@Override
		public final void run() {
			final ToolbarActionBar toolbarActionBar = ToolbarActionBar.this;
			final Window.Callback callback = toolbarActionBar.windowCallback;
			// The menu is fetched through ensureMenu so that the callbacks are in place before it
			// is rebuilt.
			final Menu menu = toolbarActionBar.ensureMenu();
			final f_2 menuBuilder = menu instanceof f_2 ? (f_2) menu : null;
			if (menuBuilder != null) {
				menuBuilder.w();
			}
			try {
				menu.clear();
				// Clearing first drops stale items; if the callback declines to create or prepare
				// the menu, it is cleared again so no half-built items remain.
				if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
					menu.clear();
				}
			} finally {
				// The finally block makes sure the v() call runs even when a window callback
				// throws, so it always pairs with the w() call above.
				if (menuBuilder != null) {
					menuBuilder.v();
				}
			}
		}
	};
	public boolean menuVisible;

	@Override
	public final boolean postInvalidateMenu() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		final Runnable runnable = invalidateMenuRunnable;
		// Any copy still queued on the toolbar is removed before the runnable is handed on again,
		// so repeated calls do not stack earlier copies; the method always returns true.
		toolbarWrapper.a.removeCallbacks(runnable);
		final Toolbar toolbar = toolbarWrapper.a;
		final WeakHashMap<View, a1_2> weakHashMap = h0.a;
		h0.d_2.m(toolbar, runnable);
		return true;
	}

	@Override
	public final void cancelInvalidateMenu() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		toolbarWrapper.a.removeCallbacks(invalidateMenuRunnable);
	}

	public final Menu ensureMenu() {
		final c2_2 toolbarWrapper = this.toolbarWrapper;
		if (!menuInitialized) {
			final PresenterCallback presenterCallback = new PresenterCallback();
			final MenuBuilderCallback menuBuilderCallback = new MenuBuilderCallback();
			final Toolbar toolbar = toolbarWrapper.a;
			// The callbacks always go onto the toolbar, but the action menu view receives them
			// only if it already exists at this moment.
			toolbar.h0_2 = presenterCallback;
			toolbar.i0 = menuBuilderCallback;
			final ActionMenuView actionMenuView = toolbar.p;
			if (actionMenuView != null) {
				actionMenuView.L = presenterCallback;
				actionMenuView.M = menuBuilderCallback;
			}
			menuInitialized = true;
		}
		return toolbarWrapper.a.getMenu();
	}
}
