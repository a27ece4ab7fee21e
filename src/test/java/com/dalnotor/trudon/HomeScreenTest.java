/*
 * Checks that the home screen's card list shows the eleven category cards in order, each with its
 * label and a thumbnail drawable.
 */
package com.dalnotor.trudon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotor.trudon.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeShowsTheElevenCategoryCards() throws Exception {
		MainActivity activity = Phone.start();
		RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
		// A RecyclerView makes children only after measure and layout; the tall exact height lets
		// all eleven cards be bound at once, so getChildCount counts every card and not only those
		// that fit one screen.
		cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		cards.layout(0, 0, 1080, 8000);
		assertEquals(11, cards.getChildCount());
		String[] names = { "Accomodation", "Restaurants", "Plumbers", "Electricians", "Optometrist",
				"Personnel Agency", "Cleaning Services", "Hospitals", "Builders", "Banks", "SuperMarkets" };
		for (int i = 0; i < names.length; i++) {
			View card = cards.getChildAt(i);
			assertEquals(names[i], ((TextView) card.findViewById(R.id.tv_text)).getText().toString());
			assertNotNull(((ImageView) card.findViewById(R.id.img_thumbnail)).getDrawable());
		}
	}
}
