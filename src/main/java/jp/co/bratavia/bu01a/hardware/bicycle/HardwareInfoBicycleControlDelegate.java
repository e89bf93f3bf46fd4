/*
 * Requests a list of hardware info parameters one at a time during recording and stores each reply
 * in the shared HardwareInfo. Each tick of controlOnRecord either sends the next queued id with
 * write(81, id) or waits for the reply. An unanswered id goes back to the queue after 1 s, and the
 * whole exchange gives up after 10 s. The result is reported through addOtherData(1, 1 or 0, 0).
 */
package jp.co.bratavia.bu01a.hardware.bicycle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.bratavia.bu01a.hardware.HardwareDefine;
import jp.co.bratavia.bu01a.hardware.HardwareListeners;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.util.MethodLog;

public class HardwareInfoBicycleControlDelegate extends BicycleControlDelegate implements HardwareListeners.OnHardwareReceiveInfoListener {
  private static final long SET_HARDWARE_TIME_LIMIT = 10 * 1000;
  private static final long SEND_INFO_TIMEOUT = 1000;

  private HardwareInfo _info;
  /**
   * ConcurrentLinkedQueue, since both controlOnRecord and the listener callback modify it.
   */
  private Queue<Integer> _queue;
  private long _startTime;
  /**
   * Id awaiting a reply, or -1 when nothing is outstanding.
   */
  private int _lastSendingCommandId;
  private long _lastSendingTime;

  public HardwareInfoBicycleControlDelegate(BicycleController controller, int[] paramArray) {
    _info = controller.getHardwareManager().getHardwareInfo();
    controller.getListenerController().setOnHardwareReceiveInfoListener(this);

    _queue = new ConcurrentLinkedQueue<>();
    _lastSendingCommandId = -1;
    for (int param : paramArray) {
      // Valid ids are recorded as failures up front; invalid ones are only logged.
      if (HardwareDefine.isCommandParam(param)) {
        _info.addFailure(param);
        _queue.add(param);
      } else {
        MethodLog.e("paramArray内のパラメタ%dは不当", param);
      }
    }
  }

  @Override
  public void didAttachController(BicycleController controller) {
    _startTime = System.currentTimeMillis();
  }

  @Override
  public void controlOnRecord(BicycleController controller) {
    if (_lastSendingCommandId >= 0) {
      long current = System.currentTimeMillis();
      // The 10 s limit is counted from attachment and is only checked while a request is
      // outstanding.
      if (current - _startTime > SET_HARDWARE_TIME_LIMIT) {
        finish(controller, false);
        return;
      }

      // timeout of result
      if (current - _lastSendingTime >= SEND_INFO_TIMEOUT) {
        // A timed-out id is put back at the end of the queue for another try.
        _queue.add(_lastSendingCommandId);
        _lastSendingCommandId = -1;
      }
    } else {
      // send command
      if (_queue.size() == 0) {
        // An empty queue means every id has been answered.
        finish(controller, true);
        return;
      }

      int command = _queue.poll();
      _lastSendingCommandId = command;
      controller.write(81, _lastSendingCommandId);

      _lastSendingTime = System.currentTimeMillis();
    }
  }

  private void finish(BicycleController controller, boolean isSuccess) {
    controller.getListenerController().setOnHardwareReceiveInfoListener(null);
    // Unregisters before reporting, so later replies are no longer stored.
    controller.addOtherData(1, isSuccess ? 1 : 0, 0);
  }

  @Override
  public void stop(BicycleController controller) {
    controller.getListenerController().setOnHardwareReceiveInfoListener(null);
  }

  @Override
  public void onHardwareReceiveInfo(int id, int param) {
    // A reply to the outstanding request lets the next tick send the next id; a reply to another
    // id removes it from the queue so it isn't requested.
    if (id == _lastSendingCommandId) {
      _lastSendingCommandId = -1;
    } else {
      _queue.remove(id);
    }

    _info.setHardwareInfo(id, param);
  }

}
