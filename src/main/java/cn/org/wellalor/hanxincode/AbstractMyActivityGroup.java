/*
 * Hosts child activities inside one container and swaps them when radio buttons change. Subclasses
 * register their buttons in initRadioBtns, which runs right after super.onCreate, and they supply
 * the container. They must also implement onCheckedChanged, because this class only declares the
 * listener interface.
 */
package cn.org.wellalor.hanxincode;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 通过单选按钮切换容器中显示的子Activity
 * 
 */
public abstract class AbstractMyActivityGroup extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	private ViewGroup container;
	private LocalActivityManager localActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRadioBtns();
	}

	protected abstract void initRadioBtns();

	protected abstract ViewGroup getContainer();

	/**
	 * 初始化单选按钮选择事件
	 * 
	 * @param resId
	 */
	protected void initRadioBtn(int resId) {
		RadioButton radioBtn = (RadioButton) findViewById(resId); // 单选按钮
		radioBtn.setOnCheckedChangeListener(this); // 设置选中状态监听器
	}

	/**
	 * 初始化Intent运行主类
	 * 
	 * @param activitiCls
	 * @return
	 */
	private Intent initIntent(Class<?> activitiCls) {
		return new Intent(this, activitiCls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * The manager and container are cached on the first call, so getContainer must return a
	 * laid-out view by then. The container is emptied, the child is started under containerId, and
	 * its window's decor view is added to fill both dimensions, so this method leaves one child
	 * view shown.
	 */
	protected void setContainerView(String containerId, Class<?> activitiCls) {
		if (localActivityManager == null)
			localActivityManager = getLocalActivityManager();
		if (container == null) {
			container = getContainer();
		}
		container.removeAllViews(); // 删除布局中所有的子组件
		localActivityManager.getActivity(containerId);
		// 启动新的Intent，将其放到LocalActivityManager中进行管理
		localActivityManager.startActivity(containerId, initIntent(activitiCls));
		// 将新的Intent放到布局中进行显示
		container.addView(localActivityManager.getActivity(containerId)
				.getWindow().getDecorView(), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

}
