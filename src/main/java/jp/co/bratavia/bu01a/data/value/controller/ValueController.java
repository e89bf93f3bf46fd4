/*
 * Lets controllers form a tree: a parent holds child controllers and forwards each value-change
 * notification from the setup button list to them, in the order they were added.
 */
package jp.co.bratavia.bu01a.data.value.controller;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratavia.bu01a.view.setup.SetupButtonListViewAdapter;

/**
 * 設定項目値をコントロールする抽象クラス
 */
public abstract class ValueController implements SetupButtonListViewAdapter.OnChangeValueListener {
    private List<ValueController> _valueControllerList;

    public void addValueController(ValueController valueController) {
        // The list is created only on the first registration, and adding the same controller twice
        // makes it receive each notification twice.
        if (_valueControllerList == null) {
            _valueControllerList = new ArrayList<>();
        }
        _valueControllerList.add(valueController);
    }

    /**
     * 設定変更の際に呼ばれるメソッド(登録された子コントローラへ通知する)
     */
    @Override
    public void onChangeValue(SetupButtonListViewAdapter adapter, int buttonValueIndex) {
        if (_valueControllerList != null) {
            for (ValueController valueController: _valueControllerList) {
                valueController.onChangeValue(adapter, buttonValueIndex);
            }
        }
    }
}
