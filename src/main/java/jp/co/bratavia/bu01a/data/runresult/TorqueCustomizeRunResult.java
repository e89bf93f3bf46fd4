/*
 * Fixes the CustomizeRunResult mode at 3; everything else is inherited.
 */
package jp.co.bratavia.bu01a.data.runresult;

public final class TorqueCustomizeRunResult extends CustomizeRunResult
{
    public TorqueCustomizeRunResult()
    {
        super( 3 );
    }
}
