/*
 * Extends the result summarizer so that each summary also writes one line to an ExportBuilder. Its
 * columns follow a list of data-type codes. setup checks the codes and turns them into a bit mask
 * for the base class. appendUnitList writes a header line of unit labels. Each summary(runner)
 * call first runs the base summary and then appends one formatted cell per code. Time columns use
 * an optional ITimeGetter and otherwise fall back to the runner's clock. setup must run before the
 * other methods, because they use the builder and code list it stores.
 */
package jp.co.bratavia.bu01a.data.runresult.runner;

import android.content.res.Resources;

import jp.co.bratavia.bu01a.CalcTool;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.ValueTool;
import jp.co.bratavia.bu01a.file.ExportBuilder;
import jp.co.bratavia.lib.util.MethodLog;

/**
 * エクスポート用のサマライザ.
 *
 */
public class ExportSummarizeBuilder extends ResultSummarizeBuilder {

	private ExportBuilder _exportBuilder;

	/**
	 * Column codes in output order; the same array drives both the header and each data line.
	 */
	private byte[] _dataTypeArray;

	/**
	 * Optional override for the current time; when null, the runner's own time is used.
	 */
	private ITimeGetter _timeGetter;
	/**
	 * 現在のミリ秒を取得するためのインターフェース.
	 */
	public interface ITimeGetter {
		public int getNowMillis(ExportSummarizeBuilder builder,
				ResultRunner runner);
	}

	/**
	 * セット.
	 * @param timeGetter
	 */
	public void setTimeGetter(ITimeGetter timeGetter) {
		_timeGetter = timeGetter;
	}

	/*
	 * コンストラクタ.
	 */
	public ExportSummarizeBuilder() {
	}

	/**
	 * セットアップ.
	 * @param dataTypeArray データタイプの配列.(先頭から)
	 */
	public boolean setup(ExportBuilder builder, byte[] dataTypeArray){

		// 集計のための内部ビルダの初期化.
		int sFlag = 0;

		// Codes 1 to 17 are accepted, and each one sets bit 1 << code; for example {16, 15, 8}
		// gives 65536 + 32768 + 256 = 98560. Every invalid code is logged before the method fails,
		// not just the first.
		boolean isSuccess = true;
		int count = dataTypeArray.length;
		for(int i=0; i< count; i++ ) {
			byte dataType = dataTypeArray[i];
			if(0 < dataType && dataType <= 17) {
				sFlag |= 0x01 << dataType;
				continue;
			}

			MethodLog.e("dataTypeArray[%d](%d)はデータタイプではない", i, (int) dataType);
			isSuccess = false;
		}
		// On failure neither the base summarizer nor the stored builder and codes change.
		if(!isSuccess){
			// 失敗.
			return false;
		}

		super.setup(sFlag);

		_dataTypeArray = dataTypeArray;
		_exportBuilder = builder;

		return true;
	}

	public ExportBuilder getExportBuilder(){
		return _exportBuilder;
	}


	/**
	 * 単位リストの追加.
	 * @param splitCount
	 */
	public void appendUnitList ( int splitCount){
		// One label per code, repeated splitCount times on a single line; with splitCount 0 or
		// less, an empty line is begun and ended.
		Resources res = _exportBuilder.getResources();
		_exportBuilder.beginLine();
		int rCount = splitCount;
		while( 0 <= --rCount ){
			for(byte dataType : _dataTypeArray){
				int strId = -1;
				switch( dataType ) {
				case 1: strId = R.string.rpm; break;
				case 2: strId = R.string.rpm; break;
				// Code 4 falls through to the plain power label unless bit 0x40 (the bit setup
				// sets for code 6) is set, so when set power is also a column the two labels
				// differ.
				case 4:
					if(( getDataTypeMask() & 0x40 ) != 0 ){
						strId =  R.string.power_actual; break;
					}
				case 3:
					strId = R.string.power; break;
				case 6:
					// 0x10 is the bit setup sets for code 4; when actual power is a column, code 6
					// is labelled as set power.
					if(( getDataTypeMask() & 0x10 ) != 0 ){
						strId =  R.string.power_setting; break;
					}
					strId = R.string.power; break;
				case 7: strId = R.string.work; break;
				case 8: strId = R.string.kp; break;
				case 9: strId = R.string.hr; break;
				case 10: strId = R.string.rawHr; break;
				case 11: strId = R.string.event; break;
				case 12: strId = R.string.meter; break;
				case 16: strId = R.string.step; break;
				case 5:
				case 13:
				case 14:
				case 15:
					strId = R.string.second;
					break;
				}

				// Codes without a label here, such as 17, add no header cell.
				if(0 <= strId){
					_exportBuilder.appendText(res.getString(strId));
				}
			}
		}
		_exportBuilder.endLine();
	}


