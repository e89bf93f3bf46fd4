/*
 * Tracks Bluetooth devices for display grouped by bond state. Unbonded devices are read straight
 * from the BluetoothDeviceManager. The one device in the bonding slot and the list of bonded
 * devices are kept here. setup must run first: it seeds both from the heart-rate manager's
 * contacted device. Both state-change handlers update the slot and the list and return a bit mask
 * of LIST_CHANGE_MASK_* flags naming which groups changed, so a caller can refresh only those.
 */
package jp.co.bratavia.bu01a.data;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.BTHeartRateManager;
import jp.co.bratavia.lib.bluetooth.BluetoothDeviceManager;

public class BTDeviceDataManager
{
  private BluetoothDeviceManager _deviceManager;
  private BTHeartRateManager _heartRateManager;
  /**
   * The single device shown under BOND_BONDING, or null when there is none, so that group's count
   * is always 0 or 1.
   */
  private BluetoothDevice _bondingDevice;
  /**
   * Devices shown under BOND_BONDED; the add paths check indexOf first, so a device appears at
   * most once.
   */
  private List<BluetoothDevice> _bondedDeviceList = new ArrayList<>();

  public void setup(BluetoothDeviceManager manager, BTHeartRateManager heartRateManager)
  {
    _deviceManager = manager;
    _heartRateManager = heartRateManager;
    // Cleared first so that calling setup again does not add the same device twice.
    _bondedDeviceList.clear();
    _bondingDevice = _heartRateManager.getContactedDevice();
    if (_bondingDevice != null)
    {
      // A contacted device stays in the bonding slot; one that is no longer contacted moves to the
      // bonded list and the slot is emptied.
      if (!_heartRateManager.isContacted())
      {
        _bondedDeviceList.add(_bondingDevice);
        _bondingDevice = null;
      }
    }
  }

  /**
   * Any bond state other than the three handled returns 0.
   */
  public int getDeviceCountWithBondState(int bondState)
  {
    int count = 0;
    switch (bondState)
    {
      case BluetoothDevice.BOND_NONE:
        count = _deviceManager.getDeviceCountWithBondState(bondState);
        break;

      case BluetoothDevice.BOND_BONDING:
        if (_bondingDevice != null)
        {
          count++;
        }
        break;

      case BluetoothDevice.BOND_BONDED:
        count = _bondedDeviceList.size();
        break;
    }
    return count;
  }

  /**
   * Returns null for an unknown bond state or an index with no device; the bonding group only has
   * index 0.
   */
  public BluetoothDevice getDeviceWithBondStateAtIndex(int bondState, int index)
  {
    BluetoothDevice device = null;
    switch (bondState)
    {
      case BluetoothDevice.BOND_NONE:
        device = _deviceManager.getDeviceWithBondStateAtIndex(bondState, index);
        break;

      case BluetoothDevice.BOND_BONDING:
        if (index == 0)
        {
          device = _bondingDevice;
        }
        break;

      case BluetoothDevice.BOND_BONDED:
        // An out-of-range index leaves device null instead of throwing.
        try
        {
          device = _bondedDeviceList.get(index);
        }
        catch (IndexOutOfBoundsException e)
        {
        }
        break;
    }
    return device;
  }

  /**
   * True only for index 0, when a bonding device exists and the heart-rate manager reports it
   * contacted.
   */
  public boolean isBondingDeviceContactedAtIndex(int index)
  {
    boolean contacted = false;
    if (index == 0)
    {
      if (_bondingDevice != null)
      {
        contacted = _heartRateManager.isContacted();
      }
    }
    return contacted;
  }

  /**
   * 渡されたデバイスがBTDeviceManagerからスキャンで得られたものでそのステートに加えるべきものからの通知だと考えて処理する
   */
  private int addDeviceCommon(BluetoothDevice device)
  {
    // The group comes from the device's own current bond state. BOND_NONE sets only the NONE flag,
    // because that list lives in the device manager. BOND_BONDING changes nothing here.
    int changeMask = 0;
    int bondState = device.getBondState();
    switch (bondState)
    {
      case BluetoothDevice.BOND_NONE:
        changeMask = LIST_CHANGE_MASK_NONE;
        break;

      case BluetoothDevice.BOND_BONDING:
        break;

      case BluetoothDevice.BOND_BONDED:
        // A device held in the bonding slot is not also listed as bonded.
        if ((_bondingDevice == null) || (!_bondingDevice.equals(device)))
        {
          if (_bondedDeviceList.indexOf(device) < 0)
          {
            _bondedDeviceList.add(device);
            changeMask = LIST_CHANGE_MASK_BONDED;
          }
        }
        break;
    }
    return changeMask;
  }

