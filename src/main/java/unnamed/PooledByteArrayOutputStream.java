/*
 * A ByteArrayOutputStream whose backing array is borrowed from a Volley ByteArrayPool and handed
 * back to it. Each write first makes room through ensureCapacity, which copies the written bytes
 * into a larger pooled array and returns the old one. close returns the current buffer to the
 * pool.
 */
package unnamed;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(final ByteArrayPool pool, final int size) {
        this.pool = pool;
        // The starting buffer is at least 256 bytes; for example, a size of 10 asks the pool for
        // 256.
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    private void ensureCapacity(final int capacity) {
        if (this.count + capacity > this.buf.length) {
            // Asks for twice the needed size. With 300 bytes written into a 512-byte buffer, a
            // 300-byte write needs 600 and requests 1200.
            final byte[] newBuffer = this.pool.getBuf((this.count + capacity) * 2);
            System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
            this.pool.returnBuf(this.buf);
            this.buf = newBuffer;
        }
    }

    @Override
    public void close() throws IOException {
        this.pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        this.pool.returnBuf(this.buf);
    }

    @Override
    public synchronized void write(final int oneByte) {
        this.ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(final byte[] buffer, final int offset, final int len) {
        this.ensureCapacity(len);
        super.write(buffer, offset, len);
    }
}
