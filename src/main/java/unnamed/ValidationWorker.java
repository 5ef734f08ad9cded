/*
 * Background task that stitches a single attribute with ImageStitcher and returns whether that
 * succeeded.
 */
package unnamed;

import javax.swing.SwingWorker;

import app.stitch.ImageStitcher;

class ValidationWorker extends SwingWorker<Boolean, Boolean>
{
    private final Attribute input;

    ValidationWorker(Attribute input)
    {
        this.input = input;
    }

    @Override
    protected Boolean doInBackground()
    {
        boolean OK = false;
        // OK starts false, so the result is exactly the stitch result.
        OK = OK || ImageStitcher.stitch(input);
        return OK;
    }
}
