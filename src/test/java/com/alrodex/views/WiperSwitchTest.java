/*
 * Taps a WiperSwitch twice with performClick and checks that the listener hears 1 on the first tap
 * and 0 on the second, so a new switch starts off and each tap flips it.
 */
package com.alrodex.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiperSwitchTest {

	@Test
	public void tapsReportOnAsOneAndOffAsZero() {
		// Built from the application context with no attribute set, so no layout inflation is
		// needed.
		WiperSwitch wiper = new WiperSwitch(RuntimeEnvironment.getApplication(), null);
		final List<Integer> reported = new ArrayList<Integer>();
		wiper.setOnSwitchChangedListener(new WiperSwitch.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(WiperSwitch switchView, int status) {
				reported.add(status);
			}
		});
		wiper.performClick();
		wiper.performClick();
		assertEquals(Arrays.asList(1, 0), reported);
	}
}
