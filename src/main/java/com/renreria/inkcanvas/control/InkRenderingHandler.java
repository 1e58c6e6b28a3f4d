/*
 * Runs rendering work on its own looper thread and makes each public handle method synchronous.
 * Each one packs its arguments into an Object array, wraps that in a MessageMonitor set as the
 * message object, and blocks until the matching private handler has called the abstract
 * on-callback on the rendering thread and finished the monitor. Subclasses do the actual surface,
 * stroke and view work in the abstract methods. The argument order in each array must match the
 * indices the private handler reads.
 */
package com.renreria.inkcanvas.control;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renreria.ink.path.PathChunk;
import com.renreria.ink.path.PathUtils;

public abstract class InkRenderingHandler implements Handler.Callback {

  /**
   * Hand-off between a caller and the rendering thread: it carries the parameters in, the result
   * out, and lets the caller wait for completion.
   */
  public static class MessageMonitor {
    /**
     * Non-null placeholder until finish replaces it; finish() with no argument stores null.
     */
    private Object result = new Object();
    private final Object monitor = new Object();
    private volatile boolean finished = false;
    private Object parameters;

    public MessageMonitor(Object parameters) {
      super();
      this.parameters = parameters;
      this.finished = false;
    }

    /**
     * Returns at once if the task already finished, as with direct dispatch on the rendering
     * thread; otherwise it waits on the lock until finish sets the flag.
     */
    public Object await() throws InterruptedException {
      synchronized (monitor) {
        if (finished) {
          return result;
        } else {
          // Checked in a loop so a spurious wakeup cannot return before finish has run.
          while (!finished) {
            monitor.wait();
          }
          return result;
        }
      }
    }

    public Object getResult() {
      return result;
    }

    public void finish() {
      this.finish(null);
    }

    /**
     * Stores the result and the flag under the same lock that await holds, then wakes every
     * waiter.
     */
    public void finish(Object result) {
      synchronized (monitor) {
        this.result = result;
        this.finished = true;
        monitor.notifyAll();
      }
    }
  }

  /**
   * Message codes carried in msg.what, each one above the previous.
   */
  private static final int SURFACE_TEXTURE_AVAILABLE = 0;
  private static final int SURFACE_TEXTURE_DESTROYED = SURFACE_TEXTURE_AVAILABLE + 1; //1
  private static final int DRAW_PARTIAL_STROKE = SURFACE_TEXTURE_DESTROYED + 1; //2
  private static final int CLEAR_STROKES = DRAW_PARTIAL_STROKE + 1; //3
  private static final int RESET_STROKE_RENDERER = CLEAR_STROKES + 1; //4
  private static final int RENDER_VIEW = RESET_STROKE_RENDERER + 1; //5
  private static final int BLEND_STROKES = RENDER_VIEW + 1; //6

  private Handler handler;
  private long threadId;


  public InkRenderingHandler() {
    // Each instance starts its own thread and looper, which serve every task of this handler.
    HandlerThread thread = new HandlerThread("GLRendererThread");
    thread.start();

    handler = new Handler(thread.getLooper(), this);
    // Kept to recognise calls made from the rendering thread itself.
    threadId = thread.getThreadId();
  }

  @Override
  public boolean handleMessage(Message msg) {
    // msg.obj is cast to MessageMonitor because sendAndBlock sets it for every task. Codes without
    // a case are ignored but still reported as handled.
    switch (msg.what) {
      case SURFACE_TEXTURE_AVAILABLE:
        handleSurfaceAvailable((MessageMonitor)msg.obj);
        break;
      case SURFACE_TEXTURE_DESTROYED:
        handleSurfaceDestroyed((MessageMonitor)msg.obj);
        break;
      case DRAW_PARTIAL_STROKE:
        handleDrawStroke((MessageMonitor)msg.obj);
        break;
      case CLEAR_STROKES:
        handleClearStrokes((MessageMonitor)msg.obj);
        break;
      case RESET_STROKE_RENDERER:
        handleResetStrokeRenderer((MessageMonitor)msg.obj);
        break;
      case RENDER_VIEW:
        handleRenderView((MessageMonitor) msg.obj);
        break;
    }
    return true;
  }

  /**
   * Compares against the Linux thread id from Process.myTid, the same kind of id the HandlerThread
   * reports.
   */
  private boolean isOnRenderingThread() {
    return threadId == android.os.Process.myTid();
  }

  public void handleSurfaceAvailable(SurfaceTexture texture, int surfaceWidth, int surfaceHeight) {
    Object[] parameters = new Object[] {texture, surfaceWidth, surfaceHeight};
    Message task = createTask(SURFACE_TEXTURE_AVAILABLE, 0);
    sendAndBlock(task, parameters);
  }

