/*
 * Runs the application as a console session: it prompts, reports and asks yes/no questions on the
 * system console, and falls back to CommandRunner on System.in and System.out when no console is
 * attached. forArgs picks this session from the command-line arguments, and resolveInstallation
 * asks which installation to open. begin starts two threads that share a bounded queue and the
 * running flag: one reads lines into the queue and the other takes them out and runs them as
 * commands. stop clears the flag and interrupts the threads that begin created, so it expects
 * begin to have run first.
 */
package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.Console;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Supplier;

import javax.swing.Icon;

public class ConsoleUi extends AppContext2 {

  private final static boolean interactive = true;

  /**
   * Read by both worker loops on every pass; startThreads sets it before starting them and stop
   * clears it, so each loop ends after its current pass.
   */
  private boolean running;
  /**
   * Created with a capacity of 100 in startThreads; add on a full queue throws
   * IllegalStateException instead of waiting.
   */
  private BlockingQueue<String> inputQueue;
  private Thread[] workers;

  /**
   * Returns a constructor supplier as soon as any argument matches either of two table entries,
   * ignoring case, and returns null when none matches.
   */
  public static Supplier<ConsoleUi> forArgs(String[] args) {
    for (String s : args) {
      if (strings[8].equalsIgnoreCase(s))
        return ConsoleUi::new;
      if (strings[24].equalsIgnoreCase(s))
        return ConsoleUi::new;
    }
    return null;
  }

  /**
   * With a console, prints the message and waits for a single character, answering true unless the
   * stream has ended; a read error is logged and gives false.
   */
  private boolean confirm(String msg) {
    Console console = System.console();
    if (console != null) {
      printLine(msg);
      try {
        return console.reader().read() != -1;
      } catch (IOException e) {
        Log.LOG.error(Log.format(e));
        return false;
      }
    }
    return CommandRunner.pressEnterTo(System.in, msg, System.out);
  }

  /**
   * With a console, reads one character at a time until a newline; a read of -1 adds nothing and
   * the loop keeps reading.
   */
  private String readLine(String prompt) throws IOException {
    printLine(prompt);
    Console console = System.console();
    if (console != null) {
      printLine(prompt);
      StringBuilder buffer = new StringBuilder();
      while (true) {
        int k = console.reader().read();
        if (k != -1) {
          char c = (char) k;
          if (c == '\n')
            break;
          buffer.append(c);
        }
        Thread.yield();
      }
      // Trimming drops a trailing carriage return and any padding around the answer.
      return buffer.toString().trim();
    }
    return CommandRunner.readLine(System.in);
  }

  final void printLine(String msg) {
    if (System.console() != null)
      System.console().printf(strings[15], msg);
    else
      System.out.println(msg);
  }

  private void printText(String msg) {
    if (System.console() != null)
      System.console().printf(strings[32], msg);
    else
      System.out.print(msg);
  }

  @Override
  public boolean initializeToolkit() {
    // Set before the GraphicsEnvironment calls so that they already see this property.
    System.setProperty(strings[26], strings[19]);
    GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsEnvironment.isHeadless();
    if (System.console() != null)
      printLine(strings[11]);
    else
      printLine(strings[29]);
    return true;
  }

  /** A console session shows no windows. */
  @Override
  public boolean isHeadless() {
    return true;
  }

  /**
   * Always false, since isHeadless always returns true.
   */
  public boolean isGraphical() {
    return !isHeadless();
  }

  /** The sink of the session's messages: the console. */
  @Override
  protected Sink createSink(PathResolver pathResolver, String bookId, Installation installation) { return new ConsoleSink(this); }

  /** Asks on the console which installation to work in. */
  @Override
  protected Installation resolveInstallation(PathResolver pathResolver, ProfileRegistry registry, Installation initial) {
    // Starts out empty so that the InvalidPathException handler can print it even when no answer
    // was read.
    String pathStr = "";
    try {
      List<BookRecord> profiles = registry.getProfiles();
      Path defaultPath = FileUtil.defaultPath;
      // The first registered profile's path replaces FileUtil.defaultPath as the suggested
      // default.
      if (!CollectionUtil.isEmpty(profiles))
        defaultPath = profiles.get(0).getLocalPath();
      if (!CollectionUtil.isUnset(defaultPath))
        pathStr = readLine(new Messages(strings[27], defaultPath).toString());
      else
        pathStr = readLine(new Messages(strings[31]).toString());
      // An empty answer lists the profiles numbered from 1 and then asks for a number or a path.
      if ("".equalsIgnoreCase(pathStr)) {
        int count = 1;
        for (BookRecord bm : profiles) {
          int i = count++;
          String pStr = String.valueOf(bm.getLocalPath());
          printLine(i + strings[28] + pStr);
        }
        String idx = readLine(new Messages(strings[21]).toString());
        if (ColorFormat.isNumeric(idx)) {
          // Example: an answer of 2 gives x = 1 and picks the second profile; 0 or a number past
          // the end leaves pathStr empty, so the default path is used below.
          int x = TokenizerFactory.toInteger(idx, Integer.valueOf(1)).intValue() - 1;
          if (x >= 0 && x < profiles.size())
            pathStr = profiles.get(x).getLocalPath().toString();
        } else {
          // An answer that is not numeric is taken as the path itself.
          pathStr = idx;
        }
      }
      if (CollectionUtil.isBlank(pathStr))
        pathStr = defaultPath.toString();
      return Installation.openInstallation(Paths.get(pathStr), true);
    } catch (InvalidPathException e) {
      // An unusable path is reported and the whole question is asked again by recursion, so each
      // bad answer adds a stack frame.
      printLine(strings[3] + pathStr + strings[20]);
      return resolveInstallation(pathResolver, registry, initial);
    } catch (IOException ignored) {
    }
    return null;
  }

