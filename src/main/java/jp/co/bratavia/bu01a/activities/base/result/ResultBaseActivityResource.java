/*
 * Holds the result screen's run result, graph env and back-or-home flag in the resource object
 * made by createResource, so ResultBaseActivity reads and writes them here.
 */
package jp.co.bratavia.bu01a.activities.base.result;

import jp.co.bratavia.bu01a.activities.base.ModeBaseActivityResource;
import jp.co.bratavia.bu01a.data.runresult.RunResult;
import jp.co.bratavia.bu01a.graph.env.GraphEnv;

public class ResultBaseActivityResource
	extends ModeBaseActivityResource{

	private RunResult _result;
	private GraphEnv _graphEnv;
	/**
	 * True when the quit started from home, false from back.
	 */
	private boolean _quitToHome;

	public RunResult getRunResult(){
		return _result;
	}

	public void setRunResult(RunResult result){
		_result = result;
	}

	public GraphEnv getGraphEnv(){
		return _graphEnv;
	}
	public void setGraphEnv(GraphEnv env){
		_graphEnv = env;
	}

	public boolean isQuitToHome(){
		return _quitToHome;
	}

	public void setQuitToHome(boolean toHome){
		_quitToHome = toHome;
	}
}
