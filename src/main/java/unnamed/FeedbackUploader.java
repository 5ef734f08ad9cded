package unnamed;

public class FeedbackUploader {
}