  @Override
  public void report(Messages st, Messages st2, LogLevel importance, Icon is) {
    // The detail is printed first, then the main message waits for a key press.
    if (st2 != null)
      printLine(st2.toString());
    confirm(st.toString());
  }

  @Override
  public boolean checkAnswer(Messages st, Messages st2, LogLevel importance) {
    try {
      if (st2 != null)
        printLine(st2.toString());
      // The answer is lowercased before it is compared, and only the listed cases return true.
      String ans = readLine(new Messages(strings[5], st).toString()).toLowerCase();
      String c;
      switch ((c = ans).hashCode()) {
        case 111:
          if (c.equals("")) return true;
          break;
        case 121:
          if (c.equals("")) return true;
          break;
        case 110403:
          if (c.equals(strings[30])) return true;
          break;
        case 119527:
          if (c.equals(strings[9])) return true;
          break;
      }
      return false;
    } catch (IOException e) {
      printLine(Log.format(e));
      return false;
    }
  }

  @Override
  public boolean isBusy() {
    return super.isBusy();
  }

  /** Starts a task: tells the console and starts the console threads. */
  @Override
  public void begin(ProgressTask task) {
    super.begin(task);
    printLine(strings[17]);
    // Each call makes a new queue and a new pair of threads.
    startThreads();
  }

  @Override
  public void stop() {
    super.stop();
    running = false;
    for (Thread t : workers) {
      t.interrupt();
    }
  }

  /**
   * Runs on the first worker thread until stop clears running.
   */
  private void readInput() {
    while (running) {
      try {
        String input = readLine(strings[14]);
        if (input == null) {
          // the end of the input ends the session as the quit command does
          quit();
          return;
        }
        // Lines are only queued here, and the second thread runs them, so a slow command does not
        // block reading.
        inputQueue.add(input);
      } catch (IOException e) {
        Log.LOG.error(Log.format(e));
      }
      Thread.yield();
    }
  }

  /**
   * Polls without blocking and yields between passes rather than waiting in take.
   */
  private void processCommands() {
    while (running) {
      String command = inputQueue.poll();
      if (command != null) {
        handleCommand(command.trim());
      }
      Thread.yield();
    }
  }

  /**
   * Compares the command with the table entries ignoring case, and the first match wins; anything
   * unmatched is echoed back after a prefix.
   */
  private void handleCommand(String command) {
    if (strings[22].equalsIgnoreCase(command)) {
      String buildId = BuildInfo.getDescription();
      printLine(strings[16] + buildId);
      return;
    }
    if (strings[7].equalsIgnoreCase(command)) {
      PathKey key = AppContext3.getInstance().getPathKey();
      String name = key.getName();
      printLine(strings[1] + name);
      String keyMsg = key.getInfo().toString();
      printLine(strings[13] + keyMsg);
      // The extra line is printed only when the key reports that it is set.
      if (key.isSet()) {
        printLine(strings[0]);
      }
      return;
    }
    if (strings[23].equalsIgnoreCase(command)) {
      quit();
      return;
    }
    if (strings[25].equalsIgnoreCase(command)) {
      printLine(strings[12]);
      return;
    }
    printLine(strings[2] + command);
  }

  private void quit() {
    // While a task is busy, quitting only asks for confirmation and returns; otherwise a fatal
    // message is shown and the process exits with status 1.
    if (isBusy()) {
      confirm(strings[4]);
    } else {
      showMessage(Messages.FATAL_ERROR, new Message(strings[10]), LogLevel.ERROR, null);
      System.exit(1);
    }
  }

  private void startThreads() {
    inputQueue = new ArrayBlockingQueue<>(100);
    workers = new Thread[2];
    workers[0] = new Thread(this::readInput);
    workers[1] = new Thread(this::processCommands);
    workers[0].setName(strings[18]);
    workers[1].setName(strings[6]);
    // Set before start so that neither loop finds it false and ends at once.
    running = true;
    for (Thread t : workers) {
      t.start();
    }
  }

  private static final String[] strings;
  // Decodes the string table: length-prefixed chunks in two parts, each part with its own seed.
  static {
    String[] decoded = new String[33];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = '!';
    int position = -1;
    int seed = 48;
    boolean secondPart = false;
    // In each pass, position is first moved past the length character and then the chunk of
    // chunkLength characters is cut out.
    if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
      position++;
      String chunk = data.substring(position, position + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles through seven values by position within the chunk and is combined with
        // the seed of the current part.
        switch (index % 7) {
        case 0:
          mask = 50;
          break;
        case 1:
          mask = 11;
          break;
        case 2:
          mask = 83;
          break;
        case 3:
          mask = 110;
          break;
        case 4:
          mask = 125;
          break;
        case 5:
          mask = 22;
          break;
        default:
          mask = 42;
          break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      } while (index < chars.length);
      // Entries fill the table in the order they are decoded, from slot 0 upward.
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      // Example: with position -1 and length 33, the chunk is characters 0 to 32; position becomes
      // 33, the character there gives the next length, and the next pass starts at 34.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // The loop ends once the second part is used up; when the first part runs out, the loop
      // resets for the second part with its own seed and first length.
      if (secondPart)
        break;
      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = ')';
      position = -1;
      seed = 81;
    }
    strings = decoded;
  }
}
