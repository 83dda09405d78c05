/*
 * Shows one of four screens in a single window. A checked bottom button makes onCheckedChanged
 * pass a key and an activity class to setContainerView, and onCreate checks the first button, so
 * the scan screen comes up at start.
 */
package cn.org.wellalor.hanxincode;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.veltato.qrcodedemo.CaptureActivity;

/**
 * 主界面：底部四个单选按钮切换扫描、生成、历史和关于
 */
public class MoYinActivity extends AbstractMyActivityGroup {

	/**
	 * Zoom level that the scan screen applies when its camera opens.
	 */
	public static int seekBarProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById returns null before a content view is set, so the layout comes first for
		// the container that getContainer looks up by id.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		((RadioButton) findViewById(R.id.radio_button0)).setChecked(true);
	}

	@Override
	protected void initRadioBtns() {
		initRadioBtn(R.id.radio_button0);
		initRadioBtn(R.id.radio_button1);
		initRadioBtn(R.id.radio_button2);
		initRadioBtn(R.id.radio_button3);
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking reports here too; returning keeps one switch from acting twice.
		if (!isChecked) {
			return;
		}
		// The tests look each screen up by these same key strings.
		switch (buttonView.getId()) {
		case R.id.radio_button0:
			setContainerView("scan", CaptureActivity.class);
			break;
		case R.id.radio_button1:
			setContainerView("create", CreateActivity.class);
			break;
		case R.id.radio_button2:
			setContainerView("history", HistoryActivity.class);
			break;
		case R.id.radio_button3:
			setContainerView("about", AboutHelpActivity.class);
			break;
		}
	}
}
