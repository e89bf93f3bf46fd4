/*
 * Turns recorded time into step results by driving an IntermittentResultRunner built over the
 * given program list and revolution data. setRecordable begins the runner, onAppendData advances
 * it up to the reported time, and onFinish closes it. After advancing or finishing, the optional
 * listener is called only when the runner's step count changed, and it receives the count from
 * before the change.
 */
package jp.co.bratavia.bu01a.aggregater.delegate;

import jp.co.bratavia.bu01a.data.list.RevolutionDataList;
import jp.co.bratavia.bu01a.data.program.list.assistant.ProgramAssistantList;
import jp.co.bratavia.bu01a.data.resultgraph.ResultGraphStepData;
import jp.co.bratavia.bu01a.data.runresult.runner.IntermittentResultRunner;

public class IntermittentDelegate extends Delegate{


	public interface IntermittentStepDataUpdateListener{
		public void stepUpdate(IntermittentDelegate dg, int oldStepCount);
	}

	private IntermittentStepDataUpdateListener _listener;

	private IntermittentResultRunner _runner;


	public IntermittentDelegate(IntermittentStepDataUpdateListener listener,
			ProgramAssistantList pal,
			RevolutionDataList rdl,
			int unitTime){
		_listener = listener;
		_runner = new IntermittentResultRunner(null, unitTime);
		_runner.setup(
				null,
				pal,
				null,
				null,
				rdl,
				null,
				null,
				null,
				null,
				null,
				Integer.MAX_VALUE
				);
	}

	public int getStepDataCount(){
		return _runner.getStepDataCount();
	}

	public ResultGraphStepData getStepDataAtIndex(int index){
		return _runner.getStepDataAtIndex(index);
	}

	@Override
	public void setRecordable() {
		// The runner starts from the unit time stored in its own revolution data list, not from
		// the unitTime argument given to the constructor.
		_runner.begin(_runner.getRevolutionDataList().getUnitTime());
	}

	@Override
	public void onAppendData(int millis) {
		int oldStepCount = _runner.getStepDataCount();
		// next() repeats while millis is still ahead of the runner's clock; if millis is not
		// greater than getNowMillis(), the runner does not move at all.
		while(millis > _runner.getNowMillis()){
			_runner.next();
		}

		callStepUodateIfNeeded(oldStepCount);
	}

	private void callStepUodateIfNeeded(int oldStepCount){
		// A null listener or an unchanged step count means no callback is made.
		if(_listener != null && oldStepCount != _runner.getStepDataCount()){
			_listener.stepUpdate(this, oldStepCount);
		}
	}

	@Override
	public void onFinish() {
		int oldStepCount = _runner.getStepDataCount();
		_runner.finish();
		callStepUodateIfNeeded(oldStepCount);
	}
}
