package com.dalravik.fidelity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the setup screen (Robolectric stands in for the device) and draws it to
 * target/setup.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SetupStart {

    @Test
    public void start() throws Exception {
        SetupInstallation setup = Robolectric.buildActivity(SetupInstallation.class).setup().visible().get();
        KeyboardStart.draw(setup.getWindow().getDecorView(), "target/setup.png");
    }
}
