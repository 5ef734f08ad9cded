package unnamed;

import static unnamed.Logging.LOG;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Java object WebPageView hands to the feedback page's script context.
 * The page's script calls its public methods. The address of the feedback service is
 * not known from the sources, so a message is kept as a file in the program's cache
 * directory and nothing is sent over the network.
 */
public class FeedbackUploader {

    public FeedbackUploader() {
    }

    /** Keeps one feedback message; answers whether it was kept. */
    public boolean send(String topic, String text) {
        try {
            Path dir = PathResolver.getInstance().getCacheDir().resolve("feedback");
            Files.createDirectories(dir);
            String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
            Path file = dir.resolve("feedback-" + stamp + ".txt");
            String body = (topic == null ? "" : topic) + System.lineSeparator() + (text == null ? "" : text);
            Files.write(file, body.getBytes(StandardCharsets.UTF_8));
            LOG.info("Feedback kept in {}", file);
            return true;
        } catch (IOException | RuntimeException e) {
            LOG.error(e.getMessage());
            return false;
        }
    }

    /** Keeps a message with no topic. */
    public boolean send(String text) {
        return send("", text);
    }

    /** Lets the page's script write to the program's log. */
    public void log(String message) {
        LOG.info(message);
    }
}
