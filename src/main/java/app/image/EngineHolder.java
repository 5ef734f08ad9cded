/*
 * Builds one shared ImageTexture for the default handle while the class loads and exposes it
 * through the static engine field, first preparing the message that is logged if loading the image
 * fails.
 */
package app.image;

import java.io.IOException;

import unnamed.Log;

class EngineHolder {
    static final ImageTexture engine;

    // Decodes the packed error message before the engine is created
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The guard keeps the do-while, whose body runs before its test, from indexing an empty
        // array.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (61 ^ mask));
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
        // errorMessage must be assigned first: createEngine reads it, and before that assignment
        // it would still be null.
        engine = createEngine(ImageHandle.defaultHandle());
    }

    private EngineHolder() {
    }

    private static ImageTexture createEngine(final ImageHandle handle) {
        final ImageTexture engine = ResourceCache.defaultManager.getTextureFor(handle).addObserver(Validator.alwaysValid());
        try {
            engine.applyTexture(engine.loadImage());
        } catch (OutOfMemoryError | IOException e) {
            Log.LOG.error(EngineHolder.errorMessage);
        }
        return engine;
    }

    private static final String errorMessage;
}
