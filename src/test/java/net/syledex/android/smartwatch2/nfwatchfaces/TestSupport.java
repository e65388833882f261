package net.syledex.android.smartwatch2.nfwatchfaces;

import java.lang.reflect.Field;

/** Shared by the tests: Robolectric keeps static state between tests of one class loader. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts a test with fresh shared state, as a new process would have. */
    static commondata freshCommondata() throws ReflectiveOperationException {
        Field field = commondata.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, new commondata());
        return commondata.getInstance();
    }
}
