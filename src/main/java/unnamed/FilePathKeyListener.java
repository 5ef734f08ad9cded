/*
 * Tells the file path panel to update its value each time a key is released in the field it
 * watches.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilePathKeyListener
        extends KeyAdapter
{
    FilePathKeyListener(FilePathPanel owner)
    {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        this.owner.updateValue();
    }

    final FilePathPanel owner;
}
