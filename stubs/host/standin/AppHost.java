// Stand-in for the APICloud engine's start (the host program, not served): runs, under
// Robolectric, a window of the app that creates a module of the app's module list and calls
// one of its jsmethod_ methods with the JSON object of a parameters file. A first argument
// that names another host runs that host's part instead: WeChat sending the app a message,
// Baidu's walk navigation handing it route-guide points, an H5 page starting a verification.
//
//   mvn -q test-compile exec:exec -Dargs="<module name> <method> <parameters file> [<pictures folder>]"
//   mvn -q test-compile exec:exec -Dargs="wechat|walknavi|h5 <input file> [<pictures folder>]"
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Map;

public final class AppHost {
    private static final Map<String, Class<?>> HOSTS = Map.of("wechat", WeChatHost.class,
            "walknavi", WalkNaviHost.class, "h5", H5Host.class);

    private AppHost() {
    }

    public static void main(String[] args) {
        Class<?> host = args.length > 0 ? HOSTS.get(args[0]) : null;
        int first = host == null ? 2 : 1;
        if (args.length != first + 1 && args.length != first + 2) {
            System.err.println("usage: AppHost <module name> <method> <parameters file> [<pictures folder>]\n"
                    + "       AppHost wechat|walknavi|h5 <input file> [<pictures folder>]");
            System.exit(2);
        }
        if (host == null) {
            System.setProperty("host.module", args[0]);
            System.setProperty("host.method", args[1]);
        }
        System.setProperty("host.params", args[first]);
        if (args.length == first + 2) {
            System.setProperty("host.pictures", args[first + 1]);
        }
        Result result = JUnitCore.runClasses(host == null ? HostRun.class : host);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
