/*
 * Holds the outcome of a run that ends at a goal, where a goal type index picks a work, distance
 * or time target and a load type index picks power, torque or alpha as the load setting.
 * reflectAfterRecord copies the settings from Values, and reflectRunnerResult takes the measured
 * totals from the runner; both then feed getTextValue and addExportString. createJSON and
 * reflectJSON persist only the settings, writing revision 2 while still reading revision 1 data.
 * The measured time, work and distance are never written to JSON, so they keep their previous
 * values until a runner result is applied.
 */
package jp.co.bratavia.bu01a.data.runresult;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.IndexConverter;
import jp.co.bratavia.bu01a.data.RecordDataSet;
import jp.co.bratavia.bu01a.data.runresult.runner.TimeTrialResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.data.value.Values;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.bu01a.hardware.info.HardwareInfo;
import jp.co.bratavia.lib.org.json.JSONObjectTool;
import jp.co.bratavia.lib.util.MethodLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTrialRunResult extends RunResult
{
    /**
     * Revision stamped into the local JSON by createJSON; reflectJSON branches on the stored
     * revision, reading 1 and 2 and rejecting any other.
     */
    private static final int REVISION     = 2;
    
    protected static final String JSON_KEY_GOAL_TYPE    = "goalType";
    protected static final String JSON_KEY_TARGET       = "target";
    protected static final String JSON_KEY_ALPHA        = "alpha";
    
    protected static final String JSON_KEY_TORQUE_TYPE  = "torqueType";
    protected static final String JSON_KEY_POWER        = "power";
    protected static final String JSON_KEY_TORQUE       = "torque";
    
    /**
     * Goal type index: 0 takes the target from the work setting, 1 from distance and 2 from time;
     * revision 2 JSON stores it as a string through IndexConverter table 0.
     */
    private int     _goalType;
    /**
     * Goal value copied from whichever setting the goal type picks; it also overwrites the
     * measured work or distance when the run stopped at the goal.
     */
    private float   _target;
    private float   _alpha;
    /**
     * Load type index: 0 exports power, 1 kp torque and 2 alpha; it is stored through
     * IndexConverter table 1, and revision 1 data forces it to 2.
     */
    private int     _torqueType;
    private float   _power;
    private float   _torque;
    
    /**
     * Measured values, set only by reflectRunnerResult and never read from or written to JSON.
     */
    private float   _recordTime;
    private float   _totalWork;
    private float   _distance;
    
    protected TimeTrialRunResult()
    {
        super( 6 );
    }
    
    @Override
    public String getTextValue( final String typeKey )
    {
        // Keys handled here take precedence; a null key, any other key, or a getter returning null
        // falls through to RunResult.getTextValue.
        String ret = null;
        if( typeKey != null )
        {
            switch( typeKey )
            {
            case "ArrivalDistance":
                ret = getDistanceString();
                break;
            case "Alpha":
                ret = getAlphaString();
                break;
            case "ArrivalTime":
                ret = getMinuteSecondTimeString();
                break;
            case "TotalWorkJ":
                ret = getTotalWorkJString();
                break;
            case "TotalWorkJPerSecond":
                ret = getTotalWorkJPerSecondString();
                break;
            case "MaxTorque":
                ret = getMaxTorqueString();
                break;
            }
        }
        
        if( ret == null )
        {
            ret = super.getTextValue( typeKey );
        }
        return ret;
    }
    
    @Override
    public float getTime() {
        return this._recordTime;
    }
    
    /**
     * 総仕事量の取得.
     * @return 総仕事量(J)
     */
    public float getTotalWork() {
        return this._totalWork;
    }
    
    /**
     * 総仕事量文字列の取得.
     * @return 総仕事量文字列
     */
    public String getTotalWorkJString() {
        return ValueTool.createStringFloat( "%.1f", this.getTotalWork() );
    }
    
    /**
     * 1秒あたりの総仕事量の取得.
     * @return 1秒あたりの総仕事量(J)
     */
    public float getTotalWorkJPerSecond() {
        // Average work rate is total work divided by recorded time, e.g. 1200 over 60 gives 20.00;
        // a zero time returns 0 instead of dividing by zero.
        return (this.getTime() != 0f) ? this._totalWork / this.getTime() : 0f;
    }
    
    /**
     * 1秒あたりの総仕事量の文字列の取得.
     * @return 1秒あたりの総仕事量文字列
     */
    public String getTotalWorkJPerSecondString() {
        return ValueTool.createStringFloat( "%.2f", this.getTotalWorkJPerSecond() );
    }
    
    /**
     * アルファの取得.
     * @return アルファ
     */
    public float getAlpha()
    {
        return this._alpha;
    }
    
    public String getAlphaString()
    {
        return ValueTool.createStringFloat( "%.3f", getAlpha() );
    }
    
    @Override
    public float getKpTorque()
    {
        return this._torque;
    }
    
    /**
     * パワーの取得.
     * @return パワー
     */
    public float getPower() {
        return this._power;
    }
    
    /**
     * パワー文字列の取得.
     * @return パワー文字列
     */
    public String getPowerString() {
        return ValueTool.createStringFloat( "%.0f", this.getPower() );
    }
    
    /**
     * 到着距離の取得.
     * @return 到着距離(m)
     */
    @Override
    public float getDistance() {
        return this._distance;
    }
    
    // ----------------------------------------------------------------------
    //
    // 派生が実装予定
    //
    // ----------------------------------------------------------------------
    /**
     * リザルトランナー クラスの取得.
     * @return リザルトランナー クラス
     */
    @Override
    protected Class getRunnerClass()
    {
        return TotalResultRunner.class;
    }
    @Override
    protected TotalResultRunner _createRunner( final ExportBuilder exportBuilder )
    {
        // Must stay a TimeTrialResultRunner, because reflectRunnerResult casts the runner to this
        // type to read its total time.
        return new TimeTrialResultRunner(
                exportBuilder,
                3 );
    }
    
    @Override
    public JSONObject createJSON()
    {
        // Null here, or any failed put below, makes the whole result null.
        JSONObject json = this.createLocalJSON( REVISION );
        if( json == null )
        {
            return null;
        }
        
        final IndexConverter ic = IndexConverter.getDefault();
        // The short-circuiting && stops at the first put that fails; only when all six succeed is
        // the local object wrapped by the base createJSON.
        if( JSONObjectTool.put( json, JSON_KEY_GOAL_TYPE,   ic.getString( 0, this._goalType ) )
         && JSONObjectTool.put( json, JSON_KEY_TORQUE_TYPE, ic.getString( 1, this._torqueType )  )
         && JSONObjectTool.put( json, JSON_KEY_TARGET,  this._target )
         && JSONObjectTool.put( json, JSON_KEY_ALPHA,   this._alpha  )
         && JSONObjectTool.put( json, JSON_KEY_POWER,   this._power  )
         && JSONObjectTool.put( json, JSON_KEY_TORQUE,  this._torque )
        )
        {
            return this.createJSON( json );
        }
        return null;
    }
    
    @Override
    protected boolean reflectJSON( JSONObject json )
    {
        // Reads the sub-object built by createLocalJSON; returns false when it is absent.
        final JSONObject localJSON = this.getLocalJSON( json );
        if( localJSON == null )
        {
            return false;
        }
        
        final int revision = this.getLocalRevisionFromLocalJSON( localJSON );
        // Values are parsed into locals first and written to fields only after super.reflectJSON
        // succeeds, so rejected JSON leaves this class's fields unchanged.
        int   goalType   = 0;
        float target     = 0;
        float alpha      = 0;
        int   torqueType = 0;
        float power      = 0;
        float torque     = 0;
        try
        {
            target = (float)localJSON.getDouble( JSON_KEY_TARGET );
            alpha  = (float)localJSON.getDouble( JSON_KEY_ALPHA  );
            
            if( revision == 1 )
            {
                // Revision 1 knows only alpha as load, so the type is fixed at 2 and power and
                // torque stay 0.
                torqueType = 2;
                
                // Revision 1 holds the goal as a plain int rather than a string.
                goalType = localJSON.getInt( JSON_KEY_GOAL_TYPE );
                // インデックスがおかしいときは互換性がないとみなす
                if( goalType < 0 || goalType >= 3 )
                {
                    return false;
                }
                // リビジョン1にはパワー、トルクが無い
                power  = 0;
                torque = 0;
            }
            else if( revision == 2 )
            {
                // getStringIndex maps the stored strings back to indices; a negative result marks
                // an unknown string and rejects the data.
                goalType   = this.getStringIndex( 0, localJSON, JSON_KEY_GOAL_TYPE );
                torqueType = this.getStringIndex( 1, localJSON, JSON_KEY_TORQUE_TYPE );
                if( goalType < 0 || torqueType < 0 )
                {
                    return false;
                }
                power  = (float)localJSON.getDouble( JSON_KEY_POWER  );
                torque = (float)localJSON.getDouble( JSON_KEY_TORQUE );
            }
            else
            {
                MethodLog.d( "reflectJSON() リビジョン%dに未対応", revision );
                return false;
            }
        }
        catch( JSONException e )
        {
            // Any missing or non-numeric key rejects the whole JSON.
            return false;
        }
        
        if( !super.reflectJSON( json ) )
        {
            return false;
        }
        this._goalType   = goalType;
        this._target     = target;
        this._alpha      = alpha;
        this._torqueType = torqueType;
        this._power      = power;
        this._torque     = torque;
        return true;
    }
    
    @Override
    public void reflectAfterRecord( final RecordDataSet rds,
                                    final Values values,
                                    final HardwareInfo hi )
    {
        super.reflectAfterRecord( rds, values, hi );
        
        // Settings are read after the base class has processed the record.
        this._goalType = values.getGoalTypeValueSet().getValue();
        this._alpha    = values.getAlphaValueSet().getValue();
        
        // The goal type chooses which setting becomes the target; any other index leaves _target
        // as it was.
        switch( this._goalType )
        {
        case 0:
            this._target = values.getWorkValueSet().getValue();
            break;
        case 1:
            this._target = values.getDistanceValueSet().getValue();
            break;
        case 2:
            this._target = values.getTimeValueSet().getValue();
            break;
        }
        
        // All three load values are stored whatever the load type, but only the one chosen by
        // _torqueType is exported.
        this._torqueType = values.getTimeTrialTorqueTypeValueSet().getValue();
        this._power      = values.getPowerValueSet().getValue();
        this._torque     = values.getTorqueValueSet().getValue();
    }
    
    @Override
    protected void reflectRunnerResult( final TotalResultRunner runner )
    {
        super.reflectRunnerResult( runner );
        
        final TimeTrialResultRunner subRunner = (TimeTrialResultRunner)runner;
        // The cast relies on _createRunner having built a TimeTrialResultRunner; the total time is
        // converted by CalcTool before it is stored.
        this._recordTime = CalcTool.convertMillisToSecond( subRunner.getTotalTime() );
        // Runner work is divided by 1000 into the value getTotalWork reports, e.g. 250000 becomes
        // 250.0.
        this._totalWork = runner.getSummarizeWork() / 1000f;
        this._distance  = runner.getDistance();
        
        final int stopState = this.getStopState().getStopState();
        // For stop states 6, 7 or 8, a work or distance goal replaces the measured value with the
        // exact target, so the result shows the goal rather than the measured amount; a time goal
        // keeps its measured values.
        if( stopState == 6
         || stopState == 7
         || stopState == 8 )
        {
            // どれかが目標到達
            switch( this._goalType )
            {
            case 0:
                this._totalWork   = this._target;
                break;
            case 1:
                this._distance    = this._target;
                break;
            }
        }
    }
    
    @Override
    public boolean addExportString( final ExportBuilder exportBuilder )
    {
        // The block is framed by blank lines, as the other results export theirs.
        exportBuilder.addBlankLine();
        
        int   torqueTitleId = -1;
        int   torqueUnitId  = -1;
        String torqueString = null;
        // The load line shows only the setting that matches the load type; alpha has no unit
        // resource, so its unit column is empty, and an unknown type logs an error and omits the
        // line.
        switch( this._torqueType )
        {
        case 0:
            torqueTitleId = R.string.power_title;
            torqueUnitId = R.string.power;
            torqueString  = this.getPowerString();
            break;
        case 1:
            torqueTitleId = R.string.torque_title;
            torqueUnitId  = R.string.kp;
            torqueString  = this.getKpTorqueString();
            break;
        case 2:
            torqueTitleId = R.string.alpha_exp;
            torqueString  = this.getAlphaString();
            break;
        default:
            MethodLog.e( "タイプ%dのコードが記述されていない", this._torqueType );
            break;
        }
        if( torqueString != null )
        {
            final Resources resources = exportBuilder.getResources();
            exportBuilder.appendText3Line( torqueTitleId >= 0 ? resources.getString( torqueTitleId ): "",
                                           torqueString,
                                           torqueUnitId >= 0 ? resources.getString( torqueUnitId ) : "" );
        }
        
        // The goal line title joins the common goal title and the type-specific title as
        // "title:subtitle", and the target is printed to one decimal, e.g. 5000 becomes 5000.0; an
        // unknown goal type logs an error and skips the line.
        int   goalTitleId = -1;
        int   goalUnitId = -1;
        String  goalString = null;
        
        switch( this._goalType )
        {
        case 0:
            goalTitleId = R.string.goal_0;
            goalUnitId  = R.string.work;
            goalString  = ValueTool.createStringFloat( "%.1f", this._target );
            break;
        
        case 1:
            goalTitleId = R.string.goal_1;
            goalUnitId  = R.string.meter;
            goalString  = ValueTool.createStringFloat( "%.1f", this._target );
            break;
        
        case 2:
            goalTitleId = R.string.goal_2;
            goalUnitId  = R.string.second;
            goalString  = ValueTool.createStringFloat( "%.1f", this._target );
            break;
        
        default:
            MethodLog.e( "ゴールタイプ(%d)に未対応", this._goalType );
            break;
        }
        if( goalString != null )
        {
            final Resources resources = exportBuilder.getResources();
            exportBuilder.appendParameter1Line( String.format( "%s:%s",
                                                              resources.getString( R.string.goal_title ),
                                                              resources.getString( goalTitleId ) ),
                                                goalString,
                                                goalUnitId >= 0 ? resources.getString( goalUnitId ) : null );
        }
        
        // The remaining lines follow in a fixed order whatever the goal or load type: the
        // addMechaExportString lines, total work, work per second, max and average rpm, max load,
        // arrival time, arrival distance and heart-rate connection state; the method always
        // returns true.
        this.addMechaExportString( exportBuilder );
        
        exportBuilder.appendParameter1Line( R.string.totalWork_title, this.getTotalWorkJString(), R.string.totalWorkJ );
        exportBuilder.appendParameter1Line( R.string.totalWorkPerSecond_title, this.getTotalWorkJPerSecondString(), R.string.totalWorkPerSecond );
        this.addMaxRpmExportString( exportBuilder );
        this.addAverageRpmExportString( exportBuilder );
        exportBuilder.appendParameter1Line( R.string.maxLoad_title, this.getMaxPowerString(), R.string.power );
        exportBuilder.appendParameter1Line( R.string.arrivalTime_title, this.getMinuteSecondTimeString() );
        exportBuilder.appendParameter1Line( R.string.arrivalDistance_title, this.getDistanceString(), R.string.meter );
        
        this.addBluetoothHeartRateConnectingStateString( exportBuilder );
        
        exportBuilder.addBlankLine();
        return true;
    }
    
}
