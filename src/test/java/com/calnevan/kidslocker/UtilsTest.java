/*
 * Tests Utils' time-of-day checks, mostly with times that TestSupport.inMinutes builds relative to
 * the current clock, plus a few fixed strings. isDateBetween is tried with windows inside one day,
 * windows that cross midnight, and its two boundaries. isDateGreater is tried for strict order and
 * unreadable input, and getDifferenceInMinutes for truncation and sign.
 */
package com.calnevan.kidslocker;

import com.calnevan.kidslocker.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import static com.calnevan.kidslocker.TestSupport.inMinutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The time rules that the lock rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Utils utils = new Utils(RuntimeEnvironment.getApplication());

    @Test
    public void windowsInsideOneDayAndPastMidnight() {
        assertTrue(utils.isDateBetween(inMinutes(-60), inMinutes(60)));
        assertFalse(utils.isDateBetween(inMinutes(60), inMinutes(120)));
        assertFalse(utils.isDateBetween(inMinutes(-120), inMinutes(-60)));
        // from after to: the window passes midnight, covering all but the two hours around now
        assertFalse(utils.isDateBetween(inMinutes(60), inMinutes(-60)));
        // and here all but the hour before now
        assertTrue(utils.isDateBetween(inMinutes(0), inMinutes(-60)));
        // The expected answer is worked out from the current hour, so the check holds at any time
        // of day: at 23:00 both sides are true, and at 12:00 both are false.
        assertTrue(utils.isDateBetween("10:00 PM", "06:00 AM")
                == (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 22 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6));
    }

    @Test
    public void startIsInsideTheWindowAndEndIsOutside() {
        assertTrue(utils.isDateBetween(inMinutes(0), inMinutes(30)));
        // Together with the case above, this shows that the start minute counts as inside the
        // window and the end minute as outside.
        assertFalse(utils.isDateBetween(inMinutes(-30), inMinutes(0)));
        // Text that does not parse as a time yields false rather than an exception.
        assertFalse(utils.isDateBetween("not a time", inMinutes(30)));
    }

    @Test
    public void isDateGreaterComparesTimesOfDay() {
        assertTrue(utils.isDateGreater("09:00 AM", "05:00 PM"));
        assertFalse(utils.isDateGreater("05:00 PM", "09:00 AM"));
        assertFalse(utils.isDateGreater("09:00 AM", "09:00 AM"));
        assertFalse(utils.isDateGreater("09:00 AM", "later"));
    }

    @Test
    public void differenceInMinutesIsTruncatedAndSigned() {
        Date start = new Date(0);
        // 90 minutes and 59 seconds: the seconds are dropped, so the result is 90, not 91.
        assertEquals(90, utils.getDifferenceInMinutes(start, new Date(90 * 60000 + 59000)));
        // With the arguments swapped the sign flips.
        assertEquals(-90, utils.getDifferenceInMinutes(new Date(90 * 60000), start));
    }
}
