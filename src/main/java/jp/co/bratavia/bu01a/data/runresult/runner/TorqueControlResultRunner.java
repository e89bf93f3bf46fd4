/*
 * Configures a result-only runner with a fixed summary kind, no program tracking and no export.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

public class TorqueControlResultRunner extends TotalResultRunner
{
    public TorqueControlResultRunner()
    {
        init(158,
                PROGRAM_MODE_NIL, null, null, -1);
    }
}
