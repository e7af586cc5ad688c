/*
 * Byte FIFO built from fixed-size pooled chunks. Each write copies one incoming block into its own
 * chunk and appends it. Each read drains exactly the requested number of bytes from the front,
 * possibly across several chunks, into one newly acquired chunk. Input chunks that become empty go
 * back to the pool, and the caller owns the returned chunk and must recycle it.
 */
package com.linecorp.yuki.live.android.audio;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AudioBufferQueue {

  ObjectPool<Chunk> pool;

  int capacity;

  public Queue<Chunk> chunks;

  public AudioBufferQueue(int capacity) {
    this.capacity = capacity;
    this.chunks = new ConcurrentLinkedQueue<>();
    // Every chunk the pool creates holds capacity bytes, so a single write or read larger than
    // capacity makes the array copy throw.
    this.pool = new ObjectPool<Chunk>(capacity) {
      @Override
      protected Chunk createItem(int capacity) {
        return new Chunk(pool, capacity);
      }
    };
  }

  public final class Chunk {

    private WeakReference<ObjectPool<Chunk>> poolRef;

    public byte[] data;
    public int readPos;
    public int writePos;

    public Chunk(ObjectPool<Chunk> pool, int size) {
      this.poolRef = new WeakReference<>(pool);
      this.data = new byte[size];
    }

    /**
     * Positions are zeroed before release so the next user sees an empty chunk; if the pool is no
     * longer reachable, the chunk is simply dropped.
     */
    public final void recycle() {
      writePos = 0;
      readPos = 0;
      ObjectPool<Chunk> pool = poolRef.get();
      if (pool != null) {
        pool.release(this);
      }
    }
  }

  public final Chunk read(int size) {

    if (chunks.isEmpty()) {
      return null;
    }

    if (size > getAvailable()) {
      return null;
    }

    // Read and write positions are reset when a chunk is recycled to the pool.
    Chunk output = pool.acquire();
    // Example: with queued chunks holding 3 and 5 unread bytes, read(4) copies 3 bytes from the
    // first, which is then polled and recycled, then 1 byte from the second, leaving it 4 unread.
    while (output.writePos != size) {
      Chunk head = chunks.element();

      int inputRemaining = head.writePos - head.readPos;
      int outputRemaining = size - output.writePos;

      int copySize = Math.min(inputRemaining, outputRemaining);
      System.arraycopy(head.data, head.readPos, output.data, output.writePos, copySize);

      head.readPos += copySize;
      output.writePos += copySize;

      if (head.readPos > head.writePos) {
        throw new IllegalStateException("wrong offset calculation, need to fix");
      }

      if (output.writePos > size) {
        throw new IllegalStateException("wrong copy calculation, need to fix");
      }

      if (head.readPos == head.writePos) {
        chunks.poll();
        head.recycle();
      }
    }
    return output;
  }

  public final void clear() {
    chunks.clear();
    pool.clear();
  }

  public final void write(byte[] data, int offset, int size) {
    Chunk head = pool.acquire();
    System.arraycopy(data, offset, head.data, 0, size);

    head.writePos = size;

    chunks.offer(head);
  }

  public final int getAvailable() {
    int count = 0;
    for (Chunk chunk : chunks) {
      count += chunk.writePos - chunk.readPos;
    }
    return count;
  }
}
