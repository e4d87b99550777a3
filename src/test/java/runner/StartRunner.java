package runner;

import backend.StandInBackend;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The host's start: runs the app from the manifest's launcher in Robolectric and reads runner
 * commands, one a line, from the file named by the first argument, or from stdin. Unless
 * -Dapp.backend.url names a running back end, it starts the stand-in back end on a free loopback
 * port first. See README.
 */
public class StartRunner {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("app.backend.url") == null) {
            StandInBackend backend = StandInBackend.start(0);
            String url = backend.url();
            System.setProperty("app.backend.url", url.substring(0, url.length() - 1));
            System.setProperty("app.signin.url", backend.signInUrl());
        }
        if (args.length > 0) {
            System.setProperty("runner.commands", args[0]);
        }
        Result result = new JUnitCore().run(StartRunnerSession.class);
        result.getFailures().forEach(f -> {
            System.err.println(f.getMessage());
            System.err.println(f.getTrace());
        });
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
