package cn.peldevo.mcl;

import cn.peldevo.mgs.impl.MgsManager;
import cn.peldevo.tools.utils.SafeRunnable;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

class FlyMCL$1 extends SafeRunnable {
  public final int val$type;
  public final String val$key;
  /**
   * An array, so a result can be stored through this final reference.
   */
  public final HashMap[] val$results;
  /**
   * safeRun never counts this latch down itself; it is only handed on with the task.
   */
  public final CountDownLatch val$latch;

  public FlyMCL$1(int type, String key, HashMap[] results, CountDownLatch latch) {
    super();
    val$type = type;
    val$key = key;
    val$results = results;
    val$latch = latch;
  }
  
  @Override
  public void safeRun() throws Throwable {
    // The callback gets this task so it can reach the results array and the latch.
    MgsManager.getInstance().request(val$type, val$key, new FlyMCL$1$1(this));
  }
}
