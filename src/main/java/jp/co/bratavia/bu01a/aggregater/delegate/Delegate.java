/*
 * Base set of recording hooks. It keeps the DataAggregater passed to setDataAggregater for
 * subclasses to read, and its four callbacks do nothing until a subclass overrides them.
 */
package jp.co.bratavia.bu01a.aggregater.delegate;

import jp.co.bratavia.bu01a.aggregater.DataAggregater;

public class Delegate {

	// ------------------------------------------------------------------------
	//		DataAggregator
	// ------------------------------------------------------------------------
	private DataAggregater _dataAgg;
	protected DataAggregater getDataAggregater(){
		return _dataAgg;
	}

	public void setDataAggregater(DataAggregater da){
		_dataAgg = da;
	}

	public void setRecordable(){

	}

	public void onReceiveTime(int millis){

	}

	public void onAppendData(int millis){

	}

	public void onFinish(){

	}

}
