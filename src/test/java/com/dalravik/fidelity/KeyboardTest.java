package com.dalravik.fidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private KeyboardHarness keyboard;

    @Before
    public void setUp() throws Exception {
        keyboard = new KeyboardHarness().start();
    }

    @After
    public void tearDown() throws Exception {
        keyboard.stop();
    }

    @Test
    public void keysTypeIntoTheOtherAppUntilABankingFieldAsksForThem() throws Exception {
        assertTrue(keyboard.showing(R.id.homeViewContainer));
        keyboard.type("hi 5");
        keyboard.delete();
        assertEquals("hi ", keyboard.otherAppField.getText().toString());

        keyboard.click(R.id.sendCashBtn);
        keyboard.type("pw1");
        assertEquals("pw1", keyboard.text(R.id.passwordField));
        assertEquals("hi ", keyboard.otherAppField.getText().toString());
    }
}
