package unnamed;

public class TaskWorker {
}
