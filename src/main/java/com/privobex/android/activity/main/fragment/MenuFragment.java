/*
 * Builds the left sliding menu: fixed entries open other screens, a logo is sized from the layout
 * width, and a list shows menu categories held in static state behind MenuListUtil and
 * StaticUtils. When that state is empty, a background thread fills it from a cached copy in shared
 * preferences while a network request runs, and the reply is parsed on another thread and cached.
 * Each successful fill sends message 17 to menuHandler, which creates LeftMenuAdapter or tells it
 * to refresh. The adapter reads only its own snapshot of the menu.
 */
package com.privobex.android.activity.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privobex.android.R;
import com.privobex.android.activity.main.listtener.MItemClickListener;
import com.privobex.android.activity.notify.NewsActivity;
import com.privobex.android.activity.order.OrdersListActivity;
import com.privobex.android.activity.payment_method.PaymentMethodActivity;
import com.privobex.android.activity.setting.SettingActivity;
import com.privobex.android.activity.sign.SingActivity;
import com.privobex.android.activity.version.VersionActivity;
import com.privobex.android.bean.MainMenuBean;
import com.privobex.android.net.HttpsUrl;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.MenuListUtil;
import com.privobex.android.util.RequestDataTool;
import com.privobex.android.util.SharedPreferencesUtils;
import com.privobex.android.util.StaticUtils;
import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private View view;
	LeftMenuAdapter leftMenuAdapter;
	/**
	 * Set through setSlidingMenu by BaseActivity only on a fresh creation, so it stays null for a
	 * restored fragment.
	 */
	SlidingMenu slidingMenu;

	// 列表
	private ListView lvSet;
	LayoutInflater inflater;

	public void setSlidingMenu(SlidingMenu sm) {
		slidingMenu = sm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.layout_left_menu, container, false);
		initView(view);
		return view;
	}

	public void initView(final View view) {

		view.findViewById(R.id.btn_left_menu_home_layout).setOnClickListener(
				this);
		view.findViewById(R.id.btn_left_menu_order_layout).setOnClickListener(
				this);
		view.findViewById(R.id.btn_left_menu_payment_method_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_left_menu_my_notify_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.btn_left_menu_sign_in_layout).setOnClickListener(
				this);
		view.findViewById(R.id.btn_left_menu_version_layout).setOnClickListener(
				this);
		view.findViewById(R.id.btn_left_menu_setting_layout).setOnClickListener(this);

		final LinearLayout logoLayout = (LinearLayout) view.findViewById(R.id.logo_layout);
		final ImageView logoImageView = (ImageView) view.findViewById(R.id.logoImageView); 
		ViewTreeObserver vto = logoLayout.getViewTreeObserver();
		// 按布局宽度把标志图片设为 50:12 的比例
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the listener runs once; setting new layout params starts
				// another layout pass that would call it again.
				logoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				float w = logoLayout.getWidth();
				// Cut to whole pixels: a 333-pixel width gives a height of 79.92, which is set as
				// 79.
				float h = w*12/50;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)w, (int)h);
				logoImageView.setLayoutParams(params);
			}
		});
		
		// 列表
		lvSet = (ListView) view.findViewById(R.id.left_menu_list);
		// Row clicks are handled by MItemClickListener, not by this fragment.
		lvSet.setOnItemClickListener(new MItemClickListener(getActivity(),
				"left"));
		getMenuList();
	}

	/**
	 * With an empty menu, the cache read and the network request run side by side; whichever fills
	 * the menu first shows it, and the other refreshes it later. With a loaded menu, the list is
	 * attached or refreshed at once.
	 */
	private void getMenuList() {
		// 获得并显示列表数据
		if (MenuListUtil.mainMenuIsEmpty()) {

			new Thread() {
				public void run() {
					String mainMenuList_cache = SharedPreferencesUtils
							.getMainMenuList_cache(getContext());
					LogUtils.setLog("先取緩存", "" + mainMenuList_cache);
					if (!TextUtils.isEmpty(mainMenuList_cache)) {
						MenuListUtil.getMenuListFromCache(mainMenuList_cache);

						// The message is sent only when the cache parsed to a non-empty menu;
						// otherwise the list waits for the network reply.
						if (!MenuListUtil.mainMenuIsEmpty()) {
							menuHandler
									.sendEmptyMessage(17);
						}
					}
				};
			}.start();

			// The reply may come after this fragment has left its activity, so the cache is written through the context it has now.
			final Context context = getContext();
			RequestDataTool
					.getInstance(getContext())
					.requestDataUseGet(
							HttpsUrl.url03,
							new RequestDataTool.SuccessfulRequestData() {
								@Override
								public void onSuccess(final String response) {
									LogUtils.setLog("左侧菜单下载了哦", "");
									// Parsing runs on a new thread, and the list itself is touched
									// only through menuHandler.
									new Thread() {
										public void run() {
											MenuListUtil.getMenuList(response);
											if (!MenuListUtil
													.mainMenuIsEmpty()) {
												// The cache is overwritten only after the reply
												// parsed to a non-empty menu, so a reply with
												// nothing usable keeps the earlier cached copy.
												SharedPreferencesUtils.setMainMenuList_cache(context, response);
												menuHandler
														.sendEmptyMessage(17);
											}
										};
									}.start();
								}

							}, new RequestDataTool.FailRequestData() {
								@Override
								public void onFail(String e) {

								}
							});
		} else {
			// The adapter is made once and then only notified, so the ListView keeps the same
			// adapter.
			if (leftMenuAdapter == null) {
				leftMenuAdapter = new LeftMenuAdapter();
				lvSet.setAdapter(leftMenuAdapter);
			} else {
				leftMenuAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Built with no Looper during fragment construction, so it uses that thread's looper, which is
	 * the main thread when the fragment is made during BaseActivity.onCreate. msg.what is not
	 * read, so any message refreshes the list.
	 */
	Handler menuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (leftMenuAdapter == null) {
				leftMenuAdapter = new LeftMenuAdapter();
				lvSet.setAdapter(leftMenuAdapter);
			} else {
				leftMenuAdapter.notifyDataSetChanged();
			}
		}
	};

	public class LeftMenuAdapter extends BaseAdapter {
		// The rows show the left menu as it was when the list was last told of a change, on the
		// main thread, so a menu parsed meanwhile on another thread does not change them unnotified.
		MainMenuBean menuLeft = MenuListUtil.mainMenuIsEmpty() ? null : StaticUtils.mainMenuBeanLeft;

		@Override
		public void notifyDataSetChanged() {
			// The snapshot is taken before super notifies, because the ListView re-reads the
			// adapter after being notified and must see the new menu.
			menuLeft = MenuListUtil.mainMenuIsEmpty() ? null : StaticUtils.mainMenuBeanLeft;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return menuLeft == null ? 0
					: menuLeft.data.size();
		}

		@Override
		public MainMenuBean.MainMenuData getItem(int position) {
			return menuLeft == null ? null
					: menuLeft.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return menuLeft == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView is reached only when getCount is above zero, so menuLeft is set here; a
			// position past the snapshot's end returns the row unchanged.
			if (menuLeft.data.size() <= position) {
				return convertView;
			}
			LeftMenuHolder leftMenuHolder;
			if (convertView == null) {
				// Inflated with no parent, so the root's layout_ attributes in the item layout are
				// not applied.
				convertView = inflater.inflate(R.layout.item_left_menu, null);
				leftMenuHolder = new LeftMenuHolder();
				leftMenuHolder.itemMenuImage = (ImageView) convertView
						.findViewById(R.id.item_left_menu_image);
				leftMenuHolder.itemMenuText = (TextView) convertView
						.findViewById(R.id.item_left_menu_text);
				convertView.setTag(leftMenuHolder);
			} else {
				leftMenuHolder = (LeftMenuHolder) convertView.getTag();
			}
			MainMenuBean.MainMenuData mainMenu = getItem(position);
			if (mainMenu != null) {
				leftMenuHolder.itemMenuText.setText(mainMenu.categoryName);
				// Glide is bound to this fragment, so its loads follow the fragment's lifecycle.
				Glide.with(MenuFragment.this)
						.load(mainMenu.left_image)
						.placeholder(R.drawable.loading_spinner)
						.thumbnail(0.1f)
						.fitCenter()
						.into(leftMenuHolder.itemMenuImage);
			}
			return convertView;
		}
	}

	class LeftMenuHolder {
		private ImageView itemMenuImage;
		private TextView itemMenuText;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_menu_home_layout:
			// slidingMenu is null for a fragment restored by BaseActivity, and then the home entry
			// does nothing.
			if (slidingMenu != null) {
				slidingMenu.showContent();
			}
			break;

		case R.id.btn_left_menu_order_layout:
			getActivity().startActivity(
					new Intent(getActivity(), OrdersListActivity.class));
			// Called right after startActivity so the new screen opens with these animations.
			getActivity().overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
			break;

		case R.id.btn_left_menu_payment_method_layout:
			getActivity().startActivity(
					new Intent(getActivity(), PaymentMethodActivity.class));
			getActivity().overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
			break;

		case R.id.btn_left_menu_my_notify_layout:
			getActivity().startActivity(
					new Intent(getActivity(), NewsActivity.class));
			getActivity().overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
			break;

		case R.id.btn_left_menu_sign_in_layout:
			getActivity().startActivity(
					new Intent(getActivity(), SingActivity.class));
			getActivity().overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
			break;
		case R.id.btn_left_menu_version_layout:
			getActivity().startActivity(
					new Intent(getActivity(), VersionActivity.class));
			getActivity().overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
			break;
		case R.id.btn_left_menu_setting_layout:
			// No transition is overridden here, so the settings screen opens with the default
			// animation.
			getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
