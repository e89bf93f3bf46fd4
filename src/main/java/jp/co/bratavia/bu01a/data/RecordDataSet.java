/*
 * Holds, in one object, the data lists of a record (event flags, heart rate, a second heart-rate
 * list, pedal pulse, program, revolution and torque) and its optional ExtendData. Every field
 * starts null and can be set one at a time or all at once. The sets pass references only, so two
 * holders can share the same list objects.
 */
package jp.co.bratavia.bu01a.data;

import jp.co.bratavia.bu01a.data.list.EventFlagDataList;
import jp.co.bratavia.bu01a.data.list.HeartRateDataList;
import jp.co.bratavia.bu01a.data.list.PedalPulseDataList;
import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.list.TorqueDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;

public class RecordDataSet
{
  private EventFlagDataList _eventFlagList;
  private ExtendData _extendData;
  private HeartRateDataList _heartRateList;
  /**
   * Kept apart from _heartRateList, with its own getter and setter.
   */
  private HeartRateDataList _rawHeartRateList;
  private PedalPulseDataList _pedalPulseList;
  private ProgramDataList _progList;
  private RevolutionDataList _revList;
  private TorqueDataList _torqueList;

  /**
   * Drops only this holder's references; the lists themselves are untouched, and any holder that
   * shared them still sees them.
   */
  public void clear()
  {
    _eventFlagList = null;
    _extendData = null;
    _heartRateList = null;
    _rawHeartRateList = null;
    _pedalPulseList = null;
    _progList = null;
    _revList = null;
    _torqueList = null;
  }

  /**
   * Copies references, so changes to a list's contents are seen through both holders. A later set
   * call on one holder does not change the other.
   */
  public void referenceFrom(RecordDataSet recordDataSet)
  {
    _eventFlagList = recordDataSet._eventFlagList;
    _extendData = recordDataSet._extendData;
    _heartRateList = recordDataSet._heartRateList;
    _rawHeartRateList = recordDataSet._rawHeartRateList;
    _pedalPulseList = recordDataSet._pedalPulseList;
    _progList = recordDataSet._progList;
    _revList = recordDataSet._revList;
    _torqueList = recordDataSet._torqueList;
  }

  /**
   * Replaces all eight fields at once; a null argument clears that field.
   */
  public void setRecordDatas(EventFlagDataList eventFlagList,
                             ExtendData extendData,
                             HeartRateDataList heartRateList, HeartRateDataList rawHeartRateList,
                             PedalPulseDataList pedalPulseList, ProgramDataList progList,
                             RevolutionDataList revList,
                             TorqueDataList torqueList)
  {
    _eventFlagList = eventFlagList;
    _extendData = extendData;
    _heartRateList = heartRateList;
    _rawHeartRateList = rawHeartRateList;
    _pedalPulseList = pedalPulseList;
    _progList = progList;
    _revList = revList;
    _torqueList = torqueList;
  }

  public EventFlagDataList getEventFlagDataList()
  {
    return _eventFlagList;
  }

  public void setEventFlagDataList(EventFlagDataList eventDataList)
  {
    _eventFlagList = eventDataList;
  }

  /**
   * Callers reach the concrete type through getPhysicalFitnessData or getPowerAnalysisData, which
   * return null for other types.
   */
  public ExtendData getExtendData()
  {
    return _extendData;
  }

  public void setExtendData(ExtendData extendData)
  {
    _extendData = extendData;
  }

  public HeartRateDataList getHeartRateDataList()
  {
    return _heartRateList;
  }

  public void setHeartRateDataList(HeartRateDataList heartRateList)
  {
    _heartRateList = heartRateList;
  }

  public HeartRateDataList getRawHeartRateDataList()
  {
    return _rawHeartRateList;
  }

  public void setRawHeartRateDataList(HeartRateDataList rawHeartRateDataList)
  {
    _rawHeartRateList = rawHeartRateDataList;
  }

  public PedalPulseDataList getPedalPulseDataList()
  {
    return _pedalPulseList;
  }

  public void setPedalPulseDataList(PedalPulseDataList pedalPulseList)
  {
    _pedalPulseList = pedalPulseList;
  }

  public ProgramDataList getProgramDataList()
  {
    return _progList;
  }

  public void setProgramDataList(ProgramDataList progList)
  {
    _progList = progList;
  }

  public RevolutionDataList getRevolutionDataList()
  {
    return _revList;
  }

  public void setRevolutionDataList(RevolutionDataList revList)
  {
    _revList = revList;
  }

  public TorqueDataList getTorqueDataList()
  {
    return _torqueList;
  }

  public void setTorqueDataList(TorqueDataList torqueList)
  {
    _torqueList = torqueList;
  }
}
