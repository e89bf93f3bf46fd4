/*
 * Holds a graph-data run result whose settings are a time value, a weight and a watt torque,
 * copied from Values after recording and saved as revision 1 JSON. The kp and Nm torques are never
 * stored; each read recomputes them from weight and watt torque. The same three settings, plus the
 * base torque limit, rebuild a flat program list through FlatProgramDataList, which is why
 * isProgramDataListCreatable returns true. The export prints the weight, a single line with the
 * watt torque and both derived torques, and the peak and average measurements.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.program.list.FlatProgramDataList;
import jp.co.bratavia.bu01a.data.program.list.ProgramDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.WingateResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class WingateRunResult extends GraphDataRunResult
{
    //-------------------------------------------------------------------------
    //
    // Revision
    //
    //-------------------------------------------------------------------------
    private static final int REVISION   = 1;
    
    //-------------------------------------------------------------------------
    //
    // JSON key
    //
    //-------------------------------------------------------------------------
    
    private static final String	JSON_KEY_TIME			= "time";
    private static final String JSON_KEY_WEIGHT         = "weight";
    private static final String JSON_KEY_WATT_TORQUE    = "wattTorque";
    
    //-------------------------------------------------------------------------
    //
    // field
    //
    //-------------------------------------------------------------------------
    private int     _time;
    
    /**
     * Setting copied from the weight ValueSet; it is one of the two inputs for the derived
     * torques.
     */
    private float	_weight;				//重量
    /**
     * Setting copied from the watt torque ValueSet; it is the other input for the derived torques.
     */
    private float	_wattTorque;	     //Wattトルク
    
    
    //-------------------------------------------------------------------------
    //
    // constructor
    //
    //-------------------------------------------------------------------------
    public WingateRunResult()
    {
        super( 5 );
    }
    
    //-------------------------------------------------------------------------
    //
    // field getter
    //
    //-------------------------------------------------------------------------
    
    /**
     * トルクの取得.
     * @return Wattトルクから計算したトルク(kp)
     */
    @Override
    public float getKpTorque() {
          // Derived on each call from the stored weight and watt torque, so it follows any change
          // to either; nothing is cached.
          return CalcTool.createKpWithWeightWattTorque( _weight, _wattTorque );
    }
    
    /**
     * 新単位系Nmの取得.
     * @return 新単位系Nm
     */
    public float getNmTorque() {
    	  // Nm form of the same derived torque, converted from the kp value.
    	  return CalcTool.convertKpToNm( getKpTorque() );
    }
    
    @Override
    public float getTime() {
        // The stored int setting is returned widened to float.
        return this._time;
    }
    
    @Override
    public float getWeight() {
    	return _weight;
    }
    
    public float getWattTorque() {
    	return _wattTorque;
    }
    
    
    //-------------------------------------------------------------------------
    //
    // new method
    //
    //-------------------------------------------------------------------------
    
    @Override
    public ProgramDataList createProgramDataList()
    {
        // Rebuilds the program from the saved settings plus the base torque limit, so a result
        // restored from JSON can recreate it.
        return FlatProgramDataList.createWingateProgramDataList(
               this._time,
               this._weight,
               this._wattTorque,
               this.getTorqueLimit() );
    }
    
    // ----------------------------------------------------------------------
    //
    // 派生が実装予定
    //
    // ----------------------------------------------------------------------
    @Override
    protected Class getRunnerClass()
    {
        return WingateResultRunner.class;
    }
    @Override
    protected TotalResultRunner _createRunner( final ExportBuilder exportBuilder )
    {
        return new WingateResultRunner(
            exportBuilder,
            7 );
    }
    
    @Override
    public JSONObject createJSON()
    {
        // Null here, or a JSONException from any put (org.json raises one for NaN or infinite
        // numbers), makes the whole result null.
        JSONObject json = this.createLocalJSON( REVISION );
        if( json == null )
        {
            return null;
        }
        
        try
        {
            json.put( JSON_KEY_TIME, this._time );
            json.put( JSON_KEY_WEIGHT,      		 this._weight );
            json.put( JSON_KEY_WATT_TORQUE, 		 this._wattTorque );
        }
        catch( JSONException e )
        {
            return null;
        }
        
        return this.createJSON( json );
    }
    
    @Override
    protected boolean reflectJSON( JSONObject json )
    {
        final JSONObject localJSON = this.getLocalJSON( json );
        if( localJSON == null )
        {
            return false;
        }
        
        // Values are parsed into locals and assigned only after super.reflectJSON succeeds, so a
        // failure leaves these fields as they were; the stored revision is not checked here.
        int   time = 0;
        float weight = 0f;
        float wattTorque = 0f;
        
        try
        {
            time = localJSON.getInt( JSON_KEY_TIME );
            weight      = (float)localJSON.getDouble( JSON_KEY_WEIGHT );
            wattTorque  = (float)localJSON.getDouble( JSON_KEY_WATT_TORQUE );
        }
        catch( JSONException e )
        {
            // A missing or non-numeric key rejects the JSON.
            return false;
        }
        
        if( !super.reflectJSON( json ) )
        {
            return false;
        }
        this._time = time;
        this._weight      = weight;
        this._wattTorque  = wattTorque;
        return true;
    }
    
    @Override
    public void reflectAfterRecord( final RecordDataSet rds,
                                    final Values values,
                                    final HardwareInfo hi )
    {
    	super.reflectAfterRecord( rds, values, hi );
        
        // Settings are copied after the base class has handled the record.
        this._time = values.getTimeValueSet().getValue();
		this._weight = values.getWeightValueSet().getValue();
		this._wattTorque = values.getWattTorqueValueSet().getValue();
    }
    
    @Override
    public boolean addExportString( final ExportBuilder exportBuilder )
    {
        exportBuilder.addBlankLine();
        
        this.addWeightExportString( exportBuilder );
        
        // beginLine and endLine wrap three values on one line: the watt torque, then the derived
        // kp and Nm torques, each printed to one decimal with its unit.
        exportBuilder.beginLine();
        
        exportBuilder.appendText( R.string.wattTorque_title );
        exportBuilder.appendText( ValueTool.createStringFloat( "%.1f", this.getWattTorque() ) );
        exportBuilder.appendText( R.string.wattTorque );
        
        exportBuilder.appendText( ValueTool.createStringFloat( "%.1f", this.getKpTorque() ) );
        exportBuilder.appendText( R.string.kp );
        
        exportBuilder.appendText( ValueTool.createStringFloat( "%.1f", this.getNmTorque() ) );
        exportBuilder.appendText( R.string.nm );
        
        exportBuilder.endLine();
        
        // Then come the time, the addMechaExportString lines, max and average power, max rpm, time
        // of max power and heart-rate connection state, framed by a closing blank line.
        this.addSecondTimeExportString( exportBuilder );
        
        this.addMechaExportString( exportBuilder );
        
        this.addMaxPowerExportString( exportBuilder );
        this.addAveragePowerExportString( exportBuilder );
        this.addMaxRpmExportString( exportBuilder );
        this.addMaxPowerTimeExportString( exportBuilder );
        
        this.addBluetoothHeartRateConnectingStateString( exportBuilder );
        
        exportBuilder.addBlankLine();
        return true;
    }

    @Override
    public boolean isProgramDataListCreatable()
    {
        // Always true, because the program list can be rebuilt from the three stored settings.
        return true;
    }
}
