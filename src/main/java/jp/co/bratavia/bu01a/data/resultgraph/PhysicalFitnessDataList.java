/*
 * Collects per-step heart rate and power samples and fits straight lines between them, then turns
 * heart rates into power and oxygen-uptake figures through those lines. Samples go in through add
 * or addIndex. One of calcRampParameter or calcStepParameter fits them and stores the coefficients
 * in fields, which the get and calc methods then read, so until a fit has run those methods work
 * from zeroed coefficients. The gender given at construction picks the two constants used in the
 * oxygen-uptake conversions, and the two-float add fills a separate graph-point list.
 */
package jp.co.bratavia.bu01a.data.resultgraph;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.lib.util.MethodLog;

public class PhysicalFitnessDataList
{
	/**
	 * Coefficients written by the fit methods; clear resets each of them to zero.
	 */
	private double	_v_a;
	private double	_v_b;
	private double	_v_r;
	/**
	 * Constants chosen by gender in clear, used in the oxygen-uptake conversions and in _v_e.
	 */
	private float _v_c;
	private float _v_d;
	private double _v_e;
	private double _v_bb;

	private int	_gender;
	/**
	 * Insert position used by add(sec, ...); addIndex does not move it.
	 */
	private int	index;

	/**
	 * Mean bpm, mean power, population variance of power and bpm-power covariance, set only by
	 * calcStepParameter and read by getStepPwc.
	 */
	private double _hh;
	private double _ww;
	private double _ss;
	private double _cc;

	private List<PhysicalFitnessStepData>	_dataArray;
	private List<PhysicalFitnessGraphData>	_graphArray;
	private List<PhysicalFitnessGraphData>	_pointArray;

	public PhysicalFitnessDataList(int gender)
	{
		_gender = gender;
		// clear has to run here because it creates the lists; without it the first add would hit
		// null lists.
		clear();
	}

	/**
	 * Empties only the sample list; graph points and fitted coefficients stay as they were.
	 */
	public void clearData()
	{
		_dataArray.clear();
		index = 0;
	}

	public void clear()
	{
		// Fresh lists replace the old ones, so a list obtained earlier from getList keeps its old
		// contents.
		_dataArray = new ArrayList<PhysicalFitnessStepData>();
		_graphArray = new ArrayList<PhysicalFitnessGraphData>();
		_pointArray = new ArrayList<PhysicalFitnessGraphData>();
		_v_a = 0;
		_v_b = 0;
		_v_bb = 0;
		_v_r = 0;
		_hh = 0;
		_ww = 0;
		_ss = 0;
		_cc = 0;
		_v_c = 9.4f;
		_v_d = 289.6f;
		if (_gender == 1) {
			_v_c = 8.8f;
			_v_d = 278.4f;
		}
		index = 0;
	}

	public void add(float sec, float bpm, float averageRpm, float averagePower)
	{
		// Inserts at the running counter, which counts only calls to this method and not addIndex.
		_dataArray.add(index, new PhysicalFitnessStepData(sec, bpm, averageRpm, averagePower));
		index++;
	}

	public void addIndex(int _pi, float sec, float bpm, float averageRpm, float averagePower)
	{
		_dataArray.add(_pi, new PhysicalFitnessStepData(sec, bpm, averageRpm, averagePower));
	}
	
	public void add(float x, float y)
	{
		_graphArray.add(new PhysicalFitnessGraphData(x, y));
	}

	/**
	 * Returns the live list, so the caller's changes reach the next fit.
	 */
	public List<PhysicalFitnessStepData> getList()
	{
		return _dataArray;
	}

	public List<PhysicalFitnessGraphData> getGraphList()
	{
		return _graphArray;
	}

	public List<PhysicalFitnessGraphData> getPointList()
	{
		return _pointArray;
	}

	/**
	 * Least-squares fit of average power against bpm over the samples from startIndex to the end.
	 */
	public void calcRampParameter(int startIndex)
	{
		int n = _dataArray.size() - startIndex;
		double sum_X = 0;
		double sum_Y = 0;
		double sigmaVarX = 0;
		double sigmaVarY = 0;
		double sigmaCovXY = 0;
		double a = 0;
		for (int i = startIndex; i < _dataArray.size(); i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);
			sum_X += ds.getBpm();
			sum_Y += ds.getAveragePower();
		}
		// With no samples from startIndex, n is 0 and these double divisions give NaN rather than
		// throwing.
		sum_X = sum_X / n;
		sum_Y = sum_Y / n;

