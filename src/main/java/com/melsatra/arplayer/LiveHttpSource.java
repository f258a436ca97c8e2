package com.melsatra.arplayer;

import android.text.TextUtils;

import com.melsatra.nativeutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LiveHttpSource implements Runnable {
    private static final String TAG = "LiveHttpSource";

    /**
     * A value of -1 means no port is bound; the constructor throws if it is still -1 after every
     * candidate port.
     */
    private int mPort = -1;
    private double mFps = 0.0;
    private String mFormat;
    private ServerSocket mServerSocket;

    private boolean mInputEOS;
    private BufferQueue mBufferQueue;
    private ThreadPoolExecutor mExecutor;
    /**
     * stop clears this before closing the server socket, so the accept loop ends and the exception
     * raised by the close is not logged.
     */
    private volatile boolean mIsRunning;
    private volatile int mNumClients = 0;
    private volatile int mClientIndex = 0;

    public LiveHttpSource() {
        // Port 12300 is tried first. If binding fails, port 0 asks the system for any free port,
        // and getLocalPort reports the number actually bound.
        int[] ports = {12300, 0};
        Exception exception = null;
        for (int port : ports) {
            try {
                mServerSocket = new ServerSocket(port, 1024, InetAddress.getByName("127.0.0.1"));
                mPort = mServerSocket.getLocalPort();
                break;
            } catch (IOException e) {
                exception = e;
                continue;
            }
        }
        if (mPort == -1) {
            throw new RuntimeException("Failed create server socket: " + exception);
        }
        mBufferQueue = new BufferQueue();
        // The pool has one core thread, at most five threads, and a SynchronousQueue with no
        // capacity. A sixth simultaneous client makes execute throw RejectedExecutionException,
        // and run then closes that socket.
        mExecutor = new ThreadPoolExecutor(1, 5, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        mIsRunning = true;
        new Thread(this).start();
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setFps(double fps) {
        mFps = fps;
    }

    public String getAddress() {
        String url = "private://http://127.0.0.1:" + mPort + "/ live=yes";
        if (mFormat != null) {
            url += " format=" + mFormat;
        }
        if (mFps != 0.0) {
            url += " fps=" + mFps;
        }
        return url;
    }

    public void put(byte[] buffer, int offset, int length) {
        Buffer buf = new Buffer();
        // The caller's array is referenced, not copied, so it must stay unchanged for as long as a
        // client can still read the chunk.
        buf.buf = buffer;
        buf.offset = offset;
        buf.size = length;
        mBufferQueue.put(buf);
    }

    public void putEOS() {
        // Setting this flag tells stop that readers will end on their own, so the queue needs no
        // abort.
        mInputEOS = true;
        mBufferQueue.putEOS();
    }

    public void stop() {
        if (!mInputEOS) {
            Log.warning(TAG, "stopping live http source, input not notified eos");
            // Without EOS, readers waiting for data would block forever. Aborting the queue makes
            // each of their reads return null.
            mBufferQueue.abort();
        }
        try {
            mIsRunning = false;
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.error(TAG, "Error closing the server socket." + e);
        }
        mExecutor.shutdown();
    }

    @Override
    protected void finalize() throws Throwable {
        if (mIsRunning) {
            stop();
        }
        super.finalize();
    }

    @Override
    public void run() {
        try {
            while (mIsRunning) {
                Socket socket = mServerSocket.accept();
                try {
                mExecutor.execute(new Runnable() {
                    public void run() {
                        int index;
                        synchronized (LiveHttpSource.this) {
                            // Indexes only label log lines. They start at 1 and keep growing
                            // across connections.
                            index = ++mClientIndex;
                            ++mNumClients;
                        }

                        Log.info(TAG, "new client: " + index + ", total: " + mNumClients);
                        try {
                            handle(socket, index);
                            socket.close();
                        } catch (SocketException ignored) {
                            // Socket errors on a client connection are ignored.
                        } catch (IOException e) {
                            Log.error(TAG, "Web server error." + e);
                        }
                        Log.info(TAG, "client " + index + " end");

                        synchronized (LiveHttpSource.this) {
                            --mNumClients;
                        }
                    }
                });
                } catch (RejectedExecutionException e) {
                    Log.warning(TAG, "too many clients, closing connection");
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            // Closing the server socket in stop makes accept throw. Because mIsRunning is already
            // false by then, that expected exception is not reported.
            if (mIsRunning) {
                Log.error(TAG, "accept error: " + e);
                e.printStackTrace();
            }
        }
    }

    private void handle(Socket socket, int clientIndex) throws IOException {
        String route = null;
        PrintStream output = null;
        BufferedReader input = null;
        try {
            // Read HTTP headers and parse out the route.
            input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Headers are read until a blank line or end of input; readLine returns null at the
            // end, and isEmpty treats null as empty. Only the first GET line is parsed: "GET
            // /live.ts HTTP/1.1" gives start 5, end 12 and route "live.ts".
            while (!TextUtils.isEmpty(line = input.readLine())) {
                if (line.startsWith("GET /")) {
                    int start = line.indexOf('/') + 1;
                    int end = line.indexOf(' ', start);
                    route = line.substring(start, end);
                    break;
                }
            }

            output = new PrintStream(socket.getOutputStream());
            // A request without a GET line gets a 500 response and no stream.
            if (route == null) {
                writeServerError(output);
                return;
            }

            Log.info(TAG, "route: " + route);

            // Output HTTP headers.
            output.println("HTTP/1.0 200 OK");
            // The route only selects the Content-Type; every route streams the same live data.
            output.println("Content-Type: " + detectMimeType(route));
            output.println();
            output.flush();

            // A new reader starts at the queue head, so a client first receives the oldest chunks
            // still buffered and then follows new ones.
            BufferQueue.Reader reader = mBufferQueue.obtainReader();
            Buffer buf;
            while ((buf = reader.read()) != null) {
                output.write(buf.buf, buf.offset, buf.size);
                output.flush();
                // PrintStream swallows write IOExceptions, so checkError is the only sign that the
                // client went away.
                if (output.checkError()) {
                    Log.info(TAG, "client " + clientIndex + " output peer closed");
                    break;
                }
            }
            output.flush();

            Log.info(TAG, "end");
        } finally {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Writes a server error response (HTTP/1.0 500) to the given output stream.
     *
     * @param output The output stream.
     */
    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.flush();
    }

    /**
     * Detects the MIME type from the extension of the supplied file name.
     *
     * @param file The file name or path.
     * @return A MIME type, or null if the file name is empty.
     */
    private String detectMimeType(String file) {
        String mimeType;
        if (TextUtils.isEmpty(file)) {
            mimeType = null;
        } else if (file.endsWith(".html")) {
            mimeType = "text/html";
        } else if (file.endsWith(".js")) {
            mimeType = "application/javascript";
        } else if (file.endsWith(".css")) {
            mimeType = "text/css";
        } else {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    /**
     * A byte-bounded broadcast queue built as a circular doubly linked list around a sentinel
     * head. Reading never removes items; put evicts the oldest ones to stay within mMaxSize. Each
     * Reader keeps its own cursor.
     */
    private static class BufferQueue {
        private static class BufferItem {
            BufferItem prev;
            BufferItem next;
            /**
             * put sets this and nulls the item's links when it evicts the item, so a reader
             * positioned at or just before it can tell it fell behind.
             */
            boolean removed;
            Buffer buffer;

            static BufferItem head() {
                BufferItem head = new BufferItem();
                head.prev = head;
                head.next = head;
                return head;
            }
        }

        private BufferItem mQueueHead;
        private int mNumBytes;
        private int mMaxSize;
        private boolean mAbort;
        private boolean mEOS;

        BufferQueue() {
            mQueueHead = BufferItem.head();
            // The default limit is 2 * 1024 * 1024 = 2,097,152 bytes of queued payload.
            mMaxSize = 2 * 1024 * 1024;
            mNumBytes = 0;
        }

        BufferQueue(int maxSize) {
            mQueueHead = BufferItem.head();
            mMaxSize = maxSize;
            mNumBytes = 0;
        }

        @Override
        protected void finalize() throws Throwable {
            abort();
            super.finalize();
        }

        synchronized void abort() {
            mAbort = true;
            notifyAll();
        }

        synchronized BufferItem get(BufferItem prevItem) {
            BufferItem bufferItem = null;
            // The reader fell behind if its own item was evicted (next is null) or the item after
            // it was. It then restarts from the head, skipping everything already dropped.
            if (prevItem.next == null || (prevItem.next != mQueueHead && prevItem.next.removed)) {
                prevItem = mQueueHead;
                Log.info(TAG, "read too slow");
            }
            // Waits while nothing follows the cursor; put, putEOS and abort each wake it with
            // notifyAll. An interrupt is only printed, and the wait continues.
            while (prevItem.next == mQueueHead && !mEOS && !mAbort) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Abort returns null even when unread items remain. EOS still delivers every remaining
            // item and returns null only once the cursor reaches the last one.
            if (mAbort) {
                Log.info(TAG, "Buffer queue aborted");
            } else if (prevItem.next != mQueueHead) {
                bufferItem = prevItem.next;
            }
            return bufferItem;
        }

        synchronized void put(Buffer buffer) {
            // Evicts the oldest items until the new chunk fits. With the 2 MiB limit, 1.5 MiB
            // queued plus a 1 MiB chunk is too much, so the 1.5 MiB item goes and the total
            // becomes 1 MiB. A chunk larger than the limit empties the queue and is still added.
            while (mNumBytes + buffer.size > mMaxSize) {
                BufferItem bufferItem = removeFirst();
                if (bufferItem == null) {
                    break;
                }
                bufferItem.removed = true;
                bufferItem.prev = null;
                bufferItem.next = null;
                mNumBytes -= bufferItem.buffer.size;
            }
            addLast(buffer);
            mNumBytes += buffer.size;

            notifyAll();
        }

        synchronized void putEOS() {
            mEOS = true;
            notifyAll();
        }

        Reader obtainReader() {
            return new Reader();
        }

        private class Reader {
            private boolean mEnd;
            private BufferItem mCur;

            Reader() {
                mCur = mQueueHead;
            }

            Buffer read() {
                Buffer buffer = null;
                if (!mEnd) {
                    // A cursor unlinked by eviction restarts at the head.
                    if (mCur.next == null) {
                        mCur = mQueueHead;
                    }
                    mCur = get(mCur);
                    if (mCur == null) {
                        // mEnd stays set, so after the first null every later read returns null at
                        // once without waiting.
                        mEnd = true;
                    } else {
                        buffer = mCur.buffer;
                    }
                }
                return buffer;
            }
        }

        private void addLast(Buffer buffer) {
            BufferItem bufferItem = new BufferItem();
            // Links the new item between the current tail and the sentinel, which keeps the
            // sentinel's prev pointing at the newest item.
            mQueueHead.prev.next = bufferItem;
            bufferItem.buffer = buffer;
            bufferItem.next = mQueueHead;
            bufferItem.prev = mQueueHead.prev;
            mQueueHead.prev = bufferItem;
        }

        private BufferItem removeFirst() {
            BufferItem item = null;
            // Returns null when only the sentinel is left. The removed item's own links are left
            // for the caller to clear.
            if (mQueueHead.next != mQueueHead) {
                item = mQueueHead.next;
                mQueueHead.next = item.next;
                item.next.prev = mQueueHead;
            }
            return item;
        }
    }

    private static class Buffer {
        byte[] buf;
        int offset;
        int size;
    }
}