	private void appendFloat(String format, float value){
		_exportBuilder.appendText(ValueTool.createStringFloat(format, value));
	}

	/**
	 * 現在のミリ秒を取得.
	 * @param runner
	 * @return
	 */
	protected int getNowMillis(ResultRunner runner){
		// Reading the field once means the null check and the call use the same object.
		ITimeGetter timeGetter = _timeGetter;
		if(timeGetter != null){
			return timeGetter.getNowMillis(this, runner);
		}
		return runner.getNowMillis();
	}

	/**
	 * 集計を行い、exportBuilderに反映する.
	 * @return 集計成功したらtrue.
	 */
	public boolean summary(ResultRunner runner){
		// If the base summary fails, no line is written and false is returned.
		if(!super.summary(runner)){
			return false;
		}

		_exportBuilder.beginLine();
		// Each code appends one cell in array order; codes with no case here, such as 5 and 17,
		// add no cell to the data line.
		for(byte dataType : _dataTypeArray){
			switch( dataType ) {
			case 1: {
				appendFloat("%.0f", getAverageRpm());
				break;
			}
			case 2: {
				appendFloat("%.0f", getMaxRpm());
				break;
			}
			case 3: {
				appendFloat("%.0f", getAveragePower());
				break;
			}
			case 4: {
				appendFloat("%.0f", getMaxPower());
				break;
			}
			case 6: {
				appendFloat("%.0f", getProgramMaxPower());
				break;
			}
			case 7: {
				appendFloat("%.3f", getWorkKJ());
				break;
			}
			case 8: {
				appendFloat("%.1f", getMaxTorque());
				break;
			}
			case 9: {
				_exportBuilder.appendText(
						ValueTool.createHeartRateString(
								getAverageHeartRate(),
								getHeartRateState()) );
				break;
			}
			case 10: {
				float rawAveHeart = getAverageRawHeartRate();
				// A NaN raw average is written as an empty cell so the column count stays aligned.
				if( !Float.isNaN(rawAveHeart) ) {
					_exportBuilder.appendText(
							ValueTool.createHeartRateString(
									rawAveHeart,
									getHeartRateState()) );
				} else {
					_exportBuilder.appendText("");
				}
				break;
			}
			case 11: {
				if( isEventExists() ) {
					_exportBuilder.appendText(R.string.event);
				} else {
					_exportBuilder.appendText("");
				}
				break;
			}
			case 12: {
				appendFloat("%.1f", runner.getDistance());
				break;
			}
			case 13: {
				// Integer division truncates, so 2999 ms is written as 2.
				_exportBuilder.appendInt(getNowMillis(runner)/1000);
				break;
			}
			case 14: {
				_exportBuilder.appendText(String.format("%.1f", CalcTool.convertMillisToSecond(getNowMillis(runner))));
				break;
			}
			case 15: {
				// Seconds since the current program index began: the current time in seconds minus
				// the time the program list gives for that index, for example 75.0 - 60 = 15.0.
				_exportBuilder.appendText(String.format("%.1f", CalcTool.convertMillisToSecond(getNowMillis(runner))-runner.getProgramAssistantList().getTimeAtIndex(getProgramIndex())));
				break;
			}
			case 16: {
				_exportBuilder.appendInt(getStep());// 歩数.
				break;
			}
			}
		}
		_exportBuilder.endLine();
		return true;
	}
}
