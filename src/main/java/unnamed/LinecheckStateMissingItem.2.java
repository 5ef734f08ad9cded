package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LinecheckStateMissingItem implements LineCheckSpec
{
    private Category kind = Category.LINECHECK_STATE_MISSING;
    private String name;
    private int index;
    private int offset = -1;
    private String text = "";

    public LinecheckStateMissingItem(String name, int index, String text) {
        this.name = name;
        this.index = index;
        if (!Strings.isNotEmpty(text)) {
            return;
        }
        this.text = text;
    }
    @Override
    public Category getMode() {
        return this.kind;
    }
    @Override
    public boolean isComplete() {
        return Strings.isNotBlank(this.text);
    }
    @Override
    public Map<String, EventListener> getAttributes() {
        return new HashMap<>();
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public int getCount() {
        return this.index;
    }
}
