/*
 * Drives each AnalyticsHelper call within one session and checks the exact ordered list of
 * messages logged under the Flurry agent tag, including how parameter strings become maps.
 */
package com.valnezo.billiards3;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

	@Test
	public void sessionEventsParametersAndTimedEventsReachFlurry() {
		Robolectric.buildActivity(GameActivity.class).setup();
		AnalyticsHelper.init("FLURRY-KEY");
		AnalyticsHelper.startSession();
		AnalyticsHelper.event("break");
		// Parameters are "|"-separated "key:value" items. "pocketed" has no colon and is dropped,
		// and "t:1:2" keeps only "1", the text between the first and second colons. The null
		// parameter string for "lost" produces no log line at all.
		AnalyticsHelper.eventParams("won", "level:3|pocketed|mode:pro|t:1:2");
		AnalyticsHelper.eventParams("lost", null);
		AnalyticsHelper.timeEvent("frame");
		AnalyticsHelper.timeEventParams("match", "table:2|x");
		AnalyticsHelper.timeEventEnd("frame");
		AnalyticsHelper.endSession();

		List<String> flurry = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			flurry.add(item.msg);
		}
		assertEquals(Arrays.asList("onStartSession FLURRY-KEY", "logEvent break", "logEvent won {level=3, mode=pro, t=1}",
				"logEvent frame timed=true", "logEvent match {table=2} timed=true", "endTimedEvent frame", "onEndSession"), flurry);
	}
}
