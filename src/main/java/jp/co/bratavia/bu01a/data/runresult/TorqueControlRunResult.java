package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.data.runresult.runner.TorqueControlResultRunner;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;
import jp.co.bratavia.bu01a.file.ExportBuilder;

import org.json.JSONObject;

/**
 * Torque-control result, and the watt-control one (each with its own mode). Its only added value
 * is the calorie total taken from the runner. It is not written to JSON, so a result restored from
 * JSON keeps 0 until the runner result is applied.
 */
public class TorqueControlRunResult extends RunResult
{
    private static final int REVISION   = 1;
    
    private float _calorie;
    
    protected TorqueControlRunResult( final int mode )
    {
        super( mode );
    }
    
    @Override
    public String getTextValue( final String typeKey )
    {
        String ret =  null;
        switch( typeKey )
        {
        case "Calorie":
            ret = getKiloCalorieString();
            break;
        }
        
        if( ret == null )
        {
            ret = super.getTextValue( typeKey );
        }
        return ret;
    }
    
    /**
     * キロカロリー文字列の取得.
     * @return キロカロリー文字列
     */
    public String getKiloCalorieString()
    {
        return ValueTool.createStringFloat( "%.0f", this.getKiloCalorie() );
    }
    
    /**
     * キロカロリーの取得.
     * @return キロカロリー
     */
    public float getKiloCalorie()
    {
        // The stored calorie is divided by 1000. For example, 250000 gives 250, shown as "250".
        return this._calorie / 1000f;
    }
    
    @Override
    public JSONObject createJSON()
    {
        // The local object carries only the revision.
        return this.createJSON( this.createLocalJSON( REVISION ) );
    }
    
    // ----------------------------------------------------------------------
    //
    // 派生が実装予定
    //
    // ----------------------------------------------------------------------
    @Override
    protected TotalResultRunner _createRunner( final ExportBuilder exportBuilder )
    {
        return new TorqueControlResultRunner();
    }
    
    @Override
    public boolean addExportString( final ExportBuilder builder )
    {
        // The values of the result table, framed by blank lines as the other results export them.
        builder.addBlankLine();
        addMaxPowerExportString( builder );
        addAveragePowerExportString( builder );
        addMaxRpmExportString( builder );
        addMaxPowerTimeExportString( builder );
        addAverageRpmExportString( builder );
        addBluetoothHeartRateConnectingStateString( builder );
        builder.addBlankLine();
        return true;
    }

    @Override
    protected void reflectRunnerResult( final TotalResultRunner runner )
    {
        super.reflectRunnerResult( runner );
        
        this._calorie = getCalorie( runner );
    }
    
}
