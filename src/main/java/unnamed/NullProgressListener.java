package unnamed;

import java.util.function.Consumer;

/**
 * Ignora el progreso de una conversión de imagenes a puntos
 */
class NullProgressListener implements Consumer<Float> {
    @SuppressWarnings("EmptyMethod")
    @Override public void accept(final Float number) {
    }
}
