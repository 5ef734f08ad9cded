/*
 * Holds VertexAttribute entries and checks rules on each insertion. With a non-negative level, an
 * entry's range must contain that level, and each type may appear only once; the FLAG type is the
 * exception, where several entries are allowed if their flag values differ. In this mode entry
 * sizes are summed into total. Without a level (-1), an entry is refused when one of the same type
 * has an overlapping range. Only level-less lists can be written and read back, as an int count
 * followed by the entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class RecordList {
  /**
   * Returned directly by getEntries, so callers see and can change the live list.
   */
  List<VertexAttribute> entries;
  /**
   * -1 marks a list without a level; hasLevel tests for values of zero or more.
   */
  private int level;
  /**
   * Grows only in level mode and is not changed by read.
   */
  private int total;

  private static final String[] strings;

  // Decodes the string table; it is stored in two sections with different keys.
  static {
    String[] parts = new String[8];
    int count = 0;

    String text = "";
    int textLength = text.length();

    char chunkLength = 14;
    int offset = -1;
    if (text.isEmpty()) { java.util.Arrays.fill(parts, ""); strings = parts; } else outer:
    for (;;) {
      // The first section uses key 77; the second switches to 46.
      int index = 77;
      offset += 1;
      String chunk = text.substring(offset, offset + chunkLength);
      int section = -1;
      for (;;) {
        char[] chars = chunk.toCharArray();

        int charCount = chars.length;
        boolean check = charCount > 1;
        int limit = charCount;
        int pos = 0;
        for (; true;) {
          if (!check) {
            char c1 = chars[pos];

            int mask;
            switch (pos % 7) {
              case 0:
                mask = 116;
                break;
              case 1:
                mask = 26;
                break;
              case 2:
                mask = 89;
                break;
              case 3:
                mask = 21;
                break;
              case 4:
                mask = 11;
                break;
              case 5:
                mask = 36;
                break;
              default:
                mask = 54;
            }
            chars[pos] = (char) ((int) (c1 ^ (index ^ mask)));
            pos += 1;
            if (limit <= pos) {
              String result = new String(chars).intern();
              // Section -1 means the first section; when it runs out, the text, offset and chunk
              // length are reset and decoding continues with the second section as section 0,
              // whose end finishes the table.
              switch (section) {
                case 0:
                  parts[count++] = result;
                  offset += chunkLength;
                  if (offset < textLength) {
                    chunkLength = text.charAt(offset);
                    break;
                  }
                  strings = parts;
                  break outer;
                default:
                  parts[count++] = result;
                  offset += chunkLength;
                  if (offset < textLength) {
                    chunkLength = text.charAt(offset);
                    continue outer;
                  }
                  text = "";
                  textLength = text.length();
                  chunkLength = ';';
                  offset = -1;
                  break;
              }
              index = 46;
              offset += 1;
              chunk = text.substring(offset, offset + chunkLength);
              section = 0;
              break;
            }
            check = false;
          } else {
            check = false;
          }
        }
      }
    }
  }

  /**
   * The level starts as -1 and is set afterwards; entries start empty.
   */
  public RecordList(int level) {
    this.total = 0;
    this.level = -1;
    this.entries = new ArrayList();
    this.level = level;
  }

  /**
   * Copied entries go through addAll, so only those whose range contains the new level and that
   * pass canAdd are kept; the entry objects are shared, not cloned.
   */
  public RecordList(final int level, final RecordList copy) {
    this(level);
    if (copy != null) {
      addAll(copy.getEntries());
    }
  }

  /**
   * The level stays -1 so that read does not reject the stream.
   */
  public RecordList(DataInputStream in) throws IOException {
    this.total = 0;
    this.level = -1;
    read(in);
  }

  /**
   * Returns whether the entry was accepted; total grows by its size only when a level is set.
   */
  public boolean add(final VertexAttribute rec) {
    final boolean canAdd = canAdd(rec);
    if (canAdd) {
      this.entries.add(rec);
      if (hasLevel()) {
        this.total += rec.getSize();
      }
    }
    return canAdd;
  }

  /**
   * Types are compared by identity, and a match also needs ranges that overlap.
   */
  public List<VertexAttribute> findDuplicates(final VertexAttribute rec) {
    return entries
        .stream()
        .filter(p -> p.getType() == rec.getType())
        .filter(p -> p.getRange().overlaps(rec.getRange()))
        .collect(Collectors.toList());
  }

  public List<VertexAttribute> findByType(final VertexAttribute rec) {
    return entries
        .stream()
        .filter(p -> p.getType() == rec.getType())
        .collect(Collectors.toList());
  }

  public boolean canAdd(final VertexAttribute attr) {
    return hasLevel() ? checkWithLevel(attr) : checkWithoutLevel(attr);
  }

  /**
   * Rules in order: the range must contain the level, no entry of the same type may exist, FLAG
   * entries are the exception but need distinct flag values. For example, at level 3 with FLAG
   * entries holding flags 1 and 2, a new FLAG with flag 2 is refused and one with flag 4 is added.
   * A negative flag is logged but does not stop the add.
   */
  public boolean checkWithLevel(final VertexAttribute rec) {
    if (!rec.getRange().contains(this.level)) {
      return false;
    }
    final List<VertexAttribute> dups = findByType(rec);
    if (dups.isEmpty()) {
      return true;
    }
    if (rec.getType() != RecordId.FLAG) {
      Log.LOG.error(rec + strings[3] + this.level);
      return false;
    }
    if (rec.getFlag() < 0) {
      Log.LOG.error(rec + strings[5]);
    }
    for (final VertexAttribute v : dups) {
      if (v.getFlag() == rec.getFlag()) {
        Log.LOG.error(rec.getType() + strings[6] + this.level);
        return false;
      }
    }
    return true;
  }

  /**
   * Logs the refused entry and then each conflicting one before returning false.
   */
  public boolean checkWithoutLevel(final VertexAttribute rec) {
    final List<VertexAttribute> duplicates = findDuplicates(rec);
    if (duplicates.isEmpty()) {
      return true;
    }
    Log.LOG.error(rec + strings[2]);
    for (final VertexAttribute d : duplicates) {
      Log.LOG.error(d);
    }
    return false;
  }

  /**
   * The results of add are dropped, so refused entries are skipped without the caller knowing.
   */
  public void addAll(final List<VertexAttribute> entries) {
    for (final VertexAttribute entry : entries) {
      if (entry.getRange().contains(this.level)) {
        add(entry);
      }
    }
  }

  // When check is set, the next step tests for a further element; otherwise it takes one.
  public VertexAttribute find(final RecordId id) {
    // Returns the first entry of the given type in list order, or null when none matches.
    boolean check = PersistentMap.getBasePath() != null;
    Iterator<VertexAttribute> iterator = entries.iterator();
    while (true) {
      if (check) {
        if (!iterator.hasNext()) {
          return null;
        }
        check = false;
        continue;
      }
      VertexAttribute entry = iterator.next();
      if (entry.getType() == id) {
        return entry;
      }
      check = true;
    }
  }

  /**
   * Counts FLAG entries using the same alternating test-then-take loop as find.
   */
  public int countFlags() {
    int count = 0;
    boolean check = PersistentMap.getBasePath() != null;
    Iterator<VertexAttribute> iterator = entries.iterator();
    while (true) {
      if (check) {
        if (!iterator.hasNext()) {
          return count;
        }
        check = false;
        continue;
      }
      if (iterator.next().getType() == RecordId.FLAG) {
        ++count;
      }
      check = true;
    }
  }

  /**
   * Throws in level mode before anything is written. The result is 4 bytes for the count plus what
   * each entry reports; for example, two entries writing 10 and 12 bytes give 26.
   */
  public int write(final DataOutputStream out) throws IOException {
    boolean check = PersistentMap.getBasePath() != null;
    if (hasLevel()) {
      throw new IOException(strings[1]);
    }
    out.writeInt(this.entries.size());
    int bytes = 4;
    Iterator<VertexAttribute> iterator = this.entries.iterator();
    while (true) {
      if (check) {
        if (!iterator.hasNext()) {
          return bytes;
        }
        check = false;
        continue;
      }
      bytes += iterator.next().write(out);
      check = true;
    }
  }

  /**
   * Replaces the entries list with a new one built from the stream; it throws in level mode before
   * reading anything.
   */
  public void read(DataInputStream in) throws IOException {
    boolean check = PersistentMap.getBasePath() != null;
    if (hasLevel()) {
      throw new IOException(strings[7]);
    }
    int entryCount = in.readInt();
    entries = new ArrayList<VertexAttribute>();
    int i = 0;
    while (true) {
      if (check) {
        if (i >= entryCount) {
          return;
        }
        check = false;
        continue;
      }
      VertexAttribute attr = new VertexAttribute(in);
      entries.add(attr);
      i++;
      check = true;
    }
  }

  public void dump(final PrintWriter out) {
    boolean check = PersistentMap.getBasePath() != null;
    // A header line with the entry count, then one line for each entry.
    out.println(this.entries.size() + strings[0]);
    Iterator<VertexAttribute> iterator = this.entries.iterator();
    while (true) {
      if (check) {
        if (!iterator.hasNext()) {
          return;
        }
        check = false;
        continue;
      }
      out.println(strings[4] + iterator.next().toString());
      check = true;
    }
  }

  public int getTotal() {
    return this.total;
  }

  public boolean hasLevel() {
    return this.level >= 0;
  }

  public List<VertexAttribute> getEntries() {
    return this.entries;
  }
}
