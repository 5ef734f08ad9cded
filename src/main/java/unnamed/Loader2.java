/*
 * Package-private functional interface producing a UData from a key and its TData, possibly
 * throwing I/O, interrupt or execution exceptions.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

@FunctionalInterface
interface Loader2<TKey, TData, UData>
    {
    UData load(TKey key, TData data) throws IOException, InterruptedException, ExecutionException;
    }
