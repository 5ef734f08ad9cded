/*
 * Installs a set of files into a directory and then loads a static list of paths into the shared
 * Workspace. The constructor passes the base class an entry from the name table together with a
 * directory that FileUtil ensures. handle copies six named files into that directory and marks the
 * target read-only. The path list is static, shared by all instances, and set from outside through
 * setPaths.
 */
package unnamed;

import annotations2.NotNull;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import filter.Workspace;

public class ResourceLoader2 extends Installation {
  /**
   * Holds the same entry, names[4], that the constructor passes to ensureDir.
   */
  private static final String dirName;

  public static List<Path> getPaths() {
    return paths;
  }

  public static void setPaths(List<Path> result) {
    paths = result;
  }

  /**
   * While this is null, processPending adds nothing.
   */
  private static List<Path> paths;
  private static final String[] names;

  public ResourceLoader2() {
    super(names[2],
        FileUtil.ensureDir(null, names[4]));
  }

  @Override
  public boolean handle(@NotNull ProgressTask task) {
    // The base step runs first; its result is ignored, and this method always returns true.
    super.handle(task);
    // This local list shadows the static table, which is why the entries are qualified with the
    // class name.
    List<String> names = List.of(
        ResourceLoader2.names[5],
        ResourceLoader2.names[7],
        ResourceLoader2.names[0],
        ResourceLoader2.names[3],
        ResourceLoader2.names[6],
        ResourceLoader2.names[1]
    );
    FileUtil.copyFiles(Paths.get(getDirectory()), names);
    // Made read-only only after the copy has finished.
    FileUtil.makeReadOnly(targetPath.toFile());
    return true;
  }

  /** The files of the offline file list (those that exist) go into the inputs of the session. */
  @Override
  public void processPending() {
    super.processPending();
    if (paths == null) {
      return;
    }
    List<File> files = new ArrayList<>();
    for (Path path : paths) {
      File file = path.toFile();
      // Paths that are neither a directory nor a regular file are skipped, for example paths that
      // no longer exist.
      if (file.isDirectory()) {
        Workspace.getInstance().addFolder(file);
      } else if (file.isFile()) {
        files.add(file);
      }
    }
    // All regular files go in one call, after every folder has been added.
    Workspace.getInstance().addFiles(files);
  }

  // Decodes the string table
  static {
    // Fills the eight-entry table and then copies entry 4 into dirName. Every exit path assigns
    // both final fields.
    String[] strings = new String[8];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\r';
    int offset = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); names = strings; dirName = names[4]; } else outer:
    while (true) {
      int key = 18;
      offset++;
      String chunk = packed.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 62;
              break;
            case 1:
              mask = 67;
              break;
            case 2:
              mask = 39;
              break;
            case 3:
              mask = 48;
              break;
            case 4:
              mask = 97;
              break;
            case 5:
              mask = 15;
              break;
            default:
              mask = 6;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              break;
            }
            names = strings;
            dirName = names[4];
            break outer;
          default:
            strings[count++] = value;
            if ((offset += chunkLength) < packedLength) {
              chunkLength = packed.charAt(offset);
              continue outer;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            offset = -1;
            break;
        }
        key = 47;
        offset++;
        chunk = packed.substring(offset, offset + chunkLength);
        stage = 0;
      }
    }
  }
}
