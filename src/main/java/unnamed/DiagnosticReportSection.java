/*
 * Writes one report section through the CommentFormat contract. Each key binding from AppConfig is
 * described and written as a comment. Then two camera tool classes add their own settings through
 * this same format object.
 */
package unnamed;

import app.keys.KeyBinding;
import geometry.ArrayHolder;
import java.io.PrintWriter;
import java.util.Iterator;

class DiagnosticReportSection implements CommentFormat {

    private static final String reportName = "";

    @Override
    public String getName() {
        return reportName;
    }

    @Override
    public String getSeparator() {
        return "*";
    }

    @Override
    public void writeReport(PrintWriter pw) {
        Settings4[] presets = ArrayHolder.getSlots();
        Iterator iterator = AppConfig.getKeyBindings().iterator();
        // when presets is set, the first entry is written before checking for more
        boolean checkNext = presets == null;
        while (!checkNext || iterator.hasNext()) {
            writeComment(pw, ((KeyBinding) iterator.next()).describe());
            checkNext = true;
        }
        // The camera settings are written after the binding loop, so in pw they always follow the
        // key binding comments.
        AbstractCameraMouseTool.saveSettings(this, pw);
        CameraTools.saveSettings(this, pw);
    }
}
