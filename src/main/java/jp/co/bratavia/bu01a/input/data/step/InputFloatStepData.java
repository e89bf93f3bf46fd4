package jp.co.bratavia.bu01a.input.data.step;

import jp.co.bratavia.lib.util.MethodLog;

/**
 * 小数点つきの数値、デフォルトな変更幅を持つボタン１～３個を表示するための情報を保持するクラス
 */
public class InputFloatStepData extends InputStepData {

    /**
     * 各ボタンのステップ情報を保持するfloatの配列
     */
    private float[] _stepArray;

    /**
     * ステップ情報が 1 個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     */
    private InputFloatStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0
        );
        // The array length sets getStepCount, and the base class bounds its string lookups by that
        // count. Each constructor must therefore store exactly as many steps as the string rows it
        // passes to super.
        _stepArray = new float[]{ step0 };
    }

    /**
     * ステップ情報が 2 個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     */
    private InputFloatStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            float step1
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1
        );
        // Two steps match the two string rows given to super, so index 1 is valid for both steps
        // and button texts.
        _stepArray = new float[]{ step0, step1 };
    }

    /**
     * ステップ情報が 3 個のコンストラクタ
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @param incrementTitle2
     * @param incrementCaption2
     * @param decrementTitle2
     * @param decrementCaption2
     * @param step2
     */
    private InputFloatStepData(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            float step1,
            String incrementTitle2, String incrementCaption2,
            String decrementTitle2, String decrementCaption2,
            float step2
    ) {
        super(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1,
                incrementTitle2, incrementCaption2,
                decrementTitle2, decrementCaption2
        );
        // Three steps match three string rows, so valid indexes are 0 to 2.
        _stepArray = new float[]{ step0, step1, step2 };
    }

    @Override
    public int getStepCount() {
        // This is 0 only while _stepArray is still unset, which can happen only before the
        // subclass constructor body runs. After construction it is always 1, 2 or 3.
        return _stepArray != null ? _stepArray.length : 0;
    }

    /**
     * index に対応したステップを返す
     * @param index
     * @return float
     */
    @Override
    public float getFloatStepAtIndex(int index) {
        // Out-of-range indexes, including negative ones, fall back to 0.0f. The constructors are
        // private, so every instance comes from create and holds steps greater than zero. A result
        // of 0 therefore means there is no step at that index.
        float step = 0.0f;

        if (0 <= index && index < getStepCount()) {
            step = _stepArray[index];
        }

        return step;
    }

    /**
     * ステップ情報が 1 個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @return InputFloatStepData
     */
    public static InputFloatStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0
    ) {
        // A zero or negative step is logged and yields null instead of an exception, so callers
        // must check the result for null before use.
        if (step0 <= 0.0f) {
            MethodLog.e("step(%f)が正の数ではない", step0);
            return null;
        }

        return new InputFloatStepData(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                step0
        );
    }

    /**
     * ステップ情報が 2 個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @return InputFloatStepData
     */
    public static InputFloatStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            float step1
    ) {
        // One bad step discards the whole instance. Both values are logged so the failing one can
        // be found. For example, 1.5 and -0.5 returns null.
        if ((step0 <= 0.0f) || (step1 <= 0.0f)) {
            MethodLog.e("step0(%f)またはstep1(%f)が正の数ではない", step0, step1);
            return null;
        }

        return new InputFloatStepData(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                step0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1,
                step1
        );
    }

    /**
     * ステップ情報が 3 個のインスタンスを生成するファクトリ関数
     * @param incrementTitle0
     * @param incrementCaption0
     * @param decrementTitle0
     * @param decrementCaption0
     * @param step0
     * @param incrementTitle1
     * @param incrementCaption1
     * @param decrementTitle1
     * @param decrementCaption1
     * @param step1
     * @param incrementTitle2
     * @param incrementCaption2
     * @param decrementTitle2
     * @param decrementCaption2
     * @param step2
     * @return InputFloatStepData
     */
    public static InputFloatStepData create(
            String incrementTitle0, String incrementCaption0,
            String decrementTitle0, String decrementCaption0,
            float step0,
            String incrementTitle1, String incrementCaption1,
            String decrementTitle1, String decrementCaption1,
            float step1,
            String incrementTitle2, String incrementCaption2,
            String decrementTitle2, String decrementCaption2,
            float step2
    ) {
        // The same all-or-nothing rule applies to three steps. Any value at or below 0.0f returns
        // null and logs all three values.
        if ((step0 <= 0.0f) || (step1 <= 0.0f)  || (step2 <= 0.0f)) {
            MethodLog.e("step0(%f)、step1(%f)またはstep2(%f)が正の数ではない", step0, step1, step2);
            return null;
        }

        return new InputFloatStepData(
                incrementTitle0, incrementCaption0,
                decrementTitle0, decrementCaption0,
                step0,
                incrementTitle1, incrementCaption1,
                decrementTitle1, decrementCaption1,
                step1,
                incrementTitle2, incrementCaption2,
                decrementTitle2, decrementCaption2,
                step2
        );
    }
}
