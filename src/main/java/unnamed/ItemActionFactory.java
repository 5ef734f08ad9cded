/*
 * Builds the notification panel for one item event and wires its buttons to actions on the
 * session. The static create method wraps the session in a short-lived factory, and dispatch picks
 * a builder by EventType2 value, sometimes using SubscriptionTable's flag. Each builder fills a
 * panel with the item's name, status name and description, hides the buttons it does not use, and
 * attaches listeners that act through the session and then remove the panel from the event
 * dispatcher. All text comes from the strings table, which the class initializer fills once.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;

public class ItemActionFactory {

    /**
     * Every listener built below captures this session, so a panel always acts on the session it
     * was created for.
     */
    private final @TypeUseAnnotation AppContext2 session;

    /**
     * Callers must handle null: it is returned for some SHARE-type events and for event types that
     * have no case here.
     */
    public static Reporter create(AppContext2 session, EventType2 type, FileEntry2 item) {
        return new ItemActionFactory(session).dispatch(type, item);
    }

    private ItemActionFactory(@TypeUseAnnotation AppContext2 session) {
        this.session = session;
    }

    public Reporter dispatch(EventType2 type, FileEntry2 item) {
        // The flag is read once, before the switch, but only the SHARE and SHARE_WITH_VALIDATION
        // cases use it.
        int flag = SubscriptionTable.getFlag();
        switch (type) {
            case VALIDATION:
                return createDeleteDialog(item);
            case REFUSAL:
                return createCopyDialog(item);
            case REFUSAL_IS_SENT:
                return createInfoDialog(item);
            case ASK_FOR_VALIDATION:
                return createOpenDialog(item);
            case CREATION:
                return createSubscribeDialog(item);
            case MODIFICATION:
                return createUpdateDialog(item);
            case DELETION:
                return createIgnoreDialog(item);
            case SHARE:
                // A nonzero flag leaves the switch and reaches the shared check below, which
                // builds a subscribe panel; a zero flag returns null here, as the check below
                // would.
                if (flag != 0) {
                    break;
                }
                return null;
            case SHARE_WITH_VALIDATION:
                break;
            // The braces give each case its own dialog variable. This case reuses the ignore panel
            // and changes only its title.
            case FINALIZE_VALIDATION: {
                ItemPanel2 dialog = createIgnoreDialog(item);
                dialog.setTitle(strings[5]);
                return dialog;
            }
            case FINALIZE_REFUSAL: {
                ItemPanel2 dialog = createIgnoreDialog(item);
                dialog.setTitle(strings[2]);
                // This replaces the item description set by createIgnoreDialog: the status name,
                // or empty when there is no status, followed by a table string.
                dialog.setDescription((item.getStatus() == null ? "" : item.getStatus().getName()) + strings[14]);
                dialog.setPrimaryTooltip(strings[0]);
                return dialog;
            }
            default:
                // Reached by any enum constant without a case above; the error is logged and no
                // panel is built.
                Log.LOG.error(strings[1]);
                return null;
        }
        // For example, SHARE with flag 3 breaks out and gets a subscribe panel, while
        // SHARE_WITH_VALIDATION with flag 0 gets null.
        if (flag == 0) {
            return null;
        } else {
            return createSubscribeDialog(item);
        }
    }

    /**
     * A text-only panel with no button wiring: one logged line made of the item name between two
     * table strings.
     */
    private MessageListPanel createInfoDialog(FileEntry2 item) {
        MessageListPanel dialog = new MessageListPanel(session.getEventDispatcher());
        String name = item.getName();
        dialog.logLine(strings[6] + name + strings[9]);
        return dialog;
    }

    private ItemPanel2 createOpenDialog(FileEntry2 item) {
        String title = strings[17];
        String subtitle = item.getName();
        // A missing status shows as empty text instead of causing a NullPointerException; every
        // builder below does the same.
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        // Only the tertiary button stays visible. It opens a ValidationDialog for the configured
        // user and this item, and the panel itself is not removed.
        dialog.getSecondaryButton().setVisible(false);
        dialog.getPrimaryButton().setVisible(false);
        dialog.addTertiaryListener(event -> {
            new ValidationDialog(session.getMainWindow(), AppConfig.getInstance().getUserName(), item, true).showDialog();
        });
        dialog.setDescription(description);
        return dialog;
    }

    private ItemPanel2 createCopyDialog(FileEntry2 item) {
        String name = item.getName();
        String title = strings[13] + name;
        String subtitle = item.getName();
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        dialog.getSecondaryButton().setVisible(false);
        dialog.setDescription(description);
        // The primary action is built by ItemActions, and the callback removes this panel. When it
        // is removed depends on when ItemActions runs the callback.
        dialog.addPrimaryListener(ItemActions.createActionListenerWithCallback(
                item,
                session,
                () -> {
                    session.getEventDispatcher().removeEntry(dialog, true);
                }
        ));
        dialog.setPrimaryTooltip(strings[4]);
        dialog.getSecondaryButton().setVisible(false);
        dialog.getTertiaryButton().setVisible(false);
        return dialog;
    }

    private ItemPanel2 createDeleteDialog(FileEntry2 item) {
        // The item name is passed as the format argument, so the title embeds it.
        String title = Messages.format(strings[16], item.getName());
        String subtitle = item.getName();
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        dialog.getSecondaryButton().setVisible(false);
        dialog.getPrimaryButton().setVisible(false);
        dialog.setDescription(description);
        // If deletion throws an IOException, the error is logged with the display path. The
        // subscription refresh and panel removal still run, so the panel closes even when the file
        // was not deleted.
        dialog.addTertiaryListener(event -> {
            try {
                Files.delete(item.getPath());
            } catch (IOException ex) {
                if (Log.LOG != null)
                    Log.LOG.error(strings[15] + item.getDisplayPath() + "\n" + ex.toString());
            }
            // The refresh runs after the delete attempt, so the subscriptions see the file system
            // state after deletion.
            session.getSubscriptions().refresh();
            session.getEventDispatcher().removeEntry(dialog, true);
        });
        // Formatting with an empty argument array passes the table string through Messages.format
        // with nothing to substitute.
        dialog.setTertiaryTooltip(Messages.format(strings[8], new Object[0]));
        dialog.getSecondaryButton().setVisible(false);
        dialog.getPrimaryButton().setVisible(false);
        return dialog;
    }

    private ItemPanel2 createSubscribeDialog(@TypeUseAnnotation FileEntry2 item) {
        String title = Messages.format(strings[7], new Object[0]);
        String subtitle = item.getName();
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        // The secondary button records IGNORE and the primary records SUBSCRIBE. Each listener
        // updates the state before removing the panel, so the choice is stored before the panel
        // goes away.
        ActionListener ignoreListener = event -> {
            session.getSubscriptions().updateState(item, SubscriptionState.IGNORE);
            session.getEventDispatcher().removeEntry(dialog, true);
        };
        dialog.setSecondaryTooltip(Messages.format(strings[18], new Object[0]));
        dialog.addSecondaryListener(ignoreListener);
        ActionListener subscribeListener = event -> {
            session.getSubscriptions().updateState(item, SubscriptionState.SUBSCRIBE);
            session.getEventDispatcher().removeEntry(dialog, true);
        };
        dialog.setPrimaryTooltip(Messages.format(strings[12], new Object[0]));
        dialog.addPrimaryListener(subscribeListener);
        dialog.setDescription(description);
        // Only the primary and secondary buttons stay visible.
        dialog.getTertiaryButton().setVisible(false);
        return dialog;
    }

    private ItemPanel2 createUpdateDialog(FileEntry2 item) {
        String title = Messages.format(strings[3], new Object[0]);
        String subtitle = item.getName();
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        // The secondary button only closes the panel and leaves the subscription state alone. The
        // primary button records UPDATE and then closes it.
        ActionListener dismissListener = event -> {
            session.getEventDispatcher().removeEntry(dialog, true);
        };
        dialog.setToolTipText(Messages.format(strings[11], new Object[0]));
        dialog.addSecondaryListener(dismissListener);
        dialog.addPrimaryListener(event -> {
            session.getSubscriptions().updateState(item, SubscriptionState.UPDATE);
            session.getEventDispatcher().removeEntry(dialog, true);
        });
        dialog.getTertiaryButton().setVisible(false);
        dialog.setDescription(description);
        return dialog;
    }

    private ItemPanel2 createIgnoreDialog(@TypeUseAnnotation FileEntry2 item) {
        String title = Messages.format(strings[20], new Object[0]);
        String subtitle = item.getName();
        String status = item.getStatus() == null ? "" : item.getStatus().getName();
        String description = item.getDescription();
        ItemPanel2 dialog = new ItemPanel2(session.getEventDispatcher());
        dialog.setTitle(title);
        dialog.setSubtitle(subtitle);
        dialog.setStatus(status);
        // The secondary button dismisses the panel without a state change; the primary button
        // records IGNORE and then dismisses it.
        ActionListener dismissListener = event -> {
            session.getEventDispatcher().removeEntry(dialog, true);
        };
        dialog.setSecondaryTooltip(Messages.format(strings[19], new Object[0]));
        dialog.addSecondaryListener(dismissListener);
        ActionListener ignoreListener = event -> {
            session.getSubscriptions().updateState(item, SubscriptionState.IGNORE);
            session.getEventDispatcher().removeEntry(dialog, true);
        };
        dialog.setPrimaryTooltip(Messages.format(strings[10], new Object[0]));
        dialog.addPrimaryListener(ignoreListener);
        dialog.setDescription(description);
        dialog.getTertiaryButton().setVisible(false);
        return dialog;
    }

    /**
     * Filled once by the static initializer below; the builders above index it from 0 to 20.
     */
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XORed with a key and a 7-entry mask
    static {
        // This has one slot per table entry, and count advances by one for each decoded chunk.
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk length is given here. Every later length is read from the data character
        // that follows the previous chunk.
        char chunkLength = '\u0016';
        // Starting at -1 lets the position++ at the loop top skip each length character. For
        // example, with length 22 the first chunk is chars 0 to 21, the next length is at 22, and
        // the next chunk starts at 23.
        int position = -1;
        int key = 108;
        boolean lastPart = false;
        // With empty data the decoding loop never runs, and every slot is filled by Arrays.fill
        // instead.
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 120;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // Each character is XORed with the key combined with a mask, and the mask repeats
                // every seven characters by index % 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // If the data runs past the chunk, the next length is read and the loop continues.
            // Otherwise this segment is done.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Decoding runs over two segments, each with its own data, first length and key. The
            // lastPart flag ends the loop after the second one.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '$';
            position = -1;
            key = 122;
            lastPart = true;
        }
        strings = decoded;
    }
}
