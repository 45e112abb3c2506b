// Stand-in for the ActionBar view of the markupartist android-actionbar library (customized fork):
// a title bar with a home logo and home action, icon actions, a shopping-cart count, a drop-down
// title menu and a selection sub-menu.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

public class ActionBar extends RelativeLayout {

	private final View mHomeLayout;
	private final ImageView mHomeIcon;
	private final ImageView mLogo;
	private final TextView mTitle;
	private final LinearLayout mActions;
	private final TextView mCart;
	private final TextView mSubMenu;
	private final ActionBarMenuItemAdapter mTitleMenuAdapter;
	private ListView mTitleMenu;
	private TitleMenuStateListener mTitleMenuStateListener;
	private int mCartValue;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundColor(getResources().getColor(R.color.actionbar_background));
		}
		LayoutInflater.from(context).inflate(R.layout.actionbar_layout, this, true);
		mHomeLayout = findViewById(R.id.actionbar_home);
		mHomeIcon = (ImageView) findViewById(R.id.actionbar_home_icon);
		mLogo = (ImageView) findViewById(R.id.actionbar_logo);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mActions = (LinearLayout) findViewById(R.id.actionbar_actions);
		mCart = (TextView) findViewById(R.id.actionbar_cart);
		mSubMenu = (TextView) findViewById(R.id.actionbar_sub_menu);
		mTitleMenuAdapter = new ActionBarMenuItemAdapter(context);
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isTitleMenuShowing()) {
					hideMenuItems();
				} else if (mTitleMenuStateListener != null && mTitleMenuAdapter.getCount() > 0) {
					showMenuItems();
				}
			}
		});
		setCartText();
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setHomeLogo(int resId) {
		mLogo.setImageResource(resId);
		mLogo.setVisibility(View.VISIBLE);
	}

	public void setHomeAction(final Action action) {
		if (action.getDrawable() != 0) {
			mHomeIcon.setImageResource(action.getDrawable());
			mHomeIcon.setVisibility(View.VISIBLE);
		}
		mHomeLayout.setContentDescription(action.getContentDescription());
		mHomeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}

	public void addAction(final Action action) {
		ImageView button = new ImageView(getContext());
		int size = dp(48);
		button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		button.setPadding(dp(8), dp(8), dp(8), dp(8));
		button.setImageResource(action.getDrawable());
		button.setContentDescription(action.getContentDescription());
		button.setTag(action);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		mActions.addView(button);
	}

	public void addDivider() {
		View divider = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(1), dp(32));
		params.gravity = Gravity.CENTER_VERTICAL;
		divider.setLayoutParams(params);
		divider.setBackgroundColor(getResources().getColor(R.color.actionbar_divider));
		mActions.addView(divider);
	}

	public void addShoppingCartAction(final ShoppingCartAction action) {
		mCart.setContentDescription(action.getContentDescription());
		mCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		mCart.setVisibility(View.VISIBLE);
	}

	/**
	 * active marks the cart as the current screen (shown selected); value is the item count.
	 */
	public void addShoppingCartAction(ShoppingCartAction action, boolean active, int value) {
		setCartValue(value, active);
		addShoppingCartAction(action);
	}

	public void setCartValue(int value) {
		mCartValue = value;
		setCartText();
	}

	public void setCartValue(int value, boolean active) {
		mCart.setSelected(active);
		setCartValue(value);
	}

	private void setCartText() {
		mCart.setText(getResources().getString(R.string.actionbar_cart, mCartValue));
	}

	public void addTitleMenuAction(TextAction action, boolean enabled) {
		mTitleMenuAdapter.addAction(action, enabled);
	}

	public void removeTitleMenuActions() {
		hideMenuItems();
		mTitleMenuAdapter.removeAllActions();
	}

	public void setTitleMenuActionDisabled(int itemId) {
		mTitleMenuAdapter.setActionDisabled(itemId);
	}

	/**
	 * While a listener is set (and actions exist) a click on the title opens the title menu; with
	 * null the title is plain text.
	 */
	public void setTitleMenuStateListener(TitleMenuStateListener listener) {
		if (listener == null) {
			hideMenuItems();
		}
		mTitleMenuStateListener = listener;
	}

	public boolean isTitleMenuShowing() {
		return mTitleMenu != null && mTitleMenu.getParent() != null;
	}

	private void showMenuItems() {
		View root = getRootView();
		View content = root.findViewById(android.R.id.content);
		FrameLayout container = content instanceof FrameLayout ? (FrameLayout) content
				: root instanceof FrameLayout ? (FrameLayout) root : null;
		if (container == null) {
			return;
		}
		if (mTitleMenu == null) {
			mTitleMenu = new ListView(getContext());
			mTitleMenu.setBackgroundColor(getResources().getColor(R.color.actionbar_menu_background));
			mTitleMenu.setDivider(null);
			mTitleMenu.setAdapter(mTitleMenuAdapter);
			mTitleMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!view.isEnabled()) {
						return;
					}
					hideMenuItems();
					((TextAction) view.getTag()).performAction(view);
				}
			});
		}
		int[] containerLocation = new int[2];
		int[] titleLocation = new int[2];
		int[] barLocation = new int[2];
		container.getLocationInWindow(containerLocation);
		mTitle.getLocationInWindow(titleLocation);
		getLocationInWindow(barLocation);
		int left = Math.max(0, titleLocation[0] - containerLocation[0]);
		int width = Math.max(mTitle.getWidth(), dp(240));
		if (container.getWidth() > 0) {
			width = Math.min(width, container.getWidth() - left);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = left;
		params.topMargin = barLocation[1] + getHeight() - containerLocation[1];
		container.addView(mTitleMenu, params);
		if (mTitleMenuStateListener != null) {
			mTitleMenuStateListener.onTitleMenuStateChange(true);
		}
	}

	public void hideMenuItems() {
		if (!isTitleMenuShowing()) {
			return;
		}
		((ViewGroup) mTitleMenu.getParent()).removeView(mTitleMenu);
		if (mTitleMenuStateListener != null) {
			mTitleMenuStateListener.onTitleMenuStateChange(false);
		}
	}

	public void setSubMenuTitle(String title) {
		mSubMenu.setText(title);
	}

	/**
	 * The sub-menu bar (its title only) covers the whole bar until hideSubMenu.
	 */
	public void showSubMenu() {
		hideMenuItems();
		mSubMenu.setVisibility(View.VISIBLE);
	}

	public void hideSubMenu() {
		mSubMenu.setVisibility(View.GONE);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public interface Action {
		void performAction(View view);

		int getDrawable();

		String getContentDescription();
	}

	public interface ShoppingCartAction {
		void performAction(View view);

		String getContentDescription();
	}

	public interface TitleMenuStateListener {
		void onTitleMenuStateChange(Boolean open);
	}

	/**
	 * An entry of the title menu: a text with an id. It has no icon.
	 */
	public static abstract class TextAction implements Action {
		public final int itemId;
		public final String text;

		public TextAction(int itemId, String text) {
			this.itemId = itemId;
			this.text = text;
		}

		@Override
		public int getDrawable() {
			return 0;
		}
	}
}
