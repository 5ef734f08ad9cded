/*
 * Holds two actions fixed at construction and runs either one on request.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.Objects;

public class RunnablePair {

    @TypeUseAnnotation
    protected Runnable firstAction;
    @TypeUseAnnotation
    protected Runnable secondAction;

    RunnablePair(@TypeUseMarker final Runnable firstAction_, @TypeUseMarker final Runnable secondAction_) {
        // A null action is rejected here with a NullPointerException, so runFirst and runSecond
        // can call run without checking.
        this.firstAction = Objects.requireNonNull(firstAction_, "");
        this.secondAction = Objects.requireNonNull(secondAction_, "");
    }

    public void runFirst() {
        this.firstAction.run();
    }

    public void runSecond() {
        this.secondAction.run();
    }

}
