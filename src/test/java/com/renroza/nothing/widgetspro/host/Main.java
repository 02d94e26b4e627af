package com.renroza.nothing.widgetspro.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program under Robolectric, playing the launcher:
 * <pre>
 *   Main &lt;class&gt; [key=value ...] [grant=notification_policy] [tap=&lt;view id name&gt; ...] [size=WxH] [night] [png=&lt;file&gt;]
 * </pre>
 * &lt;class&gt; is an Activity or an AppWidgetProvider, fully qualified or relative to
 * com.renroza.nothing.widgetspro (e.g. componants.small_system.DNDWidget). Other key=value pairs
 * become Intent extras of an Activity (ints and booleans are typed as such).
 */
public class Main {
    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: Main <Activity|AppWidgetProvider> [key=value ...] [tap=<view id>] [size=WxH] [night] [png=<file>]");
            System.exit(2);
        }
        // mvn's exec passes the whole -Dstart value as one argument
        System.setProperty("host.args", String.join(" ", args).trim().replace(' ', '\u0001'));
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "launch OK" : "launch FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