  private void handleSurfaceAvailable(MessageMonitor messageMonitor) {
    // Indices follow the array built by the public handleSurfaceAvailable: texture, width, height.
    // The int casts unbox the Integer values.
    Object[] params = (Object[])messageMonitor.parameters;

    SurfaceTexture texture = (SurfaceTexture) params[0];
    int surfaceWidth = (int) params[1];
    int surfaceHeight = (int) params[2];

    onSurfaceAvailable(texture, surfaceWidth, surfaceHeight);
    messageMonitor.finish();
  }

  private void handleSurfaceDestroyed(MessageMonitor messageMonitor) {
    Object[] params = (Object[])messageMonitor.parameters;

    SurfaceTexture texture = (SurfaceTexture) params[0];
    boolean result = onSurfaceDestroyed(texture);
    messageMonitor.finish(result);
  }

  /**
   * Blocks until onSurfaceDestroyed returns on the rendering thread. Its boolean comes back boxed
   * through the monitor, so the Boolean cast matches what the private handler stores.
   */
  public boolean handleSurfaceDestroyed(SurfaceTexture texture) {
    Object[] parameters = new Object[] {texture};
    Message task = createTask(SURFACE_TEXTURE_DESTROYED, 0);
    Object result = sendAndBlock(task, parameters);
    return (Boolean) result;
  }


  private void handleDrawStroke(MessageMonitor messageMonitor) {
    Object[] params = (Object[])messageMonitor.parameters;

    PathUtils.Phase phase = (PathUtils.Phase) params[0];
    PathChunk path = (PathChunk) params[1];
    PathChunk prelimPath = (PathChunk) params[2];

    onDrawStroke(phase, path, prelimPath);
    messageMonitor.finish();
  }

  /**
   * Blocks until onDrawStroke returns, so the chunk objects are no longer being read on the
   * rendering thread once this call returns.
   */
  public void handleDrawStroke(PathUtils.Phase phase, PathChunk path, PathChunk prelimPath) {
    Object[] parameters = new Object[] {phase, path, prelimPath};
    Message task = createTask(DRAW_PARTIAL_STROKE, 0);
    sendAndBlock(task, parameters);
  }

  private void handleClearStrokes(MessageMonitor messageMonitor) {
    onClearStrokes();
    messageMonitor.finish();
  }

  public void handleClearStrokes() {
    // Empty array; the private handler reads no parameters for this task.
    Object[] parameters = new Object[0];
    Message task = createTask(CLEAR_STROKES, 0);
    sendAndBlock(task, parameters);
  }

  private void handleResetStrokeRenderer(MessageMonitor messageMonitor) {
    onResetStrokeRenderer();
    messageMonitor.finish();
  }

  public void handleResetStrokeRenderer() {
    Object[] parameters = new Object[0];
    Message task = createTask(RESET_STROKE_RENDERER, 0);
    sendAndBlock(task, parameters);
  }

  private void handleRenderView(MessageMonitor messageMonitor) {
    onRenderView();
    messageMonitor.finish();
  }

  public void handleRenderView() {
    Object[] parameters = new Object[0];
    Message task = createTask(RENDER_VIEW, 0);
    sendAndBlock(task, parameters);
  }

  public abstract void onSurfaceAvailable(SurfaceTexture texture, int surfaceWidth, int surfaceHeight);

  public abstract boolean onSurfaceDestroyed(SurfaceTexture texture);

  public abstract void onClearStrokes();

  public abstract void onResetStrokeRenderer();

  public abstract void onRenderView();

  public abstract void onDrawStroke(PathUtils.Phase phase, PathChunk path, PathChunk prelimPath);

  /**
   * Takes a Message from the handler's pool with what set to taskId and arg2 fixed at 0.
   */
  private Message createTask(int taskId, int arg1) {
    return handler.obtainMessage(taskId, arg1, 0);
  }

  private Object sendAndBlock(Message renderTaskMessage, Object parameters) {
    MessageMonitor messageMonitor = new MessageMonitor(parameters);
    renderTaskMessage.obj = messageMonitor;
    // On the rendering thread the message runs directly, because queuing it and then waiting would
    // block the only thread that could run it.
    if (isOnRenderingThread()) {
      handler.dispatchMessage(renderTaskMessage);
    } else {
      handler.sendMessage(renderTaskMessage);
    }
    try {
      // After direct dispatch the monitor is already finished, so this returns at once; otherwise
      // the caller waits for the rendering thread.
      return messageMonitor.await();
    } catch (InterruptedException ie) {
      // Interruption while waiting is rethrown unchecked, so callers of the handleX methods need
      // no throws clause. The task is taken off the queue if it has not run yet.
      handler.removeCallbacksAndMessages(messageMonitor);
      Thread.currentThread().interrupt();
      throw new RuntimeException(ie);
    }
  }
}
