/*
 * Contract for a form element that exposes its Swing component, index, key, icon and accessor, and
 * validates by adding warnings to a list.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import java.util.List;

import javax.swing.JComponent;

public interface ComponentHost2 {

    public JComponent getComponent();
    int getIndex();

    PropertyKey3 getPanel();

    ActionGroup getIcon();

    Accessor getValidator();

    boolean validate(final @TypeUseAnnotation List<String> warning, int num);
}
