/*
 * Hosts every screen in one activity. onCreate sets the toolbar as the action bar and shows home.
 * displayView swaps a fresh fragment into frame_container, and it serves the inner screens, the up
 * arrow and the menu's home item. Inner screens call loadDrawsHide as they open, so the keyboard
 * is put away.
 */
package com.dalnotor.trudon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalnotor.trudon.R;
import com.dalnotor.trudon.fragments.HomeFragment;
import com.dalnotor.trudon.fragments.ListViewFragment;
import com.dalnotor.trudon.fragments.LoginFragment;

/**
 * The one activity: a toolbar as the action bar and the screens swapped in frame_container.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Only on a first start: after recreation the fragment manager brings back the shown
		// fragment itself, and a new home screen would replace it.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/**
	 * Shows a screen: 0 home, 1 login, 6 the results of the current SearchTerm.
	 */
	public void displayView(int position) {
		Fragment fragment = null;
		// Any other position, such as 2, leaves fragment null, and the current screen stays.
		switch (position) {
			case 0:
				fragment = new HomeFragment();
				break;
			case 1:
				fragment = new LoginFragment();
				break;
			case 6:
				fragment = new ListViewFragment();
				break;
			default:
				break;
		}
		if (fragment != null) {
			// No back stack entry is added, so Back leaves the activity rather than going back to
			// the previous screen.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		}
	}

	/**
	 * Called by the inner screens as they open. There is no drawer to close, so it only puts
	 * away the keyboard the previous screen may have left open.
	 */
	public void loadDrawsHide() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// android.R.id.home is the toolbar's up arrow, which the login screen turns on.
			case android.R.id.home:
			case R.id.action_home:
				displayView(0);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
