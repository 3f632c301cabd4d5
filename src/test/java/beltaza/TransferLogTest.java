package beltaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void lowerLevelsAreDroppedAndExceptionsCarryTheirTrace() throws Exception {
        FileLogger file = new FileLogger(folder.getRoot().getPath(), "360TransferLog");
        file.setAppend(false);
        CompositeLogger logger = new CompositeLogger();
        logger.addLogger(file);
        // Level 2 as the app sets it: warnings and errors only.
        TransferLog.setLogger(logger, 2);

        TransferLog.logDebug("Send", "debug line");
        TransferLog.logInfo("Send", "info line");
        TransferLog.logWarn("Send", "warn line");
        TransferLog.logException("Send", "failed", new IllegalStateException("boom"));
        logger.flush();

        String text = read(new File(folder.getRoot(), "360TransferLog.log"));
        assertFalse(text.contains("debug line"));
        assertFalse(text.contains("info line"));
        assertTrue(text.contains("WARN/Send: warn line"));
        assertTrue(text.contains("IllegalStateException: boom"));
    }
}
