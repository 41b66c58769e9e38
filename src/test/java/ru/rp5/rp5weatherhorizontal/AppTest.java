package ru.rp5.rp5weatherhorizontal;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each starts as a new process would, against the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before every test, so no test sees another's static state.
     */
    @Before
    public void freshProcess() throws Exception {
        AppRunner.freshProcess();
    }
}
