package backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import runner.DeviceKeyStore;

/** A test class's stand-in back end, started once for the class, with the device key store a sign-in needs. */
public abstract class SignedInTestBase {

    protected static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestBackend.start(0);
    }

    @Before
    public void deviceKeyStore() {
        DeviceKeyStore.install();
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop();
    }
}
