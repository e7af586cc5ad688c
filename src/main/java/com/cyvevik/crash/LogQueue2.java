/*
 * Contract for a queue of Transport items, read one at a time through poll and counted by size.
 */
package com.cyvevik.crash;

public interface LogQueue2 {
  Transport poll() throws Exception;
  int size();
}
