package com.renroza.nothing.widgetspro.activities;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each command on the handler's thread, which lets future listeners run there.
 */
public final class HandlerExecutor implements Executor {
  public final Handler handler;

  public HandlerExecutor(Handler handler) {
    this.handler = handler;
  }

  @Override
  public final void execute(Runnable command) {
    // Posted, never run inline, even when already on that thread.
    handler.post(command);
  }

}
