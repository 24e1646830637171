package unnamed;

import java.io.IOException;

/**
 * Receives a writer to emit a result into; an IOException passes to the caller.
 */
public interface ResultCallback {
    void onResult(DataWriter2 writer) throws IOException;
}
