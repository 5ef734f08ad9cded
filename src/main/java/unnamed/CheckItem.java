/*
 * Menu item whose label switches between two texts depending on a supplied checked state, and
 * whose Swing component is built by a replaceable renderer. The static factory wires the change
 * consumer and the state supplier through the chaining setters, which return the same instance.
 * The supplier is queried on every text read, so the label follows state changes without
 * rebuilding the item.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

/** Items that have a label but can become checked or unchecked */
public class CheckItem extends BasicItem {
    /**
     * checkedText becomes the label shown while isCheckedOnShow yields true, and text is shown
     * otherwise.
     */
    public static CheckItem create(Messages checkedText,
                                   Messages text,
                                   @TypeUseMarker Consumer<Boolean> onChange,
                                   @TypeUseMarker Supplier<Boolean> isCheckedOnShow) {
        return new CheckItem(checkedText, text)
                .setOnChange(onChange)
                .setCondition(isCheckedOnShow);
    }

    /**
     * Supplies whether the item is currently checked; without it the item counts as unchecked. */
    @TypeUseMarker
    private Supplier<Boolean> condition;
    private Messages label2;
    @TypeUseMarker
    Consumer<Boolean> onChange;

    @TypeUseAnnotation
    private ItemRenderer renderer = Choice.ICON;

    public CheckItem(Messages label, Messages text) {
        super(text, (Icon) null);
        this.label2 = label;
    }

    @Override
    public @TypeUseAnnotation String getText() {
        // Example: with no condition set, isConditionMet is false, so the text given to the
        // superclass constructor is returned.
        return isConditionMet() ? label2.toString() : super.getText();
    }

    public CheckItem setOnChange(@TypeUseMarker Consumer<Boolean> onChange) {
        this.onChange = onChange;
        return this;
    }
    public CheckItem setCondition(@TypeUseMarker Supplier<Boolean> condition) {
        this.condition = condition;
        return this;
    }

    @Override
    public @TypeUseAnnotation JComponent createMenuItem() {
        return renderer.render(this);
    }

    final boolean isConditionMet() {
        return condition != null ? condition.get() : false;
    }

    public CheckItem setRenderer(ItemRenderer renderer) {
        // Null is rejected here so createMenuItem never calls render on a null renderer.
        this.renderer = Objects.requireNonNull(renderer);
        return this;
    }
}
