package jp.co.bratavia.bu01a.graph.env;

import jp.co.bratavia.bu01a.CalcTool;

/**
 * グラフテーマ
 *
 */
public class GraphTheme {
	private boolean _isLineAA;
	private boolean _isGridStagg;
	private boolean _isLineOutline;
	private float _lineWidth;
	private float _dotWidth;

	/**
	 * グラフのテーマ
	 * @param lineWidthDp 線の太さ、dpで指定
	 * @param command 描画コマンド
	 */
	private GraphTheme(float lineWidthDp, int command) {
		// Widths are kept in pixels, converted from dp once at construction.
		_lineWidth = CalcTool.convertFloatDpToPx(lineWidthDp);
		// dotWidthをdpWidthの2倍とする
		_dotWidth = CalcTool.convertFloatDpToPx(lineWidthDp * 2);
		// Each flag is read from its own bit of command.
		_isLineAA = getBitMask(command, COMMAND_BIT_MASK_LINE_ANTI_ALIASING);
		_isGridStagg = getBitMask(command, COMMAND_BIT_MASK_GRID_STAGG);
		_isLineOutline = getBitMask(command, COMMAND_BIT_MASK_LINE_OUTLINE);
	}

	/** 線の太さを返す */
	public float getLineWidth() {
		return _lineWidth;
	}

	/** ドットの太さを返す */
	public float getDotWidth() {
		return _dotWidth;
	}

	/** 線のアンチエイリアスをかけるか */
	public boolean isLineAntialiasing() {
		return _isLineAA;
	}

	/** グリッドの印加色をずらすか */
	public boolean isGridBaseColorStaggered() {
		return _isGridStagg;
	}

	/** 線を縁取りするか */
	public boolean isLineOutline() {
		return _isLineOutline;
	}

	/**
	 * 編集画面用 GraphThemeを生成
	 * @return 編集画面用GraphTheme
	 */
	public static GraphTheme createEditingGraphTheme() {
		// Thin line with every flag off.
		return new GraphTheme(
				1f,
				0
				);
	}

	/**
	 * 走行１画面用 GraphThemeを生成
	 * @return 走行１画面用 GraphTheme
	 */
	public static GraphTheme createRunningGraphTheme() {
		return new GraphTheme(
				2f,
				0
				);
	}

	/**
	 * 編集走行結果画面用 GraphThemeを生成
	 * @return 編集走行結果画面用 GraphTheme
	 */
	public static GraphTheme createResultGraphTheme() {
		// The result screen turns on all three flags.
		return new GraphTheme(
				3f,
				COMMAND_BIT_MASK_LINE_ANTI_ALIASING | COMMAND_BIT_MASK_GRID_STAGG | COMMAND_BIT_MASK_LINE_OUTLINE
				);
	}

	/**
	 * Commandから対象ビットが有効か否か返す
	 * @param command 設定のcommand部
	 * @param flags 対象ビットmask範囲定義値
	 * @return ビットが立っている場合はtrue、そうでない場合false
	 */
	private static boolean getBitMask(int command, int flags) {
		// True if any bit in flags is set in command.
		return ((command & flags) != 0);
	}

	/** commandのビットマスク ライン AA対処 */
	private final static int COMMAND_BIT_MASK_LINE_ANTI_ALIASING = 1<<0;
	/** グリッドの印加色ずらして描くか */
	private final static int COMMAND_BIT_MASK_GRID_STAGG = 1<<1;
	/** 線を縁取りする */
	private final static int COMMAND_BIT_MASK_LINE_OUTLINE = 1<<2;
}
