/*
 * Abstract byte sink that accepts data as an array slice or from a ByteBuffer.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class ByteOutput {
    public abstract void writeBytes(byte[] bytes, int offset, int length) throws IOException;

    public abstract void writeBuffer(ByteBuffer byteBuffer) throws IOException;
}
