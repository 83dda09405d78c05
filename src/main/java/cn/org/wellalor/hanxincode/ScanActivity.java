/*
 * Declares ScanActivity as an Activity subclass with no members of its own.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;

public class ScanActivity extends Activity {

}
