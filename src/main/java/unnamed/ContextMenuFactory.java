/*
 * Builds the context-menu entry lists shown for different kinds of clicked objects in the planning
 * window. Each public builder takes a ClickContext and an AppContext2, finds the window through
 * planningWindow and casts clickContext.provider() to the type it expects. It then returns
 * MenuEntry objects that pair a label from the shared strings table with a Runnable, which calls
 * into the window's tables, DialogActions or ItemActions2 only when chosen. Feature.MY4D_EXTENDED,
 * read at build time, adds extra entries. Builders return null when no menu can be built, except
 * buildPanelActions, which returns an empty list for a missing account.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuFactory {
    /**
     * Table of 41 labels filled once by the static initializer; every builder reads its labels
     * from it by fixed index, so any index used below must stay under 41.
     */
    private static final String[] strings;

    static {
        // Sized for both blocks together; resultIndex is not reset between blocks, so the second
        // block's strings fill the slots after the first block's.
        String[] result = new String[41];
        int resultIndex = 0;
        String data = "";
        int dataLength = data.length();
        char step = 7;
        int pos = -1;
        int key = 84;
        int state = -1;
        // With empty data the decode loop never runs and all 41 slots get the same value;
        // otherwise the loop ends only after the second block has been consumed.
        if (data.isEmpty()) java.util.Arrays.fill(result, ""); else while (true) {
            // pos starts at -1 so the first increment lands on 0; on later passes the increment
            // steps over the length char read below.
            pos++;
            String chunk = data.substring(pos, pos + step);
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int index = 0;
            // A chunk of at most one char is decoded once before the bounds check
            boolean checkBounds = length > 1;
            while (!checkBounds || index < length) {
                int mask;
                // The mask cycles with period 7 over the position inside the current chunk,
                // restarting at 0 for each chunk rather than running across the whole data.
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 10;
                        break;
                }
                // Example: with key 84 at index 1 the mask is 42, so the char is XORed with 84 ^
                // 42 = 126; applying the same XOR again would restore it.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
                checkBounds = true;
            }
            // Interning makes equal labels share one String instance.
            result[resultIndex++] = new String(chars).intern();
            // Trace for the first block: the first chunk covers chars 0 to 6, pos becomes 7, the
            // char at 7 sets the next step, and the next pass's pos++ starts that chunk at 8.
            if ((pos += step) < dataLength) {
                // The char after each chunk holds the length of the next chunk
                step = data.charAt(pos);
                continue;
            }
            // state is -1 while the first block is read and 0 once the switch below has happened,
            // so the second time the data runs out the loop ends.
            if (state == 0) {
                break;
            }
            // Switch to the second block, which is decoded with its own key
            data = "";
            dataLength = data.length();
            // The second block's first chunk length is fixed here instead of being read from the
            // data, just as 7 was for the first block.
            step = 22;
            pos = -1;
            key = 115;
            state = 0;
        }
        strings = result;
    }

    /**
     * The planning window of the session: the context's frame when it is the planning window, else the
     * planning window open (the session's context keeps the main window as its frame).
     */
    private static MainFrame6 planningWindow(AppContext2 appContext) {
        // The pattern-matching instanceof is false for a null frame too, so a missing frame also
        // falls back to the global instance, which may itself be null.
        return appContext.getFrame() instanceof MainFrame6 planning ? planning : MainFrame6.getInstance();
    }

    public static List<MenuEntry> buildBasicActions(@TypeUseAnnotation ClickContext clickContext, @TypeUseAnnotation AppContext2 appContext) {
        MainFrame6 frame = planningWindow(appContext);
        // Null here means no menu at all, unlike buildPanelActions, which never returns null.
        if (frame == null) {
            return null;
        } else {
            List list = new ArrayList();
            String firstLabel = strings[8];
            // The lambdas capture frame, but getFifthTable() is only called when the entry is
            // chosen, so they act on whatever table the frame holds then.
            list.add(MenuBuilder.createEntry(firstLabel, strings[20], true, false, () -> {
                frame.getFifthTable().moveEventForward(frame);
            }));
            String secondLabel = strings[22];
            list.add(MenuBuilder.createEntry(secondLabel, strings[16], true, false, () -> {
                frame.getFifthTable().moveEventEarlier(frame);
            }));
            String thirdLabel = strings[18];
            list.add(MenuBuilder.createEntry(thirdLabel, strings[16], true, false, () -> {
                frame.getFifthTable().resetEventTimes(frame);
            }));
            return list;
        }
    }

    public static List<MenuEntry> buildPanelActions(@TypeUseAnnotation ClickContext clickContext, @TypeUseAnnotation AppContext2 appContext) {
        List list = new ArrayList();
        // The cast throws ClassCastException if the provider is a non-null object of another type;
        // a null provider passes the cast and is handled next.
        Account account = (Account) clickContext.provider();
        if (account == null) {
            return list;
        } else {
            MainFrame6 frame = planningWindow(appContext);
            // The controller may be null here; the entries that take it are still added and pass
            // it through unchanged.
            Document5 controller = frame != null ? frame.getController() : null;
            String[] strings = ContextMenuFactory.strings;
            list.add(MenuBuilder.createEntry(strings[26], "", true, false, () -> {
                DialogActions.showPropertiesDialog(controller, account);
            }));
            list.add(MenuBuilder.createEntry(strings[33], "", true, false, () -> {
                DialogActions.showEditDialog(frame, account);
            }));
            // The flag is checked once while building, so toggling it later does not change a menu
            // that is already built.
            if (Feature.MY4D_EXTENDED.isEnabled()) {
                list.add(MenuBuilder.createEntry(strings[32], "", true, false, () -> {
                    DialogActions.removeItem(controller, account);
                }));
                list.add(MenuBuilder.createEntry(strings[3], "", true, false, () -> {
                    DialogActions.exportToFile(frame, account);
                }));
            }

            list.add(MenuBuilder.createEntry(strings[15], "", true, false, () -> {
                DialogActions.deleteWithConfirm(frame, account);
            }));
            return list;
        }
    }

    public static List<MenuEntry> buildSelectionActions(@TypeUseAnnotation ClickContext clickContext, @TypeUseAnnotation AppContext2 appContext) {
        MainFrame6 frame = planningWindow(appContext);
        if (frame == null) {
            return null;
        } else {
            Document5 controller = frame.getController();
            // Checked after the frame so that a missing window returns null before the provider is
            // looked at.
            CameraKey key = (CameraKey) clickContext.provider();
            if (key == null) {
                return null;
            } else if (Feature.MY4D_EXTENDED.isEnabled() && clickContext.component() instanceof DialogTree) {
                return buildDialogTreeActions(frame, key);
            } else {
                List list = new ArrayList();
                String emptyText = "";
                String[] strings = ContextMenuFactory.strings;
                list.add(MenuBuilder.createEntry(strings[6], "", true, false, () -> {
                    frame.getFourthTable().openFirstDialog(frame, key);
                }));
                list.add(MenuBuilder.createEntry(strings[1], "", true, false, () -> {
                    ItemActions2.scrollToItem(frame, (CameraEntry) key);
                }));
                list.add(MenuBuilder.createEntry(strings[31], "", true, false, () -> {
                    ItemActions2.performAction(frame, key);
                }));
                // The properties entry needs a controller, so it is left out entirely rather than
                // added with a null one.
                if (controller != null) {
                    list.add(MenuBuilder.createEntry(strings[11], "", true, false, () -> {
                        DialogActions.showPropertiesDialog(controller, key.getAccount());
                    }));
                }

                list.add(MenuBuilder.createEntry(strings[37], "", true, false, () -> {
                    ItemActions2.openEditDialog(frame, key);
                }));
                list.add(MenuBuilder.createEntry(strings[5], "", true, false, () -> {
                    ItemActions2.confirmDelete(frame, key);
                }));
                list.add(MenuBuilder.createEntry(strings[29], "", true, false, () -> {
                    ItemActions2.openRenameDialog(frame, key);
                }));
                if (Feature.MY4D_EXTENDED.isEnabled()) {
                    Category3 category = key.getCategory();
                    // Move and copy are offered only for these two category types, and only when
                    // the flag is on.
                    if (category instanceof Item2 || category instanceof Item3) {
                        list.add(MenuBuilder.createEntry(strings[17], "", true, false, () -> {
                            ItemActions2.openMoveDialog(frame, key);
                        }));
                        list.add(MenuBuilder.createEntry(strings[39], "", true, false, () -> {
                            ItemActions2.openCopyDialog(frame, key);
                        }));
                    }
                }

                return list;
            }
        }
    }

    private static List<MenuEntry> buildDialogTreeActions(@TypeUseAnnotation MainFrame6 frame, @TypeUseAnnotation CameraKey key) {
        List list = new ArrayList();
        // The tree is fetched once at build time, so both dialog entries act on this instance even
        // if the frame's table changes later.
        DialogTree tree = frame.getEighthTable();
        String emptyText = "";
        String[] strings = ContextMenuFactory.strings;
        String firstLabel = strings[24];
        new PropertyStore().put(strings[4], key);
        list.add(MenuBuilder.createEntry(firstLabel, emptyText, true, false, () -> {
            tree.openFirstDialog(frame, key);
        }));
        emptyText = "";
        String secondLabel = strings[0];
        new PropertyStore().put(strings[25], key);
        list.add(MenuBuilder.createEntry(secondLabel, emptyText, true, false, () -> {
            tree.openSecondDialog(frame, key);
        }));
        list.add(MenuBuilder.createEntry(strings[35], "", true, false, () -> {
            ItemActions2.openRenameDialog(frame, key);
        }));
        list.add(MenuBuilder.createEntry(strings[5], "", true, false, () -> {
            ItemActions2.confirmRemove(frame, key);
        }));
        return list;
    }

    public static List<MenuEntry> buildRecordActions(@TypeUseAnnotation ClickContext clickContext, @TypeUseAnnotation AppContext2 appContext) {
        // Read before the frame check; it is used only to choose the status label below.
        Settings4[] settings = Project5.getSettings();
        MainFrame6 frame = planningWindow(appContext);
        if (frame == null) {
            return null;
        } else {
            Document5 controller = frame.getController();
            Row2 row = (Row2) clickContext.provider();
            if (row == null) {
                return null;
            } else {
                List list = new ArrayList();
                list.add(MenuBuilder.createEntry(strings[10], "", true, false, () -> {
                    ItemActions2.showPrintPreview(frame, row);
                }));
                list.add(MenuBuilder.createEntry(strings[23], "", true, false, () -> {
                    ItemActions2.chooseTargetFolder(frame, row);
                }));
                list.add(MenuBuilder.createEntry(strings[38], "", true, false, () -> {
                    ItemActions2.openProperties(frame, row);
                }));
                String emptyText = "";
                list.add(MenuBuilder.createEntry(strings[14], emptyText, true, false, () -> {
                    frame.getFourthTable().openFirstDialog(frame, row);
                }));
                list.add(MenuBuilder.createEntry(strings[19], "", true, false, () -> {
                    ItemActions2.scrollToItem(frame, (CameraEntry) row);
                }));
                list.add(MenuBuilder.createEntry(strings[37], "", true, false, () -> {
                    ItemActions2.openNewDialog(frame, row);
                }));
                if (controller != null) {
                    list.add(MenuBuilder.createEntry(strings[13], "", true, false, () -> {
                        ItemActions2.selectAndReveal(controller, row);
                    }));
                }

                if (Feature.MY4D_EXTENDED.isEnabled()) {
                    list.add(MenuBuilder.createEntry(strings[21], "", true, false, () -> {
                        ItemActions2.exportToFile(frame, row);
                    }));
                }

                list.add(MenuBuilder.createEntry(strings[5], "", true, false, () -> {
                    ItemActions2.confirmDeleteItem(frame, row);
                }));
                // Example: an attached row with null settings gets strings[30]; an attached row
                // with settings, or any detached row, gets strings[2].
                String label;
                if (row.isAttached()) {
                    label = strings[30];
                    if (settings != null) {
                        label = strings[2];
                    }
                } else {
                    label = strings[2];
                }

                list.add(MenuBuilder.createEntry(label, "", true, false, () -> {
                    // row.isAttached() is read again when the entry runs, so the flag passed
                    // reflects the row's state at click time, not at build time.
                    ItemActions2.showStatus(frame, row, !row.isAttached());
                }));
                list.add(MenuBuilder.createEntry(strings[28], "", true, false, () -> {
                    // Clears the row's selection, passing true as the second argument.
                    row.setSelection(null, true);
                }));
                return list;
            }
        }
    }

    public static List<MenuEntry> buildZoneActions(@TypeUseAnnotation ClickContext clickContext, @TypeUseAnnotation AppContext2 appContext) {
        List list = new ArrayList();
        String emptyText = "";
        MainFrame6 frame = planningWindow(appContext);
        Document5 controller = frame != null ? frame.getController() : null;
        BaseTask task = (BaseTask) clickContext.provider();
        // Both are required; unlike buildPanelActions, a missing provider yields null rather than
        // an empty list.
        if (frame == null || task == null) {
            return null;
        } else {
            // the task of the row acted on is the one selected in the data panel, which its moves act on
            ((TaskSelection) frame.getDataPanel().getSelection()).node = task;
            String[] strings = ContextMenuFactory.strings;
            String firstLabel = strings[34];
            list.add(MenuBuilder.createEntry(firstLabel, strings[16], true, false, () -> {
                frame.getFifthTable().moveEventForward(frame);
            }));
            String secondLabel = strings[12];
            list.add(MenuBuilder.createEntry(secondLabel, strings[16], true, false, () -> {
                frame.getFifthTable().moveEventEarlier(frame);
            }));
            String thirdLabel = strings[36];
            list.add(MenuBuilder.createEntry(thirdLabel, strings[16], true, false, () -> {
                frame.getFifthTable().resetEventTimes(frame);
            }));
            list.add(MenuBuilder.createEntry(strings[40], "", true, false, () -> {
                frame.getFifthTable().scrollToEvent(frame, task);
            }));
            list.add(MenuBuilder.createEntry(strings[9], "", true, false, () -> {
                frame.getFifthTable().selectNodeRow(frame, task);
            }));
            // The second-table entry appears only when the task has at least one item.
            if (task.getItems().size() > 0) {
                list.add(MenuBuilder.createEntry(strings[27], "", true, false, () -> {
                    frame.getSecondTable().selectNodeRow(frame, task);
                }));
            }

            // For a selectable task, a missing fifth table or controller makes the method return
            // null, dropping the entries already added above.
            if (task.isSelectable()) {
                EventTreeTable table = frame.getFifthTable();
                if (table == null) {
                    return null;
                } else if (controller == null) {
                    return null;
                } else {
                    String fourthLabel = strings[7];
                    // Built as a LabeledItem rather than through MenuBuilder.createEntry; the cast
                    // to ScheduleTask happens only when the entry is chosen.
                    list.add(new LabeledItem(fourthLabel, emptyText, () -> {
                        table.showSelectionDialog(controller, (ScheduleTask) task);
                    }));
                }
            }

            return list;
        }
    }
}
