package runner;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The host's start: runs the app from the manifest's launcher in Robolectric and reads runner
 * commands, one a line, from the file named by the first argument, or from stdin. See README.
 */
public class StartRunner {
    public static void main(String[] args) {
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
