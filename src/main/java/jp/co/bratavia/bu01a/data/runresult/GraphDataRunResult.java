/*
 * Adds a graph data list to a run result. The list is filled from the runner when its result is
 * reflected.
 */
package jp.co.bratavia.bu01a.data.runresult;

import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphDataList;
import jp.co.bratavia.bu01a.data.runresult.runner.TotalResultRunner;

public abstract class GraphDataRunResult extends RunResult
{
	/*
	 * グラフデータリスト
	 */
	private ResultGraphDataList _graphDataList;
	
	/*
	 * コンストラクタ
	 */
	protected GraphDataRunResult(int programType)
	{
		super(programType);
	}

	@Override
	public ResultGraphDataList getGraphDataList()
	{
		// Null until reflectRunnerResult has run.
		return _graphDataList;
	}
	
	@Override
	protected void reflectRunnerResult(TotalResultRunner runner)
	{
		super.reflectRunnerResult(runner);
		
		// The base reflection runs first, then the graph list is built from the same runner.
		_graphDataList = runner.createGraphDataList();
	}
}