  /**
   * 渡されたデバイスがBTDeviceManagerからスキャンなどで得られたものでそのステートから削除すべきものからの通知だと考えて処理する
   */
  private int removeDeviceCommon(int bondState, BluetoothDevice device)
  {
    // The caller supplies the state to remove from, which may be an earlier state than the device
    // has now. The BONDED flag is set only if the device really was in the list.
    int changeMask = 0;
    switch (bondState)
    {
      case BluetoothDevice.BOND_NONE:
        changeMask = LIST_CHANGE_MASK_NONE;
        break;

      case BluetoothDevice.BOND_BONDING:
        break;

      case BluetoothDevice.BOND_BONDED:
        if (_bondedDeviceList.remove(device))
        {
          changeMask = LIST_CHANGE_MASK_BONDED;
        }
        break;
    }
    return changeMask;
  }

  /**
   * BTDeviceManagerでステートが変化したという通知を受ける
   */
  public int onDeviceStateChange(BluetoothDeviceManager manager, int what, int bondState, BluetoothDevice device)
  {
    int changeMask = 0;
    // The what codes are: 1 adds under the current state, 2 removes using the current state, and 3
    // removes from the notified state and then adds under the current one. Example: what 3 with
    // bondState BOND_BONDED for a device now BOND_NONE gives BONDED (1) | NONE (2) = 3.
    switch (what)
    {
      case 1:
        // 現在のステートに追加する
        changeMask |= addDeviceCommon(device);
        break;

      case 2:
        // 現在のステートから消す
        changeMask |= removeDeviceCommon(device.getBondState(), device);
        break;

      case 3:
        // 通知されたステートから消して、現在のステートに追加する
        changeMask |= removeDeviceCommon(bondState, device);
        changeMask |= addDeviceCommon(device);
        break;
    }
    return changeMask;
  }

  /**
   * HRからの通知のステートによって処理する
   */
  public int onStateChange(BTHeartRateManager heartRateManager, BluetoothDevice device, int state)
  {
    int changeMask = 0;
    // Heart-rate states 2 and 4 put the device in the bonding slot; states 1, 3 and 5 move it to
    // the bonded list.
    switch (state)
    {
      case 2:
      case 4:
          changeMask |= setBondingDevice(device);
          // そのデバイスがステートBONDEDのステートに入っていたら削除する
          if (_bondedDeviceList.remove(_bondingDevice))
          {
            changeMask |= LIST_CHANGE_MASK_BONDED;
          }
        break;

      case 1:
      case 3:
      case 5:
        // ステートBONDEDへ追加する
        changeMask |= addBondedList(device);
        // そのデバイスがステートBONDINGに入っていたら削除する
        changeMask |= setBondingDevice(null);
        break;
    }
    return changeMask;
  }

  /**
   * Each flag is a distinct bit so results can be ORed together: BONDED is 1, NONE is 2, BONDING
   * is 4.
   */
  public static final int LIST_CHANGE_MASK_NONE = 1 << 1;
  public static final int LIST_CHANGE_MASK_BONDED = 1 << 0;
  public static final int LIST_CHANGE_MASK_BONDING = 1 << 2;

  /**
   * ステートBONDEDに渡されたデバイスを加える
   */
  private int addBondedList(BluetoothDevice device)
  {
    int changeMask = 0;
    if (_bondedDeviceList.indexOf(device) < 0)
    {
      _bondedDeviceList.add(device);
      changeMask |= LIST_CHANGE_MASK_BONDED;
    }
    return changeMask;
  }

  /**
   * ステートBONDINGのデバイスを渡されたデバイスにする
   */
  private int setBondingDevice(BluetoothDevice device)
  {
    int changeMask = 0;
    // Compares references, not equals, so setting the same object again, or null when already
    // null, returns 0.
    if (_bondingDevice != device)
    {
      _bondingDevice = device;
      changeMask |= LIST_CHANGE_MASK_BONDING;
    }
    return changeMask;
  }
}
