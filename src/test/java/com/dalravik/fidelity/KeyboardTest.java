/*
 * Checks that keys go to the other app's field until a banking screen's field opens, after which
 * typed text lands there instead.
 */
package com.dalravik.fidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Rule
    public final KeyboardHarness keyboard = new KeyboardHarness();

    @Test
    public void keysTypeIntoTheOtherAppUntilABankingFieldAsksForThem() throws Exception {
        assertTrue(keyboard.showing(R.id.homeViewContainer));
        keyboard.type("hi 5");
        // One delete removes the trailing 5, which leaves "hi ".
        keyboard.delete();
        assertEquals("hi ", keyboard.otherAppField.getText().toString());

        keyboard.click(R.id.sendCashBtn);
        keyboard.type("pw1");
        assertEquals("pw1", keyboard.text(R.id.passwordField));
        // The other app's text stays "hi " while the password field takes "pw1".
        assertEquals("hi ", keyboard.otherAppField.getText().toString());
    }
}
