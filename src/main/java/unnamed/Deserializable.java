package unnamed;

import java.io.IOException;

/**
 * Interface classes can implement to customize deserialization.
 */
public interface Deserializable {

    /**
     * DataReader.readObject calls this on a fresh instance, and its return value is the one it
     * hands back.
     */
    Object deserialize(BufferReader reader) throws IOException, HessianServiceException;
}
