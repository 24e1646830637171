package unnamed;

import java.io.IOException;

/**
 * An object that writes its own fields when ValueSerializer sends it as a map; an IOException
 * passes to the caller.
 */
public interface ResultCallback {
    void onResult(FieldWriter writer) throws IOException;
}