		for (int i = startIndex; i < _dataArray.size(); i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);
			sigmaVarX += sqr(ds.getBpm() - sum_X);
			sigmaVarY += sqr(ds.getAveragePower() - sum_Y);
			sigmaCovXY += ((double) ds.getBpm() - sum_X) * ((double) ds.getAveragePower() - sum_Y);
		}

		sigmaVarX = sigmaVarX / n;
		sigmaVarY = sigmaVarY / n;
		sigmaCovXY = sigmaCovXY / n;

		sigmaVarX = Math.sqrt(sigmaVarX);
		sigmaVarY = Math.sqrt(sigmaVarY);

		// The slope a = r·σy/σx reduces to cov/var(bpm); e.g. bpm 100, 120, 140 with power 50,
		// 100, 150 gives slope 2.5 and intercept 100 − 2.5·120 = −200.
		_v_r = sigmaCovXY / (sigmaVarX * sigmaVarY);
		a = _v_r * (sigmaVarY / sigmaVarX);

		_v_a = a;
		_v_b = sum_Y - a * sum_X;
		_v_bb = sum_X - a * sum_Y;
		_v_e = _v_a / _v_c;

		Log.d("stepDataArray", "_v_a:" + _v_a + " _v_b:" + _v_b);

		return;
	}

	/**
	 * Sums the terms for regressing bpm on power over every sample and only logs them; no field
	 * changes.
	 */
	public void checkRampParameter()
	{
		int n = _dataArray.size();
		double aveBpm = 0;
		double avePower = 0;
		double denominator = 0;
		double numerator = 0;

		for (int i = 0; i < n; i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);
			aveBpm += ds.getBpm();
			avePower += ds.getAveragePower();
		}
		aveBpm = aveBpm / n;
		avePower = avePower / n;
		MethodLog.d("aveBpm:%f avePower:%f", aveBpm, avePower);
		
		for (int i = 0; i < n; i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);

			double diffPower = ds.getAveragePower() - avePower; 
			double diffBpm = ds.getBpm() - aveBpm; 
			MethodLog.d("index:%d bpm:%f power:%f powerDiff:%f bpmDiff:%f", i, ds.getBpm(), ds.getAveragePower(), diffPower, diffBpm);
			denominator += diffPower * diffPower;
			numerator += diffPower * diffBpm;
		}
		MethodLog.d("denominator:%f numerator:%f n/d:%f", denominator, numerator, numerator / denominator);
		return;
	}

	/**
	 * Same fit as calcRampParameter, and it also keeps the means, the power variance and the
	 * covariance that getStepPwc needs.
	 */
	public void calcStepParameter(int startIndex)
	{
		int n = _dataArray.size() - startIndex;
		double sigB = 0;
		double sigP = 0;
		double sigP2 = 0;
		double sigBP = 0;
		double aveBpm = 0;
		double avePower = 0;

		double sigmaVarX = 0;
		double sigmaVarY = 0;
		double sigmaCovXY = 0;
		double a;
		double avePowerVar = 0;
		double aveCovBpmPower = 0;

		for (int i = startIndex; i < _dataArray.size(); i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);
			sigB += ds.getBpm();
			sigP += ds.getAveragePower();
			sigP2 += ds.getAveragePower() * ds.getAveragePower();
			sigBP += ds.getBpm() * ds.getAveragePower();
		}
		aveBpm = sigB / n;
		avePower = sigP / n;
		// Shortcut formulas E[P²]−E[P]² and E[BP]−E[B]E[P] give the same population variance and
		// covariance that the loop below sums directly.
		avePowerVar = sigP2 / n - avePower * avePower;
		aveCovBpmPower = sigBP / n - aveBpm * avePower;

		for (int i = startIndex; i < _dataArray.size(); i++) {
			PhysicalFitnessStepData ds = _dataArray.get(i);
			sigmaVarX += sqr(ds.getBpm() - aveBpm);
			sigmaVarY += sqr(ds.getAveragePower() - avePower);
			sigmaCovXY += ((double) ds.getBpm() - aveBpm) * ((double) ds.getAveragePower() - avePower);
		}

		sigmaVarX = sigmaVarX / n;
		sigmaVarY = sigmaVarY / n;
		sigmaCovXY = sigmaCovXY / n;

		sigmaVarX = Math.sqrt(sigmaVarX);
		sigmaVarY = Math.sqrt(sigmaVarY);

		_v_r = sigmaCovXY / (sigmaVarX * sigmaVarY);
		a = _v_r * (sigmaVarY / sigmaVarX);

		_v_a = a;
		_v_b = avePower - a * aveBpm;
		_v_bb = aveBpm - a * avePower;
		_v_e = _v_a / _v_c;
		_hh = aveBpm;
		_ww = avePower;
		_ss = avePowerVar;
		_cc = aveCovBpmPower;

		Log.d("stepDataArray", "_v_a:" + _v_a + " _v_b:" + _v_b);

		return;
	}

	public int getStepDataCount()
	{
		return _dataArray.size();
	}

	public PhysicalFitnessStepData getStepDataIndex(int index)
	{
		return (_dataArray.get(index));
	}

	public float getVa()
	{
		return (float) _v_a;
	}

	public float getVb()
	{
		return (float) _v_b;
	}

	public float getVc()
	{
		return (_v_c);
	}

	public float getVd()
	{
		return (_v_d);
	}

	public float getVe()
	{
		return (float) _v_e;
	}

	public float getVr()
	{
		return ((float) _v_r);
	}

	public float calcRamp(float step)
	{
		// With the example fit, a step of 150 gives 150·2.5 − 200 = 175.
		float r = (float)(step * _v_a + _v_b);
		return (r);
	}

	public float calcLampReverse(float power)
	{
		// A zero slope, as before any fit, returns 0 instead of dividing.
		if (_v_a == 0) return 0;
		return (float)((power - _v_b) / _v_a);
	}

	public float getStepPwc(float hr)
	{
		if (_cc == 0) return 0;
		// A line through the mean point with slope var(power)/cov, i.e. the bpm-on-power
		// regression line solved for power; it matches calcRamp only when bpm and power are
		// perfectly correlated.
		return (float)(_ss/_cc * (hr - _hh) + _ww);
	}

	public float getRampPwc(float hr)
	{
		return calcRamp(hr);
	}

	public float getHeartRateWithPwc(float hr)
	{
		return calcLampReverse(hr);
	}

	public float getRampPwc150()
	{
		return getRampPwc(150);
	}

	public float getStepPwc150()
	{
		return getStepPwc(150);
	}

	public float getRampVo2_HRmax(float pwc)
	{
		// Feeds the ramp-line power at this heart rate into (c·power + d)/1000.
		return (getVc() * getRampPwc(pwc) + getVd()) / 1000;
	}

	public float getHeartRateWithRampVo2(float v_pmax)
	{
		// v_pmax = (vc() * ramp + vd())/1000; ramp算出用の公式として流用
		// 逆算出式 ramp = (v_pmax * 1000 - vd())/vc();
		if (_v_c == 0 || _v_a == 0) return 0;
		// Reverses getRampVo2_HRmax: turns the value back into power with the gender constants,
		// then into heart rate with the ramp line.
		return (float)(((v_pmax * 1000 - _v_d) / _v_c - _v_b) / _v_a);

	}

	public float getStepVo2_HRmax(float pwc)
	{
		return (getVc() * getStepPwc(pwc) + getVd()) / 1000;
	}

	private double sqr(double d)
	{
		return d * d;
	}

	public float getPwcWithVo2(float VO2)
	{
		// Same factor as getVo2, so the two methods undo each other.
		final float liters_30AHS_B = 0.012069f;
		return VO2 / liters_30AHS_B;
	}

	public float getVo2(float Power)
	{
		final float liters_30AHS_B = 0.012069f;
		return Power * liters_30AHS_B;
	}

}
