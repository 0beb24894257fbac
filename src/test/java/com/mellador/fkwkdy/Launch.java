/*
 * Replays a script of calls, one per line, against a live activity and prints each call beside the
 * log lines it produces, so a run can be followed by eye.
 */
package com.mellador.fkwkdy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Robolectric hosts the activity and this plays Unity's part from the file named by
 * -Dunity.calls (a JSON line goes to request, a number to getConfig). Android's log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        // Robolectric's captured log goes to standard output, so SDK and player log lines appear
        // between the printed calls.
        ShadowLog.stream = System.out;
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // The property must be set: without it Paths.get gets null and the run fails before any
        // call is made.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")),
                StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("{")) {
                System.out.println("> request " + line);
                activity.request(line);
            } else if (!line.isEmpty()) {
                // Any other non-blank line must be a plain integer, or parseInt throws and ends
                // the run.
                System.out.println("> getConfig " + line + " = " + activity.getConfig(Integer.parseInt(line)));
            }
        }
        // Runs the activity to its end so the teardown calls show up in the output too.
        controller.pause().stop().destroy();
    }
}
