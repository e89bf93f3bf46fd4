/*
 * Extra record data for physical fitness results: a mode, an average heart rate and an average
 * total time. It is stored as JSON with a revision number. The JSON factory reads it back, and
 * averageTotalTime is read only when the revision is 2 or higher. The stream methods read and
 * write no bytes: readStream returns true and save returns 0.
 */
package jp.co.bratavia.bu01a.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.AppDefine;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.mode.ModeDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalFitnessData extends ExtendData
{
  private static final String JSON_KEY_REVISION = "revision";

  /**
   * Written by createJSON; the reader expects averageTotalTime only when the stored revision is 2
   * or higher.
   */
  private static final int REVISION = 2;

  private static final String JSON_KEY_MODE = "mode";
  private int _mode;
  private static final String JSON_KEY_AVERAGEHR = "averageHR";
  private float _averageHr;
  private static final String JSON_KEY_AVERAGETOTALTIME = "averageTotalTime";
  private int _averageTotalTime;

  public float getAverageHeartRate()
  {
    return _averageHr;
  }

  public int getAverageTotalTime()
  {
    return _averageTotalTime;
  }

  public void setAverageHr(float averageHr)
  {
    _averageHr = averageHr;
  }

  public void setAverageTotalTime(int avarageTotalTime)
  {
    _averageTotalTime = avarageTotalTime;
  }

  public String getAverageHrText()
  {
    // Two decimal places, so 72.456 gives "72.46".
    return ValueTool.createStringFloat("%.2f", getAverageHeartRate());
  }

  private PhysicalFitnessData(int mode, float averageHr, int averageTotalTime)
  {
    _mode = mode;
    _averageHr = averageHr;
    _averageTotalTime = averageTotalTime;
  }

  @Override
  public JSONObject createJSON()
  {
    // Writes the physical-fitness mode's name as the type, which ExtendData.create routes back to
    // this class.
    final ModeDelegate delg = ModeDelegate.getModeDelegate(AppDefine.MODE_PHYSICAL_FITNESS);
    JSONObject json = createJSONBase(delg);
    try
    {
      json.put(JSON_KEY_REVISION, REVISION);
      json.put(JSON_KEY_MODE, _mode);
      json.put(JSON_KEY_AVERAGEHR, getAverageHeartRate());
      json.put(JSON_KEY_AVERAGETOTALTIME, getAverageTotalTime());
    }
    catch (JSONException e)
    {
      return null;
    }
    return json;
  }

  public static PhysicalFitnessData create(int mode, float averageHr, int averageTotalTime)
  {
    return new PhysicalFitnessData(mode, averageHr, averageTotalTime);
  }

  /**
   * revision, mode and averageHR are all required, and any missing key gives null. Example: a
   * revision-1 object with mode and averageHR yields averageTotalTime 0.
   */
  public static PhysicalFitnessData create(JSONObject extObj, DataInputStream dis)
  {
    int mode, revision = 1;
    float averageHr;
    int averageTotalTime = 0;

    try
    {
      revision = extObj.getInt(JSON_KEY_REVISION);
      mode = extObj.getInt(JSON_KEY_MODE);
      averageHr = (float)extObj.getDouble(JSON_KEY_AVERAGEHR);
      if (revision >= 2)
      {
        // Read as a double and cast, so a stored 12.9 becomes 12.
        averageTotalTime = (int)extObj.getDouble(JSON_KEY_AVERAGETOTALTIME);
      }
    }
    catch (JSONException e)
    {
      return null;
    }

    return new PhysicalFitnessData(mode, averageHr, averageTotalTime);
  }

  @Override
  public PhysicalFitnessData getPhysicalFitnessData()
  {
    return this;
  }

  public boolean readStream(DataInputStream dis)
  {
    return true;
  }

  @Override
  public int save(DataOutputStream dos)
  {
    int saveBytes = 0;



    return saveBytes;
  }
}
