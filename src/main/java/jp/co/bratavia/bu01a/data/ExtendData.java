/*
 * Base for optional extra data attached to a record and stored as JSON. Each subclass builds its
 * JSON on createJSONBase, which writes the "type" name. The static create reads that name back to
 * choose the subclass. getPhysicalFitnessData and getPowerAnalysisData return null here and are
 * overridden by the matching subclass to return itself, so callers reach the concrete type without
 * casting.
 */
package jp.co.bratavia.bu01a.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import jp.co.bratavia.bu01a.data.mode.ModeDelegate;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExtendData
{

  public static final String JSON_KEY = "Extend";

  protected static final String KEY_TYPE = "type";

  /**
   * Returns null if the type cannot be put into the object.
   */
  protected JSONObject createJSONBase(ModeDelegate delg)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put(KEY_TYPE, delg.getName());
    }
    catch (JSONException e)
    {
      return null;
    }
    return json;
  }

  public abstract JSONObject createJSON();

  public abstract int save(DataOutputStream dos);

  public PhysicalFitnessData getPhysicalFitnessData()
  {
    return null;
  }

  public PowerAnalysisData getPowerAnalysisData()
  {
    return null;
  }

  /**
   * Returns null when the type key is missing or the type is not handled; both fitness type names
   * are read by PhysicalFitnessData.
   */
  public static ExtendData create(JSONObject extObj, DataInputStream dis)
  {
    ExtendData extData = null;
    String type;

    try
    {
      type = extObj.getString(KEY_TYPE);
    }
    catch (JSONException e)
    {
      return extData;
    }

    switch (type)
    {
      case "PowerAnalysis":
        extData = PowerAnalysisData.create(extObj, dis);
        break;

      case "PhysicalFitness":
      case "StepPhysicalFitness":
        extData = PhysicalFitnessData.create(extObj, dis);
        break;

      default:
        MethodLog.e("タイプ(%s)に未対応", type);
        break;
    }
    return extData;
  }
}
