// Stand-in for the APICloud engine's start (the host program, not served): runs, under
// Robolectric, a window of the app that creates a module of the app's module list and calls
// one of its jsmethod_ methods with the JSON object of a parameters file.
//
//   mvn -q test-compile exec:exec -Dargs="<module name> <method> <parameters file> [<pictures folder>]"
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppHost {

    private AppHost() {
    }

    public static void main(String[] args) {
        if (args.length != 3 && args.length != 4) {
            System.err.println("usage: AppHost <module name> <method> <parameters file> [<pictures folder>]");
            System.exit(2);
        }
        System.setProperty("host.module", args[0]);
        System.setProperty("host.method", args[1]);
        System.setProperty("host.params", args[2]);
        if (args.length == 4) {
            System.setProperty("host.pictures", args[3]);
        }
        Result result = JUnitCore.runClasses(HostRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
