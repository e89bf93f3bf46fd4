package jp.co.bratavia.bu01a.activities.mode.power_test;

/**
 * パワーテスト用プログラム編集リソース
 */
public class ProgramBaseActivityResource extends jp.co.bratavia.bu01a.activities.base.ProgramBaseActivityResource {
}
