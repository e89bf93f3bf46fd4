/*
 * Describes one ready-made power test data file: the body-weight range and the gender it applies
 * to, together with its FileInfo. Specs are built from JSON objects. createArray pairs each array
 * element with the FileInfo at the same position.
 */
package jp.co.bratavia.bu01a.data;

import jp.co.bratavia.bu01a.file.info.FileInfo;
import jp.co.bratavia.lib.org.json.JSONArrayTool;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerTestReadyMadeDataSpec
{
  private static final String JSON_KEY_MIN_WEIGHT = "minWeight";
  private static final String JSON_KEY_MAX_WEIGHT = "maxWeight";
  private static final String JSON_KEY_GENDER = "gender";

  private float _minWeight;
  private float _maxWeight;
  /**
   * 0 for "male", 1 for "female".
   */
  private int _gender;
  private FileInfo _fileInfo;

  private PowerTestReadyMadeDataSpec(float minWeight, float maxWeight, int gender, FileInfo fileInfo)
  {
    _minWeight = minWeight;
    _maxWeight = maxWeight;
    _gender = gender;
    _fileInfo = fileInfo;
  }

  public float getMinWeight()
  {
    return _minWeight;
  }

  public float getMaxWeight()
  {
    return _maxWeight;
  }

  public int getGender()
  {
    return _gender;
  }

  public FileInfo getFileInfo()
  {
    return _fileInfo;
  }

  /**
   * Each field is checked, and every problem is logged before returning null, so one call reports
   * all bad fields. A NaN from getClampedFloat marks a rejected weight. The lower bound passed for
   * maxWeight is the parsed minWeight, and the upper bound is 140 for both.
   */
  public static PowerTestReadyMadeDataSpec create(JSONObject specJSON, FileInfo fileInfo)
  {
    boolean ok = true;
    float minWeight = JSONObjectTool.getClampedFloat(specJSON, JSON_KEY_MIN_WEIGHT, 30f, 140f);
    if (Float.isNaN(minWeight))
    {
      MethodLog.e("minWeightが不当");
      ok = false;
    }
    float maxWeight = JSONObjectTool.getClampedFloat(specJSON, JSON_KEY_MAX_WEIGHT, minWeight, 140f);
    if (Float.isNaN(maxWeight))
    {
      MethodLog.e("maxWeightが不当");
      ok = false;
    }
    String gender = JSONObjectTool.getString(specJSON, JSON_KEY_GENDER);
    int genderInt = 0;
    // The gender must be exactly "male" or "female"; anything else, or no value, fails.
    if (gender == null)
    {
      MethodLog.e("genderがない");
      ok = false;
    }
    else if (gender.equals("male"))
    {
      // OK
      genderInt = 0;
    }
    else if(gender.equals("female"))
    {
      // OK
      genderInt = 1;
    }
    else
    {
      MethodLog.e("gender(%s)は不当", gender);
      ok = false;
    }
    if (!ok)
    {
      return null;
    }

    return new PowerTestReadyMadeDataSpec(minWeight, maxWeight, genderInt, fileInfo);
  }

  /**
   * A null array returns null. The result has the JSON array's length. Entries that are not
   * objects or fail to parse stay null, so callers must check each slot. Positions beyond
   * fileInfos, or all positions when it is null, get a null FileInfo.
   */
  public static PowerTestReadyMadeDataSpec[] createArray(JSONArray specsJSON, FileInfo[] fileInfos)
  {
    if (specsJSON == null)
    {
      MethodLog.e("jsonArrayがnull");
      return null;
    }
    int len = specsJSON.length();
    PowerTestReadyMadeDataSpec[] dataSpecs = new PowerTestReadyMadeDataSpec[len];
    int fileInfosLen = (fileInfos != null) ? fileInfos.length : 0;
    for (int i = 0; i < len; i++)
    {
      JSONObject specObj = JSONArrayTool.getJSONObject(specsJSON, i);
      if (specObj == null)
      {
        MethodLog.e("jsonArray[%d]は辞書ではない", i);
        continue;
      }
      PowerTestReadyMadeDataSpec dataSpec = create(specObj, i < fileInfosLen ? fileInfos[i] : null);
      if (dataSpec == null)
      {
        MethodLog.e("jsonArray[%d]からの作成に失敗", i);
        continue;
      }
      dataSpecs[i] = dataSpec;
    }
    return dataSpecs;
  }
}
