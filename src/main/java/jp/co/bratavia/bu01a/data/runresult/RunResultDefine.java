/*
 * Defines the byte codes for run-result data types and bit masks for some of them. Each mask sets
 * the bit at its code's position, e.g. code 1 gives 0x2, code 8 gives 0x100 and code 12 gives
 * 0x1000. Codes 11 and 13 to 17 have no mask.
 */
package jp.co.bratavia.bu01a.data.runresult;

//******************************************************************************************
public class RunResultDefine {
	/**
	 * Inclusive int bounds of the codes; NIL (0) is outside them.
	 */
	public static final int DATA_TYPE_START = 1;
	public static final int DATA_TYPE_END = 17;
	public static final byte DATA_TYPE_NIL = 0;
	public static final byte DATA_TYPE_AVERAGE_RPM = 1;
	public static final byte DATA_TYPE_MAX_RPM = 2;
	public static final byte DATA_TYPE_AVERAGE_POWER = 3;
	public static final byte DATA_TYPE_MAX_POWER = 4;
	public static final byte DATA_TYPE_MAX_POWER_TIME = 5;
	public static final byte DATA_TYPE_PROGRAM_MAX_POWER = 6;
	public static final byte DATA_TYPE_WORK = 7;
	public static final byte DATA_TYPE_MAX_TORQUE = 8;
	public static final byte DATA_TYPE_AVERAGE_HEART_RATE = 9;
	public static final byte DATA_TYPE_AVERAGE_RAW_HEART_RATE = 10;
	public static final byte DATA_TYPE_EVENT = 11;
	public static final byte DATA_TYPE_DISTANCE = 12;
	public static final byte DATA_TYPE_SECOND = 13;
	public static final byte DATA_TYPE_SECOND_10 = 14;
	public static final byte DATA_TYPE_PROGRAM_DATA_OFFSET_SECOND_10 = 15;
	public static final byte DATA_TYPE_STEP = 16;
	public static final byte DATA_TYPE_ACTIVE_LOAD = 17;

	/**
	 * No bits set; bit 0 is never used, since no type has code 0 apart from NIL.
	 */
	public static final int DATA_TYPE_MASK_NIL = 0;

	public static final int DATA_TYPE_MASK_AVERAGE_RPM = 0x00000002;
	public static final int DATA_TYPE_MASK_MAX_RPM = 0x00000004;
	public static final int DATA_TYPE_MASK_AVERAGE_POWER = 0x00000008;
	public static final int DATA_TYPE_MASK_MAX_POWER = 0x00000010;
	public static final int DATA_TYPE_MASK_MAX_POWER_TIME = 0x00000020;
	public static final int DATA_TYPE_MASK_PROGRAM_MAX_POWER = 0x00000040;
	public static final int DATA_TYPE_MASK_WORK= 0x00000080;
	public static final int DATA_TYPE_MASK_MAX_TORQUE = 0x00000100;
	public static final int DATA_TYPE_MASK_AVERAGE_HEART_RATE = 0x00000200;
	public static final int DATA_TYPE_MASK_AVERAGE_RAW_HEART_RATE = 0x00000400;

	public static final int DATA_TYPE_MASK_DISTANCE = 0x00001000;
}
