/*
 * Base for activities that carry the left sliding menu. onCreate registers the activity with
 * ManageApplication, installs the menu layout, hosts a MenuFragment in it, and sets the shadow,
 * offset, fade and full-screen swiping. Subclasses get the menu by calling super.onCreate.
 */
package com.privobex.android.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.privobex.android.R;
import com.privobex.android.activity.main.fragment.MenuFragment;
import com.privobex.android.util.ManageApplication;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {

	protected MenuFragment mFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setBehindContentView(R.layout.layout_left_frame);// 设置滑动菜单的视图界面
		SlidingMenu sm = this.getSlidingMenu();
		// Only a first creation makes a new fragment and hands it the SlidingMenu. After
		// recreation the FragmentManager has already restored the fragment, so it is looked up
		// instead of being added twice, and it is not handed the menu again.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuFragment();
			mFrag.setSlidingMenu(sm);
			t.replace(R.id.left_menu_fragment, mFrag);
			t.commit();
		} else {
			mFrag = (MenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.left_menu_fragment);
		}
		
		// customize the SlidingMenu
		
		sm.setShadowWidthRes(R.dimen.shadow_width);// 在场景和滑动菜单之间绘制一个阴影
		sm.setShadowDrawable(R.drawable.shadow);

		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置被滑出的菜单在界面底下时，显示的界面的宽
		// 设置渐变效果，滑动菜单伴随这滑动出现的渐变效果
		sm.setFadeDegree(Float.valueOf("0.35"));

		// 设置整个SlidingMenu可以被滑出
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

}
