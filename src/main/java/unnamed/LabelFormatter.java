/*
 * Formats a numeric string by finding the workspace project with that key and reading a property
 * from its entry.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;
import filter.CategoryFilter;
import filter.Project;
import filter.Workspace;

public class LabelFormatter extends BaseFormatter {

    private ImplicitFunction function;


    public LabelFormatter(Input input) {super(input);}
    public LabelFormatter(Input input, ImplicitFunction function) {this(input);
        this.function=function;

    }
    @RuntimeRetainedMarker
    public String formatText(String text) {
        // Integer.parseInt throws NumberFormatException for non-numeric text.
        CategoryFilter j=lookupEntry(Integer.parseInt(text));
        if (j==null) return "";

        // The same text serves as both the project key and the property name.
        return j.getProperty(text);
    }

    public CategoryFilter lookupEntry(int nodeKey) {
        Project j=Workspace.getSession().getProject(nodeKey);
        if (j==null) return null;
        // function is still null when the one-argument constructor was used.
        return j.findEntry(function);
    }
}
